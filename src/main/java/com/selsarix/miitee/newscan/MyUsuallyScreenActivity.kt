/*
 * Shows the user's saved large screens in a pull-to-refresh list and lets them add a screen by
 * scanning, start a session on an online screen, or remove a screen. The activity registers with
 * the shared LargeScreenHelper instance in onCreate and unregisters in onDestroy. Between those
 * calls, each onResume and each pull-down asks the helper to load the list, and results arrive
 * through the onLoadStart, onDataLoaded and onLoadFinish callbacks. Row taps go to DelListener:
 * the invite button refetches the screen's details off the main thread before showing a tip
 * dialog, and the delete button asks for confirmation before removing the screen.
 */
package com.selsarix.miitee.newscan

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.selsarix.miitee.R
import com.selsarix.miitee.base.BaseActivity
import com.selsarix.miitee.cloud.ListUtil
import com.selsarix.miitee.component.VerticalItemDecoration
import com.selsarix.miitee.dialog.SDialog
import com.selsarix.miitee.homepage.cloud.CommonHeader
import com.selsarix.miitee.login.view.CommonTitleBar
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.http.data.room.MiteeLargeScreenData
import com.gyf.immersionbar.ImmersionBar
import com.liaoinstan.springview.widget.SpringView
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyUsuallyScreenActivity : BaseActivity(), LargeScreenHelper.onLargeScreenListListener, SpringView.OnFreshListener {

    private lateinit var titleBar: CommonTitleBar
    private lateinit var screenRecyclerView: RecyclerView

    private var refreshView: SpringView? = null
    private var emptyLayout: View? = null
    private var adapter: UsuallyDeviceAdapter? = null

    /**
     * Created on first use and kept, so every later showScan call shows this same fragment
     * instance.
     */
    private var scanDialogFragment: AddScreenScanDialogFragment? = null

    /**
     * Holds the most recent delete confirmation; each delete tap replaces it with a new dialog.
     */
    private var delDialg: SDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_usually_screen)
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        initView()
        // Registration comes after initView, so the adapter and refresh view already exist when
        // the helper's callbacks arrive.
        LargeScreenHelper.instance.register(this)
    }

    fun initView() {
        titleBar = findViewById(R.id.title_bar)
        refreshView = findViewById(R.id.spring_view)
        screenRecyclerView = findViewById(R.id.screen_rv)
        titleBar.setOnClickListener(clickListener)
        screenRecyclerView.setHasFixedSize(true)
        screenRecyclerView.addItemDecoration(VerticalItemDecoration(screenRecyclerView.context, UI.getDp(16)))
        screenRecyclerView.layoutManager = LinearLayoutManager(screenRecyclerView.context, LinearLayoutManager.VERTICAL, false)
        adapter = UsuallyDeviceAdapter()
        adapter?.enableLeftSwip(true)
        adapter?.setBgRes(R.drawable.bg_white_round_12)
        adapter?.setDarkMode(false)
        adapter?.setOnDeviceItemClickListener(delListener)
        screenRecyclerView.adapter = adapter

        // Inflated against the RecyclerView for its layout params but not attached; the adapter
        // receives it only when a loaded list is empty.
        emptyLayout = LayoutInflater.from(this).inflate(R.layout.layout_usually_empty, screenRecyclerView, false)
        emptyLayout?.findViewById<TextView>(R.id.scan_add_screen)?.let {
            it.setOnClickListener { view ->
                showScan()
            }
        }

        refreshView?.type = SpringView.Type.FOLLOW
        // The default header is installed only when the layout did not already supply one.
        if (refreshView?.header == null) {
            refreshView?.header = CommonHeader()
        }
        refreshView?.setListener(this)

    }

    override fun onResume() {
        super.onResume()
        // Passing true makes onLoadStart show the loading indicator; a pull-down refresh passes
        // false because the SpringView header already shows progress.
        LargeScreenHelper.instance.loadScreenList(true)
    }

    private val clickListener = object : CommonTitleBar.OnClickListener {
        override fun onClick(position: CommonTitleBar.ClickPosition) {
            when (position) {
                CommonTitleBar.ClickPosition.LEFT -> {
                    finish()
                }
                CommonTitleBar.ClickPosition.RIGHT -> {
                    showScan()
                }
            }
        }

    }

    private class DelListener(private val activity: MyUsuallyScreenActivity) : UsuallyDeviceAdapter.OnDeviceItemClickListener {
        override fun onItemClick(position: Int, data: MiteeLargeScreenData, view: View?, parent: View?, isDeL: Boolean) {
            Log.e("BBB", "click item  position->$position , isDel = $isDeL")
            if (view?.id == R.id.invite_screen) {
                try {
                    // launch does not rethrow exceptions from the coroutine body to this try
                    // block; failures inside the body reach the CoroutineExceptionHandler, and the
                    // catch only covers launch itself.
                    GlobalScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, e -> e.printStackTrace() }) {
                        val detailInfo = LargeScreenHelper.instance.getScreenDetailInfo(data.screen_uid)
                        Log.e("MiteeScreen", "click get detailInfo =${JSON.toJSONString(detailInfo)}")
                        // The coroutine can outlive the activity, so the block returns early if
                        // the activity is finishing or destroyed, or if its state is already
                        // saved, because committing a DialogFragment after state is saved throws
                        // IllegalStateException.
                        withContext(Dispatchers.Main) {
                            //切换到主线程
                            if (activity.isFinishing || activity.isDestroyed || activity.supportFragmentManager.isStateSaved) {
                                return@withContext
                            }
                            var screenData = data
                            // When the fetch fails and returns null, the tapped row's data is used
                            // unchanged. When it succeeds, the fresh data drives the dialog, and
                            // the row is replaced only if the status changed. For example, row
                            // status 0 and fetched status 1 cause item `position` to be swapped
                            // and redrawn.
                            if (detailInfo != null) {
                                if (detailInfo.status != data.status) {
                                    activity.adapter?.data?.set(position, detailInfo)
                                    activity.adapter?.notifyItemRangeChanged(position, 1)
                                }
                                screenData = detailInfo
                            }
                            // Only screens with online_status 1 get the tip dialog; tapping an
                            // offline screen shows nothing.
                            if (screenData.online_status == 1) {
                                val bundle = Bundle()
                                bundle.putString("device_name", UsuallyUseScreenFragment.getScreenName(activity, screenData))
                                bundle.putString("imUid", screenData.extra.im_uid)
                                bundle.putInt("state", screenData.status)
                                bundle.putInt("online_state", screenData.online_status) //在线:1
                                val dialog = LargeScreenTipDialogFragment.newInstance(bundle)
                                dialog.callback = (object : LargeScreenTipDialogFragment.OnStartMiiteeListener {
                                    // The dialog is dismissed before the session starts, so it
                                    // does not stay on screen over whatever startMiitee opens.
                                    override fun startMiitee(imUid: String?) {
                                        dialog.dismiss()
                                        LargeScreenHelper.instance.startMiitee(imUid)
                                    }

                                })
                                dialog.show(activity.supportFragmentManager, "large tip")
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (view?.id == R.id.delete_screen_btn && isDeL) {
                // 删除设备
                activity.delDialg = SDialog(activity, activity.getString(R.string.miitee_del_usually_used_screen), activity.getString(R.string.miitee_del_screen_tip), activity.getString(R.string.cancel), activity.getString(R.string.miitee_delete), R.color.mitee_exit_cancel_color, R.color.miitee_join_err, object : SDialog.SDialog2Listener {
                    override fun onClick(isLeft: Boolean, view: View?) {
                        // The right button removes the screen by sending a one-element uid array.
                        // The left button cancels and slides the row's swipe menu shut when the
                        // row is a SwipeMenuLayout.
                        if (!isLeft) {
                            LargeScreenHelper.instance.removeScreen(arrayOf(data.screen_uid))
                        } else {
                            if (parent is SwipeMenuLayout) {
                                parent.smoothClose()
                            }
                        }
                    }

                })
                activity.delDialg?.show()
            }
        }

    }

    /**
     * Property initializers run when the activity is constructed, before onCreate, so this
     * listener and clickListener are non-null by the time initView hands them out.
     */
    private val delListener: UsuallyDeviceAdapter.OnDeviceItemClickListener = DelListener(this)

    fun showScan() {
        if (scanDialogFragment == null) {
            scanDialogFragment = AddScreenScanDialogFragment()
        }
        scanDialogFragment?.show(supportFragmentManager, "scan")
    }

    override fun onDestroy() {
        super.onDestroy()
        LargeScreenHelper.instance.unregister(this)
    }

    /**
     * Hides the loading indicator whether or not one was shown.
     */
    override fun onLoadFinish(showLoading: Boolean) {
        dismissLoading()
    }

    override fun onDataLoaded(list: List<MiteeLargeScreenData>) {
        // Ends the pull-to-refresh animation on every load, including loads started from onResume.
        refreshView?.onFinishFreshAndLoad()
        // The empty view is set only for an empty list; setList still runs, so the adapter clears
        // any old rows.
        if (ListUtil.isEmpty(list)) {
            emptyLayout?.let { adapter?.setEmptyView(it) }
        }
        adapter?.setList(list)
    }

    override fun onLoadStart(showLoading: Boolean) {
        if (showLoading) {
            showLoading()
        }
    }

    override fun onRefresh() {
        LargeScreenHelper.instance.loadScreenList(false)
    }

    /**
     * Left empty, so a load-more gesture does nothing.
     */
    override fun onLoadmore() {

    }
}
