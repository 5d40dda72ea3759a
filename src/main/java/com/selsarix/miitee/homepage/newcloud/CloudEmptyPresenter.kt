/*
 * Holds the view shown for an empty cloud list, inflated at construction. onShow wires its
 * SpringView for pull-to-refresh only on the first call, and each pull calls listener.
 * onRefreshFinish, which CloudPresenter calls whenever a list arrives, ends the refresh animation.
 */
package com.selsarix.miitee.homepage.newcloud

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View

import com.selsarix.miitee.R
import com.selsarix.miitee.homepage.cloud.CommonHeader
import com.liaoinstan.springview.widget.SpringView

class CloudEmptyPresenter(context: Context) {
    var emptyLayout: View? = null
    var mSpringView: SpringView? = null
    var listener: CloudRefreshListener? = null
    init {
        emptyLayout = LayoutInflater.from(context).inflate(R.layout.layout_cloud_default_empty, null)
    }

    fun onShow() {
        if (mSpringView == null) {
            mSpringView = emptyLayout?.findViewById(R.id.cloud_empty_springView)
            mSpringView?.setType(SpringView.Type.FOLLOW)
            // A header already set on the SpringView is kept; otherwise a CommonHeader is added.
            if (mSpringView?.header == null) {
                mSpringView?.header = CommonHeader()
            }
            mSpringView?.setListener(object : SpringView.OnFreshListener {
                override fun onRefresh() {
                    Log.d(TAG, "Cloud EmptyLayout onRefresh...")
                    listener?.onRefreshClick()
                }

                override fun onLoadmore() {
                }
            })
            mSpringView?.isEnabled = true
        }
    }

    fun onRefreshFinish() {
        mSpringView?.onFinishFreshAndLoad()
    }
}
