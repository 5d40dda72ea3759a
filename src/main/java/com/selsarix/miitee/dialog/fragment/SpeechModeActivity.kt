/*
 * Full-screen presentation screen for a shared document. It reads room, file, page, group and
 * creation-time values from its launching intent and shows pages through a DocPreviewPresenter
 * placed inside a content frame. Beside the pages it keeps a thumbnail list that slides in from
 * the left. Its pages come from the static previewData, which the caller has to set before start;
 * otherwise nothing is shown. Page moves from swipes, thumbnail taps or the presenter's idle
 * callback all move the checked thumbnail from lastIndex to the new index, and taps and idle
 * callbacks also call reportPageChange, which reports the page and its image scale off the UI
 * thread and then sends a page-change message to the group. Leaving by back or close posts an
 * ExitSpeechModeEvent carrying the current page and resets PreviewImgConfig, while a chronometer
 * shows the meeting's elapsed time and a network-quality icon.
 */
package com.selsarix.miitee.dialog.fragment

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Chronometer
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.selsarix.miitee.R
import com.selsarix.miitee.base.BaseActivity
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.dialog.fragment.adapter.SpeechModePreviewAdapter
import com.selsarix.miitee.doc.SimpleDocPreviewCallback
import com.selsarix.miitee.doc.preview.data.ExitSpeechModeEvent
import com.selsarix.miitee.doc.preview.data.FilePreviewData
import com.selsarix.miitee.doc.preview.data.PreviewImgConfig
import com.selsarix.miitee.doc.preview.data.ScaleConfig
import com.selsarix.miitee.doc.preview.p.DocPreviewPresenter
import com.selsarix.miitee.homepage.newcloud.CloudScene
import com.selsarix.miitee.meeting.NetworkQualityHelper
import com.selsarix.miitee.meeting.view.SimpleAnimUtil
import com.selsarix.miitee.meeting.view.WrapperFrameLayout
import com.selsarix.miitee.rtc.MiteeEventManager
import com.selsarix.miitee.util.DimensUtils
import com.selsarix.miitee.util.FileReportHelper
import com.selsarix.miitee.util.UI
import com.selsarix.miitee.util.doc.FormatUtil
import com.selsarix.mitee.doc.preview.m.PreviewItemData
import com.selsarix.mitee.doc.preview.v.DocItemClickListener
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.http.utils.MiteeIOThread
import com.selsarix.mitee.http.utils.MiteeUIThread
import com.selsarix.mitee.imlib.IIMService
import com.selsarix.mitee.imlib.IMiteeMsg
import com.selsarix.mitee.user.UserGlobal
import com.gyf.immersionbar.ImmersionBar
import com.tencent.trtc.TRTCCloudDef

import java.io.Serializable
import java.util.ArrayList

import kotlin.math.max

import org.greenrobot.eventbus.EventBus

class SpeechModeActivity : BaseActivity() {
    private var roomId: String? = null
    private var fileKey: String? = null
    private var groupId: String? = null
    private var activityGroupId: String? = null
    private var createTime: String? = null
    /**
     * One-based page taken from the intent, defaulting to 1; it picks the first checked thumbnail
     * and the page the presenter first scrolls to.
     */
    private var currPage: Int = 1
    val TAG = "MiteeSpeech"
    private var isFirstIn: Boolean = true
    /**
     * Zero-based index of the thumbnail now checked, starting at currPage - 1 (page 3 gives 2);
     * every page move clears this row, checks the new one and then stores the new index here.
     */
    private var lastIndex = 0
    private var layoutManager: LinearLayoutManager? = null
    /**
     * True while the thumbnail list is parked off screen at -146dp; it changes only in animation
     * end listeners, so it keeps its old value while a slide is still running.
     */
    private var isPreListHide = true

    private var mAdapter: SpeechModePreviewAdapter? = null

    /**
     * One thumbnail row: the page image url and whether that row is drawn as the current page.
     */
    class SpeechPreviewItem : Serializable {
        var url = ""
        var isCheck: Boolean = false
    }

