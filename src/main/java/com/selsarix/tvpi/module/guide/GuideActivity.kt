/*
 * Runs a three-page onboarding pager and records when the user finishes it. GuideAdapter supplies
 * the pages, three indicator views track the selected page, and a scroller set through reflection
 * fixes the page switch duration. Finishing comes either from the start text or from a
 * GuideFinishEvent that the adapter posts on the default EventBus. Both paths store GUIDE_SHOW as
 * true through SpUtil and close the activity, and hasShowedGuide reads that same flag so callers
 * can check it before calling start.
 */
package com.selsarix.tvpi.module.guide

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.animation.LinearInterpolator
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.selsarix.miitee.base.UnVirtualInputable
import com.selsarix.miitee.guide.GuideFinishEvent
import com.selsarix.miitee.util.StatusBarHelper
import com.selsarix.miitee.widget.CustomViewPager
import com.selsarix.miitee.widget.FixedSpeedScroller
import com.selsarix.mitee.R
import com.selsarix.mitee.user.utils.SpUtil
import com.selsarix.runtime.UnLoginable
import com.selsarix.trace.TraceablePage

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GuideActivity : AppCompatActivity(), UnVirtualInputable, UnLoginable,
    TraceablePage {
    var tvStart: TextView? = null
    var viewpager: CustomViewPager? = null
    /**
     * Starts as three nulls and is replaced in initView by the indicator views; onPageSelected
     * indexes it by page position.
     */
    private var arr: Array<TextView?> = arrayOfNulls(3)
    var guideAdapter: GuideAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide_new)
        var activity = this@GuideActivity
        StatusBarHelper.translucent(activity)
        StatusBarHelper.setStatusBarLightMode(activity)
        initView()
        setListener()
        // Registered here and unregistered in onDestroy, so GuideFinishEvent is delivered only
        // while the activity is alive.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Receives the GuideFinishEvent that the adapter posts when the last page's tip image is
     * tapped, delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onGuideFinisClick(event: GuideFinishEvent) {
        onGuideFinish()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initView() {
        tvStart = findViewById<TextView>(R.id.tv_start_new)
        viewpager = findViewById<CustomViewPager>(R.id.view_pager_new)
        arr = arrayOf<TextView?>(
            findViewById(R.id.id_guide_icon_1),
            findViewById(R.id.id_guide_icon_2),
            findViewById(R.id.id_guide_icon_3)
        )
        guideAdapter = GuideAdapter(this)
        viewpager?.adapter = guideAdapter
        viewpager?.setScroll(true)
        // Replace the pager's scroller to get a fixed page switch duration
        try {
            val mScroller = ViewPager::class.java.getDeclaredField("mScroller")
            mScroller.isAccessible = true
            val scroller = FixedSpeedScroller(viewpager?.context, LinearInterpolator())
            // Field.set swaps the pager's private scroller. Any failure, such as a missing field,
            // is swallowed by the empty catch, and the pager keeps its own scroller.
            mScroller[viewpager] = scroller
            scroller.setmDuration(400)
        } catch (e: Exception) {
        }
    }


    companion object instance {
        /**
         * Preference key shared by the write in onGuideFinish and the read in hasShowedGuide; the
         * read defaults to false when the key is absent.
         */
        var GUIDE_SHOW = "miite_guide_show2"
        fun start(context: Context) {
            context.startActivity(
                Intent().apply { setClass(context, GuideActivity::class.java) }
            )
        }

        fun hasShowedGuide(context: Context): Boolean {
            return SpUtil.getBoolean(context, GUIDE_SHOW, false)
        }
    }

    private fun onGuideFinish() {
        Log.d("MiteeGuide", "onGuideFinish")
        // Stored before finish, so a later hasShowedGuide call returns true.
        SpUtil.putBoolean(this@GuideActivity, GUIDE_SHOW, true)
        finish()
    }

    // Back is ignored while the guide is shown
    override fun onBackPressed() {
    }

    private fun setListener() {
        tvStart?.setOnClickListener { onGuideFinish() }
        viewpager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                Log.d(GUIDE_SHOW, "-----position:$position")
                // Exactly one indicator gets the highlight drawable. Selecting page 1 sets
                // bg_ff188cff on index 1 and bg_33188cff on indices 0 and 2.
                for (i in arr.indices) {
                    if (i == position) {
                        arr[i]?.setBackgroundResource(R.drawable.bg_ff188cff)
                    } else {
                        arr[i]?.setBackgroundResource(R.drawable.bg_33188cff)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }
}
