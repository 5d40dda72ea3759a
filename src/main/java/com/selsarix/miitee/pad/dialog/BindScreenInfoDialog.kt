/*
 * Shows the screen currently bound to this user. On view creation it queries the bound screens on
 * an IO coroutine, keeps the first entry's extra in bindExtra, and shows its nickname on the main
 * thread. Unbind posts PadUnBindScreenInputEvent and dismisses. Tapping the device name opens a
 * single reused ModifyScreenNicknameDialog, prefilled from bindExtra, whose callback writes the
 * new name back into the view.
 */
package com.selsarix.miitee.pad.dialog

import com.selsarix.miitee.R
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.data.device.BindScreenHttpData
import com.selsarix.miitee.pad.event.PadUnBindScreenInputEvent
import com.selsarix.mitee.tv.dialog.AbsPadDialog
import com.selsarix.mitee.user.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import kotlin.math.roundToInt

class BindScreenInfoDialog : AbsPadDialog() {

    private var deviceNameView: TextView? = null
    private var bindExtra: BindScreenHttpData.BindScreenExtra? = null
    private var nicknameDialog: ModifyScreenNicknameDialog? = null

    override fun getLayoutRes(): Int {
        return R.layout.dialog_bind_screen_info
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.unbind_btn).setOnClickListener {
            onUnbindClick(it)
        }

        view.findViewById<View>(R.id.close_btn).setOnClickListener {
            onCloseClick(it)
        }

        deviceNameView = view.findViewById(R.id.device_name)
        // 查询已绑定的电视信息，拿到昵称后在主线程显示
        GlobalScope.launch (Dispatchers.IO) {
            ApiFactory.createUserApi(HttpConfig2.userService)
                ?.bindScreenInfo(UserManager.queryUserInfo()?.access_token, 1)
                ?.let {
                    // On failure, null or empty data, bindExtra stays null and the name view keeps
                    // its layout state.
                    if (it.isSuccess() && !it.data.isNullOrEmpty()) {
                        Log.d(getLogTag(), "resp.data=${it.data}")
                        // Only the first bound entry is used; any further entries are ignored.
                        bindExtra = (it.data as List<BindScreenHttpData>).get(0).extra
                        val nickname = (it.data as List<BindScreenHttpData>).get(0).extra?.nickname
                        nickname?.run {
                            GlobalScope.launch (Dispatchers.Main) {
                                // Fragment.getString needs an attached context, so late results
                                // after detachment are dropped here.
                                if (!isAdded) return@launch
                                deviceNameView?.visibility = View.VISIBLE
                                deviceNameView?.text = String.format(getString(R.string.pad_device_name), nickname)
                            }
                        }
                    }
                }
        }

        // The listener is set before the response arrives, so an early tap opens the editor with
        // null nickname and ID.
        deviceNameView?.setOnClickListener { onNicknameClick(it) }
    }

    private fun onUnbindClick(view: View) {
        // 发送解除绑定事件
        val event = PadUnBindScreenInputEvent()
        EventBus.getDefault().post(event)
        // 关闭解除绑定弹窗
        dismissAllowingStateLoss()
    }

    private fun onCloseClick(view: View) {
        // 关闭解除绑定弹窗
        dismissAllowingStateLoss()
    }

    private fun onNicknameClick(view: View) {
        val args = Bundle().apply {
            putString(ModifyScreenNicknameDialog.nickNameKey, bindExtra?.nickname)
            putString(ModifyScreenNicknameDialog.miiteeIdKey, bindExtra?.miitee_id)
        }
        // One instance is kept; its callback is set only at creation, and later taps just replace
        // its arguments.
        if (nicknameDialog == null) {
            nicknameDialog = ModifyScreenNicknameDialog.newInstance(args)
            nicknameDialog?.run {
                // bindExtra is not updated here, so the next tap still prefills the nickname
                // loaded at startup.
                callback = { nickname ->
                    deviceNameView?.text = nickname
                }
            }
        } else {
            nicknameDialog?.arguments = args
        }
        // Shown through childFragmentManager, so it is nested under this dialog.
        nicknameDialog?.show(childFragmentManager, "modify dialog")
    }

    override fun getDialogWidth(): Int {
        // Same 52% width as the bind dialog, e.g. a base of 1000 gives 520.
        return (super.getDialogWidth() * 0.52).roundToInt()
    }
}
