/*
 * Shows the security center screen, which has a back control that closes it and an
 * account-cancellation entry that opens an UnregisterAccountConfirmDialog. Callers open it through
 * start, which builds an explicit intent with the new-task flag. The screen keeps at most one
 * confirm dialog instance: it is created on the first tap and reused after that.
 */
package com.selsarix.miitee.login.secure

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.selsarix.miitee.base.BaseActivity
import com.selsarix.miitee.login.secure.unregister_account.UnregisterAccountConfirmDialog
import com.selsarix.miitee.util.StatusBarHelper
import com.tencent.trtc.screenshare.R

class SecureCenterActivity: BaseActivity() {

    /**
     * Created on the first cancellation tap and kept while the activity lives, so repeated taps
     * reuse one dialog.
     */
    private var confirmDialog: UnregisterAccountConfirmDialog? = null

    companion object {
        fun start(context: Context) {
            val intent = Intent()
            intent.setClass(context, SecureCenterActivity::class.java)
            // an Intent is never an Activity, so the flag is always added
            if ((intent as Any) !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            try {
                // A launch exception is only printed, so the caller gets no signal that the screen
                // did not open.
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.translucent(this)
        StatusBarHelper.setLightMode(this)
        setContentView(R.layout.activity_secure_center)
        findViewById<View>(R.id.back)?.setOnClickListener {
            onBackClick()
        }
        findViewById<TextView>(R.id.title)?.setText(getString(R.string.secure_center))
        findViewById<View>(R.id.cancel_account_text)?.setOnClickListener {
            onCancelAccountClick(it)
        }
    }

    private fun onBackClick() {
        finish()
    }

    private fun onCancelAccountClick(view: View) {
        if (confirmDialog == null) {
            confirmDialog = UnregisterAccountConfirmDialog()
        }
        // showNow commits at once, so isAdded is already true when it returns; a second tap while
        // the dialog shows therefore does nothing.
        if (confirmDialog?.isAdded != true) {
            confirmDialog?.showNow(supportFragmentManager, "CancelAccountConfirmDialog")
        }
    }

}
