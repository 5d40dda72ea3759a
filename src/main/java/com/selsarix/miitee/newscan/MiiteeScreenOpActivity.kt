/*
 * Hosts three pages in a ViewPager2: usually used screens, scan, and manual input. Each page's
 * fragment gets its own Bundle holding the same roomCode, roomId and inMeeting values, which are
 * read from the launch intent. onCreate must call parseIntent before initFragment, which reads
 * those fields, and initFragment before initView, which hands the fragment list to the adapter and
 * opens the page at index. A MagicIndicator tab strip is kept in step with the pager in both
 * directions: pager callbacks drive the indicator, and tab clicks move the pager.
 */
package com.selsarix.miitee.newscan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.selsarix.miitee.R
import com.selsarix.miitee.base.BaseActivity
import com.selsarix.miitee.util.DimensUtils
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.meeting.ScreenViewPagerAdapter
import com.gyf.immersionbar.ImmersionBar
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class MiiteeScreenOpActivity:BaseActivity() {
    private var backView: View? = null
    private var index: Int = 0
    private var roomId: String? = ""
    private var roomCode: String? = ""
    private var inMeeting = false
    private var scanViewPager: ViewPager2?=null
    private var scanndicator: MagicIndicator?=null

    companion object {
        const val USUALLY_SCREEN = 1
        const val SCAN = 2
        const val INPUT = 4
        /**
         * index is passed as an extra only when it differs from 1, and parseIntent defaults to 1,
         * so both paths give the same page. Null or empty room values are left out, so they read
         * back as null. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context launch this. Any launch
         * exception is printed and swallowed.
         */
        fun start(context: Context, index:Int = 1,roomCode: String? = null, roomId: String? = null, inMeeting: Boolean = false) {
            try {
                var intent = Intent(context, MiiteeScreenOpActivity::class.java)
                if (index != 1){
                    intent.putExtra("index", index)
                }
                if (!TextUtils.isEmpty(roomCode)) {
                    intent.putExtra("roomCode", roomCode)
                }
                if (!TextUtils.isEmpty(roomId)) {
                    intent.putExtra("roomId", roomId)
                }
                intent.putExtra("inMeeting", inMeeting)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The list order fixes page positions: 0 usually used, 1 scan, 2 input. The tab titles in
     * initView follow the same order.
     */
    private val fragmentList: MutableList<Fragment> =ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_scan)
        ImmersionBar.with(this).init()
        parseIntent()
        initFragment()
        initView()

    }

    private fun initFragment() {
        // Clearing first keeps a repeated call from adding a second set of pages.
        fragmentList.clear()
        // Each fragment gets its own Bundle instance rather than a shared one.
        var bundle = Bundle()
        bundle.putString("roomCode",roomCode)
        bundle.putString("roomId",roomId)
        bundle.putBoolean("inMeeting",inMeeting)
        var usuallyFragment = UsuallyUseScreenFragment.newInstance(bundle)


        var bundle1 = Bundle()
        bundle1.putString("roomCode",roomCode)
        bundle1.putString("roomId",roomId)
        bundle1.putBoolean("inMeeting",inMeeting)
        var scanFragment = ScanFragment.newInstance(bundle1)

        var bundle2 = Bundle()
        bundle2.putString("roomCode",roomCode)
        bundle2.putString("roomId",roomId)
        bundle2.putBoolean("inMeeting",inMeeting)
        var inputFragment = InputAddScreenFragment.newInstance(bundle2)


        fragmentList.add(usuallyFragment)
        fragmentList.add(scanFragment)
        fragmentList.add(inputFragment)
    }

    private fun initView() {
        scanViewPager = findViewById(R.id.scan_vp)
        scanndicator = findViewById(R.id.scan_indicator)
        var width = DimensUtils.getDeviceWidth(this)
        // On wide screens, keep the indicator within a centered 300dp strip
        if (width>UI.getDp(300f)){
            var px= 150
            // Example: a 1080px screen at density 3 gives 150dp = 450px, so padding is 540 - 450 =
            // 90px on each side, leaving 900px (300dp) for the tabs.
            var padding = width/2 - UI.getDp(px)
            scanndicator?.setPadding(padding,0,padding,UI.getDp(42))
        }

        scanViewPager?.setPadding(0,0,0,0)
        scanViewPager?.apply {
            // A limit of 3 covers every page, so all three fragments stay alive while the user
            // switches between them.
            offscreenPageLimit = 3
            var adapter = ScreenViewPagerAdapter(supportFragmentManager, lifecycle)
            adapter.setData(fragmentList)
            setAdapter(adapter)
            // The indicator follows swipes only through these forwarded calls.
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    scanndicator?.onPageSelected(position)
                }

                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    scanndicator?.onPageScrollStateChanged(state)
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    scanndicator?.onPageScrolled(position, positionOffset, positionOffsetPixels)
                }
            })
        }
        scanndicator?.also {
            val commonNavigator = CommonNavigator(this)
            commonNavigator.isAdjustMode = true
            val bean: MutableList<String> = mutableListOf(
                resources.getString(R.string.miitee_usually_used_screen),
                resources.getString(R.string.miitee_scan),
                resources.getString(R.string.miitee_device_space_id)
            )
            // A tab click selects the tab and snaps the indicator to offset 0, then jumps the
            // pager without animation. The pager callback above then reports the same position
            // again.
            commonNavigator.adapter = ScreenIndicatorAdaper(bean) { view, pos ->
                scanndicator?.onPageSelected(pos)
                scanndicator?.onPageScrolled(pos, 0f, 0)
                scanViewPager?.setCurrentItem(pos, false)
            }
            it.navigator = commonNavigator
        }
        // index is used directly as the page position, so the default of 1 opens the scan page.
        scanViewPager?.setCurrentItem(index,false)
        Log.e("PPP","start test")
        backView = findViewById(R.id.mitee_iv_back)

        backView?.setOnClickListener {
            finish()
            releaseRes()
        }
    }

    private fun parseIntent() {
        roomId = intent.getStringExtra("roomId")
        roomCode = intent.getStringExtra("roomCode")
        // Only this default of 1 applies when start omitted the extra.
        index = intent.getIntExtra("index",1)

         inMeeting = intent.getBooleanExtra("inMeeting",false)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // This only replaces what getIntent returns; parseIntent is not run again, so the pages
        // keep their old room values.
        setIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun releaseRes() {

    }
}
