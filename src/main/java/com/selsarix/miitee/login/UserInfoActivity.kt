/*
 * Profile screen that shows the IM user's avatar, nickname and mobile, and lets the user change
 * the first two. Both changes go through updateAccount, which runs a server call on the IO
 * dispatcher with the kept access token. It then re-reads the IM user, posts AccountChangeEvent
 * and redraws with showUserInfo. The new avatar arrives through a picker result keyed by
 * REQUEST_PICK_AVATAR and is uploaded from a copy in the cache directory.
 */
package com.selsarix.miitee.login

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.selsarix.miitee.R
import com.selsarix.miitee.base.BaseActivity
import com.selsarix.miitee.dialog.UploadAvatarLoadingDialog
import com.selsarix.miitee.login.view.CommonTitleBar
import com.selsarix.miitee.user.SettingsItemLayout
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.imlib.core.ImManager
import com.selsarix.mitee.user.UserManager
import com.selsarix.mitee.user.event.AccountChangeEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * 个人信息：头像（从相册选取后上传）、昵称（可修改）、手机号
 */
class UserInfoActivity : BaseActivity() {

    companion object {
        private const val TAG = "MiteeUser"
        private const val REQUEST_PICK_AVATAR = 1001
    }

    private var avatarItem: SettingsItemLayout? = null
    private var nicknameItem: SettingsItemLayout? = null
    private var mobileItem: SettingsItemLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        // The CommonTitleBar listener type is named explicitly to pick the bar's own overload.
        // Only the left (back) position finishes the screen.
        findViewById<CommonTitleBar>(R.id.title_bar)?.setOnClickListener(CommonTitleBar.OnClickListener { position ->
            if (position == CommonTitleBar.ClickPosition.LEFT) {
                finish()
            }
        })
        avatarItem = findViewById(R.id.avatar_item)
        nicknameItem = findViewById(R.id.nickname_item)
        mobileItem = findViewById(R.id.mobile_item)
        avatarItem?.setOnClickListener {
            // The choice comes back in onActivityResult under REQUEST_PICK_AVATAR.
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_AVATAR)
        }
        nicknameItem?.setOnClickListener { showNicknameDialog() }
        showUserInfo()
    }

    private fun showUserInfo() {
        // Without IM user info, the views keep whatever they showed before.
        val userInfo = UserManager.getImUserInfo() ?: return
        // An empty avatar string shows the default head icon.
        avatarItem?.setLeftIcon(if (TextUtils.isEmpty(userInfo.avatar)) R.drawable.icon_mine_default_unhead else userInfo.avatar)
        nicknameItem?.setRightText(userInfo.nickname ?: "")
        mobileItem?.setRightText(userInfo.mobile ?: "")
    }

    private fun showNicknameDialog() {
        val input = EditText(this)
        input.setText(UserManager.getImUserInfo()?.nickname)
        AlertDialog.Builder(this)
            .setTitle(R.string.miitee_modify_nickname)
            .setView(input)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.sure) { _, _ ->
                val nickname = input.text.toString().trim()
                // A blank or whitespace-only name does nothing and sends no request.
                if (nickname.isNotEmpty()) {
                    updateAccount({ token ->
                        val gender = HttpApi.get(HttpModule.ACCOUNT).getUserInfoSyn(token)?.data?.profile?.gender ?: 0
                        // updateUserInfo takes nickname and gender together, so the gender just
                        // fetched is sent back unchanged, or 0 when the profile is missing. Only
                        // an explicit success answer counts as success.
                        HttpApi.get(HttpModule.ACCOUNT).updateUserInfo(token, nickname, gender)?.isSuccess() == true
                    })
                }
            }
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Cancelled picks, other request codes and results without a URI all return before the
        // dialog appears.
        if (requestCode != REQUEST_PICK_AVATAR || resultCode != Activity.RESULT_OK || uri == null) {
            return
        }
        val loading = UploadAvatarLoadingDialog()
        loading.show(supportFragmentManager, "UploadAvatarLoadingDialog")
        updateAccount({ token ->
            val file = File(cacheDir, "avatar.jpg")
            // Copies the picked image into cacheDir/avatar.jpg, the same file each time, so each
            // pick overwrites the last; the upload then sends that file.
            contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
            HttpApi.get(HttpModule.ACCOUNT).uploadAvatar(token, file, "jpg")?.isSuccess() == true
        }, { success -> if (success) loading.showSuccess() else loading.showFailure() })
    }

    /**
     * Runs the change on the IO thread; once the server takes it, the IM user is read again and the
     * screens that show it are told (AccountChangeEvent).
     */
    private fun updateAccount(change: (String?) -> Boolean, done: ((Boolean) -> Unit)? = null) {
        lifecycleScope.launch(Dispatchers.IO) {
            val token = UserManager.getUserInfo()?.access_token
            // The token is null when no user is kept, and it is still passed to change.
            val success = change(token)
            // The IM user is re-read only after the server accepts the change. A null result from
            // that read also leads to the failure toast.
            val userInfo = if (success) ImManager.getInstance().getImUserInfo(token) else null
            withContext(Dispatchers.Main) {
                if (userInfo != null) {
                    EventBus.getDefault().post(AccountChangeEvent(userInfo))
                    showUserInfo()
                } else {
                    ToastHelper.getInstance().show(getString(R.string.miitee_modify_failed))
                }
                // done receives the server's answer, even when the re-read failed and the failure
                // toast was shown.
                done?.invoke(success)
            }
        }
    }
}
