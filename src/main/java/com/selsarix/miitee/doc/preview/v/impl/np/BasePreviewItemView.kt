/*
 * Base for one page view in a preview list: it holds the item's data, page index, total count and
 * orientation, and it declares the view and lifecycle hooks that subclasses implement.
 */
package com.selsarix.miitee.doc.preview.v.impl.np

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup

import com.selsarix.mitee.doc.preview.m.PreviewItemData

abstract class BasePreviewItemView(val context: Context, val parent: ViewGroup) {

    private var data: PreviewItemData? = null
    /**
     * Set only by the three-argument setData, from the orientation at that moment.
     */
    var isLandSpace = false
    /**
     * Both stay -1 until the three-argument setData supplies real values.
     */
    var page: Int = -1
    var count: Int = -1
    var TAG = "MiteeCloud"

    public fun getData(): PreviewItemData? {
        return data
    }

    public fun setData(data: PreviewItemData?) {
        this.data = data
    }

    public fun setData(data: PreviewItemData?, page: Int, count: Int) {
        isLandSpace =
            context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
        this.data = data
        this.page = page
        this.count = count
    }

    abstract fun getView(): View

    abstract fun onBind()

    abstract fun onRecycle()

    abstract fun onDestroy()

    abstract fun onStop()

    abstract fun onResume()

}
