/*
 * Connects one Application to the IM and TRTC SDKs and relays their callbacks to the app's own
 * channels. initMitee stores the context, registers the signaling listener, turns on howling
 * detection and sets the TRTC listener, then adds group and advanced message listeners. IM custom
 * payloads are parsed as JSON into IMiteeMsg and then either posted on EventBus or handed to
 * MiteeMsgHelper. Most TRTC room callbacks are forwarded to every non-null listener held by
 * MiteeEventManager. Per-user voice volumes are collected into the companion map volumeMaps before
 * they are passed on.
 */
package com.selsarix.miitee.helper

import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.selsarix.miitee.event.OwnerChangedEvent
import com.selsarix.miitee.event.UserSubStreamEvent
import com.selsarix.miitee.rtc.MiteeEventManager
import com.selsarix.mitee.imlib.IIMService
import com.selsarix.mitee.imlib.IMiteeMsg
import com.selsarix.mitee.imlib.impl.TencentImManagerImpl
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMGroupListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.selsarix.miitee.listener.CloudListenerHub
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener

import org.greenrobot.eventbus.EventBus

import java.util.ArrayList
import java.util.HashMap

/**
 * The only per-instance state is context; volumeMaps lives in the companion, so every instance and
 * every TRTC callback share the same map.
 */
class MiteeApp {


    /**
     * Stays null until initMitee runs; TRTCCloud.sharedInstance receives this value, so the TRTC
     * setup steps depend on it being assigned first.
     */
    var context: Application? = null
    val TAG: String = "MiteeMsg"

    /**
     * The context is assigned before any init call because initTRTC passes it to
     * TRTCCloud.sharedInstance; the listener registrations themselves have no ordering dependency
     * among each other in this code.
     */
    fun initMitee(context: Application) {
        this.context = context
        initSignalListener()
        initTRTC()
        initGroupListener()
        initAdvListener()
    }

