/*
 * Generic event report body: an event name, its time and a typed payload, such as the stream or
 * whiteboard data classes below.
 */
package com.selsarix.mitee.http.data.room.body

import java.io.Serializable

data class ReportEventBody<T>(
        val event: String?,
        val event_time: Long?,
        val data: T
) : Serializable {
    companion object {
        const val EVENT_TYPE_WHITE_BOARD = "WhiteboardTime"
        const val EVENT_TYPE_VIDEO_TIME = "VideoTimeEvent"
        const val EVENT_TYPE_TRTC_VIDEO_TIME = "TrtcVideoTime"
    }


    /**
     * Payload for stream time reports; stream_type takes STREAM_TYPE_MAIN or STREAM_TYPE_SUB.
     */
    data class ReportShareScreenBodyData(
            val rtc_room_id: Int?,
            val rtc_uid: String?,
            val stream_type: Int?,
            val start_time: Long?,
            val end_time: Long?
    ) : Serializable {
        companion object {
            const val STREAM_TYPE_MAIN = 1
            const val STREAM_TYPE_SUB = 2
        }
    }

    /**
     * Whiteboard payload; unlike the other fields, wb_room_id is non-null.
     */
    data class ReportWhiteBoardBodyData(
            val wb_room_id: String,
            val start_time: Long?,
            val end_time: Long?
    ) : Serializable
}
