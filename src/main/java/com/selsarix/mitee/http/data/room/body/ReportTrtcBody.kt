/*
 * Defines the serializable report payloads. ContentBody is an envelope with a room id, a uid, an
 * event type string and a ContentBodyData payload. Its subclasses narrow the payload to a list of
 * per-user volumes, or add a source uid. Payload data either records a start and end time with a
 * stream type, or lists a volume reading for each uid.
 */
package com.selsarix.mitee.http.data.room.body

import java.io.Serializable

class ReportTrtcBody : Serializable {
    companion object {
        const val EVENT_TYPE_USER_VOLUME = "UserVolumeEvent"
        const val EVENT_TYPE_VIDEO_TIME = "VideoTimeEvent"
    }

    /**
     * event_type is a free string, and the companion constants are the only values defined for it
     * here.
     */
    open class ContentBody(
        val rtc_room_id: Int?,
        val rtc_uid: String?,
        val event_type: String,
        val data: ContentBodyData,
    )

    open class ContentBodyData(): Serializable

    class UserVolumeContentBody(
        _rtc_room_id: Int?,
        _rtc_uid: String?,
        _event_type: String,
        _data: UserVolumeBodyData
    ): ContentBody(_rtc_room_id, _rtc_uid, _event_type, _data)

    class ShareScreenContentBody(
        _rtc_room_id: Int?,
        _rtc_uid: String?,
        val source_uid: String?,
        _event_type: String,
        _data: ContentBodyData
    ): ContentBody(_rtc_room_id, _rtc_uid, _event_type, _data)

    /**
     * stream_type takes one of the companion's STREAM_TYPE values, though the constructor accepts
     * any Int.
     */
    data class ReportTrtcBodyData(
        val start_time: Long,
        val end_time: Long,
        val stream_type: Int,
    ): ContentBodyData(), Serializable {
        companion object {
            // 双路流
            // 主流
            const val STREAM_TYPE_MAIN = 1
            // 辅流
            const val STREAM_TYPE_SUB = 2
        }
    }

    class UserVolumeBodyData(
        val user_volumes: List<UserVolumeItemBodyData>
    ): ContentBodyData(), Serializable {
    }

    /**
     * vad is 1 whenever a caller leaves it out.
     */
    data class UserVolumeItemBodyData(
        val rtc_uid: String,
        val volume: Int,
        val vad: Int = 1
    ): Serializable {}
}
