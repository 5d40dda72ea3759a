/*
 * Shows a no-network notice as a dialog pinned to the top of the screen with a transparent window.
 * The window is set up and the layout inflated in onCreateView. onViewCreated then installs a key
 * listener that dismisses the dialog on any key. Both show overloads skip showing when the
 * fragment is already added, and no instance state is saved.
 */
package com.selsarix.mitee.tv.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.selsarix.mitee.tv.R

class TvUnNetDialog : DialogFragment() {
    private var contentView: View?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.TvTouchDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // requestWindowFeature must run before the dialog's content is set, and DialogFragment
        // sets that content after onCreateView returns.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)

        val lp = dialog?.window?.attributes
        // Only gravity changes here. Width and height keep what the style and window give them.
        lp?.gravity = Gravity.TOP
        dialog?.window?.attributes = lp
        contentView = inflater.inflate(R.layout.tv_not_network, container, false)
        return contentView
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any key event, down or up, dismisses the dialog. Allowing state loss lets the dismissal
        // go through even after state would normally be saved. Returning false leaves the key
        // unconsumed.
        dialog?.setOnKeyListener { di, i, event ->
            dismissAllowingStateLoss()
            false
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        if (isAdded) {
            //已添加时不重复显示
        } else {
            super.show(manager, tag)
        }
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        if (isAdded) {
            //已添加时不重复显示
        } else {
            return super.show(transaction, tag)
        }

        // Returns -1 when the fragment is already added, since no transaction is committed and so
        // no back stack id exists.
        return -1
    }

    override fun onSaveInstanceState(outState: Bundle) {
        //不调用super，不保存状态
    }
}
