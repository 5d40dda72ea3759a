/*
 * Gives each channel a stateless object whose share entry point takes an activity, a nullable room
 * and a nullable listener. Moments and QQ both use the private shareWeb builder and differ only in
 * the SHARE_MEDIA passed.
 */
package com.selsarix.miitee.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.selsarix.miitee.util.AppUtils
import com.selsarix.mitee.http.data.room.ShareRoom
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

/*
 * The channels a meeting's invitation goes out through. WeChat, DingTalk and Lark hand on to their
 * helpers; Moments and QQ go as a link card; text goes through the system share sheet.
 */

object WeChatShare {
    fun share(activity: Activity, room: ShareRoom?, listener: UMShareListener?) =
        ShareRoomHelper.shareWechat(activity, room, listener)
}

object WeChatMomentsShare {
    fun share(activity: Activity, room: ShareRoom?, listener: UMShareListener?) =
        shareWeb(activity, room, listener, SHARE_MEDIA.WEIXIN_CIRCLE)
}

object QQShare {
    fun share(activity: Activity, room: ShareRoom?, listener: UMShareListener?) =
        shareWeb(activity, room, listener, SHARE_MEDIA.QQ)
}

object DingTalkShare {
    fun share(activity: Activity, room: ShareRoom?, listener: UMShareListener?) =
        DingTalkHelper.shareDingTalk(activity, room, listener)
}

object LarkShare {
    /**
     * share does not check this itself, so callers can test it first.
     */
    fun isAvailable(context: Context) = AppUtils.checkAppInstalled(context, FlyBookHelper.flyBookPkg)

    fun share(activity: Activity, room: ShareRoom?, listener: UMShareListener?) =
        FlyBookHelper.shareFlyBook(activity, room, listener)
}

object TextShare {
    fun shareText(context: Context, text: String?) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // The chooser has no title, and NEW_TASK lets a non-activity context start it.
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

private fun shareWeb(activity: Activity, room: ShareRoom?, listener: UMShareListener?, media: SHARE_MEDIA) {
    // A null room shares nothing, and the listener is not called.
    room ?: return
    // The WebShare is filled from the room: full text, link, title, icon as thumbnail and
    // description. The calling activity's class name goes in as from.
    val share = WebShare(ShareObject())
    share.setType(ShareType.WEB.toString())
    share.setShareListener(listener)
    share.setText(room.full_text)
    share.setUrl(room.url)
    share.setTitle(room.title)
    share.setThumb(room.icon)
    share.setDescription(room.desc)
    share.setFrom(activity.javaClass.name)
    share.share(activity, media)
}
