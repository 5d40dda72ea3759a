/*
 * A process-wide map from key to the last recorded scale event. Each record replaces the whole
 * entry for its key. getEvent returns null for a key never recorded, or one recorded before reset.
 */
package com.selsarix.mitee.event

import android.util.Log
import com.selsarix.miitee.event.ImageScaleEvent
import java.util.concurrent.ConcurrentHashMap

/**
 * The last zoom and pan of each image of the open file, by the image's ImageKey key, so that an
 * image loaded again is shown as it was left. reset() forgets them when another file opens.
 */
object ImageEventParser {
    /**
     * A concurrent map, so records and reads from different threads need no outside locking.
     */
    private val events = ConcurrentHashMap<String, ImageScaleEvent>()

    /**
     * from is only logged; it does not affect what is stored.
     */
    fun record(from: String, key: String, scale: Float, offsetX: Float, offsetY: Float, page: Int) {
        Log.d("MScale", "record from $from, key=$key, scale=$scale, offset=($offsetX, $offsetY), page=$page")
        events[key] = ImageScaleEvent().apply {
            this.scale = scale
            offset_x = offsetX
            offset_y = offsetY
            this.page = page
        }
    }

    /**
     * send is another name for record.
     */
    fun send(from: String, key: String, scale: Float, offsetX: Float, offsetY: Float, page: Int) =
        record(from, key, scale, offsetX, offsetY, page)

    fun getEvent(key: String): ImageScaleEvent? = events[key]

    fun reset() {
        events.clear()
    }
}
