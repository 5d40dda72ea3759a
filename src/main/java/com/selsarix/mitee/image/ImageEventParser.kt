/*
 * Looks up a stored image zoom by the key ImageKey derives from the URL. It returns the zoom as a
 * new com.selsarix.miitee.event.ImageScaleEvent, copying scale, both offsets and page.
 */
package com.selsarix.mitee.image

import com.selsarix.miitee.event.ImageScaleEvent
import com.selsarix.mitee.component.ImageKey

object ImageEventParser {
    /**
     * A copy of the zoom last recorded for the image at url; null when none was.
     */
    fun parse(url: String?): ImageScaleEvent? {
        val ev = com.selsarix.mitee.event.ImageEventParser.getEvent(ImageKey(url).key) ?: return null
        return ImageScaleEvent().apply {
            scale = ev.scale
            offset_x = ev.offset_x
            offset_y = ev.offset_y
            page = ev.page
        }
    }
}
