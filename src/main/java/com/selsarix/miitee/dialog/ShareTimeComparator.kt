/*
 * Orders shared media newest share_time first by swapping the arguments to compareValues, so items
 * with a null time sort last.
 */
package com.selsarix.miitee.dialog

import com.selsarix.mitee.http.data.room.share.ShowingMediaData
import kotlin.comparisons.compareValues

class ShareTimeComparator: Comparator<ShowingMediaData> {

    override fun compare(first: ShowingMediaData?, second: ShowingMediaData?): Int {
        return compareValues(second?.share_time, first?.share_time)
    }
}
