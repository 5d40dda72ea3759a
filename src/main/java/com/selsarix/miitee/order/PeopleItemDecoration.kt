/*
 * Every avatar gets the same 8 dp gap to its right and below it, none to the left or above,
 * whatever its position in the list.
 */
package com.selsarix.miitee.order

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.miitee.util.UI

/**
 * Gaps between the member avatars of the booked meeting.
 */
class PeopleItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, UI.getDp(8), UI.getDp(8))
    }
}
