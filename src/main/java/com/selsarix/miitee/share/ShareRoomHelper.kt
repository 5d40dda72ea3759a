/*
 * Shares a ShareRoom to WeChat as a web link. It checks installation with a WeChat API built from
 * the app id in SmartConstans business info, then fills a WebShare with the room's fields and
 * sends it to SHARE_MEDIA.WEIXIN, passing the Umeng listener along for results.
 */
package com.selsarix.miitee.share

import android.app.Activity
import android.util.Log
import com.selsarix.miitee.R
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.miitee.util.logger.SmartConstans
import com.selsarix.mitee.http.data.room.ShareRoom
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

class ShareRoomHelper{

    companion object{
        fun shareWechat(activity : Activity, room: ShareRoom?, listener : UMShareListener ?) {
            if( room == null){
                return
            }
            Log.d("MiteeShare","share room to wechat, info=" + room.toString())
            // A new API object is created on every call and used only for the install check; the
            // actual send goes through WebShare.
            val wxapi = WXAPIFactory.createWXAPI(activity, SmartConstans.getBusinessInfo().APPID_WECHAT)
            if(!wxapi.isWXAppInstalled){
                ToastUtils.getInstance().showGlobalShort(activity.applicationContext.getString(R.string.miitee_install_chat_app))
                return
            }

            val share = WebShare(ShareObject())
            // Marks the share as the WEB type before any room fields are copied in.
            share.setType(ShareType.WEB.toString())
            share.setShareListener(listener)
            share.setText(room.full_text)
            share.setUrl(room.url)
            share.setTitle(room.title)
            // Both the room's icon and a bundled thumbnail resource are handed over; WebShare
            // decides which one it uses.
            share.setThumb(room.icon)
            share.setDescription(room.desc)
            share.setThumbResId(R.mipmap.logo_mini)
            // Records the calling activity's class name as the source of the share.
            share.setFrom(activity.javaClass.getName())
            share.share(activity, SHARE_MEDIA.WEIXIN)
        }

    }
}
