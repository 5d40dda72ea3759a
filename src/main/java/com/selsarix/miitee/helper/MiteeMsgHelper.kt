/*
 * Turns incoming IM messages into app reactions. Signaling and system-notify messages may be
 * answered and are then mapped by key to EventBus events. Custom room-notify commands are either
 * passed to every MiteeEventManager listener or posted as events. All entry points sit on the
 * companion object and keep no state between calls. A null message, or a type, key or subKey that
 * matches no branch, produces no event. Replies are built and sent only through replyInviteMsg.
 */
package com.selsarix.miitee.helper

import android.text.TextUtils
import android.util.Log

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.selsarix.miitee.data.RoomMemberChanage
import com.selsarix.miitee.data.RtcExitMemberData
import com.selsarix.miitee.data.TRTCRoomMemberChanage
import com.selsarix.miitee.event.FilePreviewEvent
import com.selsarix.miitee.event.ImageScaleEvent
import com.selsarix.miitee.event.OrderRoomInfoChangeEvent
import com.selsarix.miitee.event.RemoteFileChangedEvent
import com.selsarix.miitee.event.ShareFileEvent
import com.selsarix.miitee.event.VideoEvent
import com.selsarix.miitee.rtc.MiteeEventManager
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.imlib.IIMService
import com.selsarix.mitee.imlib.IMiteeMsg
import com.selsarix.mitee.imlib.impl.TencentImManagerImpl

import org.greenrobot.eventbus.EventBus

class MiteeMsgHelper {

