/*
 * Passes meeting invitations through the system clipboard: invite writes invite text into it, and
 * getClipboardInviteInfo reads it back to find a pasted meeting link. A recognised link yields a
 * MeetingDetailInfo that holds only the room code. clear is then called, so the next read does not
 * find the same invitation again. All methods live in the companion object and take a Context to
 * reach the clipboard service.
 */
package com.selsarix.miitee.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log

import com.selsarix.miitee.data.MeetingDetailInfo
import com.selsarix.miitee.share.intent.TextIntent
import com.selsarix.mitee.user.UserInfoHelper

class InviteMeetingUtils {

    companion object {
        val TAG = "Mitee"

        /**
         * Any failure is logged and swallowed, including the cast throwing when no clipboard
         * service is returned, so the caller is never told whether the copy worked.
         */
        fun invite(context: Context, url: String?, text: String?) {
            try {
                val cmb =
                    context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val str: String = getInviteString(url, text)
                Log.d("MiteeRoom", "invite str=$str")
                val clipData = ClipData.newPlainText("Mitee", str)
                cmb.setPrimaryClip(clipData)
            } catch (e: Exception) {
                Log.d("MiteeRoom", "invite meeting to clipboard fail : $e")
                e.printStackTrace()
            }
        }

        /**
         * Returns null unless every check passes: clipboard text is non-empty, it contains the
         * domain, a URL can be found in it, its yw parameter is mitee or miitee in any letter
         * case, room_code is non-empty and user info exists. A link with the query
         * yw=Miitee&room_code=123 and a logged-in user yields roomCode "123".
         */
        fun getClipboardInviteInfo(context: Context): MeetingDetailInfo? {
            var s = ClipboardUtil.getCopy(context)
            Log.d(TAG, "getClipboardUrl, s=$s")
            if (TextUtils.isEmpty(s)) {
                return null
            }
            // strip leading and trailing control characters and spaces
            s = s.trim { it <= ' ' }
            if (s.contains("miitee.com")) {
                val urlStr: String? = TextIntent.findUrlInText(s)
                Log.d(TAG, "findUrlInText : $urlStr")
                // findUrlInText may return null, and the elvis then returns null from the whole
                // method.
                val uri = Uri.parse(urlStr ?: return null)
                val yw = uri.getQueryParameter("yw")
                uri.getQueryParameter("m")
                val roomCode = uri.getQueryParameter("room_code")
                if (("mitee".equals(yw, ignoreCase = true) || "miitee".equals(yw, ignoreCase = true)) && !TextUtils.isEmpty(roomCode) && UserInfoHelper.getMiteeUserInfo() != null) {
                    Log.d(TAG, "getClipboardInviteInfo roomCode=$roomCode")
                    clear(context)
                    val meetingDetailInfo = MeetingDetailInfo()
                    meetingDetailInfo.roomCode = roomCode
                    return meetingDetailInfo
                }
            }
            return null
        }

        /**
         * When there is no current clip the !! throws and the exception is only printed, so the
         * clipboard stays as it was.
         */
        fun clear(context: Context) {
            val cm =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            if (cm != null) {
                try {
                    val clip = cm.primaryClip
                    cm.setPrimaryClip(clip!!)
                    cm.text = null
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Yields text, or an empty string when text is null.
         */
        fun getInviteString(url: String?, text: String?): String {
            return text ?: ""
        }
    }
}