    private var networkQualityHelper: NetworkQualityHelper? = null
    private var previewListView: RecyclerView? = null
    private var previewContent: WrapperFrameLayout? = null
    private var docPreviewPresenter: DocPreviewPresenter? = null
    private var pageTipTv: Chronometer? = null
    /**
     * Starts true and is never reassigned in this class, so the page-change callback does not
     * return early.
     */
    private var isSelfShareFile = true
    /**
     * Page count from the last successful preview load; swipes clamp their target to 0..totalPage
     * - 1.
     */
    private var totalPage = 0

    companion object {
        /**
         * Shared page source set by the caller before start and cleared in onDestroy, so a later
         * launch shows nothing unless it is set again.
         */
        var previewData: FilePreviewData? = null
        const val REQ_CODE = 100
        /**
         * Packs the arguments as extras under the same keys onCreate reads, and launches with
         * request code REQ_CODE.
         */
        fun start(ctx: Activity, roomId: String?, fileKey: String?, currPage: Int, groupId: String?, activityGroupId: String?, createTime: String?) {
            val intent = Intent()
            intent.putExtra("roomId", roomId)
            intent.putExtra("fileKey", fileKey)
            intent.putExtra("currPage", currPage)
            intent.putExtra("groupId", groupId)
            intent.putExtra("activityGroupId", activityGroupId)
            intent.putExtra("createTime", createTime)
            intent.setClass(ctx, SpeechModeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivityForResult(intent, REQ_CODE)
        }
    }

    /**
     * The order matters: PreviewImgConfig is switched to speech mode and sized before the
     * presenter is built, and initView has to run before openFilePreview because showPreview fills
     * the adapter and content frame that initView creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).init()
        // Without an intent there is nothing to show, so the screen closes at once.
        intent ?: run {
            finish()
            return
        }

        // Keeps the display on for the whole presentation.
        this@SpeechModeActivity.window?.run {
            this.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        roomId = intent.getStringExtra("roomId")
        fileKey = intent.getStringExtra("fileKey")
        groupId = intent.getStringExtra("groupId")
        activityGroupId = intent.getStringExtra("activityGroupId")
        createTime = intent.getStringExtra("createTime")
        currPage = intent.getIntExtra("currPage", 1)
        lastIndex = (currPage - 1)
        isFirstIn = true
        this.setContentView(R.layout.activity_speech_mode)

        PreviewImgConfig.needOverride = false
        PreviewImgConfig.isSpeechMode = true
        PreviewImgConfig.WIDTH = DimensUtils.getDeviceWidth(UserGlobal.appContext)
        // Page images use the full device width and the device height less 54dp.
        PreviewImgConfig.HEIGHT = DimensUtils.getDeviceHeight(this) - UI.getDp(54)
        initView()
        initPreview()
        openFilePreview()
        Log.d(TAG, "dialog oncreare currPage = $currPage")
        // Created after initView, so pageTipTv is already bound. Excellent and Good each have
        // their own icon, while Bad, Vbad and Down share one; any other quality leaves the icon as
        // it was.
        networkQualityHelper = object : NetworkQualityHelper(pageTipTv) {
            override fun onNetworkQuality(localQuality: TRTCCloudDef.TRTCQuality, remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>) {
                when (localQuality.quality) {
                    TRTCCloudDef.TRTC_QUALITY_Excellent -> {
                        pageTipTv?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_net_excellent, 0, 0, 0)
                    }

                    TRTCCloudDef.TRTC_QUALITY_Good -> {
                        pageTipTv?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_net_good, 0, 0, 0)
                    }

                    TRTCCloudDef.TRTC_QUALITY_Poor -> {
                        pageTipTv?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_net_poor, 0, 0, 0)
                    }
                    TRTCCloudDef.TRTC_QUALITY_Bad -> {
                        pageTipTv?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_net_bad, 0, 0, 0)
                    }
                    TRTCCloudDef.TRTC_QUALITY_Vbad -> {
                        pageTipTv?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_net_bad, 0, 0, 0)
                    }
                    TRTCCloudDef.TRTC_QUALITY_Down -> {
                        pageTipTv?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_net_bad, 0, 0, 0)
                    }
                }
            }
        }
        MiteeEventManager.getInstance().registerEvent(networkQualityHelper)
    }

    /**
     * Stops chronometer ticks, removes the quality helper from the default EventBus and drops the
     * shared preview data.
     */
    override fun onDestroy() {
        super.onDestroy()
        pageTipTv?.stop()
        EventBus.getDefault().unregister(networkQualityHelper)
        previewData = null
    }

    /**
     * Slides the list out over 500ms, with no effect when the flag already says hidden; the
     * running animation is cancelled first so two slides do not overlap.
     */
    fun hidePreviewList() {
        if (!isPreListHide) {
            previewListView?.animate()?.cancel()
            previewListView?.animate()?.x(UI.getDp(-146f))?.setListener(object : SimpleAnimUtil.SimpleAnimatorImpl() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    isPreListHide = true
                }
            })?.setDuration(500)?.start()
        }
    }

    /**
     * Builds the presenter only once, in the speech-mode scene. A page tap hides the list, a load
     * stores the page count, a failure empties the content frame, and an idle page change syncs
     * the thumbnails and reports the page.
     */
    private fun initPreview() {
        if (docPreviewPresenter == null) {
            docPreviewPresenter = DocPreviewPresenter(this, CloudScene.SPEECH_MODE)
            docPreviewPresenter!!.create(this)

            docPreviewPresenter!!.setIsSelfShareFile(true)
            docPreviewPresenter!!.setItemClickListener(object : DocItemClickListener {
                override fun onClick(view: View?, data: PreviewItemData) {
                    hidePreviewList()
                }
            })
            docPreviewPresenter!!.setCallback(object : SimpleDocPreviewCallback() {
                override fun onLoadPreviewDataSuccess(fileData: FileData?, previewData: FilePreviewData) {
                    totalPage = previewData.pageSize

                    if (!isSelfShareFile) {
                    }
                }

                override fun onPreviewFileFail(fileData: FileData?, page: Int, pageSize: Int, reason: String) {
                    super.onPreviewFileFail(fileData, page, pageSize, reason)
                    previewContent?.removeAllViews()
                }

                // Only the idle scroll state acts, so dragging and settling do not report half-way
                // pages; page is zero-based, hence page + 1 for the report.
                override fun onPreviewPageChange(page: Int, fileData: FileData?, previewData: FilePreviewData?, state: Int) {
                    if (!isSelfShareFile) {
                        return
                    }

                    if (state == androidx.viewpager.widget.ViewPager.SCROLL_STATE_IDLE) {
                        Log.d("MiteeReport", "speech isFirstIn = $isFirstIn")
                        reportPageChange(page + 1)
                        // A get outside the adapter's data throws, for example before the
                        // thumbnail list has been filled; the catch then leaves the selection
                        // unchanged.
                        try {
                            mAdapter?.data?.let {
                                it.get(lastIndex)?.isCheck = false
                                it.get(page)?.isCheck = true
                                mAdapter?.notifyItemChanged(lastIndex)
                                mAdapter?.notifyItemChanged(page)
                                lastIndex = page
                                // Posted, so the scroll runs after the changed rows have been
                                // processed.
                                previewListView?.post {
                                    previewListView?.scrollToPosition(lastIndex)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        isFirstIn = false
                    }
                }
            })
        }
    }

    private fun openFilePreview() {
        // 打开预览
        showPreview()
    }

    /**
     * Runs two tasks. A worker thread builds the thumbnail rows and hands them to the UI thread.
     * Separately, the UI thread attaches the presenter view and loads the pages.
     */
    private fun showPreview() {
        if (previewData == null) {
            Log.d(TAG, "previewData is null")
            return
        }

        Log.d(TAG, "showPreview currpage = $currPage")
        MiteeIOThread.execute {
            val lst = ArrayList<SpeechPreviewItem>()
            previewData?.previewUrlList?.forEachIndexed { idx, it ->
                val item = SpeechPreviewItem()
                item.url = it
                // Only the row at currPage - 1 starts checked; currPage 3 checks index 2.
                item.isCheck = (idx == currPage - 1)
                lst.add(item)
            }
            MiteeUIThread.execute {
                mAdapter?.setList(lst)
                previewListView?.post {
                    previewListView?.scrollToPosition(lastIndex)
                }
            }
        }
        MiteeUIThread.execute {
            Log.e(TAG, "size = ${previewData?.previewUrlList?.size}")
            // A view can have just one parent, so the presenter view is detached from any earlier
            // container before addView.
            if (docPreviewPresenter?.getView()?.parent != null) {
                (docPreviewPresenter?.getView()?.parent as ViewGroup).removeView(docPreviewPresenter?.getView())
            }
            docPreviewPresenter?.apply {
                previewContent?.addView(docPreviewPresenter?.getView(), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
                roomId?.let {
                    setRoomInfo(it)
                }
                setFileData(null)
                setPreviewData(SpeechModeActivity.previewData)
                updateUI(true)

                // Posted, so the jump happens after the view is laid out; max keeps a currPage of
                // 0 at index 0.
                getView()?.post {
                    scrollToPage(max(currPage - 1, 0), false)
                }
            }
        }
    }

    /**
     * Back runs the exit path, then the key still goes to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onKeyback()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The current page is read before the presenter is destroyed, and the event is posted before
     * finish so listeners get the page and file key at exit.
     */
    private fun onKeyback() {
        val event = ExitSpeechModeEvent()
        docPreviewPresenter?.let {
            event.page = it.getCurPage()
        }
        event.fileKey = fileKey
        PreviewImgConfig.isSpeechMode = false
        previewContent?.removeAllViews()
        docPreviewPresenter?.destroy()
        PreviewImgConfig.resetPicConfig(false)
        EventBus.getDefault().post(event)
        finish()
    }

    /**
     * Takes a one-based page and reads the preview url at index page - 1. ScaleConfig turns that
     * url into a scale, x and y offset event. The event is reported for the room and file, and
     * only when the report returns true is the same data sent to the group as a page-change
     * message.
     */
    fun reportPageChange(page: Int) {
        MiteeIOThread.execute {
            val scaleURl = docPreviewPresenter?.getData()?.get(page - 1)?.previewUrl
            val event = ScaleConfig.getScaleEvent(scaleURl)
            event.page = page
            val rst = FileReportHelper.reportImageStateChange(roomId, fileKey, page, event)
            Log.e("mjj", "report image scale ret = $rst")
            // Compared with true, so both false and null skip the group message.
            if (rst == true) {
                val json = JSONObject()
                json["scale"] = event.scale
                json["offset_x"] = event.offset_x
                json["offset_y"] = event.offset_y
                json["page"] = page
                val invite = IMiteeMsg.docChangePage(json.toJSONString()).toString()
                FileReportHelper.inviteInGroup(groupId, activityGroupId, invite, object : IIMService.IIMActionCallback<String?> {
                    override fun onSuccess(msg: String, data: String?) {
                        Log.d(TAG, "invite in grop doc open success")
                    }

                    override fun onFailure(code: Int, reason: String) {
                        Log.d(TAG, "invite in grop doc open err code = $code reason = $reason")
                    }
                })
            }
        }
    }

    /**
     * Binds the views, sets up the thumbnail list and its tap handling, starts the elapsed-time
     * chronometer, and routes swipes on the content frame to page moves.
     */
    private fun initView() {
        findViewById<View>(R.id.close_btn)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Log.d("xxx", "close click")
                onKeyback()
            }
        })
        findViewById<View>(R.id.show_list)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                previewListView?.visibility = View.VISIBLE
                previewListView?.animate()?.cancel()
                // Slides the list to x 0 over 500ms; the flag turns false only when the slide
                // ends.
                previewListView?.animate()?.x(0f)?.setListener(object : SimpleAnimUtil.SimpleAnimatorImpl() {
                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        isPreListHide = false
                    }
                })?.setDuration(500)?.start()
            }
        })
        previewListView = findViewById(R.id.preview_list)
        previewContent = findViewById(R.id.preview_content)
        previewContent?.removeAllViews()

        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        previewListView?.layoutManager = layoutManager

        previewListView?.overScrollMode = View.OVER_SCROLL_NEVER
        // Without an item animator, the check toggles from notifyItemChanged redraw at once, with
        // no change animation.
        previewListView?.itemAnimator = null

        // Zero duration places the list off screen at once, matching isPreListHide starting true.
        previewListView?.animate()?.x(UI.getDp(-146f))?.setDuration(0)?.start()

        previewListView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Adds a 4dp gap above every thumbnail.
                outRect.top = DimensUtils.dp2Px(this@SpeechModeActivity.applicationContext, 4f)
            }
        })

        mAdapter = SpeechModePreviewAdapter(this)
        // A tap moves the check to the tapped row, reports position + 1 as the page and jumps the
        // presenter there without animation.
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            hidePreviewList()
            try {
                mAdapter?.data?.let {
                    it.get(lastIndex)?.isCheck = false
                    it.get(position)?.isCheck = true
                    mAdapter?.notifyItemChanged(lastIndex)
                    mAdapter?.notifyItemChanged(position)
                    lastIndex = position
                    previewListView?.post {
                        previewListView?.scrollToPosition(lastIndex)
                    }
                    reportPageChange(lastIndex + 1)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            docPreviewPresenter?.scrollToPage(position, false)
        }

        pageTipTv = findViewById(R.id.page_tips)
        pageTipTv?.onChronometerTickListener = object : Chronometer.OnChronometerTickListener {
            override fun onChronometerTick(chronometer: Chronometer) {
                val sdf = FormatUtil.getHmFormat()
                val current = SystemClock.elapsedRealtime()
                // Shows the time since base in the format from getHmFormat, after a separator.
                chronometer.text = "｜  ${sdf.format(current - chronometer.base)}"
            }
        }
        try {
            // Sets base so the elapsed time equals the time since createTime; for a room created
            // ten minutes ago, base is now minus 600000ms. max clamps a future creation time to
            // zero. A null or unparsable createTime is caught, and then the chronometer never
            // starts.
            pageTipTv?.base = SystemClock.elapsedRealtime() - max(System.currentTimeMillis() - MiteeRoom.sdf.parse(createTime).time, 0L)
            pageTipTv?.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        previewListView?.adapter = mAdapter
        previewContent?.mListener = object : WrapperFrameLayout.OnScrollerListener {
            override fun onTouchUp() {
                hidePreviewList()
            }

            // Any swipe first hides the list. A d of 1 goes back one page, other values up to 1 go
            // forward one page, and values above 1 only hide the list. The target is clamped to
            // 0..totalPage - 1, so forward from page 4 of 5 stays at 4 and nothing moves.
            override fun scrollDirection(d: Int) {
                hidePreviewList()
                var curr = docPreviewPresenter?.getCurPage()
                Log.d(TAG, "${if (d == 0) "向上翻" else "向下翻"} ,page = $curr")
                if (d > 1) return
                curr?.let {
                    val oriCurr = curr
                    var tmp = curr as Int
                    tmp = if (d == 1) tmp - 1 else tmp + 1
                    val real = if (tmp < 0) 0 else if (tmp > totalPage - 1) totalPage - 1 else tmp
                    curr = tmp
                    Log.d(TAG, "${if (d == 0) "向上翻" else "向下翻"} ,real = $real,oriCurr = $oriCurr,cur = ${curr}")
                    if (oriCurr != real) {
                        // Posted to the presenter view. It scrolls with animation, then moves the
                        // thumbnail check, but this path does not call reportPageChange itself.
                        docPreviewPresenter?.getView()?.post {
                            docPreviewPresenter?.scrollToPage(real, true)
                            try {
                                mAdapter?.data?.let {
                                    it.get(lastIndex)?.isCheck = false
                                    it.get(real)?.isCheck = true
                                    mAdapter?.notifyItemChanged(lastIndex)
                                    mAdapter?.notifyItemChanged(real)
                                    lastIndex = real
                                    previewListView?.post {
                                        previewListView?.scrollToPosition(lastIndex)
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        }
    }
}
