/*
 * Shows a dialog for inviting a bound large-screen device into a meeting. It also offers a button
 * that opens an ID-entry dialog and another that opens a help dialog. onViewCreated wires the
 * views, focus drawables and key handling, then starts queryDeviceList. That query loads the
 * user's screens on an IO coroutine, drops the user's own screen, shows either the list or an
 * empty view, and schedules a re-query at the earliest ID expiry. Picking a device leads to
 * startConnect, which invites by room code when both roomCode and roomId are set; otherwise it
 * waits for engine init if needed and then calls enterMeeting. The setters must be called before
 * the user clicks, because their values are read only at click time.
 */
package com.selsarix.miitee.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.selsarix.miitee.R
import com.selsarix.miitee.component.HorizontalItemDecoration
import com.selsarix.miitee.dialog.adpter.ScreenDeviceAdapter
import com.selsarix.miitee.dialog.fragment.MiteeScanDialogFragment
import com.selsarix.miitee.event.EnterMeetingEvent
import com.selsarix.miitee.event.ShowLoadingEvent
import com.selsarix.miitee.homepage.MainMiteeHelper
import com.selsarix.miitee.util.UI
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.miitee.util.NetworkUtils2
import com.selsarix.mitee.component.CCFocusDrawable
import com.selsarix.mitee.component.ButtonStyler
import com.selsarix.mitee.create.CreateMeetingCallback
import com.selsarix.mitee.AppConfig2
import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.data.device.ScreenDeviceHttpData
import com.selsarix.mitee.http.utils.ThreadUtils
import com.selsarix.mitee.http.utils.ThreadUtils2
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.imlib.core.ImManager
import com.selsarix.mitee.join.JoinMeetingCallback
import com.selsarix.mitee.tv.utils.TvUtils
import com.selsarix.mitee.tv.TvManager
import com.selsarix.mitee.user.UserManager

import com.gyf.immersionbar.ImmersionBar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Callers configure it through the public setters. A rights icon URL set after the view exists
 * needs an explicit refreshRightsIcon call to appear.
 */
class InviteScreenDialog : BaseDialogFragment() {

    // Global access to UI component
    private var titleView: TextView? = null
    /**
     * Despite its name, this view acts as a button. Touches are consumed and turned into clicks,
     * and a click opens ConnectMiiteeIDDialog.
     */
    private var inputView: TextView? = null
    private var rightsIconView: ImageView? = null
    /**
     * layout is shown when the filtered device list is non-empty and emptyView otherwise. Both
     * stay GONE until the first query result arrives.
     */
    private var layout: View? = null
    private var emptyView: View? = null

    companion object {
        private const val LOG_TAG = "MiteeInvite"
    }

    private var deviceList: RecyclerView? = null
    private var deviceAdapter: ScreenDeviceAdapter? = null
    private val logTag: String = LOG_TAG

    // Meeting Helper Class
    private var helper: MainMiteeHelper? = null

    // Tv Manager
    private var mTvManager: TvManager? = null

    // Show how look manager platform dialog
    private var howLookManagerPlatformDialog: HowLookManagerPlatformDialog? = null

    // Show Connect MiiteeID Dialog
    private var connectMiiteeIDDialog: ConnectMiiteeIDDialog? = null

    private var createMeetingView: TextView? = null

    /**
     * Read from the fragment arguments in onCreate, where it is false when absent. It only
     * switches the title text.
     */
    private var supportRoomCode = false;
    /**
     * When roomCode and roomId are both non-empty, startConnect invites the selected device into
     * that room instead of entering by its ID. Both values are also handed to
     * ConnectMiiteeIDDialog.
     */
    private var roomCode: String? = null;
    private var roomId: String? = null;
    /**
     * URL loaded by refreshRightsIcon. Null leaves the icon view untouched.
     */
    private var rightsIcon: String? = null;

    fun setRoomCode(roomCode: String?) {
        this.roomCode = roomCode
    }

    // The rights the meeting hands in.
    private var rightsInfo: String? = null

    fun setRightsInfo(info: String?) {
        rightsInfo = info
    }

