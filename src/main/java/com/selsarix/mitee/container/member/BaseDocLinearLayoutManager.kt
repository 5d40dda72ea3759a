package com.selsarix.mitee.container.member

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A LinearLayoutManager for lists whose data is replaced from other threads while they lay out:
 * a layout that finds the data changed under it is skipped instead of crashing, and the next
 * notify lays it out again.
 */
open class BaseDocLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e("MiteeContainer", "layout skipped: $e")
        }
    }
}
