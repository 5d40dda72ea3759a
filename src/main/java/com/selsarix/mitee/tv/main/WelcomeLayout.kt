/*
 * Shows one welcome screen at a time by putting a fragment into this layout's container, picked by
 * the integer in a WelcomeStatus. switchToStatus caches one fragment per status value, creating it
 * through createFragment on first use. switchToFragment either asks the shown fragment to redraw
 * with the new status, or passes the status as a serialized "status" argument and replaces the
 * container's content. The layout must live in an AppCompatActivity and carry a view id for the
 * transaction.
 */
package com.selsarix.mitee.tv.main

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.selsarix.miitee.pad.scene.TVBaseFragment
import com.selsarix.mitee.tv.WelcomeTvActviity
import com.selsarix.mitee.tv.data.WelcomeStatus
import com.selsarix.mitee.tv.main.scene.WelcomeContentFragment
import com.selsarix.mitee.tv.main.scene.WelcomeQRFragment
import com.selsarix.mitee.tv.main.scene.WelcomeSettingFragment
import com.selsarix.mitee.tv.main.scene.WelcomeWebFragment

class WelcomeLayout : FrameLayout {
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

    private fun createFragment(status: WelcomeStatus): TVBaseFragment {
        return when (status.status) {
            1 -> WelcomeQRFragment()
            2 -> WelcomeSettingFragment()
            3 -> {
                if (isWebUrl(status)) {
                    WelcomeWebFragment()
                } else if (!TextUtils.isEmpty(status.welcomePic)) {
                    WelcomeContentFragment()
                } else {
                    WelcomeSettingFragment()
                }
            }
            else -> WelcomeQRFragment()
        }
    }

    private fun isWebUrl(status: WelcomeStatus): Boolean {
        // A null url gives false. "https" urls match too, since they start with "http".
        return status.welcomeWebUrl?.startsWith("http") ?: false
    }

    fun switchToStatus(status: WelcomeStatus) {
        Log.d(WelcomeTvActviity.logTag(), "switchToStatus: $status")
        // The cache key is the status number alone, so the choice made for status 3 on its first
        // visit is kept even if a later status 3 carries a different url or picture. A null
        // status.status throws at the !!.
        if (!fragments.containsKey(status.status)) {
            fragments[status.status!!] = createFragment(status)
        }
        val target = fragments[status.status]
        switchToFragment(target, status)
    }

    fun getCurrentFragment(): TVBaseFragment? {
        return currentFragment
    }

    private fun switchToFragment(fragment: TVBaseFragment?, status: WelcomeStatus) {
        Log.d(WelcomeTvActviity.logTag(), "switchToFragment target=$fragment, current=$currentFragment")
        // The same instance gets refreshView with the new status, and its arguments bundle keeps
        // the status from when it was first shown.
        if (currentFragment == fragment) {
            Log.d(WelcomeTvActviity.logTag(), "refresh current fragment")
            currentFragment?.refreshView(status)
            return
        }
        fragment?.let {
            currentFragment = fragment
            // Arguments are set before the transaction, so a newly shown fragment can read
            // "status" once it is created.
            val bundle = Bundle()
            bundle.putSerializable("status", status)
            fragment.arguments = bundle
            (context as AppCompatActivity).supportFragmentManager.beginTransaction().apply {
                replace(
                    this@WelcomeLayout.id,
                    fragment,
                    "${fragment.javaClass.simpleName}@${fragment.hashCode()}"
                )
                commitAllowingStateLoss()
            }
        }
    }

    fun getView(): View = this
}
