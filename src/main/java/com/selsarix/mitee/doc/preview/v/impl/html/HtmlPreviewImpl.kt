/*
 * Shows an HTML preview by loading the first preview URL into a DocTbsWebView inflated from a
 * layout. Callers pass data through setData and then call refreshUI, which performs the load.
 * Scroll positions map to pixels through the web view's measuredHeight. Page numbers are converted
 * to and from that fraction using previewData.pageSize. The lifecycle and click hooks do nothing
 * here.
 */
package com.selsarix.mitee.doc.preview.v.impl.html

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.selsarix.miitee.doc.preview.data.FilePreviewData
import com.selsarix.mitee.R
import com.selsarix.mitee.doc.preview.v.DocItemClickListener
import com.selsarix.mitee.doc.preview.v.impl.IDocPreviewView

class HtmlPreviewImpl(val context: Context) : IDocPreviewView {

    /**
     * The layout is inflated without a parent, so the host must attach getView() itself.
     */
    private var layout: ViewGroup = LayoutInflater.from(context).inflate(R.layout.ss_doc_preview_html, null) as ViewGroup

    private var previewData: FilePreviewData? = null
    private val TAG = "SSDoc"

    private var url: String? = null;

    private var webView: DocTbsWebView = layout.findViewById(R.id.doc_preview_webview)

    override fun setData(previewData: FilePreviewData?) {
        this.previewData = previewData
        // This is null when the data, its list, or the first entry is missing, and refreshUI then
        // loads nothing.
        url = previewData?.previewUrlList?.firstOrNull()
    }

    override fun refreshUI(orientation: Int) {
        Log.d(TAG, "refreshUI, html preview url=$url")
        // Orientation is ignored, and each call loads the URL again.
        url?.let { webView.loadUrl(it) }
    }

    override fun getView(): View = layout

    override fun setIsSelfFile(selfFile: Boolean) {}

    override fun setItemClickListener(listener: DocItemClickListener?) {

    }

    /**
     * posPercent is clamped to the view height. For example, with measuredHeight 2000, 0.25
     * scrolls to y=500, -1 goes to 0 and 1.5 goes to 2000.
     */
    override fun scrollToPosition(posPercent: Float, smoothScroll: Boolean) {
        webView.measure(0, 0)
        if (posPercent < 0) {
            webView.scrollTo(0, 0)
        } else if (posPercent >= 1f) {
            webView.scrollTo(0, webView.measuredHeight)
        } else {
            webView.scrollTo(0, (webView.measuredHeight * posPercent).toInt())
        }
    }

    /**
     * The page is converted to a fraction of the height. With pageSize 10 and measuredHeight 2000,
     * page 3 scrolls to y=600.
     */
    override fun scrollToPage(page: Int, smoothScroll: Boolean) {
        val pageSize = previewData?.pageSize!!
        if (page in 0..pageSize) {
            webView.scrollTo(0, (webView.measuredHeight * (page.toFloat() / previewData?.pageSize!!)).toInt())
        }
    }

    /**
     * The result is truncated: 0.35 × 10 pages = 3.5, which gives page 3.
     */
    override fun getCurPage(): Int {
        return (getCurPosPercent() * (previewData?.pageSize!!)).toInt()
    }

    /**
     * The result is the current scroll offset divided by measuredHeight. For example, y=700 over
     * 2000 gives 0.35.
     */
    override fun getCurPosPercent(): Float {
        return (webView.scrollY.toFloat() / webView.measuredHeight.toFloat());
    }

    override fun onResume() {}
    override fun onPause() {}
    override fun onStop() {}
    override fun destroy() {}


}
