/*
 * Floating dialog with no title that shows a fixed layout and closes when its i_know_btn is
 * tapped.
 */
package com.selsarix.miitee.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.selsarix.miitee.R

/**
 * 检查更新：已是最新版本
 */
class UpgradeLatestTipsDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect when it is called before the dialog is created, which is why
        // it runs in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.BaseFloatingDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_upgrade_latest_tips, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // dismissAllowingStateLoss avoids the exception that dismiss throws once the host's state
        // has been saved.
        view.findViewById<View>(R.id.i_know_btn).setOnClickListener { dismissAllowingStateLoss() }
    }
}
