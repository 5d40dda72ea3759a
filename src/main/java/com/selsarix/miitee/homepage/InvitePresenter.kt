/*
 * Builds and drives the home-page invite screen, where the user types an ID to join or create a
 * meeting, opens a room they already have, or reaches the scan and cloud-file screens. The
 * constructor inflates the layout, binds its views, sets up the top bar and file selector, and
 * wires the listeners. connect() checks the input and hands it to MainMiteeHelper. The join and
 * create callbacks then close the loading dialog, call refreshRoomList() and update the error
 * views. refreshRoomList() loads the room list on a background coroutine into the shared room
 * field, which the top bar's create button reads to choose between joining that room and creating
 * a new meeting.
 */
package com.selsarix.miitee.homepage

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextSwitcher
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.selsarix.miitee.R
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.dialog.LoadingDialog
import com.selsarix.miitee.meeting.ClipboardHelper
import com.selsarix.miitee.meeting.JoinEditTextView
import com.selsarix.miitee.meeting.v2.BaseMeetingControlPresenter
import com.selsarix.miitee.meeting.v2.view.FileSelectorView
import com.selsarix.miitee.newscan.MiiteeScreenOpActivity
import com.selsarix.miitee.user.MyCenterActivity
import com.selsarix.miitee.util.ClickGuard
import com.selsarix.miitee.util.NetworkUtils2
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.miitee.util.UI
import com.selsarix.miitee.widget.AlwaysMarqueeTextView
import com.selsarix.mitee.create.CreateMeetingCallback
import com.selsarix.mitee.create.CreateMeetingHelper
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.join.JoinMeetingCallback
import com.selsarix.mitee.user.UserManager

