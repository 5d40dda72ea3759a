/*
 * Shows a row of marks, one per Boolean in the marks list, each inflated from item_mark. A true
 * entry gets a solid background and a false entry a faint one. onCreateViewHolder builds a
 * MarkViewHolder that looks up the mark view once, and onBindViewHolder picks the background for
 * each position.
 */
package com.selsarix.mitee.container.screen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.mitee.R
import com.selsarix.mitee.http.data.room.MiteeRoomMember
import java.util.LinkedList

class MarkListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class MarkViewHolder : RecyclerView.ViewHolder {
        /**
         * Nullable because findViewById returns null when the layout has no view with the mark id,
         * and binding then skips the view through safe calls.
         */
        public val markView : View?

        constructor(itemView: View) : super(itemView) {
            markView = itemView.findViewById(R.id.mark)
        }

    }

    /**
     * Starts empty, so getItemCount reports zero and no marks are shown.
     */
    private var marks: List<Boolean> = LinkedList()
    init {
        val listener: (clickType: Int, member: MiteeRoomMember, view: View?) -> Unit = { _, _, _ ->
        }
    }

    override fun getItemCount(): Int {
        return marks.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MarkViewHolder) {
            // Guards against a position past the end of the list; such a holder keeps whatever
            // background it had before.
            if (position < marks.size) {
                if (marks.get(position)) {
                    holder.markView?.setBackgroundResource(R.drawable.bg_ffffffff_round3)
                } else {
                    holder.markView?.setBackgroundResource(R.drawable.bg_1affffff_round3)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_mark, parent, false)
        return MarkViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // The base implementation ignores payloads and calls the two-argument onBindViewHolder, so
        // a partial update redraws the whole mark.
        super.onBindViewHolder(holder, position, payloads)
    }
}