    companion object {
        const val TAG: String = "MiteeMsg"

        /**
         * Branches on msg.type first and then on msg.key. Within the SIGNALING type only the first
         * matching key is handled.
         */
        fun handleSignalingMsg(inviteID: String, groupID: String?, msg: IMiteeMsg?) {
            if ("SIGNALING" == msg?.type) {

                // The reply is sent before dispatch, so a SEND message is acknowledged even when
                // its key matches no branch below.
                if ("SEND" == msg.cmd) {
                    //reply
                    replyInviteMsg(inviteID, "REPLY", msg)
                }

                if ("doc_preview" == msg.key) {
                    EventBus.getDefault().post(
                        FilePreviewEvent().setGroupID(groupID).setMsg(msg.content).setMsgID("").setSubKey(msg.subKey)
                    )
                } else if ("doc_share" == msg.key) {
                    EventBus.getDefault().post(ShareFileEvent())
                } else if ("video_play" == msg.key) {
                    val videoEvent = VideoEvent()
                    videoEvent.key = msg.subKey
                    // Only a "seek" subKey reads "position"; any other subKey reads "state". For
                    // example, subKey "seek" with content {"position":30} sets position to 30.
                    // fastjson's getIntValue yields 0 for a missing key.
                    if (TextUtils.equals(msg.subKey, "seek")) {
                        try {
                            // A parse failure is only printed, and the event is still posted with
                            // its field left at the default.
                            val jsonObject = JSON.parseObject(msg.content)
                            videoEvent.position = jsonObject.getIntValue("position")
                            Log.d(TAG, "recv seek position = " + videoEvent.position + "s")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        try {
                            val jsonObject = JSON.parseObject(msg.content)
                            videoEvent.playState = jsonObject.getIntValue("state")
                            Log.d(TAG, "recv playState = " + videoEvent.playState)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    EventBus.getDefault().post(videoEvent)
                } else if("image_state" == msg.key){
                    try {
                        // Unlike the video branch, nothing is posted when the content fails to
                        // parse into ImageScaleEvent.
                        EventBus.getDefault().post(JSON.parseObject(msg.content, ImageScaleEvent::class.java))
                    } catch (e : Exception){
                        e.printStackTrace()
                        Log.e(TAG, "parse ImageScaleEvent e = $e")
                    }
                }
            } else if ("SYS_NOTIFY" == msg?.type) {
                if ("SEND" == msg.cmd) {
                    //reply
                    replyInviteMsg(inviteID, "REPLY", msg)
                }

                if("RoomNotify" == msg.key) {
                    // Only these three subKeys are forwarded, with the raw content, and any other
                    // RoomNotify subKey is ignored.
                    if( "RoomMemberEntered" == msg.subKey || "RoomMemberExited" == msg.subKey || "RoomStatusChanged" == msg.subKey) {
                        EventBus.getDefault().post(RoomMemberChanage(msg.subKey, msg.content))
                    }
                }
            }

        }

        /**
         * Sends no reply, unlike handleSignalingMsg, and reacts only to the "RoomNotify" key.
         */
        fun handleCustomCmdMsg(msg: IMiteeMsg?) {
            Log.d(TAG, "handleCustomCmdMsg, key="+msg?.key+", subKey="+msg?.subKey)
            if (!TextUtils.equals("RoomNotify", msg?.key)) {
                return
            }

            when (msg?.subKey) {
                "RoomMemberExited", "RtcMemberExited" -> {
                    Log.d(TAG, "receive member exit room.")
                    // Listeners receive 0 unless the exiting member's role is 1, which turns the
                    // code into -999. A null member, another role or a parse failure keeps the
                    // code at 0, and listeners are still called.
                    var code: Int = 0
                    try {
                        val data = JSON.parseObject(msg.content, RtcExitMemberData::class.java)
                        data?.member?.let {
                            if (it.role == 1) {
                                code = -999
                            }
                        }
                        Log.e(TAG, "callback code = $code")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    (MiteeEventManager.getInstance().listeners).forEach{ listener ->
                        listener.onRemoteUserLeaveRoom(null, code)
                    }
                }
                "RoomMemberEntered", "RtcMemberEntered" -> {
                    Log.d(TAG, "receive member enter room.")
                    (MiteeEventManager.getInstance().listeners).forEach{ listener ->
                        listener.onRemoteUserEnterRoom(null)
                    }
                }
                "RtcRoomDismissed" -> {
                    try {
                        val json = JSON.parseObject(msg.content)
                        val miteeRoomId = json.getString("room_id")
                        val rtcRoomId = json.getString("rtc_room_id")
                        Log.d(TAG, "onRoomDismiss, room_id=$miteeRoomId, rtc_room_id=$rtcRoomId")

                        // Listeners are notified only when room_id is non-empty. rtc_room_id may
                        // still be null when passed on.
                        if (!TextUtils.isEmpty(miteeRoomId)) {
                            (MiteeEventManager.getInstance().listeners).forEach{ listener ->
                                listener.onRoomDismiss(miteeRoomId, rtcRoomId)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                "RoomStatusChanged" -> {
                    // This subKey goes to TRTCRoomMemberChanage, whereas the signaling path posts
                    // RoomMemberChanage for the same subKey.
                    EventBus.getDefault().post(TRTCRoomMemberChanage(msg.subKey, msg.content))
                }
                "RoomInfoUpdated" -> {
                    Log.e("SSS" , "RoomInfoUpdated  " + msg.content)
                    val orderRoomInfoChangeEvent = OrderRoomInfoChangeEvent()
                    // If parsing fails, the event is still posted with miteeRomm left unset, so
                    // receivers must tolerate a missing room.
                    try {
                        orderRoomInfoChangeEvent.miteeRomm = JSON.parseObject(msg.content, MiteeRoom::class.java)
                    }catch (e : Exception){
                        e.printStackTrace()
                        Log.e("SSS", "RoomInfoUpdated e= $e")
                    }
                    EventBus.getDefault().post(orderRoomInfoChangeEvent)

                }
                "RoomFileAdded", "RoomFileRemoved" -> {
                    // Both file subKeys post the same event, which carries nothing from the
                    // message content.
                    EventBus.getDefault().post(RemoteFileChangedEvent())
                }

                else -> {
                }
            }

        }


        /**
         * Repeats the SEND check, so a call for any other cmd sends nothing. The cmd argument only
         * fills the reply's "cmd" field, while "type" is always SIGNALING and "content" echoes the
         * incoming content.
         */
        private fun replyInviteMsg(inviteID: String, cmd: String, msg: IMiteeMsg?) {
            if (TextUtils.equals("SEND", msg?.cmd)) {
                val jsonObject = JSONObject()
                jsonObject["type"] = "SIGNALING"
                jsonObject["cmd"] = cmd
                jsonObject["content"] = msg?.content
                Log.d(TAG, "replyInviteMsg = " + jsonObject.toJSONString())
                // The reply travels as the data of acceptInvite for the same inviteID that
                // identified the incoming message.
                TencentImManagerImpl.newInstance().acceptInvite(
                    inviteID,
                    jsonObject.toJSONString(),
                    object : IIMService.IIMActionCallback<String?> {
                        // Both callbacks only log, so a failed reply is neither retried nor
                        // reported to the caller.
                        override fun onSuccess(result: String?, info: String?) {
                            Log.d(TAG, "replyInviteMsg callbak = $result ,  $info")
                        }

                        override fun onFailure(code: Int, reason: String?) {
                            Log.d(TAG, "replyInviteMsg onFailure = $code ,  $reason")

                        }
                    })
            }
        }

    }
}
