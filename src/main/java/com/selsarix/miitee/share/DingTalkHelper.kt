/*
 * Sends a ShareRoom's full text to DingTalk through one share API object kept in the companion
 * object. initDingTalk must run before shareDingTalk, because until then the API field is null and
 * a share call returns without sending anything or showing a message. Once the API exists, sharing
 * checks that DingTalk is installed, then nests the text in a text message, a media message and a
 * send request, in that order.
 */
package com.selsarix.miitee.share

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory
import com.android.dingtalk.share.ddsharemodule.IDDShareApi
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage
import com.android.dingtalk.share.ddsharemodule.message.DDTextMessage
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD
import com.selsarix.miitee.R
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.mitee.http.data.room.ShareRoom
import com.umeng.socialize.UMShareListener

class DingTalkHelper {

    companion object{
        const val APP_ID = "DINGTALK_APP_ID"

        /**
         * Shared by all callers and replaced on every initDingTalk call, so the most recent
         * context and APP_ID win.
         */
        private var iddShareApi : IDDShareApi? = null

        fun initDingTalk(context : Context){
            iddShareApi = DDShareApiFactory.createDDShareApi(
                context,
                APP_ID,
                true
            )
        }

        fun shareDingTalk(activity: Activity, room: ShareRoom?, listener: UMShareListener?) {
            // A null room ends the call silently, before logging or any install check.
            if (room == null) {
                return
            }

            Log.d("MiteeShare", "shareDingTalk =" + room.toString())

            if (iddShareApi != null ) {
                // A missing DingTalk app shows a toast and stops before any message object is
                // built.
                if (!iddShareApi!!.isDDAppInstalled) {
                    ToastUtils.getInstance().showGlobalShort(
                        activity.applicationContext.getString(R.string.please_install_app)
                    )
                    return
                }

                //初始化一个 DDTextMessage 并填充内容
                val textObject = DDTextMessage()
                textObject.mText = room.full_text

                //用 DDTextMessage 对象初始化一个 DDMediaMessage 对象
                val message = DDMediaMessage()
                message.mMediaObject = textObject

                //构造一个Req
                val req = SendMessageToDD.Req()
                req.mMediaMessage = message

                //调用api接口发送数据到钉钉
                iddShareApi!!.sendReq(req)
            }
        }

    }
}