import java.util.LinkedList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class InvitePresenter(private val context: Context,private val inWhere:Int) : View.OnClickListener {
    private val logTag = "InvitePresenter"
    /**
     * Inflated with no parent, so the host must attach getRootView() to its own hierarchy.
     */
    private val rootView: View = LayoutInflater.from(context).inflate(R.layout.activity_main_1, null, false)
    private lateinit var topStatusBar: TopStatusBar
    private lateinit var teeIdHints: TextView
    private lateinit var scan: ImageView
    private lateinit var layout: View
    private lateinit var inputEditView: JoinEditTextView
    private lateinit var miiteeError: TextView
    private var textSwitcher: TextSwitcher? = null
    private lateinit var cloudBtn: ImageView
    private lateinit var clearBtn: ImageView
    private lateinit var connectBtn: TextView
    /**
     * Created lazily by showLoadingDialog() and set to null again by dismissLoadingDialog(), so
     * each loading cycle after a dismiss builds a new dialog.
     */
    private var loadingDialog: LoadingDialog? = null
    private var fileSelector: FileSelectorView? = null

    private val clickGuard = ClickGuard()
    private val meetingHelper = MainMiteeHelper(context)
    private val operatorHelper = OperatorHelper(context)
    /**
     * Written from the IO coroutine in refreshRoomList() and read on the main thread by the top
     * bar's create callback; null means the list failed, was empty, or has not loaded yet.
     */
    private var room: MiteeRoom? = null

    private var refreshJob: Job? = null
    /**
     * Lets the first refresh skip the 1.5 s delay; later refreshes wait first.
     */
    private var firstRoomLoad = true

    /**
     * Property initializers and init blocks run in textual order, so clickGuard, meetingHelper and
     * operatorHelper must stay above this block (bindViews uses operatorHelper). The callbacks
     * declared below are only read from lambdas that run later. bindViews must come first because
     * it assigns the lateinit views the other two calls touch.
     */
    init {
        bindViews()
        initTopBar()
        initListener()
    }

    fun getContext(): Context = context

    fun getRootView(): View = rootView

    fun resetTopBar() {
        topStatusBar.reset()
    }

    /**
     * Only the newest refresh survives: cancelling an active job also stops it inside its
     * cancellable delay. For example, two calls 1 s apart cancel the first while it is still
     * waiting, so only one request goes out, about 1.5 s after the second call.
     */
    fun refreshRoomList(){
        refreshJob?.let {
            if(it.isActive){//取消之前的刷新
                it.cancel()
            }
        }

        refreshJob = GlobalScope.launch(Dispatchers.IO) {//网络请求使用IO线程池
            Log.d(logTag,"start load room list.")
            if(UserManager.getCurrentUser() != null){
                // Skipped on the very first load so the button state appears at once.
                if(!firstRoomLoad){
                    delay(1500L)
                }

                Log.d(logTag, "real start load room list.")
                val orderRoomList = ApiFactory.getApi(HttpConfig2.ROOM_SERVICE)?.getOrderRoomList(UserManager.getUserInfo()?.access_token)
                // Only the first room of a successful, non-empty list is kept; any other outcome
                // clears room and turns the create-room button status off.
                if(orderRoomList != null && orderRoomList.isSuccess() && orderRoomList.data != null && orderRoomList.data.isNotEmpty()){
                    room = orderRoomList.data[0]
                    GlobalScope.launch(Dispatchers.Main) {//更新UI 需要在主线程
                        topStatusBar.setCreateRoomBtnStatus(true)
                    }
                }else{
                    room = null
                    GlobalScope.launch(Dispatchers.Main) {//更新UI 需要在主线程
                        topStatusBar.setCreateRoomBtnStatus(false)
                    }
                }
            }

            // Cleared even when no user is logged in, so later calls always wait 1.5 s.
            if(firstRoomLoad){
                firstRoomLoad = false
            }
        }
    }

    /**
     * Needs a network connection and an input that passes isValidMiteeId. A 9-character ID goes
     * straight to startJoin; any other valid length goes through onMiiteeIDInput, which may end in
     * either the join or the create callback.
     */
    private fun connect(){
        if(!NetworkUtils2.isNetworkConnected(context)){
            ToastHelper.getInstance().showToast(context.getString(R.string.miitee_warn_network_not_connect))
            return
        }
        val input = inputEditView.text.toString()
        if(meetingHelper.isValidMiteeId(input)){
            showLoading("")
            if(input.length == 9){
                meetingHelper.startJoin(input,joinCallBack)
            }else{
                meetingHelper.onMiiteeIDInput(input,joinCallBack,createCallback)
            }
        }else{
            // Invalid input shows the red error text and error background; the text watcher
            // removes both on the next edit.
            miiteeError.visibility = View.VISIBLE
            layout.background = context.getDrawable(R.drawable.invite_input_bg_error)
            ToastHelper.getInstance().showLongToast(R.string.miitee_home_verification_fail)
        }
    }

    /**
     * Runs its UI work on the main thread because the end callback may arrive on another thread.
     * It always closes the loading dialog and refreshes the room list, whatever the outcome.
     */
    private val joinCallBack = object :JoinMeetingCallback{
        override fun onJoinMeetingStart() { }
        override fun onJoinMeetingFail(code: Int, msg: String?) { }
        override fun onJoinMeetingEnd(success: Boolean, failReason: String) {
            GlobalScope.launch(Dispatchers.Main) {
                dismissLoadingDialog()
                refreshRoomList()
                if(!success){
                    // When the fail reason equals this code, nothing is shown; every other reason
                    // appears both as red text under the input and as a long toast.
                    if(TextUtils.equals(failReason,"471020")){
                        //不toast和红字
                    }else{
                        miiteeError.visibility = View.VISIBLE
                        miiteeError.text = failReason
                        layout.background = context.getDrawable(R.drawable.invite_input_bg_error)
                        ToastHelper.getInstance().showLongToast(failReason)
                    }
                }else{
                    // After a successful join the input is emptied, unfocused and the keyboard
                    // hidden, so the screen is ready again when the user returns.
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputEditView.setText("")
                    inputEditView.clearFocus()
                    imm.hideSoftInputFromWindow(inputEditView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }
        }
    }

    /**
     * Used when onMiiteeIDInput creates rather than joins; failure shows a fixed connect-failed
     * message instead of a reason from the server.
     */
    private val createCallback = object : CreateMeetingCallback{
        override fun onCreateMeetingStart() { }

        override fun onCreateMeetingEnd(success: Boolean) {
            GlobalScope.launch(Dispatchers.Main) {
                dismissLoadingDialog()
                refreshRoomList()
                if(!success){
                    miiteeError.visibility = View.VISIBLE
                    miiteeError.text = context.getString(R.string.miitee_connect_failed)
                    layout.background = context.getDrawable(R.drawable.invite_input_bg_error)
                }else{
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputEditView.setText("")
                    inputEditView.clearFocus()
                    imm.hideSoftInputFromWindow(inputEditView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }
        }
    }

    /**
     * Used only by the top bar when no room is loaded. It shows its own loading dialog at start
     * and, on failure, shows the network toast when offline and a generic failure toast otherwise.
     * It does not refresh the room list.
     */
    private val directCreateCallback = object :CreateMeetingCallback{
        override fun onCreateMeetingStart() {
            UI.launchOnMain(GlobalScope){
                showLoading(context.getString(R.string.miitee_creating))
            }
        }
        override fun onCreateMeetingEnd(success: Boolean) {
            UI.launchOnMain(GlobalScope) {//正常结束以及失败情况，加载框需要取消
                dismissLoadingDialog()
                if (!success) {
                    if (!NetworkUtils2.isNetworkConnected(getContext())) {
                        ToastHelper.getInstance().showToast(R.string.miitee_warn_network_not_connect)
                    } else {
                        ToastHelper.getInstance().showToast("请求失败")
                    }
                }
            }
        }
    }

    private fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    private fun hideKeyboard(){
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(inputEditView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    private fun initTopBar() {
        CreateMeetingHelper(context)
        topStatusBar.setScanVisible(true)
        initFileSelector()
    }

    /**
     * Builds the selector once; the context must be an AppCompatActivity or the cast throws.
     */
    private fun initFileSelector() {
        fileSelector?:let {
            fileSelector = FileSelectorView(context as AppCompatActivity, true, "invite")
            fileSelector?.setOnSelectFileListener(object : FileSelectorView.OnSelectFileListener {
                override fun onSelectFile(data: FileData) {
                    Log.d(logTag,"onSelectFile : $data")
                }
            })
            // Starts the selector on the activity's lifecycleScope, so its coroutines end with the
            // activity.
            bindLifecycle(fileSelector!!)
        }
    }

    private fun initListener() {
        connectBtn.setOnClickListener(this)
        clearBtn.setOnClickListener(this)
        // Every editor action, whatever its actionId, tries to connect, and returning true
        // consumes the action.
        inputEditView.setOnEditorActionListener { view, actionId, event ->
            connect()
            true
        }
        inputEditView.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Resets the error state on any edit, so a stale error never stays after the user
                // changes the ID.
                if (miiteeError.visibility != View.GONE) {
                    miiteeError.visibility = View.GONE
                    layout.background = context.getDrawable(R.drawable.invite_input_bg)
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // The connect button is only ever made visible here. For example, typing a sixth
                // character shows both buttons; deleting back to five hides only the clear button.
                val length = s!!.length
                if(length>0){
                    teeIdHints.visibility = View.GONE
                    if (length >= 6) {
                        clearBtn.visibility = View.VISIBLE
                        connectBtn.visibility = View.VISIBLE
                        // At 8 characters the cursor is put at the end of the text.
                        if (length == 8) {
                            inputEditView.setSelection(8)
                        }
                    } else {
                        clearBtn.visibility = View.INVISIBLE
                    }
                }else{
                    teeIdHints.visibility = View.VISIBLE
                    clearBtn.visibility = View.INVISIBLE
                }
            }
        })
        inputEditView.setOnTouchEventListener(TouchCallback())
        inputEditView.setContextMenuItemClickCallback { id ->
            when (id) {
                android.R.id.paste -> {
                    val it: Iterator<Char> = ClipboardHelper.getClipboardText(context).iterator()
                    val words = LinkedList<String>()
                    while (it.hasNext()) {
                        words.add("" + it.next())
                    }

                }

                android.R.id.cut -> {
                }
            }
        }
        // With a loaded room, this joins it (isJoinByRoomCode = false) and then refreshes the
        // list; without one, it creates a new meeting through directCreateCallback.
        topStatusBar.setCreateMeetingCallBack {
            room?.let{
                showLoading(context.getString(R.string.miitee_creating))
                meetingHelper.joinMiteeRoom(it,object :JoinMeetingCallback{
                    override fun onJoinMeetingStart() { }
                    override fun onJoinMeetingFail(code: Int, msg: String?) { }
                    override fun onJoinMeetingEnd(success: Boolean, failReason: String) {
                        GlobalScope.launch(Dispatchers.Main) {
                            dismissLoadingDialog()
                            refreshRoomList()
                        }
                    }
                },isJoinByRoomCode = false)
            } ?: let {
                meetingHelper.directCreateMeeting(directCreateCallback)
            }
        }
        scan.setOnClickListener(this)
        inputEditView.setOnClickListener(this)
        cloudBtn.setOnClickListener(this)
        // Consumes every touch on the background; a press down anywhere outside child views hides
        // the keyboard and drops input focus.
        rootView.setOnTouchListener { v, event ->
            event?.let {
                if(it.action == MotionEvent.ACTION_DOWN){
                    hideKeyboard()
                    inputEditView.clearFocus()
                }
            }
            true
        }
    }

    private fun bindViews() {
        topStatusBar = rootView.findViewById(R.id.top_status_bar)
        teeIdHints = rootView.findViewById(R.id.miitee_id_hints)
        scan = rootView.findViewById(R.id.mitee_scan)
        layout = rootView.findViewById(R.id.input_layout)
        inputEditView = rootView.findViewById(R.id.input_text_tv)
        miiteeError = rootView.findViewById(R.id.miitee_error)
        textSwitcher = rootView.findViewById(R.id.operator_info)
        cloudBtn = rootView.findViewById(R.id.miitee_cloud)
        connectBtn = rootView.findViewById(R.id.connect_miitee_id)
        clearBtn = rootView.findViewById(R.id.clear_miitee_id)

        inputEditView.setLetterSpacing(0.2f)

        // With this inWhere value the top bar, cloud button and invite hint are hidden, but their
        // listeners are still set in initListener.
        if(inWhere == 2){
            topStatusBar.visibility = View.GONE
            cloudBtn.visibility = View.GONE
            rootView.findViewById<View>(R.id.invite_hint).visibility = View.GONE
        }

        rootView.findViewById<View>(R.id.mine).setOnClickListener {
            context.startActivity(Intent(context, MyCenterActivity::class.java))
        }

        initTextSwitcher()
    }

    /**
     * The operator helper receives the switcher before the factory is set, and its data is loaded
     * only after the factory exists, because TextSwitcher needs the factory to create its child
     * views.
     */
    private fun initTextSwitcher() {
        textSwitcher?.setInAnimation(context, R.anim.v_in)
        textSwitcher?.setOutAnimation(context, R.anim.v_out)

        operatorHelper.setSwitcher(textSwitcher)

        textSwitcher?.setFactory {
            val t = AlwaysMarqueeTextView(context)
            // marqueeRepeatLimit -1 makes the marquee
            // repeat forever.
            t.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            t.gravity = Gravity.CENTER
            t.setSingleLine(true)
            t.ellipsize = TextUtils.TruncateAt.MARQUEE
            t.marqueeRepeatLimit = -1
            t.setTextColor(Color.parseColor("#e6000000"))
            t.textSize = 14f
            t
        }

        operatorHelper.loadOperatorData()
    }

    private fun openCloudFiles() {
        fileSelector?.show()
    }

    //==============================================================================================加载框==============================================================================================/
    private fun showLoadingDialog() {
        // The dialog is cancelled by the back key but not by touches outside it.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(context)
            loadingDialog?.setCancelable(true)
            loadingDialog?.setCanceledOnTouchOutside(false)
            loadingDialog?.setOnCancelListener { dialog ->
                Log.d(logTag, "showLoading.onCancel")
                // canCancelLoading returns false, so every cancel ends with an explicit dismiss.
                if (!canCancelLoading(dialog)) dialog.dismiss()
            }
        }
        // Avoids calling show() again on a dialog that is already visible when several loads
        // overlap.
        if (loadingDialog != null && !loadingDialog!!.isShowing) {
            loadingDialog?.show()
        }
    }

    private fun canCancelLoading(dialog: DialogInterface): Boolean {
        return false
    }

    /**
     * Reuses the visible dialog if there is one and just changes its title; connect() passes an
     * empty title.
     */
    private fun showLoading(title: String) {
        showLoadingDialog()
        loadingDialog?.setTitle(title)
    }

    /**
     * Its onTouched is empty, so touches on the input field trigger nothing extra.
     */
    class TouchCallback : JoinEditTextView.TouchEventCallback {
        override fun onTouched() {
        }
    }

    /**
     * 为控制器绑定页面的lifecycleScope并启动
     */
    private fun bindLifecycle(controlPresenter: BaseMeetingControlPresenter) {
        // The presenter only gets its scope here, and start() comes after it so the scope is in
        // place when it begins.
        controlPresenter.setCoroutineScope((context as AppCompatActivity).lifecycleScope)
        controlPresenter.start()
    }

    override fun onClick(v: View?) {
        // Taps that ClickGuard counts as too fast are dropped for every view routed here. The
        // input field is also registered but has no branch below, so its clicks only pass through
        // this check.
        if(clickGuard.isFastClick()){
            return
        }
        if(v == scan){
            MiiteeScreenOpActivity.start(context)
        }else if(v == cloudBtn){
            openCloudFiles()
        }else if(v == clearBtn){
            inputEditView.setText("")
        }else if(v == connectBtn){
            connect()
        }
    }
}
