/*
 * Runs the meeting screen's bottom bar. It embeds a group chat fragment, wires the tool buttons to
 * dialogs, an activity and EventBus events, and shows who is talking. Input state comes from two
 * sources, the keyboard layout listener and the chat fragment's status callback, and both feed
 * onInputMethodStateChanged. That method hides or shows the tools row and reports to callback,
 * while faceStartInput keeps the toolbar hidden while the emoji panel replaces the keyboard.
 * initView must run first, because it stores the meeting info that the chat fragment, the
 * share-info request and the dialogs read, and invite events arrive only between onResume and
 * onStop.
 */
package com.selsarix.miitee.meeting.v2.view

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.selsarix.miitee.R
import com.selsarix.miitee.cloud.ListUtil
import com.selsarix.miitee.data.MeetingDetailInfo
import com.selsarix.miitee.dialog.fragment.InviteMettingDialog
import com.selsarix.miitee.event.InviteEvent
import com.selsarix.miitee.event.ShareFileEvent
import com.selsarix.miitee.meeting.KeyboardChangeListener
import com.selsarix.miitee.meeting.v2.MeetingBaseComponentPresenter
import com.selsarix.miitee.newscan.MiiteeScreenOpActivity
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.data.room.ShareRoom
import com.selsarix.mitee.http.utils.MiteeUIThread
import com.selsarix.mitee.member.IMemberListHelper
import com.selsarix.mitee.member.view.MemberListDialogFragment
import com.selsarix.mitee.user.UserInfoHelper
import com.tencent.qcloud.tuikit.tuichat.monitor.SpeechMonitor
import com.tencent.qcloud.tuikit.tuichat.ui.page.MiteeGroupChatFragment
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIBaseChatFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MeetingBottomWrapperPresenter(context: Activity, fm: FragmentManager, view: View) : MeetingBaseComponentPresenter(context, fm, view) {
    /**
     * Receives true when the bottom bar enters input mode (keyboard or emoji panel) and false when
     * the tools row comes back.
     */
    var callback: MeetingBottomCallback? = null
    /**
     * Starts at 400 and is overwritten only by heights the keyboard layout reports while the
     * keyboard is active.
     */
    var mKeyboardHeight: Int = 400;
    val TAG = "MiteeRoom"
    val TAG_INPUT = "MiteeInput"
    var chatFragment: MiteeGroupChatFragment? = null
    var keyboardLayout: KeyboardLayout? = null
    /**
     * Last keyboard state seen by the layout listener, so that only transitions are acted on.
     */
    var isKeyboardActive = false
    /**
     * Set while the emoji panel opened from the chat UI (status 3) is showing, so a keyboard-hide
     * report keeps the tools hidden.
     */
    var faceStartInput = false
    var info: MeetingDetailInfo? = null
    var toolsContainer: View? = null
    var fakeChatBtn: View? = null
    var moreFuncIv: View? = null
    /**
     * Filled by requestShareInfo on success; it stays null if that request fails.
     */
    private var shareInfo: ShareRoom? = null
    var memberView: TextView? = null
    var userVolumesTv: TextView? = null
    var helper: IMemberListHelper? = null
    /**
     * Built lazily on the first member-button tap and reused, so onMemberListLoaded can refresh a
     * dialog that is already open.
     */
    var memberListDialog: MemberListDialogFragment? = null
    var shareFileView: View? = null
    var screenView: View? = null
    var inviteMettingDialog: InviteMettingDialog? = null
    var moreFunctionDialogFragment: MoreFunctionDialogFragment? = null

    /**
     * One span instance, reused on each volume update to tint only the leading hint text.
     */
    val span: ForegroundColorSpan = ForegroundColorSpan(Color.parseColor("#00BFB3"))

    /**
     * Receives press-down and release events forwarded from the chat fragment's speech control.
     */
    var monitor: SpeechMonitor? = null

    /**
     * Call once per view, because each call adds another chat fragment and re-attaches the
     * listeners. info is stored before initChatFragment because that method reads the group ids
     * and topic from it.
     */
    fun initView(info: MeetingDetailInfo?) {
        this.info = info;

        chatFragment = initChatFragment()
        val transaction = fm.beginTransaction()
        transaction.add(R.id.bottomContainer, chatFragment!!)
        transaction.commit()

        toolsContainer = view.findViewById(R.id.bottom_meeting_tools_layout)
        fakeChatBtn = view.findViewById(R.id.fake_chat_btn)
        fakeChatBtn?.setOnClickListener {
            setAdjust(true)
            // Focusing the chat edit text raises the keyboard; the keyboard and chat-status
            // callbacks that follow then hide the tools.
            val ret: Boolean? = chatFragment?.editTextRequestFocus();
            Log.d(TAG_INPUT, "fakeChatBtn click, showInputMethod ret=$ret")
        }

//        更多功能
        moreFuncIv = view.findViewById(R.id.more_func)
        moreFuncIv?.setOnClickListener {
            // Built once with the room id from the info given to initView; later taps reuse the
            // same dialog.
            if (moreFunctionDialogFragment == null) {
                val bundle = Bundle()
                bundle.putString("roomId", info?.roomId)
                moreFunctionDialogFragment = MoreFunctionDialogFragment.newInstance(bundle)
            }
            moreFunctionDialogFragment?.show(fm, "more function")
        }

        shareFileView = view.findViewById(R.id.bottom_tools_share_file)
        shareFileView?.setOnClickListener {
            // Posted with isClick set and no data, on the default EventBus.
            var event = ShareFileEvent()
            event.isClick = true;
            event.data = null;
            EventBus.getDefault().post(event);
        }

        screenView = view.findViewById(R.id.bottom_tools_screen)
        screenView?.setOnClickListener {
            MiiteeScreenOpActivity.start(context, roomCode = info?.roomCode, roomId = info?.roomId, inMeeting = true)
        }

//        参会成员
        memberView = view.findViewById(R.id.bottom_tools_member)
        memberView?.setOnClickListener {
            if (memberListDialog == null) {
                // Missing ids fall back to empty strings. helper!! throws if setMemberListHelper
                // has not supplied a non-null helper before the first tap.
                memberListDialog = MemberListDialogFragment(info?.activityGroupId ?: "", info?.roomId ?: "", info?.roomCode ?: "", info?.createUid ?: "")
                memberListDialog!!.setMemberListHelper(helper!!)
            }
            memberListDialog?.show(fm, "memberList");
        }

//        语音实时显示
        userVolumesTv = view.findViewById(R.id.userVolumesTv);

        // Started here in the background, so share data can be cached before the invite dialog is
        // first built.
        requestShareInfo()

        //初始化键盘监听
        keyboardLayout = view.findViewById(R.id.keyboard_layout)
        keyboardLayout?.setKeyboardListener(object : KeyboardLayout.KeyboardLayoutListener {
            override fun onKeyboardStateChanged(isActive: Boolean, keyboardHeight: Int) {
                if (isActive && mKeyboardHeight != keyboardHeight) {
                    mKeyboardHeight = keyboardHeight
                }
                // Repeated reports of the same state stop here, after the height update above.
                if (isKeyboardActive != isActive) {
                    isKeyboardActive = isActive
                    Log.d(TAG_INPUT, "onKeyboardStateChanged, isActive=$isActive, keyboardHeight=$keyboardHeight")
                    if (!isActive) {
                        val isInEmojiMode = chatFragment?.isInEmojiMode ?: false
                        Log.d(TAG_INPUT, "onKeyboardStateChanged, isInEmojiMode=$isInEmojiMode")
                        // If the keyboard hid because the emoji panel took its place, input mode
                        // stays on; otherwise input is closed and the tools return.
                        if (!isInEmojiMode) {//非表情输入，输入法键盘关闭也直接关闭输入法
                            exitInputState()
                            onInputMethodStateChanged(false)
                        }
                    }
                }
            }
        })
    }

    /**
     * Clears faceStartInput first. Returns true only when the chat fragment reports that it left
     * input mode, and false when there is no fragment.
     */
    fun exitInputState() : Boolean{
        faceStartInput = false
        if (chatFragment?.exitInputState() == true) {
            return true
        }
        return false
    }

    private fun setAdjust(adjust: Boolean) {
    }

    fun initInputMethod() {
        val keyboardChangeListener = KeyboardChangeListener.create(context)
        keyboardChangeListener.setKeyboardListener(object : KeyboardChangeListener.KeyboardListener {
            override fun onKeyboardChange(status: Boolean, height: Int) {
            }
        })
    }


    fun setMemberListHelper(helper: IMemberListHelper?) {
        this.helper = helper
    }

    fun onMemberListLoaded() {
        // Shows the member count, or "0" when there is no helper or list, then lets an existing
        // dialog refresh.
        memberView?.text = helper?.getAllMemberListList()?.size?.toString() ?: "0";
        memberListDialog?.onMemberListLoaded()
    }

    /**
     * Delivered on the main thread because showInvite shows a dialog; null events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onInviteEvent(event: InviteEvent?) {
        if (event != null) {
            showInvite()
        }
    }

    override fun onResume() {
        // EventBus throws when the same subscriber registers twice, so this check lets onResume
        // run repeatedly.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    override fun onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Same guarded unregister as onStop, so destroying after a stop does nothing more.
     */
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Turns the user ids in volumeMap into a name line on the calling thread, then applies it on
     * the UI thread. For names [A, B] it builds "  A、B": the separator is added only while index <
     * size - 1, which is true for index 0 only.
     */
    fun onUserVoiceVolume(volumeMap: MutableMap<String, Int>?) {
        Log.d("MyVolume", "onUserVoiceVolume, volumeMap=$volumeMap");
        if (volumeMap!= null && !volumeMap.isEmpty()) {
            val nameList = helper?.getMemberNameList(ArrayList<String>(volumeMap.keys));
            Log.d("MyVolume", "onUserVoiceVolume, nameList isEmpty=${nameList?.isEmpty()}");
            if (nameList != null) {
                val size = nameList.size;
                var index = 0;
                val nameBuilder: StringBuilder = StringBuilder();
                nameBuilder.append("  ");
                for (i in nameList) {
                    nameBuilder.append(i)
                    if (index < size - 1) {
                        nameBuilder.append("、");
                    }
                    index++;
                }
                MiteeUIThread.execute {
                    // An empty name list hides the line rather than showing the hint alone. A null
                    // list (no helper) leaves the current text unchanged.
                    if (ListUtil.isEmpty(nameList)) {
                        clearUserVolumes();
                    } else {
                        userVolumesTv?.visibility = View.VISIBLE;
                        val talkingHint = context.getString(R.string.meeting_talking_people)
                        val spannableString = SpannableStringBuilder(talkingHint + nameBuilder.toString());
                        // Only indices 0 up to the hint's length are tinted; the names after it
                        // keep the default colour.
                        spannableString.setSpan(span, 0, talkingHint.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        userVolumesTv?.text = spannableString;
                    }
                }
            }
        } else {
            // A null or empty map clears and hides the line.
            clearUserVolumes()
        }
    }

    fun clearUserVolumes() {
        MiteeUIThread.execute {
            userVolumesTv?.text = "";
            userVolumesTv?.visibility = View.GONE;
        }
    }

    /**
     * Example: the keyboard hides (isShow false) while faceStartInput is true, so the tools stay
     * hidden and callback gets true because the emoji panel is still open. In every other case the
     * tools are shown exactly when isShow is false, and isShow is reported.
     */
    fun onInputMethodStateChanged(isShow:Boolean) {
        Log.d(TAG_INPUT, "onInputMethodStateChanged, isShow=$isShow, faceStartInput=$faceStartInput")
        if (!isShow && faceStartInput) {
            setToolsVisible(false)
            callback?.onBottomInputStateChanged(true)
        } else {
            setToolsVisible(!isShow)
            callback?.onBottomInputStateChanged(isShow)
        }
    }

    private fun setToolsVisible(visible: Boolean) {
        toolsContainer?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun initChatFragment(): MiteeGroupChatFragment {
        // Prefers activityGroupId and falls back to groupId only when activityGroupId is null or
        // empty.
        val groupId = if (TextUtils.isEmpty(info?.activityGroupId)) info?.groupId else info?.activityGroupId;
        Log.d(TAG, "init chat, chatId=$groupId")
        val cxgBundle = Bundle()
        cxgBundle.putInt("chatType", 2)
        cxgBundle.putString("chatId", groupId)
        // Kotlin string concatenation turns a null topic into the name "chat_null".
        cxgBundle.putString("chatName", "chat_" + info?.topic)
        cxgBundle.putBoolean("isTopChat", false)
        cxgBundle.putString("faceUrl", "")
        cxgBundle.putString("groupType", "Public")

        val groupChatFragment = MiteeGroupChatFragment.newInstance(cxgBundle)
        groupChatFragment.setSpeechMonitor(object : SpeechMonitor {
            // monitor is read at call time, so it can be assigned after the fragment is built.
            override fun down() {
                monitor?.down();
            }

            override fun up() {
                monitor?.up();
            }

            override fun cancel() {

            }
        })
        groupChatFragment.setIUICallBack(object : TUIBaseChatFragment.IUIListener {
            override fun chatStatus(status: Int) {
                Log.d(TAG_INPUT, "ChatUI state = $status, {CHAT_ING=1, CHAT_DISMISS=2, CHAT_FACE_ING=3}");
                // Status 2 leaves input and shows the tools. Status 3 opens the emoji panel and
                // sets the flag so the keyboard-hide report that follows keeps the tools hidden.
                // Status 1 opens the keyboard, and any other status counts as input shown with the
                // flag cleared.
                if (status == 2) {//表情、键盘 => toolbar
                    faceStartInput = false;
                    setAdjust(true);
                    onInputMethodStateChanged(false);
                } else if (status == 3) {//toolbar => 表情键盘
                    faceStartInput = true;
                    if (keyboardLayout?.isKeyboardActive() == true) {
                        setAdjust(false)
                    }
                    onInputMethodStateChanged(true);
                } else if (status == 1) {//toolbar => 键盘
                    setAdjust(true);
                    faceStartInput = false;
                    onInputMethodStateChanged(true);
                } else {
                    faceStartInput = false;
                    onInputMethodStateChanged(true);
                }
            }
        })
        return groupChatFragment
    }

    private fun requestShareInfo() {
        if (shareInfo == null) {
            // The request runs on the IO dispatcher and the result is handled on Main, so
            // shareInfo is written and the toast is shown on the main thread.
            GlobalScope.launch(Dispatchers.IO) {
                Log.d(TAG, "start getShareRoom, roomId=${info?.roomId}")
                val resp = HttpApi.get(HttpModule.ROOM)?.getShareRoom(UserInfoHelper.getMiteeUserInfo()?.access_token, info?.roomId, "YOUR_SHARE_APP_ID")
                Log.d(TAG, "end getShareRoom, roomId=${info?.roomId}, resp=$resp")
                GlobalScope.launch(Dispatchers.Main) {
                    // A missing API, a null response, a failed result or empty data all show a
                    // long toast and leave shareInfo null.
                    if (resp != null && resp.isSuccess() && resp.data != null) {
                        shareInfo = resp.data as ShareRoom;
                    } else {
                        ToastUtils.getInstance().showGlobalLong(context.resources.getString(R.string.miitee_getInfo_failure_no_invite));
                    }
                }
            }
        } else {
            Log.d(TAG, "use preload share info.")
        }
    }

    //邀请会议相关
    private fun showInvite() {
        // Fields are copied only when the dialog is first built, including whatever shareInfo
        // holds at that moment; later shows reuse them.
        if (inviteMettingDialog == null) {
            // Throws if info or its roomId is null.
            inviteMettingDialog = InviteMettingDialog(info?.roomId!!)
            inviteMettingDialog?.setInviteInfo(shareInfo);
            inviteMettingDialog?.start_time = info?.createTime;
            inviteMettingDialog?.room_code = info?.roomCode;
            inviteMettingDialog?.topic = info?.topic;
            inviteMettingDialog?.status = 1
            inviteMettingDialog?.showNetQuality = true;
        }
        inviteMettingDialog?.show(fm, "InviteMettingDialog");
    }

    /**
     * Invoked only from onInputMethodStateChanged through the callback field.
     */
    interface MeetingBottomCallback {
        fun onBottomInputStateChanged(isInput:Boolean)
    }
}
