/*
 * Hosts one image preview layout inside a full-size FrameLayout and forwards paging, scrolling,
 * lifecycle and media calls to it. On its first call, setData builds either RvImgPreviewImpl or
 * VpImgPreviewImpl depending on the vertical flag. It then passes in the data and click listener
 * and attaches the layout's view to rootLayout. The layout is built only once, so useVertical and
 * setScene must be called before the first setData for their values to reach it.
 * setIsSelfShareFile is also forwarded to a pager layout that already exists.
 */
package com.selsarix.miitee.doc.preview.v

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.doc.preview.data.FilePreviewData
import com.selsarix.miitee.doc.preview.v.impl.np.rv.RvImgPreviewImpl
import com.selsarix.miitee.doc.preview.v.impl.np.video.MediaControlView
import com.selsarix.miitee.homepage.newcloud.CloudScene
import com.selsarix.mitee.doc.preview.m.PreviewItemData
import com.selsarix.mitee.doc.preview.v.DocItemClickListener
import com.selsarix.mitee.doc.preview.v.IPageablePreviewCallback
import com.selsarix.mitee.doc.preview.v.impl.IDocPreviewView
import com.selsarix.mitee.doc.preview.v.impl.img.vp.VpImgPreviewImpl

/**
 * 统一管理不同种类的预览布局，具体见
 * [com.selsarix.mitee.doc.preview.v.impl.IDocPreviewView]，
 * [com.selsarix.miitee.doc.preview.v.impl.np.rv.RvImgPreviewImpl]，
 * [com.selsarix.mitee.doc.preview.v.impl.img.vp.VpImgPreviewImpl]
 *
 */
class DocPreviewViewRoot(val context: Context) {