    private fun initAdvListener() {
        // Reads the custom element's bytes as UTF-8 JSON. Only a message whose key is IMNotify and
        // whose subKey is OwnerChanged leads to any action, and that action posts
        // OwnerChangedEvent with the message's group ID. Other messages are only logged, and any
        // exception during reading or parsing is caught and printed, so that message goes no
        // further.
        V2TIMManager.getMessageManager().addAdvancedMsgListener(object : V2TIMAdvancedMsgListener() {
            override fun onRecvNewMessage(vmsg: V2TIMMessage?) {
                if (vmsg == null) return

                try {
                    val srcMsg = vmsg.customElem.data
                    var msg = String(srcMsg, Charsets.UTF_8)

                    val text = JSON.parseObject(msg, IMiteeMsg::class.java)
                    Log.d(TAG, "msg = $text")
                    // TextUtils.equals accepts a null key and treats it as not equal, so a payload
                    // without a key falls through without throwing.
                    if (TextUtils.equals(text.key, "IMNotify")) {
                        when (text.subKey) {
                            "OwnerChanged" -> {
                                EventBus.getDefault().post(OwnerChangedEvent(vmsg.groupID))
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        })
    }

    private fun initSignalListener() {
        // Only onReceiveNewInvitation acts on the signal; accepted is merely logged, and
        // cancelled, timeout and rejected do nothing.
        TencentImManagerImpl.newInstance().addSignalingListener(object : IIMService.IIMSignalingListener {
            override fun onReceiveNewInvitation(
                inviteID: String,
                inviter: String,
                groupID: String,
                inviteeList: MutableList<String>,
                data: String
            ) {
                Log.d(
                    TAG,
                    "onReceiveNewInvitation, inviteId=$inviteID, inviter=$inviter, groupID=$groupID, iList=$inviteeList, data=$data"
                )
                // Starts as null so that a parse failure still reaches the handler below instead
                // of ending the callback.
                var msg: IMiteeMsg? = null
                try {
                    msg = JSON.parseObject(data, IMiteeMsg::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // This call runs even when parsing failed, and in that case the handler receives a
                // null message along with the invite and group IDs.
                MiteeMsgHelper.handleSignalingMsg(inviteID, groupID, msg)
            }

            override fun onInviteeAccepted(inviteID: String, invitee: String, data: String) {
                Log.d(TAG, "----onReceiveNewInvitation inviteID:$inviteID invitee:$invitee data$data")
            }

            override fun onInvitationCancelled(inviteID: String, inviter: String, data: String) {

            }

            override fun onInvitationTimeout(inviteID: String, inviteeList: MutableList<String>) {

            }

            override fun onInviteeRejected(inviteID: String, invitee: String, data: String) {

            }
        });
    }

    private fun initTRTC() {
        openHowlingDetect()
        initTRTCListener()
    }

    /**
     * Builds the request {"api":"enableHowlingDetect","params":{"enable":1}} as a JSON string,
     * because callExperimentalAPI takes its API name and parameters in that string form.
     */
    private fun openHowlingDetect() {
        var paramsJson = JSONObject().apply {
            put("api", "enableHowlingDetect")
            put("params", JSONObject().apply {
                put("enable", 1)
            })
        }
        var paramsJsonStr = paramsJson.toJSONString()
        Log.d(TAG, "enableHowlingDetect, callExperimentalAPI : $paramsJsonStr")
        TRTCCloud.sharedInstance(context).callExperimentalAPI(paramsJsonStr)
    }

    private fun initTRTCListener() {
        // Most overrides below follow the same pattern: they log the event, then call the same
        // method on each listener from MiteeEventManager, skipping the loop when the list is null
        // and skipping any null entry.
        TRTCCloud.sharedInstance(context).setListener(object : TRTCCloudListener() {
            override fun onRemoteUserEnterRoom(userId: String?) {
                super.onRemoteUserEnterRoom(userId)
                Log.d(TAG, "+++++++++++++++onRemoteUserEnterRoom:" + userId)
                if (MiteeEventManager.getInstance().listeners != null) {
                    for (l in MiteeEventManager.getInstance().listeners) {
                        if (l != null) {
                            l.onRemoteUserEnterRoom(userId)
                        }
                    }
                }
            }

            override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {
                super.onRemoteUserLeaveRoom(userId, reason)
                Log.d(TAG, "---------------onRemoteUserLeaveRoom:" + userId)
                if (MiteeEventManager.getInstance().listeners != null) {
                    for (l in MiteeEventManager.getInstance().listeners) {
                        if (l != null) {
                            l.onRemoteUserLeaveRoom(userId, reason)
                        }
                    }
                }
            }

            override fun onEnterRoom(result: Long) {
                super.onEnterRoom(result)
                Log.d(TAG, "++++++++++++ onEnterRoom:" + result)
                if (MiteeEventManager.getInstance().listeners != null) {
                    for (l in MiteeEventManager.getInstance().listeners) {
                        if (l != null) {
                            l.onEnterRoom(result)
                        }
                    }
                }
            }

            override fun onExitRoom(reason: Int) {
                super.onExitRoom(reason)
                Log.d(TAG, "---------------onExitRoom:" + reason)
                if (MiteeEventManager.getInstance().listeners != null) {
                    for (l in MiteeEventManager.getInstance().listeners) {
                        if (l != null) {
                            l.onExitRoom(reason)
                        }
                    }
                }
            }

            // Speed test results go to CloudListenerHub rather than to the MiteeEventManager
            // listeners.
            override fun onSpeedTestResult(result: TRTCCloudDef.TRTCSpeedTestResult?) {
                CloudListenerHub.getInstance().onSpeedTestResult(result)
            }

            override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
                super.onError(errCode, errMsg, extraInfo)
                Log.d(TAG, "---------------onError: errCode=$errCode, errMsg=$errMsg, extraInfo=$extraInfo")
                if (MiteeEventManager.getInstance().listeners != null) {
                    for (l in MiteeEventManager.getInstance().listeners) {
                        if (l != null) {
                            l.onError(errCode, errMsg, extraInfo)
                        }
                    }
                }
            }

            // Warnings, cross-room disconnects and room switches are only logged and are never
            // forwarded to any listener.
            override fun onWarning(warningCode: Int, warningMsg: String?, extraInfo: Bundle?) {
                super.onWarning(warningCode, warningMsg, extraInfo)
                Log.d(
                    TAG,
                    "---------------onWarning: warningCode=" + warningCode + ", warningMsg=" + warningMsg + ", extraInfo=" + extraInfo
                )
            }

            override fun onDisConnectOtherRoom(errCode: Int, errMsg: String?) {
                super.onDisConnectOtherRoom(errCode, errMsg)
                Log.d(TAG, "---------------onDisConnectOtherRoom: errCode=$errCode, errMsg=$errMsg")
            }

            override fun onSwitchRoom(errCode: Int, errMsg: String?) {
                super.onSwitchRoom(errCode, errMsg)
                Log.d(TAG, "---------------onSwitchRoom: errCode=$errCode, errMsg=$errMsg")
            }

            // The shared map is cleared on every callback and then refilled with only the entries
            // that have a non-empty userId and a volume above zero. For example,
            // [(a,30),(b,0),("",20)] yields {a=30}. When userVolumes is null the map is still
            // cleared, but no listener is notified.
            override fun onUserVoiceVolume(userVolumes: ArrayList<TRTCCloudDef.TRTCVolumeInfo>?, totalVolume: Int) {
                volumeMaps.clear()
                if (userVolumes != null) {
                    for (u in userVolumes) {
                        if (!TextUtils.isEmpty(u.userId) && u.volume > 0) {
                            volumeMaps[u.userId] = u.volume
                        } else {
                            Log.d(TAG, "unqualified = ${JSON.toJSON(u)}")
                        }
                    }
                    if (MiteeEventManager.getInstance().listeners != null) {
                        for (l in MiteeEventManager.getInstance().listeners) {
                            if (l != null) {
                                // Every listener receives the same map instance, so a listener
                                // that keeps this reference will see its contents replaced on the
                                // next volume callback.
                                l.onUserVoiceVolume(volumeMaps)
                            }
                        }
                    }
                }
            }

            override fun onUserAudioAvailable(userId: String?, available: Boolean) {
                if (MiteeEventManager.getInstance().listeners != null) {
                    for (l in MiteeEventManager.getInstance().listeners) {
                        if (l != null) {
                            l.onUserAudioAvailable(userId, available)
                        }
                    }
                }
            }

            // Custom command messages that arrive over TRTC are discarded here; command payloads
            // are handled on the IM group path instead.
            override fun onRecvCustomCmdMsg(userId: String?, cmdID: Int, seq: Int, message: ByteArray?) {
            }

            override fun onUserSubStreamAvailable(userId: String?, available: Boolean) {
                super.onUserSubStreamAvailable(userId, available)
                // postSticky keeps the most recent UserSubStreamEvent, so a subscriber that
                // registers after the stream changed still receives the latest availability.
                EventBus.getDefault().postSticky(UserSubStreamEvent(userId, available))
            }

            override fun onNetworkQuality(localQuality: TRTCCloudDef.TRTCQuality?, remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>?
            ) {
                if (MiteeEventManager.getInstance().listeners != null) {
                    for (l in MiteeEventManager.getInstance().listeners) {
                        if (l != null) {
                            l.onNetworkQuality(localQuality, remoteQuality)
                        }
                    }
                }
            }

            override fun onFirstVideoFrame(userId: String?, streamType: Int, width: Int, height: Int) {
                if (MiteeEventManager.getInstance().listeners != null) {
                    for (l in MiteeEventManager.getInstance().listeners) {
                        if (l != null) {
                            l.onFirstVideoFrame(userId, streamType, width, height)
                        }
                    }
                }
            }
        })
    }

    private fun initGroupListener() {
        V2TIMManager.getInstance().addGroupListener(object : V2TIMGroupListener() {
            // Decodes the REST custom data as UTF-8 and parses it into IMiteeMsg. If the parsed
            // key is empty, it parses the text again by its capitalised names. In either case a
            // message reaches MiteeMsgHelper.handleCustomCmdMsg only when it ends up with a
            // non-empty key. Null data is logged and then ignored.
            override fun onReceiveRESTCustomData(groupID: String?, customData: ByteArray?) {
                var customStr: String? = null
                if (customData != null) {
                    customStr = String(customData, Charsets.UTF_8)
                }
                Log.d(TAG, "onReceiveRESTCustomData, groupID=$groupID, customData=$customStr")
                if (customStr != null) {
                    try {
                        val text = JSON.parseObject(customStr, IMiteeMsg::class.java)
                        Log.d(TAG, "parse custom msg=$text")
                        if (!TextUtils.isEmpty(text?.key)) {
                            MiteeMsgHelper.handleCustomCmdMsg(text)
                        } else {
                            // Fall back to capitalised field names
                            val jsonObject = JSON.parseObject(customStr);
                            // Each field is copied from its capitalised JSON name, and getString
                            // returns null for any missing name. As a result, a payload that has
                            // neither key nor Key ends up with an empty key and is dropped by the
                            // check below.
                            val badMsgObj = IMiteeMsg()
                            badMsgObj.type = jsonObject.getString("Type");
                            badMsgObj.cmd = jsonObject.getString("Cmd");
                            badMsgObj.key = jsonObject.getString("Key");
                            badMsgObj.subKey = jsonObject.getString("SubKey");
                            badMsgObj.content = jsonObject.getString("Content");

                            Log.d(TAG, "badMsgObj=$badMsgObj")
                            if (!TextUtils.isEmpty(badMsgObj?.key)) {
                                MiteeMsgHelper.handleCustomCmdMsg(badMsgObj)
                            }
                        }
                    } catch (e: Exception) {
                        // The catch covers both parse attempts, so malformed JSON is printed and
                        // the callback returns without dispatching anything.
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    companion object {
        /**
         * Filled only by onUserVoiceVolume and rebuilt from scratch on each call, so between
         * callbacks it holds just the latest non-zero volumes by user ID.
         */
        val volumeMaps = HashMap<String, Int>()
        const val USER: String = "USER"
        const val ROOM: String = "ROOM"
    }
}
