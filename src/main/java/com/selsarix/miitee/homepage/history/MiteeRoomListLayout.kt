/*
 * Hosts a pull-to-refresh list of the user's meeting rooms with an empty-state view, and shows a
 * loading dialog while a room is being entered. Every constructor runs initData, which builds the
 * create and join helpers and routes their start and end callbacks to the dialog on the main
 * thread. onInit must be called once the child views exist, because it finds the spring view,
 * recycler and empty view by id. refreshRoomList loads rooms on the IO dispatcher and posts the
 * result to setRoomListData on Main, which refills dataList, notifies the callback and updates the
 * list or the empty view.
 */
package com.selsarix.miitee.homepage.history

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.miitee.R
import com.selsarix.miitee.dialog.LoadingDialog
import com.selsarix.miitee.homepage.cloud.CommonHeader
import com.selsarix.miitee.meeting.join.JoinActivityHelper
import com.selsarix.miitee.order.OrderDetailActivity
import com.selsarix.miitee.order.OrderRoomHelper
import com.selsarix.mitee.create.CreateActivityCallback
import com.selsarix.mitee.create.CreateActivityHelper
import com.selsarix.mitee.create.JoinActivityCallback
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.data.MiteeErrorCode
import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.user.UserInfoHelper
import com.liaoinstan.springview.widget.SpringView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MiteeRoomListLayout : FrameLayout {

    /**
     * The load started by the latest refreshRoomList call, kept so a newer refresh can cancel it.
     */
    private var orderRoomJob: Job? = null
    private var emptyView: View? = null
    private var historyListRecyclerView: RecyclerView? = null
    private var historyAdapter: MiteeRoomListAdapter? = null
    private var callback: MiteeRoomListLayoutCallback? = null
    /**
     * True until the first load coroutine reaches its end. Only that first load skips the 1500 ms
     * delay in refreshRoomList.
     */
    internal var firstResume = true
    private var mSpringView: SpringView? = null
    /**
     * setRoomListData clears and refills this list in place, so the adapter is handed the same
     * list object on every refresh.
     */
    private var dataList = mutableListOf<MiteeRoom>()
    val TAG: String = "MiteeHistory"
    /**
     * Assigned in initData, which every constructor calls, so it is set before any other method
     * can run.
     */
    lateinit var createActivityHelper: CreateActivityHelper
    lateinit var joinActivityHelper: JoinActivityHelper

    constructor(context: Context) : super(context) {
        initData()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initData()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initData()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        initData()
    }

    fun getEmptyView(): View? {
        return emptyView
    }

    fun setEmptyView(emptyView: View?) {
        this.emptyView = emptyView
    }

    fun getHistoryListRecyclerView(): RecyclerView? {
        return historyListRecyclerView
    }

    fun setHistoryListRecyclerView(historyListRecyclerView: RecyclerView?) {
        this.historyListRecyclerView = historyListRecyclerView
    }

    fun getHistoryAdapter(): MiteeRoomListAdapter? {
        return historyAdapter
    }

    fun setHistoryAdapter(historyAdapter: MiteeRoomListAdapter?) {
        this.historyAdapter = historyAdapter
    }

    fun getDataList(): MutableList<MiteeRoom> {
        return dataList
    }

    /**
     * Replaces the backing list. Later refreshes clear and refill whichever list was set here.
     */
    fun setDataList(dataList: MutableList<MiteeRoom>) {
        this.dataList = dataList
    }

    fun getCallback(): MiteeRoomListLayoutCallback? {
        return callback
    }

    fun setCallback(callback: MiteeRoomListLayoutCallback?) {
        this.callback = callback
    }

    /**
     * Both helpers may report from a background thread, so each callback launches on
     * Dispatchers.Main before touching the loading dialog.
     */
    private fun initData() {

        createActivityHelper = CreateActivityHelper(context)
        createActivityHelper.setCallback(object : CreateActivityCallback {
            override fun onJoinActivityEnd(success: Boolean) {
                GlobalScope.launch(Dispatchers.Main) { dismissLoading() }
            }

            override fun onJoinActivityStart() {
                GlobalScope.launch(Dispatchers.Main) {
                    showLoading(
                        context.getString(
                            R.string.enter_meeting_ing
                        )
                    )
                }
            }
        })

        joinActivityHelper = JoinActivityHelper(context)
        joinActivityHelper.callback = object : JoinActivityCallback {
            override fun onJoinActivityEnd(success: Boolean, failReason: String, failCode: Int) {
                GlobalScope.launch(Dispatchers.Main) {
                    dismissLoading()
                    // If joining fails because the room is closed or does not exist, the list is
                    // reloaded so the stale entry disappears. For example, a failCode equal to
                    // ROOM_CLOSED.code dismisses the dialog and then calls refreshRoomList.
                    if (failCode == MiteeErrorCode.ROOM_CLOSED.code || failCode == MiteeErrorCode.ROOM_NOT_EXIST.code) {
                        refreshRoomList()
                    }
                }
            }

            override fun onJoinActivityStart() {

                GlobalScope.launch(Dispatchers.Main) {
                    showLoading(
                        context.getString(
                            R.string.enter_meeting_ing
                        )
                    )
                }
            }
        }
    }

    /**
     * Must run after the child views are inflated. Until then the fields found by id stay null,
     * and the null-checked calls on them do nothing.
     */
    fun onInit() {
        initSpringView()
        initRecyclerView()
        initEmptyView()
    }

    private fun initSpringView() {
        // 配合Type.Follow
        mSpringView = findViewById(R.id.history_spring_view)
        mSpringView?.setType(SpringView.Type.FOLLOW)
        // A header already set on the spring view is kept. CommonHeader is only a default.
        if (mSpringView?.getHeader() == null) {
            mSpringView?.setHeader(CommonHeader())
        }

        mSpringView?.setListener(object : SpringView.OnFreshListener {
            override fun onRefresh() {
                Log.d(TAG, "onRefresh...")
                refreshRoomList()
            }

            // Load-more only logs. The list is never paged.
            override fun onLoadmore() {
                Log.d(TAG, "onLoadmore...")
            }
        })
        mSpringView?.setEnabled(true)
    }

    class HistoryItemDecoration(val context: Context) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Kotlin's indexed-set operator maps to Rect.set(left, top, right, bottom), so every
            // item gets zero offsets.
            outRect[0, 0, 0] = 0
        }

    }

    private fun initRecyclerView() {
        historyListRecyclerView = findViewById(R.id.historyListRecyclerView)

        historyAdapter = MiteeRoomListAdapter()
        historyAdapter!!.setOnItemClickListener(object : MiteeRoomListAdapter.OnItemClickListener {

            // Routing depends on room_type and mType. For ROOM_TYPE_QUICK_MEETING, mType 3 opens the detail
            // page and anything else joins. For ROOM_TYPE_ORDER_MEETING, mType 1 joins and 0, 2 or 3 open the
            // detail page. Any other combination does nothing.
            override fun onItemClick(data: MiteeRoom, position: Int) {
                Log.e(TAG, "onItemClick = $data")
                if (data.room_type == MiteeRoom.ROOM_TYPE_QUICK_MEETING) {
                    if (data.mType == 3) {
                        OrderDetailActivity.start(context, data)
                    } else {
                        // The join runs on IO. The helper's callback brings the dialog work back
                        // to Main.
                        GlobalScope.launch(Dispatchers.IO) {
                            joinActivityHelper.joinActivity(data)
                        }
                    }
                } else if (data.room_type == MiteeRoom.ROOM_TYPE_ORDER_MEETING) {
                    if (data.mType == 1) {
                        GlobalScope.launch(Dispatchers.IO) {
                            joinActivityHelper.joinActivity(data)
                        }
                    } else if (data.mType == 0 || data.mType == 2) {
                        OrderDetailActivity.start(context, data)
                    } else if (data.mType == 3) {
                        OrderDetailActivity.start(context, data)
                    }
                }
            }

            // Joins for ROOM_TYPE_QUICK_MEETING and ROOM_TYPE_ORDER_MEETING whatever mType is. Other room types are ignored.
            override fun onJoinClick(data: MiteeRoom, position: Int) {
                Log.e(TAG, "onJoinClick = $data")
                if (data.room_type == MiteeRoom.ROOM_TYPE_QUICK_MEETING) {
                    GlobalScope.launch(Dispatchers.IO) {
                        joinActivityHelper.joinActivity(data)
                    }
                } else if (data.room_type == MiteeRoom.ROOM_TYPE_ORDER_MEETING) {
                    GlobalScope.launch(Dispatchers.IO) {
                        joinActivityHelper.joinActivity(data)
                    }
                }
            }

        })
        historyListRecyclerView?.setAdapter(historyAdapter)
        val manager =
            LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.VERTICAL
        historyListRecyclerView?.setLayoutManager(manager)
        val animator = DefaultItemAnimator()
        // With change animations off, an item rebound with new data is redrawn in place instead of
        // cross-faded.
        animator.supportsChangeAnimations = false
        historyListRecyclerView?.setItemAnimator(animator)
    }

    private fun initEmptyView() {
        emptyView = findViewById(R.id.history_empty)
    }

    /**
     * The caller's callback gets onStartLoadRoomList synchronously on the calling thread, before
     * any loading begins.
     */
    fun refreshRoomList() {
        callback?.onStartLoadRoomList()
        // Cancelling takes effect at suspension points such as delay. Main-thread updates already
        // launched in GlobalScope are not children of this job, so they still run.
        if (orderRoomJob?.isActive == true) {
            orderRoomJob?.cancel()
        }
        orderRoomJob = GlobalScope.launch(Dispatchers.IO) {
            Log.d(TAG, "start load room list.")
            // Without IM user info no request is made. An empty list is shown and the refresh
            // indicator is stopped.
            if (UserInfoHelper.getImUserInfo() == null) {
                GlobalScope.launch(Dispatchers.Main) {
                    setRoomListData(null)
                    mSpringView?.onFinishFreshAndLoad()
                }
            } else {
                // Every load after the first waits 1.5 s before requesting. A pull-to-refresh
                // followed by another refresh within that window cancels the first one during the
                // wait.
                if (!firstResume) {
                    delay(1500)
                }
                Log.d(TAG, "real start load room list.")
                val respRoomList =
                    HttpApi.get(HttpModule.ROOM)?.getOrderRoomList(
                        UserInfoHelper.getMiteeUserInfo()?.access_token,
                        60, 0
                    )
                // The response is cast unchecked to a list response before parsing, and the parsed
                // list is handed to Main.
                val dataList = OrderRoomHelper.parseRespOrderDataList(respRoomList as MiteeBaseResp<List<MiteeRoom>>?)
                GlobalScope.launch(Dispatchers.Main) {
                    setRoomListData(dataList)
                    mSpringView?.onFinishFreshAndLoad()
                }
            }
            // This runs after both branches, so the flag is cleared by the first load whether or
            // not a user was found.
            if (firstResume) {
                firstResume = false
            }
        }
    }

    fun register() {
        createActivityHelper.register()
    }

    fun unRegister() {
        createActivityHelper.unRegister()
    }

    /**
     * Touches views, so it must run on the main thread. A null list is treated as empty.
     */
    fun setRoomListData(dataList: List<MiteeRoom>?) {
        this.dataList.clear()
        if (dataList != null) {
            this.dataList.addAll(dataList)
        }
        // The callback fires before the views are updated. A listener calling hasRoomList already
        // sees the new data.
        callback?.onEndLoadRoomList()
        refreshUI()
    }

    fun hasRoomList(): Boolean {
        return dataList.size > 0
    }

    private fun refreshUI() {
        Log.d(
            TAG,
            "refresh meeting history, size=" + dataList.size + ", in thread=" + Thread
                .currentThread().name
        )
        // The recycler is not hidden here. The cleared list is pushed to the adapter so old rows
        // disappear beneath the empty view.
        if (dataList.isEmpty()) {
            showEmptyUI()
            historyAdapter?.setHistoryData(dataList)
        } else {
            showHistoryListUI()
        }
    }

    private fun showHistoryListUI() {
        emptyView?.setVisibility(GONE)
        historyAdapter?.setHistoryData(dataList)
    }

    private fun showEmptyUI() {
        // Looks the view up again if it was never found or was cleared through setEmptyView(null).
        if (emptyView == null) {
            emptyView = findViewById(R.id.history_empty)
        }
        emptyView?.setVisibility(VISIBLE)
    }

    /**
     * 加载动画
     */
    private var mNecessaryLoadingDlg: LoadingDialog? = null
    /**
     * Creates the dialog lazily and reuses it until dismissLoading drops it. Back can cancel it,
     * but a touch outside cannot.
     */
    fun showLoading() {
        if (mNecessaryLoadingDlg == null) {
            mNecessaryLoadingDlg = LoadingDialog(context)
            mNecessaryLoadingDlg!!.setCancelable(true)
            mNecessaryLoadingDlg!!.setCanceledOnTouchOutside(false)
        }
        if (mNecessaryLoadingDlg?.isShowing == false) {
            mNecessaryLoadingDlg?.show()
        }
    }

    /**
     * The non-null assertion relies on showLoading() having just created the dialog. The tip text
     * is set after the dialog is shown.
     */
    fun showLoading(text: String?) {
        showLoading()
        mNecessaryLoadingDlg!!.setTips(text)
    }

    /**
     * The dialog is released only when it was showing. A dialog created but not shown is kept for
     * the next showLoading call.
     */
    fun dismissLoading() {
        if (mNecessaryLoadingDlg?.isShowing == true) {
            mNecessaryLoadingDlg?.dismiss()
            mNecessaryLoadingDlg = null
        }
    }

    /**
     * onStartLoadRoomList is called at the start of each refresh. onEndLoadRoomList is called from
     * setRoomListData, on Main when the refresh triggers it, including when no user is found.
     */
    interface MiteeRoomListLayoutCallback {
        fun onStartLoadRoomList()
        fun onEndLoadRoomList()
    }
}