    /**
     * Container returned by getView; it fills its parent and holds the view of the current layout.
     */
    private var rootLayout: FrameLayout = FrameLayout(context)
        .apply {
            layoutParams =
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

    /**
     * Built once by loadImgLayout and reused by every later setData; the pager-only methods below
     * check its type before acting.
     */
    private var imgLayout: IDocPreviewView? = null

    /**
     * Target of the generic paging, scroll and lifecycle calls; null before the first setData, and
     * then those calls do nothing or return 0, 0f or false.
     */
    private var curLayout: IDocPreviewView? = null

    private var vertical: Boolean = false
    /**
     * Receives page changes from the pager layout; the wrapper in loadImgLayout reads this field
     * on each event, so it may be set or replaced after the layout exists.
     */
    var callback: IPageablePreviewCallback? = null
    private var fileData: FileData? = null
    private var previewData: FilePreviewData? = null
    private var listener: DocItemClickListener? = null
    private var scene = CloudScene.NETDISK
    private val TAG = "SSDoc"

    //分享的文件是否是自己分享的
    private var isSelfFile = false

    /**
     * true表示使用纵向列表、 false表示使用Vp横向滚动
     */
    fun useVertical(vertical: Boolean) {
        this.vertical = vertical
    }

    fun setData(data: FilePreviewData) {
        val needChange = checkTypeChanged(data)
        // checkTypeChanged always returns false, so existing views are kept and the same layout
        // simply receives the new data.
        if (needChange) {
            rootLayout.removeAllViews()
        }
        val fileData = fileData
        loadImgLayout(data)
        // Adds the view only when it has no parent, so repeated setData calls do not add it twice;
        // addView throws for a child that already has a parent.
        if (curLayout?.getView()?.parent == null) {
            rootLayout.addView(curLayout?.getView())
        }
        this.fileData = fileData
        this.previewData = data
    }

    private fun loadImgLayout(data: FilePreviewData) {
        Log.e(TAG, "loadImgLayout vertical = $vertical ,scene = $scene,$imgLayout")
        if (imgLayout == null) {
            // The layout type is chosen only here, on the first call, and the vertical layout gets
            // neither scene, isSelfFile nor the page callback.
            if (vertical) {
                imgLayout = RvImgPreviewImpl(context)
            } else {
                imgLayout = VpImgPreviewImpl(context, vertical)
                (imgLayout as VpImgPreviewImpl).setScene(scene)
                (imgLayout as VpImgPreviewImpl).setIsSelfFile(isSelfFile)
                (imgLayout as VpImgPreviewImpl).callback = (object : IPageablePreviewCallback {
                    override fun onPageSelect(page: Int, totalPage: Int) {
                        Log.e(
                            "VpImgPreviewImpl",
                            "DocRootView onPageSelect page = $page, callback = $callback"
                        )
                        callback?.onPageSelect(page, totalPage)
                    }
                })
            }
        }
        // Data and listener are pushed on every call, including when the layout is reused.
        imgLayout?.setData(data)
        imgLayout?.setItemClickListener(listener)
        curLayout = imgLayout
    }

    fun refreshUI(orientation: Int) {
        curLayout?.refreshUI(orientation)
    }

    fun getView(): View {
        return rootLayout
    }

    fun scrollToPosition(posPercent: Float, smoothScroll: Boolean) {
        curLayout?.scrollToPosition(posPercent, smoothScroll)
    }

    fun scrollToPage(page: Int, smoothScroll: Boolean) {
        curLayout?.scrollToPage(page, smoothScroll)
    }

    fun isSupportPageChange(): Boolean {
        return curLayout?.isSupportPageChange() ?: false
    }

    fun getCurPage(): Int {
        return curLayout?.getCurPage() ?: 0
    }

    fun getTotalPage(): Int {
        // Page count comes from the last data passed to setData rather than from the layout; it is
        // 0 before any data.
        return previewData?.pageSize ?: 0
    }

    fun getCurPosPercent(): Float {
        return curLayout?.getCurPosPercent() ?: 0f
    }

    fun setItemClickListener(listener: DocItemClickListener?) {
        this.listener = listener
        curLayout?.setItemClickListener(listener)
    }

    fun onResume() {
        curLayout?.onResume()
    }

    fun onPause() {
        curLayout?.onPause()
    }

    fun onStop() {
        curLayout?.onStop()
    }

    fun setScene(scene: CloudScene) {
        this.scene = scene
    }

    private fun checkTypeChanged(data: FilePreviewData): Boolean {
        return false
    }

    fun getMediaControlView(): MediaControlView? {
        // Only the pager layout has a media control view; for the vertical layout or before the
        // first setData this returns null.
        when (imgLayout) {
            is VpImgPreviewImpl -> return (imgLayout as VpImgPreviewImpl).mediaControlView
        }
        return null
    }

    fun setIsSelfShareFile(isSelfFile: Boolean) {
        this.isSelfFile = isSelfFile
        when (imgLayout) {
            is VpImgPreviewImpl -> (imgLayout as VpImgPreviewImpl).setIsSelfFile(isSelfFile)
        }
    }

    /**
     * This call and the other pager-only calls below are ignored when the layout is the vertical
     * one or has not been built yet.
     */
    fun seekTo(progress: Int) {
        when (imgLayout) {
            is VpImgPreviewImpl -> (imgLayout as VpImgPreviewImpl).seekTo(progress)
        }
    }

    fun updatePlayState(state: Int) {
        when (imgLayout) {
            is VpImgPreviewImpl -> (imgLayout as VpImgPreviewImpl).updatePlayState(state)
        }
    }

    /**
     * Returns a new empty list when there is no pager layout.
     */
    fun getData(): List<PreviewItemData> {
        when (imgLayout) {
            is VpImgPreviewImpl -> return (imgLayout as VpImgPreviewImpl).data
        }
        return ArrayList()
    }

    /**
     * 重置缩放值为 start
     */
    fun resetScaleState(start: Int) {
        when (imgLayout) {
            is VpImgPreviewImpl -> (imgLayout as VpImgPreviewImpl).resetScaleState(start)
        }
    }
}