    fun setRoomId(roomId: String?) {
        this.roomId = roomId
    }

    /**
     * 支持权益图标
     */
    fun setRightsIconUrl(url: String?) {
        rightsIcon = url
    }

    /**
     * dismissAllowingStateLoss does not throw when the host's state is already saved, so this can
     * be called late.
     */
    fun closeDialog() {
        dismissAllowingStateLoss()
    }
    /**
     * Called from onDestroy so the helper's internal helpers are cleared with the fragment.
     */
    fun stopHelper() {
        if (null != helper) {
            helper?.clearHelpers()
        }
    }
    /**
     * 公开方法：刷新权益图标
     */
    fun refreshRightsIcon() {
        Log.d("AACC", "refreshRightsIcon isAdded="+isAdded+" icon:"+rightsIcon);
        // Before the fragment is attached there is no context to load with, so the call is
        // dropped. The call in onViewCreated covers a URL set earlier.
        if (!isAdded) {
            Log.d(logTag, "refreshRightsIcon return");
            return;
        }

        // All three must be present. rightsIconView is only non-null after onViewCreated, so calls
        // made before that do nothing.
        if (rightsIcon != null && context != null && rightsIconView != null) {
            Log.d(logTag, "--------refreshRightsIcon do Glide load");
            Glide.with(context!!)
                .load(rightsIcon).listener(glideListener)
                .into(rightsIconView!!)
        }
    }

    /**
     * Glide 加载监听器
     */
    private val glideListener = object : RequestListener<Drawable> {
        // On failure the icon is hidden. Returning true stops Glide from applying its own failure
        // handling to the target.
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            // Visibility changes are posted through ThreadUtils2.runOnUiThread so they happen on
            // the main thread whichever thread the listener runs on.
            ThreadUtils2.runOnUiThread {
                hideRightsIcon()
            }
            return true // 返回 true 表示已处理
        }

