/*
 * Sends a ShareRoom's full text to enterprise WeChat through an IWWAPI that is injected by
 * setIWWAPI and shared by all callers. Until setIWWAPI has been called, every share shows the
 * install toast, just as when the app is missing. Each request carries this app's package, its
 * label and the APPID and AGENTID constants.
 */
package com.selsarix.miitee.share

import android.app.Activity
import android.util.Log
import com.selsarix.miitee.R
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.mitee.http.data.room.ShareRoom
import com.tencent.wework.api.IWWAPI
import com.tencent.wework.api.model.WWMediaText
import com.umeng.socialize.UMShareListener

class ShareWechatEnterpriseHelper {
    companion object {
        const val APPID = "WECHAT_WORK_APP_ID"
        const val AGENTID = "WECHAT_WORK_AGENT_ID"
        const val SCHEMA = "WECHAT_WORK_SCHEMA"

        private var webapi : IWWAPI? = null

        fun setIWWAPI(wapi : IWWAPI){
            webapi = wapi
        }

        fun shareWechatEnterprise(activity: Activity, room: ShareRoom?, listener: UMShareListener?) {
            if (room == null) {
                return
            }

            Log.d("MiteeShare", "share wechat enterprise, info=$room")
            // A null API is treated the same as the app not being installed.
            if(webapi == null || !webapi!!.isWWAppInstalled){
                ToastUtils.getInstance().showGlobalShort(
                    activity.applicationContext.getString(R.string.please_install_app)
                )
                return
            }

            // Only full_text is sent; the room's other fields are not used.
            val req = WWMediaText(room.full_text)
            req.appPkg = activity.packageName
            req.appName = activity.getString(R.string.label)
            req.appId = APPID
            req.agentId = AGENTID
            webapi?.sendMessage(req)
        }

    }
}
