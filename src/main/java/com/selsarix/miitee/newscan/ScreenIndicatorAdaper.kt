/*
 * Builds the title row and underline for a MagicIndicator CommonNavigator from a list of strings.
 * Each entry becomes one centred, 18sp title that is white when selected and 60% white otherwise.
 * Taps are reported to the caller with the clicked view and its index. The list is read live, so
 * the number of titles always equals its current size.
 */
package com.selsarix.miitee.newscan

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View

import androidx.core.content.ContextCompat

import com.selsarix.miitee.R
import com.selsarix.miitee.homepage.cloud.CustomPagerTitleView
import com.selsarix.miitee.util.UI

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class ScreenIndicatorAdaper(val list: MutableList<String>, val clickListener: (view: View, index: Int) -> Unit): CommonNavigatorAdapter() {

    override fun getCount() = list.size

    /**
     * The index passed in must be valid for list, since list[index] is read without a bounds
     * check.
     */
    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        return CustomPagerTitleView(context).apply {
            setText(list[index])
            normalColor = ContextCompat.getColor(context, R.color.color_white_60)
            selectedColor = ContextCompat.getColor(context, R.color.white)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            includeFontPadding = false
            gravity = Gravity.CENTER
            setSelectedBold(true)
            // The index is captured when the title is built, so the callback reports the position
            // that view was created for.
            setOnClickListener {
                clickListener(it, index)
            }
        }
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        return LinePagerIndicator(context).apply {
            // With MODE_EXACTLY, the indicator's width comes from lineWidth rather than from the
            // title's width. The 5dp width and height with a 2.5dp radius draw a round white dot
            // 8dp above the bottom.
            mode = LinePagerIndicator.MODE_EXACTLY
            roundRadius = UI.getDp(2.5f).toFloat()
            yOffset = UI.getDp(8f).toFloat()
            lineWidth = UI.getDp(5f).toFloat()
            lineHeight = UI.getDp(5f).toFloat()
            setColors(ContextCompat.getColor(context, R.color.white))
        }
    }
}
