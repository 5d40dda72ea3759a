/*
 * Models a second phone user whose token is obtained at construction and reused for every call.
 * holdMeeting creates a room and joins it, join records the activity the server returns, and leave
 * uses the last recorded activity. upload pre-creates a cloud file and PUTs its bytes. Server
 * answers are read as JSON objects through data.
 */
package com.selsarix.testing

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.selsarix.miitee.network.NetWorkManager
import com.selsarix.miitee.util.IOTServerUtil
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.method.wrapper.AccountHttpMethodWrapper
import com.selsarix.mitee.http.method.wrapper.ActivityHttpMethodWrapper
import com.selsarix.mitee.http.method.wrapper.RoomHttpMethodWrapper
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Another phone user, signed in by a WeChat code (the backend stand-in makes the account on its
 * first login), who holds, joins and leaves meetings through the app's HTTP layer with its own
 * token. A large screen (LargeScreenAccount) joins the same way with its device login (type 2).
 */
class PhoneAccount(code: String, loginType: Int = 3) {
    /**
     * The login runs synchronously in the constructor, so a failed login fails right here on the
     * !!.
     */
    val token: String = HttpApi.get<AccountHttpMethodWrapper>(HttpModule.ACCOUNT).loginSyn(loginType, code)!!.data!!.access_token
    var activityId: String? = null
        private set

    /** A quick meeting it holds: the room (room_id, room_code) with its running activity. */
    fun holdMeeting(topic: String): JSONObject {
        val room = data(HttpApi.get<RoomHttpMethodWrapper>(HttpModule.ROOM).createMiteeRoomSyn(token, 1, mapOf("topic" to topic)).data)
        join(room.getString("room_id"))
        return room
    }

    /** Joins the room's running activity (or starts one). */
    fun join(roomId: String) {
        // Each join overwrites activityId, so leave only ever leaves the most recent activity.
        activityId = data(HttpApi.get<ActivityHttpMethodWrapper>(HttpModule.ACTIVITY).joinMiteeActivitySyn(token, roomId)!!.data).getString("activity_id")
    }

    /** Leaves the meeting it joined last. */
    fun leave() {
        HttpApi.get<ActivityHttpMethodWrapper>(HttpModule.ACTIVITY).leaveMiteeActivitySyn(token, activityId)
    }

    /** Puts a file into its cloud drive as an upload does (the object key the server names, then the object); its file key. */
    fun upload(name: String, bytes: ByteArray): String {
        val query = IOTServerUtil.getQueryMap(mapOf("ak" to token, "mode" to "personal"))
        // The body names one file and its size, so a 3-byte a.txt sends
        // {"file_keys":["a.txt"],"total_file_size":3}. The first entry of the answer describes
        // that file.
        val body = RequestBody.create(MediaType.parse("application/json"), """{"file_keys":["$name"],"total_file_size":${bytes.size}}""")
        val file = NetWorkManager.getInstance().skyworthIotService.preCreate(query, body).blockingFirst().data[0]
        // The bytes go straight to the backend's storage path under the object key the server
        // returned. The response is closed without being read.
        OkHttpClient().newCall(Request.Builder().url("${StandIns.backend!!.baseUrl()}/cos/miitee-cloud/${file.cos_file_key}")
            .put(RequestBody.create(null, bytes)).build()).execute().close()
        return file.file_key
    }

    /**
     * Serialising and then parsing turns whatever object the wrapper returns into a JSONObject, so
     * fields are read by their JSON names.
     */
    private fun data(resp: Any?): JSONObject = JSON.parseObject(JSON.toJSONString(resp))
}