        // On success the icon is made visible before Glide sets the drawable into it.
        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            ThreadUtils2.runOnUiThread {
                showRightsIcon()
            }
            return false // 返回 false 表示未处理，会继续执行设置图片的操作
        }
    }

    /**
     * 显示权益图标
     */
    private fun showRightsIcon() {
        rightsIconView?.visibility = View.VISIBLE
    }

    /**
     * 隐藏权益图标
     */
    private fun hideRightsIcon() {
        rightsIconView?.visibility = View.GONE
    }

    fun getBackgroundColor(): Int {
        // return black color
        return Color.BLACK;
    }

    /**
     * init Argument
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the ImmerseDialog style from the screenshare resources rather than this module's R.
        setStyle(STYLE_NORMAL, com.tencent.trtc.screenshare.R.style.ImmerseDialog)

        arguments?.apply {
            supportRoomCode = this.getBoolean("supportRoomCode") ?: false;
        }
        // helper and mTvManager stay null when there is no context. With a null helper,
        // enterMeeting always takes its invalid-ID error branch.
        helper = context?.let { MainMiteeHelper(it) }
        mTvManager = context?.let { TvManager() }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The window and decor backgrounds are cleared so only the inflated layout's own
        // background is drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        val orientation: Int = resources.configuration.orientation
        var layoutParams: WindowManager.LayoutParams? = dialog?.window?.attributes
        // The dialog is centred with a fixed 507dp width and a wrapped height, and it dims the
        // screen behind it by half.
        layoutParams?.dimAmount = 0.5f //调节灰色背景透明度[0-1]
        layoutParams?.gravity = Gravity.CENTER
        layoutParams?.width = UI.dp(507)
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog?.window?.attributes = layoutParams
        val root = inflater.inflate(R.layout.layout_meetingrule_dialog, container, true)
        return root
    }


    override fun onDestroy() {
        // Removes any pending re-query so queryRunnable cannot fire after the fragment is
        // destroyed.
        ThreadUtils.removeCallbacks(queryRunnable)
        stopHelper()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Tears down the immersion bar set up in onViewCreated. Unregistering from EventBus here
        // means the two subscriber methods below stop receiving events once the dialog is
        // dismissed.
        ImmersionBar.destroy(this as Fragment)
        EventBus.getDefault().unregister(this)
        super.onDismiss(dialog)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEnterMeetingEvent(event: EnterMeetingEvent) {
        Log.d(logTag, "BleScreenDeviceConnectDialog onEnterMeetingEvent")
        // Any meeting entry closes this dialog, but only while it is still attached.
        if (isAdded) dismissAllowingStateLoss()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ShowLoadingEvent) {
        // Toggles the shared loading indicator with an empty message.
        if (event.show) showLoading("") else hideLoading()
    }

    override fun onStart() {
        super.onStart()
        // The soft keyboard stays hidden when the window first gains focus, and the window resizes
        // if the keyboard does appear.
        dialog?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {

        super.onViewCreated(view, savedInstanceState)

        // 沉浸式状态栏
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(false)
        immersionBar.keyboardEnable(true)
        immersionBar.init()

        // True only in test mode with no TV connected. It gates the focus animation, the adapter's
        // behaviour and the initial focus request.
        val supportKeyboardPlatform =
            AppConfig2.isTestMode() && !TvUtils.isTvConnected()


        titleView = view.findViewById(R.id.title)
        inputView = view.findViewById(R.id.input)
        createMeetingView = view.findViewById(R.id.createMeeting)
        emptyView = view.findViewById(R.id.emptyLayout)
        layout = view.findViewById(R.id.layout)
        rightsIconView = view.findViewById(R.id.rightsIcon)

        // The non-null assertions throw if the layout lacks these ids.
        ButtonStyler.style(createMeetingView!!);
        ButtonStyler.style(inputView!!);

        // Invite button: 5dp corner radius and 2dp border, with no shadow width. It has a light
        // grey fill and a black border, following the parameter mapping in createFocusDrawable.
        var inviteButtonFocusDrawable: CCFocusDrawable =
            createFocusDrawable(
                UI.dp(5F).toFloat(),
                UI.dp(2F).toFloat(),
                0f,
                Color.parseColor("#fff4f4f4"),
                Color.parseColor("#FF000000")
            );
        // 设置背景
        createMeetingView?.setBackground(inviteButtonFocusDrawable)

        // Input box: 12dp corner radius, 2dp border and 1dp shadow width. It has a blue fill and a
        // black border.
        var inputBoxFocusDrawable: CCFocusDrawable =
            createFocusDrawable(
                UI.dp(12F).toFloat(),
                UI.dp(2F).toFloat(),
                UI.dp(1F).toFloat(),
                Color.parseColor("#ff6680ff"),
                Color.parseColor("#FF000000")
            );
        inputView?.setBackground(inputBoxFocusDrawable)

        // Both views stay hidden until queryDeviceList decides which one applies.
        layout?.visibility = View.GONE
        emptyView?.visibility = View.GONE

        deviceList = view.findViewById(R.id.recyclerView)
        deviceList?.setHasFixedSize(true)

        // Adapter
        setupDeviceList(supportKeyboardPlatform)
        // Runs once here. Later runs come only from queryRunnable at the earliest expiry.
        queryDeviceList()


        // 监听焦点变化
        inputView?.setOnFocusChangeListener { _, hasFocus ->
            updateFocusBackground(inputBoxFocusDrawable, hasFocus, supportKeyboardPlatform)
        }
        createMeetingView?.setOnFocusChangeListener { _, hasFocus ->
            updateFocusBackground(inviteButtonFocusDrawable, hasFocus, supportKeyboardPlatform)
        }

        //DPAD_DOWN
        inputView?.setOnKeyListener { v, keyCode, event ->
            var consumed = false
            // DPAD_DOWN moves focus to the create-meeting button on key down. ENTER or DPAD_CENTER
            // clicks on key up. Both halves of each key pair are consumed so no default handling
            // runs, and any other key returns false.
            when(keyCode) {
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    // 按下方向键，焦点下移到按钮
                    if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                        createMeetingView?.requestFocus()
                    }
                    consumed = true
                }
                KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                    // 回车或确认键，触发点击事件
                    if (event != null && event.action == KeyEvent.ACTION_UP) {
                        inputView?.performClick()
                    }
                    consumed = true
                }
            }
            consumed
        }
        val imm =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Returning true consumes every touch. The click therefore fires on ACTION_DOWN through
        // performClick rather than through the view's normal release-based click detection.
        inputView?.setOnTouchListener{ v, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                inputView?.performClick();
            }

            true
        }

        inputView?.setOnClickListener { onConnectScreenClick(it) }
        // Touching outside the window cancels the dialog.
        dialog?.setCanceledOnTouchOutside(true)
        createMeetingView?.setOnClickListener { onHowLookPlatformClick(it) }

        if(supportRoomCode){
            // With room code support, the default title is replaced by the unified connect string.
            this.titleView?.text = this.context?.resources?.getString(R.string.connect_with_screen_unified)
        }

        //刷新图标
        refreshRightsIcon()


        if(supportKeyboardPlatform){

            // The 20ms post lets layout settle before focus is requested.
            inputView?.postDelayed({requestInputFocus()}, 20)
        }

    }

    /**
     * 请求输入框焦点的辅助方法
     */
    private fun requestInputFocus() {
        inputView?.requestFocus()
    }


    /**
     * 更新焦点样式
     */
    private fun updateFocusBackground(drawable: CCFocusDrawable, isFocused: Boolean, supportKeyboardPlatform: Boolean) {
        // The focused flag is always updated. The animation runs only when focused on a keyboard
        // platform and is stopped in every other case.
        drawable.setFocused(isFocused)

        // 启动或停止动画
        if (isFocused) {
            if(supportKeyboardPlatform) {
                drawable.start()
            } else {
                drawable.stop()
            }

        } else {
            drawable.stop()
        }
    }

    private fun setupDeviceList(supportKeyboardPlatform: Boolean) {
        // Vertical list with a 0dp item decoration. The adapter receives createMeetingView and the
        // keyboard flag to use in its own focus handling.
        deviceList?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        deviceList?.addItemDecoration(HorizontalItemDecoration(UI.dp(0)))
        deviceAdapter = ScreenDeviceAdapter(supportKeyboardPlatform, createMeetingView)
        deviceAdapter?.setOnDeviceClickListener(object : ScreenDeviceAdapter.OnDeviceClickListener {
            override fun onDeviceSelected(bindScreenListItem: ScreenDeviceHttpData) {
                // Handle device selection
                if (bindScreenListItem.online_status != 1) {
                    ToastHelper.getInstance().show("大屏已离线，无法连接")
                    return
                }

                if (bindScreenListItem.use_status == 1) {
                    ToastHelper.getInstance().show("大屏已在房间中，无法连接")
                    return
                }

                startConnect(bindScreenListItem.miitee_id);
            }
        })

        deviceList?.adapter = deviceAdapter
    }

    private fun queryDeviceList() {
        // Runs on IO inside lifecycleScope, so the request is cancelled with the fragment's
        // lifecycle. A null api leaves callData null, which leads to the empty state.
        lifecycleScope.launch(Dispatchers.IO) {
            var callData :MiteeBaseResp<List<ScreenDeviceHttpData>>? = null
            val api = ApiFactory.create(HttpConfig2.meetingConfig)
            if(null != api){
                val userInfo = UserManager.currentUserInfo();
                // The current user's access token is sent. The second argument 1 is passed exactly
                // as given.
                callData = api!!.queryScreenList(userInfo?.access_token, 1);
            }

            Log.d(logTag, "queryBindScreenList, resp=$callData" )
            // Results are applied back on the main dispatcher because they touch views and the
            // adapter.
            lifecycleScope.launch(Dispatchers.Main) {
                // The data must be successful and non-empty. Anything else shows the empty view
                // and clears the adapter with null.
                if (null != callData && callData.isSuccess() && callData.data!=null && callData.data!!.isNotEmpty()) {

                    var minTime = -1L
                    val list = ArrayList<ScreenDeviceHttpData>()
                    for (item in callData.data!!) {
                        Log.d(logTag, "item.screen_uid=${item.screen_uid} uid = ${UserManager.getInstance().uid}")
                        // Devices whose screen_uid equals the current user's uid are skipped.
                        // minTime tracks the smallest miitee_id_expire, in seconds, among the
                        // devices kept.
                        if(TextUtils.equals(item.screen_uid,  UserManager.getInstance().uid)) {
                            continue
                        }
                        list.add(item)
                        if (minTime < 0 || minTime > item.miitee_id_expire.toLong()) {
                            minTime = item.miitee_id_expire.toLong()
                        }
                    }
                    val systemTime = System.currentTimeMillis()
                    // minTime is converted to milliseconds and the current time subtracted. For
                    // example, an expiry 90,000 ms ahead schedules queryRunnable 90,000 ms later.
                    // If every device was skipped, minTime stays -1, the result is negative, and
                    // no re-query is scheduled; the same happens once the expiry has passed.
                    val intervalTime = minTime * 1000 - systemTime

                    Log.d(logTag, "intervalTime = $intervalTime  minTime=$minTime systemTime=$systemTime" )
                    if( intervalTime > 0 ) {

                        // Removing first keeps at most one pending re-query.
                        ThreadUtils.removeCallbacks(queryRunnable)
                        ThreadUtils.postDelayed(intervalTime, queryRunnable)
                    }
                    // Checked after filtering, so a response holding only the user's own screen
                    // still shows the empty view.
                    if(list.size >0 ) {
                        layout?.visibility = View.VISIBLE
                        emptyView?.visibility = View.GONE
                    } else {
                        layout?.visibility = View.GONE
                        emptyView?.visibility = View.VISIBLE
                    }

                    deviceAdapter?.setDevices(list)
                } else {
                    layout?.visibility = View.GONE
                    emptyView?.visibility = View.VISIBLE
                    deviceAdapter?.setDevices(null)
                }
            }
        }
    }

    /**
     * Created at construction, so it exists for onDestroy even if no query was ever scheduled.
     */
    private val queryRunnable = Runnable { queryDeviceList() }

    private fun onConnectScreenClick(view: View) {
        Log.d(logTag, "")

        // One ConnectMiiteeIDDialog instance is reused across clicks. Its callback and arguments
        // are reassigned every time.
        if (connectMiiteeIDDialog == null) {
            connectMiiteeIDDialog = ConnectMiiteeIDDialog()
        }

        // Dismissing the child dialog also closes this one.
        connectMiiteeIDDialog?.dismissCallback = {
            dismissAllowingStateLoss()
        }
        // The meeting's room code is passed as the scan token and its room id as the scan ticket.
        connectMiiteeIDDialog?.setScanToken(roomCode)
        connectMiiteeIDDialog?.setScanTicket(roomId)

        connectMiiteeIDDialog?.apply {
            val args = Bundle().apply {
                putString("title", this@InviteScreenDialog.context?.getString(R.string.connect_with_screen))
            }
            this.arguments = args
        }

        // Shown through childFragmentManager, so it is tied to this dialog's lifetime.
        connectMiiteeIDDialog?.show(childFragmentManager, "connectScreen")
    }

    private fun onHowLookPlatformClick(view: View) {
        // The help dialog instance is likewise created once and reused.
        if (howLookManagerPlatformDialog == null) {
            howLookManagerPlatformDialog = HowLookManagerPlatformDialog()
        }

        howLookManagerPlatformDialog?.show(childFragmentManager, "tvHowLook")
    }


    // Start Connect
    private fun startConnect(miteeId: String) {
        // 判断网络 如果没有网络，直接 return

        if(!NetworkUtils2.isNetworkAvailable(context)){
            // Without a network the toast is shown and no loading state is entered.
            ToastHelper.getInstance().show(context?.getString(R.string.check_net))
            return;
        }

        // 会议码加入会议
        if (!TextUtils.isEmpty(roomCode) && !TextUtils.isEmpty(roomId)) {
            // Room-code path: the device is invited into the existing room, with an empty string
            // and this dialog passed along. No loading is shown here.
            MiteeScanDialogFragment.inviteDevice(roomCode, roomId, miteeId, "", this);
        } else if (!ImManager.getInstance().isReady()) {
            // When the IM layer is not ready, loading stays visible until the init callback either
            // enters the meeting or hides it.
            showLoading("")
            // enterMeeting runs only after init succeeds. On timeout the loading is hidden and a toast is shown.
            mTvManager?.addInitCallback(object : TvManager.TvInitCallback {
                override fun onInitSuccess() {
                    Log.d(logTag, "++++ onInitSuccess ")
                    enterMeeting(miteeId)
                }

                override fun onInitTimeOut() {
                    Log.d(logTag, "++++ onInitTimeOut ")
                    GlobalScope.launch(Dispatchers.Main) {
                        hideLoading()
                    }
                    ToastHelper.getInstance().show(getString(R.string.meeting_engine_init_fail))
                }
            })
            // The callback is registered before init is started.
            mTvManager?.startInit()
        } else {
            showLoading("")
            // The IM layer is already ready, so the meeting is entered at once under the loading
            // indicator.
            enterMeeting(miteeId)
        }
    }

    // Enter Meeting
    private fun enterMeeting(miteeId: String) {
        // Requires a helper and an ID that the helper accepts. Otherwise loading is hidden and an
        // invalid-ID error is shown.
        if (null != helper && helper!!.isValidMiteeId(miteeId)) {

            helper!!.onMiiteeIDInput(
                miteeId,
                object : JoinMeetingCallback {
                    override fun onJoinMeetingEnd(
                        success: Boolean,
                        failReason: String
                    ) {
                        // Callbacks may arrive off the main thread. UI work is moved through
                        // Dispatchers.Main before loading is hidden or the dialog closes.
                        GlobalScope.launch(Dispatchers.Main) {
                            hideLoading()
                            if (!success) {
                                // A failure whose reason equals "471020" closes the dialog without
                                // a message. Other failures show the reason as an error and leave
                                // the dialog open.
                                if(TextUtils.equals(failReason, "471020")) {
                                    dismissAllowingStateLoss()
                                } else {
                                    ToastHelper.getInstance().showError(failReason)
                                }
                            } else {
                                dismissAllowingStateLoss()
                            }
                        }

                    }

                    // Only onJoinMeetingEnd drives the UI. The fail and start callbacks are
                    // intentionally left empty.
                    override fun onJoinMeetingFail(code: Int, msg: String?) {}

                    override fun onJoinMeetingStart() {}
                },
                object : CreateMeetingCallback {
                    override fun onCreateMeetingEnd(success: Boolean) {
                        // When a meeting is created, loading is hidden and the dialog closes
                        // whether or not creation succeeded.
                        GlobalScope.launch(Dispatchers.Main) {
                            hideLoading()
                            dismissAllowingStateLoss()
                        }
                    }

                    override fun onCreateMeetingStart() {}
                }
            )
        } else {
            hideLoading()
            ToastHelper.getInstance().showError(R.string.selsarix_invalid_miitee_id)
        }
    }

    /**
     * Lets holders of this dialog show a toast through the shared ToastHelper.
     */
    public fun showToast(message: String) {
        ToastHelper.getInstance().show(message)
    }

    private fun createFocusDrawable(
        radius: Float,
        outlinePaddingPx: Float,
        blurSizePx: Float,
        outlineStartColor: Int,
        outlineEndColor: Int
    ): CCFocusDrawable {
        // Parameters map as follows: radius to corner radius, outlinePaddingPx to border width,
        // blurSizePx to shadow width, outlineStartColor to fill and outlineEndColor to border. The
        // shadow is always enabled and each drawable starts unfocused.
        val focusDrawable = CCFocusDrawable(context);
        focusDrawable.setCornerRadius(radius)
        focusDrawable.setShadowEnabled(true)
        focusDrawable.setFillColor(outlineStartColor)
        focusDrawable.setBorderWidth(outlinePaddingPx)
        focusDrawable.setFocused(false)
        focusDrawable.setShadowWidth(blurSizePx)
        focusDrawable.setBorderColor(outlineEndColor)
        return focusDrawable
    }
}
