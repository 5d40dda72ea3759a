/*
 * Offers the account-deletion choice in a dialog built on CommonDialogFragment, using the layout
 * from getLayoutId2. onViewCreated wires a dismiss footer that only closes the dialog and an
 * immediate button that opens UnregisterAccountActivity before closing. Both close through
 * dismissAllowingStateLoss, so dismissal also works after state has been saved.
 */
package com.selsarix.miitee.login.secure.unregister_account

import android.os.Bundle
import android.view.View
import com.selsarix.miitee.dialog.CommonDialogFragment
import com.tencent.trtc.screenshare.R

class UnregisterAccountConfirmDialog : CommonDialogFragment() {

    override fun clearViewCache() {
        viewCache13.clear()
    }

    override fun getLayoutId2(): Int {
        return R.layout.mtyun_dialog_unregister_account_confirm
    }

    private fun onDismissClick(view: View) {
        dismissAllowingStateLoss()
    }

    private fun onUnregisterClick(view: View) {
        // Launches while the dialog is still attached, because requireContext throws once the
        // fragment is detached.
        UnregisterAccountActivity.start(requireContext())
        // 直接跳转到注销账户页面
        dismissAllowingStateLoss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The safe calls skip buttons that are missing from the layout.
        view.findViewById<View>(R.id.unregister_account_footer_dismiss)?.setOnClickListener {
            onDismissClick(it)
        }
        view.findViewById<View>(R.id.unregister_account_btn_immediate)?.setOnClickListener {
            onUnregisterClick(it)
        }
    }

    val viewCache13 = mutableMapOf<Int, View>()

    override fun onDestroyView() {
        super.onDestroyView()
        // Calls the override above, which empties viewCache13.
        clearViewCache()
    }
}
