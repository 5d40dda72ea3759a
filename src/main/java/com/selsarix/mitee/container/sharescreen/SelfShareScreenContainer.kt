/*
 * Shown while this device shares its own screen. Tapping anywhere on the root toggles
 * isResumeEnabled and reports the new value to the listener, while the end-share button asks the
 * listener to end sharing. rootView is inflated in onCreateView and the click handlers are wired
 * in onViewCreated, which relies on that inflation having already happened. The preview callbacks
 * and deprecatedHook do nothing here.
 */
package com.selsarix.mitee.container.sharescreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selsarix.mitee.R
import com.selsarix.mitee.container.BaseContainer
import com.selsarix.mitee.cos.data.FilePreviewData

class SelfShareScreenContainer : BaseContainer() {

    private lateinit var rootView: View
    private lateinit var endShareScreenBtn: TextView

    private fun onToggleClicked(container: SelfShareScreenContainer, view: View) {
        // The flag is flipped before the listener call, so the listener receives the new value;
        // with no listener set, the flag still changes.
        container.isResumeEnabled = !container.isResumeEnabled
        container.listener?.onResumeEnabled(container.isResumeEnabled)
    }

    private fun onEndShareClicked(container: SelfShareScreenContainer, view: View) {
        container.listener?.onEndShareScreen(container)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with a null parent, so the layout params on the root of container_share_self
        // are not resolved against the host container.
        rootView = inflater.inflate(R.layout.container_share_self, null)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        rootView.setOnClickListener { onToggleClicked(this, it) }
        endShareScreenBtn = rootView.findViewById(R.id.endShareScreenBtn)
        // The button starts hidden, so its click handler can only fire once the button is made
        // visible.
        endShareScreenBtn.visibility = View.GONE
        endShareScreenBtn.setOnClickListener { onEndShareClicked(this, it) }
    }

    override fun deprecatedHook() {
    }

    override fun onPreviewOpened(data: FilePreviewData?, isRemoved: Boolean, isSync: Boolean) {
    }

    override fun onPreviewChanged(data: FilePreviewData?, isRemoved: Boolean) {
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
