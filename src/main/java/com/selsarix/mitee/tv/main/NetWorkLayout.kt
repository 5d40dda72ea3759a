/*
 * Shows one network-related screen at a time by putting a fragment into this layout's own
 * container, picked by the integer in a ConnectStatus. switchToStatus looks up or builds a cached
 * fragment for that status, then switchToFragment either refreshes the fragment already shown or
 * replaces the container's content and pushes the status to the new fragment. The layout must sit
 * inside an AppCompatActivity and have a view id, because both are used for the fragment
 * transaction.
 */
package com.selsarix.mitee.tv.main

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.selsarix.miitee.pad.scene.TVBaseFragment
import com.selsarix.miitee.pad.scene.TvConnectStatusFragment
import com.selsarix.miitee.pad.scene.TvDownloadProgressAppFragment
import com.selsarix.miitee.pad.scene.TvUpdateAppFragment
import com.selsarix.mitee.tv.data.ConnectStatus
import com.selsarix.mitee.tv.main.scene.TvDeviceFragment
import com.selsarix.mitee.tv.main.scene.TvNetFragment

open class NetWorkLayout : FrameLayout {
    private val tag = "MiteeNetWork"
    open val TAG: String
        get() = tag
    /**
     * One fragment instance per status value, built on first request and reused afterwards, so a
     * fragment keeps its state between visits.
     */
    private val fragments = mutableMapOf<Int, TVBaseFragment>()
    private var currentFragment: TVBaseFragment? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    /**
     * Only tells the shown fragment that focus is gone; the fragment stays in the container, and
     * nothing happens if none is shown yet.
     */
    fun releaseCurrentFragment() {
        currentFragment?.onFocusCleared()
    }

    fun switchToStatus(status: ConnectStatus) {
        Log.d(TAG, "switchToStatus: $status")
        // status.status must be non-null: a null key is never in the map, so the !! below throws.
        // Statuses -1, 1 and 2 each get their own TvConnectStatusFragment, so going from 1 to 2
        // swaps in a second instance of the same class.
        if (!fragments.containsKey(status.status)) {
            fragments[status.status!!] = createFragment(status)
        }
        val target = fragments[status.status]
        switchToFragment(target, status)
    }

    private fun switchToFragment(fragment: TVBaseFragment?, status: ConnectStatus) {
        Log.d(TAG, "switchToFragment target=$fragment, current=$currentFragment")
        // Compares instances, so a repeated status only refreshes the shown fragment and skips the
        // transaction.
        if (currentFragment == fragment) {
            fragment?.refreshData(status)
            return
        }
        fragment?.let {
            currentFragment = fragment
            (context as AppCompatActivity).supportFragmentManager.beginTransaction().apply {
                // The hash code makes the tag unique per instance, so two fragments of the same
                // class get different tags.
                replace(this@NetWorkLayout.id, fragment, "${fragment.javaClass.simpleName}@${fragment.hashCode()}")
                commitAllowingStateLoss()
            }
            fragment.refreshData(status)
        }
    }

    /**
     * Open so subclasses can map status values to other fragments; any unlisted value, such as 0,
     * falls back to TvNetFragment.
     */
    open fun createFragment(connectStatus: ConnectStatus): TVBaseFragment {
        return when (connectStatus.status) {
            -1, 1, 2 -> TvConnectStatusFragment()
            3 -> TvDeviceFragment()
            5 -> TvUpdateAppFragment()
            4 -> TvDownloadProgressAppFragment()
            else -> TvNetFragment()
        }
    }

    fun getCurrentFragment(): TVBaseFragment? {
        return currentFragment
    }

    fun getView(): View = this
}
