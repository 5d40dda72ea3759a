/*
 * The dialog holds the page list itself, so setData and setPage work before or after the view
 * exists. They update items and refresh the adapter when there is one, and onCreateView hands the
 * same items to a new adapter. A tap marks the tapped page and reports it through the listener
 * from setOnImageScaleListener.
 */
package com.selsarix.miitee.meeting.v2.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.miitee.R
import com.selsarix.miitee.data.cloud.SpeechPreviewItem
import com.selsarix.miitee.event.ImageScaleEvent

/**
 * The pages of the shared document; a tap turns to that page, at scale 1 and centred. Pages are
 * 0-based here and 1-based in the event.
 */
class DocPreviewListDialog : DialogFragment() {
    private var items: MutableList<SpeechPreviewItem?> = mutableListOf()
    private var adapter: DocPreviewListAdapter? = null
    private var listener: ((ImageScaleEvent) -> Unit)? = null

    fun setData(list: List<SpeechPreviewItem?>, selectPage: Int) {
        // Copies the list, but the items stay shared with the caller, since isCheck is set on
        // them.
        items = list.toMutableList()
        adapter?.setList(items)
        setPage(selectPage)
    }

    fun setPage(page: Int) {
        // Only the item at page is checked. A page outside the list leaves none checked, and null
        // items are skipped.
        items.forEachIndexed { i, item -> item?.isCheck = i == page }
        adapter?.notifyDataSetChanged()
    }

    fun setOnImageScaleListener(listener: (ImageScaleEvent) -> Unit) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_doc_preview_list, container, false)
        val list = view.findViewById<RecyclerView>(R.id.doc_preview_rv)
        list.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        adapter = DocPreviewListAdapter(requireContext()).also {
            it.setList(items)
            it.setOnItemClickListener { _, _, position ->
                setPage(position)
                listener?.invoke(ImageScaleEvent().apply {
                    // Position 0 is reported as page 1.
                    page = position + 1
                    scale = 1f
                })
            }
        }
        list.adapter = adapter
        return view
    }
}
