/*
 * Reacts to rights notification events by showing a dialog when the event's key is RightsNotify
 * and its sub-key is RoomScreenCountLimitReached. The handler moves to the UI through UI.runOnUi
 * with the held scope. It reads an optional title and tips from the event's JSON content, falling
 * back to fixed texts, and picks dialog arguments by device type. It then shows the dialog through
 * the activity's fragment manager, and the dialog field carries state between calls.
 */
package com.selsarix.mitee.tv.utils

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.component.MiteeCommonDialog
import com.selsarix.mitee.tv.event.RightsNotifyEvent
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * 终端权利中心提示弹窗。
 * <p/>
 * 处理后端返回的权利通知并弹出提示。
 */
open class MiteeTVUserRightsHelper (
    var scope: CoroutineScope,
    var context: AppCompatActivity
    ) {

    val tag = "Rights"

    var dialog: MiteeCommonDialog? = null

    /**
     * Events with any other key or sub-key do nothing; only the matching pair creates or shows a
     * dialog.
     */
    open fun onRightsNotify(event: RightsNotifyEvent) {
        if ("RightsNotify" == event.msg.key) {
            UI.runOnUi(scope) {
              if ("RoomScreenCountLimitReached" == event.msg.subKey) {
                  // One hidden dialog is reused; a shown one is dismissed and replaced.
                  if (dialog?.isAdded == true) {
                      dialog?.dismiss()
                      dialog = null
                  }
                  if (dialog == null) {
                      dialog = MiteeCommonDialog()
                  }
                  // Content that is not a JSON object makes this constructor throw JSONException,
                  // which this method does not catch.
                  val content = JSONObject(event.msg.content)
                  // Each field falls back on its own, so a payload with only a title still gets
                  // the default tips text.
                  val title = if (content.has("title")) content.getString("title") else "房间大屏数已达上限"
                  val tips = if (content.has("tips")) content.getString("tips") else "如需连接更多大屏，请访问 www.meeting.example 升级会员"
                  val args = Bundle()
                  // Box devices get type 9 with a countdown button label, and other devices get
                  // type 3 with an acknowledge label; title and content are the same in both
                  // branches.
                  if (DeviceTypeChecker.isBoxDevice()) {
                      args.putInt("type", 9)
                      args.putString("title", title)
                      args.putString("content", tips)
                      args.putString("button_1", "10s 后自动消失")
                  } else {
                      args.putInt("type", 3)
                      args.putString("title", title)
                      args.putString("content", tips)
                      args.putString("button_1", "知道了")
                  }
                  dialog?.arguments = args
                  // The tag tvRightsDialog names this dialog inside the activity's fragment
                  // manager.
                  dialog?.show(context.supportFragmentManager, "tvRightsDialog")
              }
          }
      }
    }
}
