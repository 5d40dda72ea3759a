/*
 * Sorts shared media so that the latest share_time comes first.
 */
package com.selsarix.miitee.meeting.v2.view

import com.selsarix.mitee.http.data.room.share.ShowingMediaData

internal class ShareTimeComparator : Comparator<ShowingMediaData> {
    override fun compare(o1: ShowingMediaData, o2: ShowingMediaData): Int {
        // The arguments are swapped, so a share_time of 200 sorts before 100.
        return compareValues(o2.share_time, o1.share_time)
    }
}
