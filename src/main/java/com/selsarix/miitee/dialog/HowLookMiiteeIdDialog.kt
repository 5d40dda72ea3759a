/*
 * Shows a dimmed, bottom-anchored dialog with a swipeable ViewPager2 whose pages and tab titles
 * both come from the how_miitee_id string array. onViewCreated fills a MiiteeIdAdapter through
 * createTitleItems and hangs a MagicIndicator on a CommonNavigator. Page events flow from the
 * pager's callback into magicIndicator, so the line follows swipes. Tapping a title flows back the
 * other way by setting the pager's currentItem. The cancel button or a click on the root area
 * dismisses the dialog.
 */
package com.selsarix.miitee.dialog

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.selsarix.miitee.util.ScreenUtils
import com.selsarix.miitee.util.UI
import com.gyf.immersionbar.ImmersionBar
import com.tencent.trtc.screenshare.R
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class HowLookMiiteeIdDialog : BaseDialogFragment() {

    private var magicIndicator: MagicIndicator? = null

    private fun dismissOnCloseClick(view: View) {
        dismiss()
    }

    private fun dismissOnRootClick(view: View) {
        dismiss()
    }

    var viewCache = mutableMapOf<Int, View?>()

    /**
     * Window width for the dialog: the screen height in landscape and the screen width in
     * portrait, read from ScreenUtils on each access.
     */
    protected val dialogWidth: Int
        protected get() = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ScreenUtils.getScreenHeight(requireContext())
        } else {
            ScreenUtils.getScreenWidth(requireContext())
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ImmerseDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Makes the window transparent and dims what lies behind by half. It anchors the window to
        // the bottom at dialogWidth wide and full height, so only the inflated layout draws the
        // visible area.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        val params: WindowManager.LayoutParams? = dialog?.window?.attributes
        params?.dimAmount = 0.5f //背景透明度
        params?.gravity = Gravity.BOTTOM //对齐方式
        params?.width = dialogWidth
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog?.window?.setAttributes(params)
        return inflater.inflate(R.layout.how_look_miitee_id_dialog, container, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets light status bar text and lets ImmersionBar adjust for the soft keyboard while this
        // dialog shows.
        ImmersionBar.with(this).statusBarDarkFont(false).keyboardEnable(true).init()
        view.findViewById<View>(R.id.cancel).setOnClickListener { dismissOnCloseClick(it) }
        view.findViewById<View>(R.id.rootLayout).setOnClickListener { dismissOnRootClick(it) }
        view.findViewById<View>(R.id.container_layout).setOnClickListener { onIgnoredClick(it) }

        // bindPagerToIndicator runs before magicIndicator is assigned near the end of this method.
        // Its callbacks use safe calls, so page events are dropped until the indicator exists.
        var vp = view.findViewById<ViewPager2>(R.id.viewPager)
        bindPagerToIndicator(vp)

        val pages = resources.getStringArray(R.array.how_miitee_id)

        val adapter = MiiteeIdAdapter()
        vp.adapter = adapter
        adapter.setItems(createTitleItems(pages))

        magicIndicator = view.findViewById(R.id.magic_indicator)
        val navigator = CommonNavigator(requireContext()).apply {
            this.adapter = createNavigatorAdapter(vp, pages)
            this.isAdjustMode = true
        }

        magicIndicator?.navigator = navigator
    }

    /**
     * Builds one adapter item per title. Index 0 gets the email icon, the top-right tip and 16f
     * passed through toPx. Every later index gets the person icon, the person tip and 40f. With
     * two titles the list is [email item, person item], and the title strings themselves are not
     * stored in the items.
     */
    private fun createTitleItems(pages: Array<String>): List<MiiteeIdAdapter.MiiteeIdData> {
        val items = mutableListOf<MiiteeIdAdapter.MiiteeIdData>()
        pages.forEachIndexed { index, s ->
            if (index == 0) {
                items.add(
                    MiiteeIdAdapter.MiiteeIdData(
                        UI.helper.toPx(16f),
                        R.mipmap.how_miitee_id_email_icon,
                        getString(R.string.miitee_id_in_top_right_tips)
                    )
                )
            } else {
                items.add(
                    MiiteeIdAdapter.MiiteeIdData(
                        UI.helper.toPx(40f),
                        R.mipmap.how_miitee_id_person_icon,
                        getString(R.string.person_miitee_id_tips)
                    )
                )
            }
        }
        return items
    }

    private fun bindPagerToIndicator(vp: ViewPager2) {
        // ViewPager2 keeps its pages in an inner RecyclerView as its first child. Turning off that
        // view's overscroll removes the edge glow when swiping past the first or last page.
        if (vp.getChildAt(0) is RecyclerView) {
            val recyclerView = vp.getChildAt(0) as RecyclerView
            recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        }

        vp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(pos: Int) {
                magicIndicator?.onPageScrollStateChanged(pos)
            }

            override fun onPageScrolled(pos: Int, positionOffset: Float, positionOffsetPixels: Int) {
                magicIndicator?.onPageScrolled(pos, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(pos: Int) {
                magicIndicator?.onPageSelected(pos)
            }
        })
    }

    private fun createNavigatorAdapter(vp: ViewPager2, pages: Array<String>): CommonNavigatorAdapter {
        return object : CommonNavigatorAdapter() {
            /**
             * Always reports two titles, and getTitleView reads pages[index] for each, so the
             * array must hold at least two entries.
             */
            override fun getCount(): Int {
                return 2
            }

            /**
             * A fixed-width rounded line in the common color marks the selected tab. It is 20f
             * wide, 3f tall and offset 17f, each converted by toPx.
             */
            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context).apply {
                    this.setColors(ContextCompat.getColor(requireContext(), R.color.mitee_common_color))
                    this.setMode(LinePagerIndicator.MODE_EXACTLY)
                    this.setLineHeight(UI.helper.toPx(3f))
                    this.setRoundRadius(UI.helper.toPx(2f))
                    this.setLineWidth(UI.helper.toPx(20f))
                    this.setYOffset(UI.helper.toPx(17f))
                }
                return indicator
            }

            /**
             * Titles change from black_50 to the common color when selected. A tap moves the
             * pager, which then reports the selection back through the page callback.
             */
            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val titleView = SimplePagerTitleView(context).apply {
                    this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                    this.normalColor = ContextCompat.getColor(requireContext(), R.color.black_50)
                    this.selectedColor = ContextCompat.getColor(requireContext(), R.color.mitee_common_color)
                    this.text = pages[index]
                    this.setOnClickListener {
                        onTitleClick(vp, index, it)
                    }
                }
                return titleView
            }

            private fun onTitleClick(vp: ViewPager2, index: Int, v: View) {
                vp.currentItem = index
            }
        }
    }

    private fun onIgnoredClick(view: View) {
        // Swallows clicks on the content so they don't reach the dismissing root layout
    }

    fun clearViews() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
