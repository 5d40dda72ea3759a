/*
 * Shows a full-screen bottom sheet offering two document sources in a two-column grid. The WeChat
 * entry launches a mini program, and the local-file entry forwards to the optional callback.
 * onCreate applies the action-sheet style, and onCreateView inflates the layout and enables
 * dismissal on outside touches. onViewCreated builds the CloudSourceData list and hands it to a
 * CloudSourceAdapter, while onStart sizes the window once it exists. Both entries dismiss the
 * dialog after acting, and tapping the root view dismisses it as well.
 */
package com.selsarix.miitee.cloud.source

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selsarix.miitee.R
import com.selsarix.miitee.dialog.BaseDialogFragment
import com.selsarix.miitee.share.WxMiniProgram
import com.selsarix.miitee.util.StatusBarHelper

class MiteeDocSourceSelectDialog(val callback: MiteeDocSourceSelectCallback? = null) : BaseDialogFragment(){
    var rootView : View?= null
    var recyclerView : RecyclerView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ActionSheetDialogStyle)
    }

    override fun onStart() {
        super.onStart()
        val window = getDialog()?.window
        StatusBarHelper.setStatusBarLightMode(getDialog()?.window)
        StatusBarHelper.translucent(getDialog()?.window)

        // With MATCH_PARENT in both directions the root view fills the screen, so taps outside the
        // grid reach the root click listener set in onViewCreated and close the dialog.
        var params = window?.attributes
        params?.gravity = Gravity.BOTTOM
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes = params
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        getDialog()?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        getDialog()!!.setCanceledOnTouchOutside(true)

        rootView = inflater.inflate(R.layout.cloud_select_source_dialog, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.sourceRecyclerView)
        // Captured once here, so both actions below use the context the fragment had when its view
        // was created.
        val context = context
        recyclerView?.layoutManager = GridLayoutManager(context,2)
        val adapter = CloudSourceAdapter()
        val datas = mutableListOf<CloudSourceData>()
        val wechatTitle = getString(R.string.miitee_chat)
        val wechatAction = Runnable {
            context?.let {
                WxMiniProgram.startWxMiniProgram(it,"YOUR_MINI_PROGRAM_ORIGIN_ID","pages/index/index?from=android&scene=1001")
            }
            dismiss()
        }
        datas.add(CloudSourceData(R.drawable.doc_add_source_wechat, wechatTitle, wechatAction))

        val localTitle = getString(R.string.miitee_local_file)
        val localAction = Runnable {
            // With no callback supplied, choosing local files only closes the dialog.
            callback?.onSelectLocalSource()
            dismiss()
        }
        datas.add(CloudSourceData(R.drawable.doc_add_source_local, localTitle, localAction))

        adapter.setData(datas)
        recyclerView?.adapter = adapter
        rootView?.setOnClickListener { dismiss() }
    }
}
