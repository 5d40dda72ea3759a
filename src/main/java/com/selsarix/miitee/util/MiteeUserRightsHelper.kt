/*
 * Shows a rights-failure dialog when a rights notification reports that a room has reached its
 * screen or member limit. On the UI thread, onRightsNotify either hands the event to the base
 * helper when AppConfig2 disables the dialog, or reads the title and tips from the message's JSON
 * content. Missing fields fall back to built-in texts, and the result is shown under the tag
 * rightsDialog. The single instance kept in failureDialog carries over between notifications.
 */
package com.selsarix.miitee.util

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.selsarix.mitee.AppConfig2
import com.selsarix.miitee.dialog.UserRightsFailureDialog
import com.selsarix.mitee.tv.event.RightsNotifyEvent
import com.selsarix.mitee.tv.utils.MiteeTVUserRightsHelper
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class MiteeUserRightsHelper(sxt: CoroutineScope, cxt: AppCompatActivity): MiteeTVUserRightsHelper(sxt, cxt) {
    private var failureDialog: UserRightsFailureDialog? = null

    override fun onRightsNotify(event: RightsNotifyEvent) {
        Log.d(tag, "rights:${JSON.toJSONString(event.msg)}")
        // Messages with any other key are dropped without reaching the base helper.
        if ("RightsNotify" == event.msg.key) {
            UI.runOnUI(scope){
                if(AppConfig2.isRightsDialogEnabled()){
                    // With the dialog enabled, any subKey other than these two limit cases does
                    // nothing.
                    if("RoomScreenCountLimitReached" == event.msg.subKey){
                        // 大屏数量达到上限
                        val title: String?
                        val content: String?
                        if (failureDialog == null || failureDialog?.isAdded == true) {
                            failureDialog?.dismissAllowingStateLoss()
                            failureDialog = UserRightsFailureDialog()
                        }

                        // The content must be a JSON object string, or org.json throws
                        // JSONException.
                        val paramsJson = JSONObject(event.msg.content)
                        var value: String = "大屏无法加入房间"
                        if (paramsJson.has("title")) {
                            value = paramsJson.getString("title")
                        }
                        title = value

                        value = "房间成员已达上限，请联系管理员或访问 www.vendor.example 开通商业版"
                        if (paramsJson.has("tips")) {
                            value = paramsJson.getString("tips")
                        }
                        content = value

                        val bundle = Bundle()
                        bundle.putString("right_title", title)
                        bundle.putString("right_content", content)
                        failureDialog?.arguments = bundle
                        failureDialog?.show(context.supportFragmentManager, "rightsDialog")
                    }else if("RoomUserCountLimitReached" == event.msg.subKey){
                        // 房间成员达到上限
                        val title: String?
                        val content: String?

                        if (failureDialog == null || failureDialog?.isAdded == true) {
                            failureDialog?.dismissAllowingStateLoss()
                            failureDialog = UserRightsFailureDialog()
                        }

                        val paramsJson = JSONObject(event.msg.content)
                        title = if (paramsJson.has("title")) paramsJson.getString("title") else "无法加入房间"
                        content = if (paramsJson.has("tips")) paramsJson.getString("tips") else "房间成员已达上限，请联系管理员或访问 www.vendor.example 开通商业版"


                        val bundle = Bundle()
                        bundle.putString("right_title", title)
                        bundle.putString("right_content", content)
                        failureDialog?.arguments = bundle
                        failureDialog?.show(context.supportFragmentManager, "rightsDialog")
                    }
                }else{
                    // With the rights dialog disabled, the base helper handles the event instead.
                    super.onRightsNotify(event)
                }

            }
        }

    }


}
