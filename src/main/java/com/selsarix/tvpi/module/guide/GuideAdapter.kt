/*
 * Supplies the three guide pages to the pager by inflating one layout per position and filling it
 * from two parallel resource arrays. tipsList uses 0 for "no tip", so only the third page shows
 * its tip image. That image fades in and posts a GuideFinishEvent when tapped.
 */
package com.selsarix.tvpi.module.guide

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.selsarix.miitee.guide.GuideFinishEvent
import com.selsarix.mitee.R

import org.greenrobot.eventbus.EventBus

class GuideAdapter(var context: Context) : PagerAdapter() {
    private val guideIconList = intArrayOf(
        R.drawable.guide_page_1,
        R.drawable.guide_page_2,
        R.drawable.guide_page_3
    )

    /**
     * Must be at least as long as guideIconList, because getCount uses that array and
     * instantiateItem indexes both arrays by position.
     */
    private val tipsList = intArrayOf(
        0,
        0,
        R.drawable.guide_page_3_btn
    )


    override fun getCount(): Int {
        return guideIconList.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = View.inflate(context, R.layout.activity_guide_item_new, null) //引导页的布局
        val ivGuideIcon = view.findViewById<ImageView>(R.id.id_guide_icon_image)
        val ivGuideTips = view.findViewById<ImageView>(R.id.id_guide_icon_tips)


        ivGuideIcon.setImageResource(guideIconList[position])
        if (tipsList[position] != 0) {
            ivGuideTips.setImageResource(tipsList[position])
            ivGuideTips.visibility = View.VISIBLE
            ivGuideTips.animate().alpha(1F).setDuration(500).start()
        } else {
            ivGuideTips.visibility = View.GONE
        }

        container.addView(view)

        ivGuideTips.setOnClickListener {
            EventBus.getDefault().post(GuideFinishEvent())
        }

        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View?)
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged instead of
        // keeping the existing views.
        return POSITION_NONE
    }

}
