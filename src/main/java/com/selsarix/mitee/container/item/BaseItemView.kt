package com.selsarix.mitee.container.item

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.selsarix.mitee.cos.data.CloudFile

/**
 * One page view of the image container. currPost is the 1-based page it shows, as the server and
 * the messages count pages.
 */
abstract class BaseItemView(val context: Context, val parent: ViewGroup) {
    protected val tag = "MiteeItemView"
    protected var data: CloudFile? = null
        private set
    protected var currPost = 0
        private set
    private var total = 0

    abstract fun getRootView(): View

    protected abstract fun onBind()

    protected open fun onUnbind() {}

    protected open fun onRecycle() {}

    open fun showLoading() {}

    open fun hideLoading() {}

    fun getView(): View = getRootView()

    fun getIndex(): Int = currPost

    fun bindData(data: CloudFile, index: Int, total: Int) {
        this.data = data
        this.currPost = index
        this.total = total
        onBind()
    }

    open fun refreshView() {}

    fun onRecycled() = onRecycle()

    fun release() = onUnbind()
}
