/*
 * An image preview page built on a RecyclerView. Construction inflates the layout and connects a
 * layout manager, an RvDocPreviewAdapter, a vertical item decoration and this object as the click
 * listener. setData only turns the URL list into PreviewItemData entries; nothing shows until
 * refreshUI pushes that list into the adapter. Scroll and position queries convert between 0–1
 * fractions and adapter positions through the layout manager. Item clicks are passed on to the
 * RecyclerView's onItemClick.
 */
package com.selsarix.miitee.doc.preview.v.impl.np.rv

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selsarix.miitee.R
import com.selsarix.miitee.component.VerticalItemDecoration
import com.selsarix.miitee.doc.preview.data.FilePreviewData
import com.selsarix.miitee.doc.preview.v.impl.np.single.SinglePreviewDialog
import com.selsarix.mitee.doc.preview.m.PreviewItemData
import com.selsarix.mitee.doc.preview.v.DocItemClickListener
import com.selsarix.mitee.doc.preview.v.impl.IDocPreviewView
import com.selsarix.mitee.doc.preview.v.impl.img.rv.RvImgPreviewLayoutManager

import java.util.LinkedList

/**
 * 使用 RecyclerView 实现的图片预览页
 */
class RvImgPreviewImpl(val context: Context) : IDocPreviewView, DocItemClickListener {

    /**
     * Inflated with no parent, so the root's XML layout params take effect only once the caller
     * adds the view to a container.
     */
    private var layout: ViewGroup = LayoutInflater.from(context).inflate(R.layout.ss_doc_preview_image_rv, null) as ViewGroup
    private val recyclerView: MyScaleRecyclerView = layout.findViewById(R.id.imgRecyclerView)
    /**
     * Both lateinit fields are assigned in initView from init, so they are ready before any other
     * method runs.
     */
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var previewAdapter: RvDocPreviewAdapter
    private val dataList: MutableList<PreviewItemData> = LinkedList()
    private var previewDialog: SinglePreviewDialog? = null
    private val TAG = "MiteeDoc"

    /**
     * Runs after the property initializers above, so recyclerView already exists when initView
     * uses it.
     */
    init {
        initView()
    }

    private fun initView() {
        layoutManager = RvImgPreviewLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        previewAdapter = RvDocPreviewAdapter(context)
        recyclerView.adapter = previewAdapter
        recyclerView.addItemDecoration(VerticalItemDecoration(context, 20))
        previewAdapter.setItemClickListener(this)
    }

    override fun setData(previewData: FilePreviewData?) {
        dataList.clear()
        checkData(previewData)
        // Indices are 0-based and match adapter positions: three URLs give indices 0, 1 and 2.
        var index = 0
        // A null previewData or a null URL list throws NullPointerException here. The data must be
        // non-null.
        for (item in previewData?.previewUrlList!!) {
            val data = PreviewItemData()
            data.previewUrl = item
            data.index = index
            data.fileCategory = previewData.fileCategory
            Log.d(TAG, "index=$index, url=$item,cate = ${data.fileCategory}")
            dataList.add(data)
            ++index
        }
    }

    override fun setIsSelfFile(selfFile: Boolean) {

    }

    override fun refreshUI(orientation: Int) {
        Log.d(TAG, "refreshUI, rv image preview")
        // The adapter copies dataList and rebinds all rows. Calling setData without this leaves
        // the screen unchanged.
        previewAdapter.setData(dataList)
    }

    override fun getView(): View? {
        return layout
    }

    override fun destroy() {
    }

    /**
     * A negative value goes to position 0, and 1.0 or more goes to dataList.size. Otherwise the
     * fraction is scaled and truncated: with 10 pages, 0.35 becomes position 3.
     */
    override fun scrollToPosition(posPercent: Float, smoothScroll: Boolean) {
        Log.d(TAG, "scrollToPosition posPercent=$posPercent")
        if (posPercent < 0) {
            layoutManager.scrollToPosition(0)
        } else if (posPercent >= 1.0f) {
            layoutManager.scrollToPosition(dataList.size)
        } else {
            layoutManager.scrollToPosition((posPercent * dataList.size).toInt())
        }
    }

    /**
     * page is treated as a 0-based adapter position. Negative values and values above the size
     * return without scrolling. The scroll is smooth whatever smoothScroll says.
     */
    override fun scrollToPage(page: Int, smoothScroll: Boolean) {
        Log.d(TAG, "scrollToPage : $page, size=${dataList.size}")
        val size = dataList.size
        if (page < 0 || size < page) {
            return
        }
        recyclerView.smoothScrollToPosition(page)
    }

    override fun isSupportPageChange(): Boolean {
        return true
    }

    override fun getCurPage(): Int {
        // If no row is fully visible, for example when one page is taller than the screen, it
        // falls back to the first partly visible row. It returns NO_POSITION when nothing is
        // visible.
        var page = layoutManager.findFirstCompletelyVisibleItemPosition()
        if (page == RecyclerView.NO_POSITION) {
            page = layoutManager.findFirstVisibleItemPosition()
        }
        return page
    }

    override fun getCurPosPercent(): Float {
        // This is the inverse of scrollToPosition: position 3 of 10 pages gives 0.3.
        return (getCurPage().toFloat() / dataList.size.toFloat())
    }

    override fun onClick(view: View?, data: PreviewItemData) {
        Log.d(TAG, "item onClick index=${data.index}")
        // The page data is only logged; the click goes to MyScaleRecyclerView.
        recyclerView.onItemClick()
    }

    override fun setItemClickListener(listener: DocItemClickListener?) {

    }

    private fun checkData(data: FilePreviewData?): Boolean {
        return false
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    override fun onStop() {
    }

}
