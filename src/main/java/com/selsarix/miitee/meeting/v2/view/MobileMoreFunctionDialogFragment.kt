/*
 * Shows a four-column grid of meeting actions and reports the tapped one to a caller-supplied
 * listener before dismissing. The item list is built once in onViewCreated from the "show",
 * "has_content" and "call_status" arguments. The four fixed entries come first, then optional edit
 * and content entries, then one audio entry. Each item is a MoreFuncData holding a drawable, an
 * integer code and a label. The adapter binds the drawable and the label, while the listener
 * receives the whole item.
 */
package com.selsarix.miitee.meeting.v2.view

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selsarix.miitee.dialog.CommonDialogFragment
import com.selsarix.miitee.doc.adapter.GridItemDecoration
import com.selsarix.miitee.util.UI
import com.tencent.trtc.screenshare.R

class MobileMoreFunctionDialogFragment : CommonDialogFragment() {


    /**
     * Binds each item's logo to item_image and its label to item_text; the code is not shown.
     */
    class MoreFuncAdapter : BaseQuickAdapter<MoreFuncData, BaseViewHolder> {

        /**
         * Starts with no data; onViewCreated supplies the list through setNewInstance.
         */
        constructor() : super(R.layout.layout_item_more_function, null)

        override fun convert(holder: BaseViewHolder, item: MoreFuncData) {
            val imgView = holder.getView<ImageView>(R.id.item_image)
            imgView.setImageResource(item.logo)
            val textView = holder.getView<TextView>(R.id.item_text)
            textView.text = item.label
        }

    }

    val viewCache = mutableMapOf<Int, View>()

    /**
     * Supplies the base dialog's vertical offset from UI.topOffset for the hosting activity.
     */
    override fun getVerticalOffset(): Int {
        return UI.topOffset(requireActivity())
    }

    override fun getLayoutId2(): Int {
        return R.layout.layout_dialog_more_function
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NORMAL, com.tencent.trtc.screenshare.R.style.ImmerseDialog)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Dropping the listener here keeps the destroyed fragment from holding the caller's
        // lambda.
        this.itemClickListener = null
    }

    private var recyclerView: RecyclerView? = null
    private var adapter: MoreFuncAdapter? = null
    private var itemClickListener: ((MoreFuncData) -> Unit)? = null

    fun setItemClickListener(listener: ((MoreFuncData) -> Unit)?) {
        itemClickListener = listener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById<RecyclerView>(R.id.rv_function) as RecyclerView?
        recyclerView?.setHasFixedSize(true)
        recyclerView?.layoutManager = GridLayoutManager(requireContext(), 4)
        recyclerView?.addItemDecoration(GridItemDecoration(UI.dp(24)))

        adapter = MoreFuncAdapter()
        recyclerView?.adapter = adapter

        // Missing arguments default to false, false and 0, which gives the five-item menu with the
        // open-audio entry.
        val showEdit = arguments?.getBoolean("show") ?: false
        val hasContent = arguments?.getBoolean("has_content") ?: false
        var callStatus = arguments?.getInt("call_status") ?: 0
        // The click handler indexes this same list, so positions map straight to items as long as
        // the adapter is not given other data.
        val data:MutableList<MoreFuncData> = buildMenuItems(showEdit, hasContent, callStatus)

        adapter?.setNewInstance(data)

        // The listener runs before the dismiss, and the dismiss allows state loss so a click after
        // state saving does not throw.
        adapter?.setOnItemClickListener { adapter, view, position ->  
            itemClickListener?.invoke(data[position])
            dismissAllowingStateLoss()
        }
    }

    private fun buildMenuItems(
        showEdit: Boolean,
        hasContent: Boolean,
        callStatus: Int
    ): MutableList<MoreFuncData> {
        // The list always holds 5 to 7 items; showEdit true, hasContent false and callStatus 2
        // give codes 0, 1, 2, 4, 5 and 7, with the close-audio label.
        val data = mutableListOf<MoreFuncData>()
        
        data.add(
            MoreFuncData(
                R.drawable.blue_hole_watermark_bk,
                0,
                getString(R.string.miitee_add_screen)
            )
        )
        data.add(MoreFuncData(R.drawable.shape_ic_restart, 1, getString(R.string.invite_member_str)))
        data.add(
            MoreFuncData(
                R.drawable.shape_ic_stop_broadcast,
                2,
                getString(R.string.member_list_str)
            )
        )
        data.add(
            MoreFuncData(
                R.drawable.shape_ic_camera_switch,
                4,
                getString(R.string.miitee_chating)
            )
        )

        if (showEdit) {
            data.add(
                MoreFuncData(
                    R.drawable.shape_ic_inbox,
                    5,
                    getString(R.string.clear_screen)
                )
            )
        }

        if(hasContent) {
            data.add(
                MoreFuncData(
                    R.drawable.shape_ic_revert_to_vod,
                    6,
                    getString(R.string.rotate_screen)
                )
            )
        }

        // Every non-zero status picks the close-audio entry; both audio entries carry code 7, so
        // only the drawable and label tell them apart.
        if(callStatus == 0) {
            data.add(
                MoreFuncData(
                    R.drawable.shape_ic_call,
                    7,
                    getString(R.string.open_audio)
                )
            )
        } else {
            data.add(
                MoreFuncData(
                    R.drawable.shape_ic_end_call,
                    7,
                    getString(R.string.close_audio)
                )
            )
        }


        return data
    }

    /**
     * Overrides the base class hook; onDestroyView calls it so that the cache is emptied with the
     * view.
     */
    override fun clearViewCache() {
        viewCache.clear()
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object

}
