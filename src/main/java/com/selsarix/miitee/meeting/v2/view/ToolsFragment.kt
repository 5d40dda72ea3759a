/*
 * Drives the in-meeting tool overlay: a horizontal member strip, a collapsible list of shared
 * media, mute, document, whiteboard and fullscreen buttons, and a press-and-hold voice hint. The
 * host pushes state in through setters such as setMeetingInfo, setShareMediaList, setSharing,
 * onFileCategoryChanged and updateMembers, and refreshShareButton and refreshShareBtnContent read
 * that state to restyle the buttons. User actions leave through presenterListener and
 * bottomToolsListener, or become server calls that move a media item to the top. The fragment
 * listens on the default EventBus between onAttach and onDetach, and its view fields are only
 * filled in onViewCreated.
 */
package com.selsarix.miitee.meeting.v2.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.selsarix.miitee.R
import com.selsarix.miitee.base.BaseFragment
import com.selsarix.miitee.data.MeetingDetailInfo
import com.selsarix.miitee.dialog.ChatUIDialog
import com.selsarix.miitee.dialog.InviteInRoomDialog
import com.selsarix.miitee.dialog.MemberShowDialog
import com.selsarix.miitee.dialog.adpter.SharerAdapter
import com.selsarix.miitee.doc.DocLinearLayoutManager
import com.selsarix.miitee.doc.adapter.CommonHorizontalItemDecoration
import com.selsarix.miitee.event.MediaVolumeEvent
import com.selsarix.miitee.util.UI
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.mitee.AppConfig2
import com.selsarix.mitee.AppServices
import com.selsarix.mitee.MeetingConfig
import com.selsarix.mitee.cos.data.FileCategory
import com.selsarix.mitee.cos.data.FilePreviewData
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.http.data.room.MiteeRoomMember
import com.selsarix.mitee.http.data.room.ShareRoom
import com.selsarix.mitee.http.data.room.share.ShowingMediaData
import com.selsarix.mitee.http.utils.ThreadUtils2
import com.selsarix.mitee.member.view.MiiteeNewMemberListAdapter
import com.selsarix.mitee.tv.utils.TvUtils
import com.selsarix.mitee.tv.utils.getUniquePseudoId
import com.selsarix.mitee.user.UserManager
import com.selsarix.mitee.user.utils.PrefsUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.util.LinkedList

/**
 * Implements View.OnClickListener itself, so every tool view registers this fragment and onClick
 * tells the views apart by comparing references.
 */
class ToolsFragment : BaseFragment() , View.OnClickListener{
    private var meetingDetail: MeetingDetailInfo? = null
    private var bottomToolsListener: OnBottomToolsClickListener? = null
    /**
     * True when the top shared item is the user's own, or when more than one item is shared;
     * decides whether the expand panel comes back after the list is folded, and is cleared when
     * the category becomes null.
     */
    var selfSharing = false
    /**
     * Set in refreshShareBtnContent from whether the user's own content was found; onClick reads
     * it to pick the background when the share list is folded.
     */
    private var portrait = false
    private var fileCategory: FileCategory? = null
    /**
     * Filled by setMeetingInfo and passed into the invite and member dialogs.
     */
    private var roomId: String? = ""
    private var activityId: String? = ""
    private var roomCode: String? = ""
    /**
     * Mute state for media playback: starts from the meeting default, is flipped by the video
     * button, forced to true by onPreviewChanged and overwritten by each MediaVolumeEvent.
     */
    private var muted = MeetingConfig.instance.isMuteByDefault()
    private var expandPanel: View? = null
    private var expandToggle: TextView? = null

    private var castButton: TextView? = null
    private var titleText: TextView? = null


    private var rotateButton: ImageView? = null
    private var fullscreenButton: TextView? = null
    private var muteButton: TextView? = null
    private var screenShareButton: ImageView? = null
    internal var bottomRightButton: ImageView? = null
    private var moreButton: ImageView? = null
    private var landscapeAnchor: ImageView? = null
    private var portraitAnchor: ImageView? = null
    /**
     * Anchor that hosts the voice hint animation; switches between the portrait and landscape
     * anchors on rotation.
     */
    private var activeToolView: View? = null
    private var pageIndicator: TextView? = null

    private var memberListView: RecyclerView? = null


    private var memberHeader: View? = null
    private var memberFooter: View? = null
    private var memberDialog: MemberShowDialog? = null
    /**
     * Member lists kept for the member dialog; buildMemberBundle packs them only if they are
     * ArrayList instances.
     */
    private var tvMembers: List<MiteeRoomMember>? = null
    private var normalMembers: List<MiteeRoomMember>? = null
    private var memberAdapter: MiiteeNewMemberListAdapter? = null
    /**
     * Supplies the current share room on demand to the member and invite dialogs; released in
     * onDestroy.
     */
    private var roomProvider: (() -> ShareRoom?)? = null
    /**
     * Local copy of the shared media, sorted newest first by setShareMediaList; index 0 is treated
     * as the media on top.
     */
    private var shareMediaList: MutableList<ShowingMediaData> = mutableListOf()
    private var rootView: View? = null
    private var toolsContainer: View? = null
    private var shareRecycler: RecyclerView? = null
    private var primaryGroup: Group? = null
    private var secondaryGroup: Group? = null
    private var shareStatusView: View? = null

    private var stopMediaButton: View? = null
    private var sharerAdapter: SharerAdapter? = null
    private var inviteDialog: InviteInRoomDialog? = null
    /**
     * Starts as a no-op lambda so the invite dialog gets a callback even if setCallback is never
     * used; set to null in onDestroy.
     */
    private var inviteCallback: ((index: Int) -> Unit)? = {}
    private var chatDialog: ChatUIDialog? = null
    private var audioLabel: TextView? = null
    private var loadingAnimation: LottieAnimationView? = null
    private var toggleButton: ImageView? = null
    /**
     * Whether the tool groups are shown; flipped by toggleButton and reset to true in each
     * onViewCreated.
     */
    private var showWidget = true
    private var moreDialog: MobileMoreFunctionDialogFragment?=null
    private var presenterListener: ToolsWrapperPresenter.PresenterCallback? = null

    private var videoButton: TextView? = null
    /**
     * Last page count given to updatePage, reused by updatePageIndex.
     */
    private var shareCount = 0
    private var bottomBar: View? = null

    /**
     * Time of the last ACTION_DOWN from SystemClock.elapsedRealtime, which does not jump when the
     * wall clock changes.
     */
    private var pressTime = 0L
    /**
     * True once the press-and-hold hint has started for the current touch; reset on up and cancel.
     */
    private var longPressActive = false
    /**
     * Starts at 2 in mobile mode and 0 otherwise; a long press shows the voice hint only while it
     * equals 2, and the more dialog receives it as call_status.
     */
    internal var callStatus = if(AppConfig2.holder.isMobileMode())2 else 0
    private var longPressHintAnimator = LongPressHintAnimator()

    /**
     * Posted 500 ms after ACTION_DOWN. If it runs before the finger lifts and callStatus is 2, it
     * shows the anchor, starts the hint animation and reports onVoiceStateChanged(false).
     */
    private val longPressRunnable = Runnable{
        Log.d("MiteeSpeech", "longPressRunnable, callStatus=$callStatus")
        if (callStatus == 2){
            longPressActive = true
            activeToolView?.visibility = View.VISIBLE
            longPressHintAnimator.attach(requireContext())
            longPressHintAnimator.showAnimator(activeToolView)?.start()
            bottomToolsListener?.onVoiceStateChanged(false)
        }
    }

    /**
     * Shared by the quick action and bottom-right buttons; handleTouch returns true, so this
     * listener consumes every event it sees.
     */
    private val touchListener = View.OnTouchListener { v, event ->
        handleTouch(v, event)

    }

    /**
     * Set by setSharing; gates page-number updates and document preview requests.
     */
    private var sharing = false
    private var switchWhiteboardCallback:(()->Unit)?=null

    companion object


    /**
     * Runs on the main thread for each MediaVolumeEvent posted to the default bus. It copies the
     * mute flag, restyles both mute controls and forwards the state to the presenter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnMuteEvent(ev: MediaVolumeEvent){
        muted = ev.isMute
        updateMuteStyle(muted)
        presenterListener?.onMuteChanged(muted)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registration is paired with the unregister in onDetach, so events arrive only while the
        // fragment is attached.
        EventBus.getDefault().register(this)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onClick(v: View?) {
        if (v == expandToggle){
            // Toggles the share list. Folding brings the expand panel back only when selfSharing
            // is true; unfolding always hides it.
            val visible = shareRecycler?.visibility == View.VISIBLE
            if (visible){
                expandToggle?.text = getString(R.string.mem_show_list)
                shareRecycler?.visibility = View.GONE
                expandPanel?.visibility = if (selfSharing) View.VISIBLE else View.GONE
                expandToggle?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_captain_up_white, 0,0,0)
                // The folded state picks its background from the portrait flag, while the unfolded
                // state always uses the portrait shape.
                if (portrait){
                    toolsContainer?.setBackgroundResource(R.drawable.shape_bottom_tools_start_port)

                }else{
                    toolsContainer?.setBackgroundResource(R.drawable.shape_bottom_tools_start_landscape)

                }
            }else{
                expandToggle?.text = getString(R.string.mem_fold_list)
                expandToggle?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_captain_down_white, 0,0,0)
                shareRecycler?.visibility = View.VISIBLE
                expandPanel?.visibility = View.GONE
                toolsContainer?.setBackgroundResource(R.drawable.shape_bottom_tools_start_port)

            }
        }else if(v == memberHeader || v== memberListView || v== memberFooter) {
            val b = buildMemberBundle()
            // Reuses the dialog but replaces its arguments so it opens with the latest member
            // lists.
            if(memberDialog == null) memberDialog = MemberShowDialog.newInstance(b) else memberDialog!!.arguments = b
            memberDialog!!.callback = { type->
                showInviteDialog(type)
            }
            // The provider is read when the dialog asks for it, so it sees the room at that moment
            // rather than at click time.
            memberDialog!!.shareRoomProvider = { getRoomProvider()?.invoke() }
            memberDialog!!.show(childFragmentManager, "show member")
        }else if(v == quickActionButton || v == bottomRightButton){
            bottomToolsListener?.onQuickActionClicked()
        }else if (v == screenShareButton){
            // Requests external storage read and write permissions and reports onStorageGranted
            // only when the result is true.
            AppServices.instance.permissionRequest()?.request(requireContext(),
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                if(it){
                    bottomToolsListener?.onStorageGranted()
                }
            }

        }else if (v == moreButton){
            if (moreDialog == null) moreDialog = MobileMoreFunctionDialogFragment()
            Log.d("MiteeSpeech", "show moreFuncDialog, callStatus=" + callStatus)
            moreDialog!!.arguments = Bundle().also {
                // show is true only when the tool widgets are visible and a content category is
                // set; has_content depends on the category alone.
                it.putBoolean("show", showWidget && fileCategory != null)
                it.putBoolean("has_content", fileCategory != null)
                it.putInt("call_status", callStatus)
            }
            // Maps item types to actions: 0 and 1 open the invite dialog on that index, 2 to 6
            // replay clicks on existing views so their branches in this method run, and 7 calls
            // the whiteboard callback. Other types do nothing.
            moreDialog!!.setItemClickListener { item ->
                when(item.type){
                    0, 1 ->{
                        showInviteDialog(item.type)
                    }
                    2 ->{
                        memberHeader?.performClick()
                    }
                    3 ->{
                        audioLabel?.performClick()
                    }
                    4 ->{
                        showChatDialog()
                    }
                    5 ->{
                        toggleButton?.performClick()
                    }
                    6 ->{
                        rotateButton?.performClick()
                    }
                    7 ->{
                        getSwitchWhiteboardCallback()?.invoke()
                    }
                }
            }
            moreDialog!!.show(childFragmentManager, "MORE FUNC")
        }else if (v == rotateButton){
            // Requests the orientation opposite to the current one.
            if (UI.instance.isLandscape(requireContext())){
                requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }else{
                requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }else if(v == fullscreenButton){
            // In landscape or fullscreen app mode, or while the device is portrait, fullscreen
            // goes to the presenter; a landscape device in any other mode is turned back to
            // portrait instead.
            if(AppConfig2.holder.isLandscapeMode() || AppConfig2.holder.isFullScreenMode()){
                presenterListener?.onFullscreenRequested()
            }else{
                val c = requireActivity()
                if(c.resources.configuration.orientation ==Configuration.ORIENTATION_PORTRAIT){
                    presenterListener?.onFullscreenRequested()
                }else{
                    c.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }

        }else if(v == castButton){
            // For a whiteboard, reports an empty media id with true. Otherwise reports the user's
            // own media id (empty if there is none) with true only when the share status marker is
            // not visible.
            if(fileCategory == FileCategory.WHITE_BOARD){
                presenterListener?.onShareStateChanged("",true)
            }else{
                val pair = findSelfMediaId()
                presenterListener?.onShareStateChanged(pair.first, shareStatusView?.let { it.visibility != View.VISIBLE } == true)
            }
        }else if(v == stopMediaButton){
            // Runs the top-media call in the lifecycle scope, so it ends with the fragment; the
            // presenter hears onTopMediaCleared only when the result is non-null and successful.
            UI.instance.launchInScope(lifecycleScope) {
                val pairGot = findSelfMediaId()
                val r = ApiFactory.create(HttpConfig2.server).setTopMedia(UserManager.currentUser().access_token, pairGot.first)
                Log.d("MiteeTools", "top media ret => ${r}")
                if(r?.isSuccess == true){
                    presenterListener?.onTopMediaCleared()
                }
            }
        }else if(v == audioLabel){

        }else if (v == toggleButton){
            // Hides or shows the bottom bar, both tool groups and the fullscreen button together;
            // toggleButton appears only while they are hidden, as the way to bring them back.
            showWidget = !showWidget
            if (showWidget) {
                setToolsVisible(true, bottomBar, primaryGroup, secondaryGroup, fullscreenButton)
                toggleButton?.visibility = View.GONE
            } else {
                setToolsVisible(false, bottomBar, primaryGroup, secondaryGroup, fullscreenButton)
                toggleButton?.visibility = View.VISIBLE
            }

        }else if (v == pageIndicator || v == videoButton){
            // The tag is the category that refreshShareBtnContent set for the top media; a view
            // without a FileCategory tag does nothing here.
            val tag = v?.tag
            if (tag is FileCategory){
                when(tag){
                    FileCategory.VIDEO ->{
                        // The tip count lives in shared preferences, so it survives restarts. It
                        // rises on each unmute attempt, so the toast appears on the first three:
                        // count 0 becomes 1 and 1 < 4 shows it, while the fourth attempt makes 4
                        // and stays silent.
                        if (muted){
                            incrementMuteTipCount()
                        }
                        if (getMuteTipCount() < 4 && muted){
                            ToastHelper.instance().showToast(R.string.mute_all)
                        }

                        muted = !muted
                        updateMuteStyle(muted)
                        presenterListener?.onMuteChanged(muted)
                    }
                    FileCategory.WHITE_BOARD ->{
                        presenterListener?.onWhiteboardRequested()
                    }
                    else ->{
                        // Other categories request a document preview only while sharing.
                        if(!sharing){
                            return
                        }
                        presenterListener?.onDocPreviewRequested()
                    }
                }
            }

        }
    }

    /**
     * Re-lays the tools after rotation unless the app runs in fullscreen mode. Landscape uses the
     * landscape hint anchor and 32 dp side padding, hides the tool groups and shows the page
     * indicator except for whiteboards; portrait reverses this with 6 dp padding, and for
     * whiteboards restores the groups according to showWidget.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val phoneLandscape = AppConfig2.holder.isFullScreenMode()
        if(!phoneLandscape){
            if(newConfig.orientation ==Configuration.ORIENTATION_LANDSCAPE){
                activeToolView = landscapeAnchor
                rootView?.setPadding(UI.instance.dp(32),0,UI.instance.dp(32),0)
                setToolsVisible(false, fullscreenButton, secondaryGroup, primaryGroup)
                pageIndicator?.visibility = if(fileCategory != FileCategory.WHITE_BOARD) View.VISIBLE else View.GONE
                //横竖屏切换时
                if(fileCategory == FileCategory.WHITE_BOARD){
                    toggleButton?.visibility = View.GONE
                }
            }else{
                pageIndicator?.visibility = View.GONE
                setToolsVisible(true, fullscreenButton, secondaryGroup, primaryGroup)
                rootView?.setPadding(UI.instance.dp(6),0,UI.instance.dp(6),0)
                activeToolView = portraitAnchor
                if(fileCategory == FileCategory.WHITE_BOARD){
                    setToolsVisible(showWidget, bottomBar, primaryGroup, secondaryGroup, fullscreenButton)
                    toggleButton?.visibility = if(showWidget) View.GONE else View.VISIBLE
                }
            }
            // Rotate and bottom-right buttons show only in landscape.
            rotateButton?.visibility = if (UI.instance.isLandscape(requireContext())) View.VISIBLE else View.GONE
            bottomRightButton?.visibility = if (UI.instance.isLandscape(requireContext())) View.VISIBLE else View.GONE
        }
        // Applies in every mode: the bottom bar hides in landscape, when the widgets are hidden,
        // or when nothing is shared.
        bottomBar?.visibility = if (UI.instance.isLandscape(requireContext()) || !showWidget || shareMediaList.isEmpty()) View.GONE else View.VISIBLE

    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_mitee_tool_net_control, container, false)

    override fun onDestroy() {
        // Stops and clears the loading animation and drops the callbacks, so the host's lambdas
        // are not held after destruction.
        super.onDestroy()
        stopLoading(true)
        inviteCallback = null
        roomProvider = null
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Binding order matters: toggleButton is looked up before bindTextViews, which attaches
        // this click listener to it, and bindButtons runs last, ending with the floating views.
        super.onViewCreated(view, savedInstanceState)


        showWidget = true
        rootView = view
        initMemberList()
        bindGroups()
        toggleButton = view.findViewById(R.id.net_show_hide_tool)

        rotateButton = view.findViewById(R.id.rotate)
        rotateButton?.setOnClickListener(this)

        bindTextViews()

        bindButtons()


        // In fullscreen mode the bottom bar and page indicator are taken out of the root view, so
        // later visibility changes on them have no visible effect; the fullscreen button stays
        // only on TV.
        if (AppConfig2.holder.isFullScreenMode()){
            toggleButton?.visibility = View.GONE

            if (bottomBar?.parent != null){
                (rootView as ViewGroup).removeView(bottomBar)
            }

            if (pageIndicator?.parent != null){
                (rootView as ViewGroup).removeView(pageIndicator)
            }
            if (!TvUtils.holder.isTv()){
                fullscreenButton?.visibility = View.GONE
            }
        }
    }

    /**
     * Hides the bottom bar first and stops there if the fragment is not attached, no category is
     * set or nothing is shared. Otherwise it scans shareMediaList for an item from this user on
     * this device, counting every item as own while the category is a whiteboard, and notes
     * whether the first item already matched. Example: with the user's item at index 1 and a
     * document category, hasSelfContent ends true and isFirst false.
     */
    private fun refreshShareButton(shouldCompare: Boolean){
        if(!isAdded || isDetached) return
        bottomBar?.visibility = View.GONE
        if(fileCategory == null || shareMediaList.isEmpty())return
        var hasSelfContent = shouldCompare
        val shareList = shareMediaList
        sharerAdapter?.setSharers(shareList)

        var isFirst = false
        for ((idx,c) in shareList.withIndex()){
            // Ownership needs both the IM user id and this device's pseudo id to match, so the
            // same account on another device counts as someone else.
            hasSelfContent = TextUtils.equals(c.sharer?.uid, UserManager.currentImUser()?.uid) && TextUtils.equals(c.sharer?.did, getUniquePseudoId())
                    || (fileCategory == FileCategory.WHITE_BOARD)
            if (idx == 0){
                isFirst = hasSelfContent
            }
            if (hasSelfContent){
                break
            }
        }


        // Whiteboards get a translucent white tint (alpha 0x1a) and a fixed label; other content
        // gets a solid coloured tint and its own fixed label.
        if(fileCategory == FileCategory.WHITE_BOARD){
            castButton?.text="关闭白板"
            castButton?.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#1affffff"))
        }else{
            castButton?.text="结束投屏"
            castButton?.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FF4E40"))
        }
        // Orientation is read here, and the button content is filled in by a main-thread launch on
        // the lifecycle scope.
        val isLandscape = UI.instance.isLandscape(requireContext())
        UI.instance.launchOnMain(lifecycleScope){
            refreshShareBtnContent(
                shareList,
                isFirst,
                hasSelfContent,
                isLandscape
            )
        }
        Log.e("AABB", "hasSelfContent = $hasSelfContent" +
                ",currFileCate = $fileCategory" +
                " ,shareMediaList?.isNotEmpty() = ${shareMediaList.isNotEmpty()}" +
                ",showWidget=$showWidget")

    }

    /**
     * Keeps the two mute controls in step: both switch icon set and use coloured text when muted,
     * white text otherwise.
     */
    private fun updateMuteStyle(mute:Boolean){
        videoButton?.setCompoundDrawablesWithIntrinsicBounds(if(mute) R.drawable.mitee_mute_icon_mute else R.drawable.mitee_mute_icon_unmute,0,0,0)
        videoButton?.setTextColor(if(mute) Color.parseColor("#FF4E40") else Color.WHITE)

        pageIndicator?.setCompoundDrawablesWithIntrinsicBounds(if(mute) R.drawable.mitee_icon_fullmute else R.drawable.mitee_icon_fullunmute,0,0,0)
        pageIndicator?.setTextColor(if(mute) Color.parseColor("#FF4E40") else Color.WHITE)
    }

    /**
     * Puts the member lists under tv_key and normal_key only when they are ArrayList at runtime,
     * since putParcelableArrayList takes that type. Other list types, null lists and null ids are
     * left out of the bundle.
     */
    private fun buildMemberBundle(): Bundle {

        return Bundle().also {
            tvMembers?.let { ins->
                if(ins is ArrayList){
                    it.putParcelableArrayList("tv_key", ins)
                }
            }
            normalMembers?.let { ins->
                if(ins is ArrayList){
                    it.putParcelableArrayList("normal_key", ins)
                }
            }
            activityId?.let { id-> it.putString("activity_id",id) }
            roomCode?.let { code-> it.putString("roomCode",code) }
        }
    }

    /**
     * Returns the id of the first item shared by this user on this device and whether it sits at
     * index 0. With no match it returns an empty id and false, and callers pass that empty id on.
     */
    private fun findSelfMediaId(): Pair<String, Boolean> {
        shareMediaList.forEachIndexed { index, v ->
            if(TextUtils.equals(v.sharer?.uid, UserManager.currentImUser()?.uid) &&
                TextUtils.equals(v.sharer?.did, getUniquePseudoId())){
                return Pair(v.id, index==0)
            }

        }
        return Pair("", false)
    }

    /**
     * Reads the stored count of mute tips, which defaults to 0.
     */
    private fun getMuteTipCount(): Int {
        return PrefsUtils.getInt(requireContext(), "show_mute_tip_count", 0)
    }

    internal var quickActionButton: ImageView? = null
    /**
     * Wires the quick action, screen share and more buttons, then raises the screen share and
     * bottom-right buttons by the status bar height when that height is positive.
     */
    private fun bindButtons(){
        quickActionButton = rootView?.findViewById(R.id.gudg_2_pro_chat)
        screenShareButton = rootView?.findViewById(R.id.screen_share_button)
        moreButton = rootView?.findViewById(R.id.mobile_more)

        quickActionButton?.setOnClickListener(this)
        screenShareButton?.setOnClickListener(this)
        moreButton?.setOnClickListener(this)

        UI.instance.statusBarHeight(requireActivity()).takeIf{it >0}?.let {
            (screenShareButton?.layoutParams as? ViewGroup.MarginLayoutParams)?.let {v->
                v.bottomMargin = it
            }
            // Assigning the same layout params back makes the view request a new layout, so the
            // changed margin is applied.
            screenShareButton?.layoutParams = screenShareButton?.layoutParams
            (bottomRightButton?.layoutParams as? ViewGroup.MarginLayoutParams)?.let { v->
                v.bottomMargin = it
            }
            bottomRightButton?.layoutParams = bottomRightButton?.layoutParams

        }
        bindFloatingViews()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindFloatingViews(){
        quickActionButton = rootView?.findViewById(R.id.gudg_2_pro_chat)
        bottomRightButton = rootView?.findViewById(R.id.btn_bottom_right)
        landscapeAnchor = rootView?.findViewById(R.id.mic_hint_anchor_landscape)
        portraitAnchor = rootView?.findViewById(R.id.mic_hint_anchor_portrait)
        activeToolView = portraitAnchor

        bottomRightButton?.setOnClickListener(this)
        bottomRightButton?.setOnTouchListener(touchListener)
        quickActionButton?.setOnTouchListener(touchListener)
    }

    private fun bindGroups(){
        primaryGroup =  rootView?.findViewById(R.id.gudg_2_pro_tools_group1)

        secondaryGroup = rootView?.findViewById(R.id.gudg_2_pro_tools_group2)
    }

    private fun bindTextViews(){
        // Finds the text and panel views and registers this fragment as their click listener;
        // initShareList runs as soon as the share recycler has been found.
        audioLabel = rootView?.findViewById(R.id.audio_route_tv)
        shareRecycler = rootView?.findViewById(R.id.shareList)
        initShareList()

        loadingAnimation = rootView?.findViewById(R.id.rotation_loading)
        videoButton = rootView?.findViewById(R.id.mute)
        toolsContainer = rootView?.findViewById(R.id.gudg_2_pro_tools_panel)
        expandPanel =  rootView?.findViewById(R.id.gudg_2_pro_tools_start)
        bottomBar =  rootView?.findViewById(R.id.bottom_tool_layout)
        fullscreenButton = rootView?.findViewById(R.id.fullscreen)
        castButton =  rootView?.findViewById(R.id.shareWrapper)
        shareStatusView =  rootView?.findViewById(R.id.imgHasSharer)
        titleText =  rootView?.findViewById(R.id.titleText)
        expandToggle =  rootView?.findViewById(R.id.gudg_2_pro_tools_start_txt)
        stopMediaButton =  rootView?.findViewById(R.id.mute_bg)
        pageIndicator =  rootView?.findViewById(R.id.pageCount)
        stopMediaButton?.setOnClickListener(this)
        pageIndicator?.setOnClickListener(this)
        audioLabel?.setOnClickListener(this)
        toggleButton?.setOnClickListener(this)
        fullscreenButton?.setOnClickListener(this)
        castButton?.setOnClickListener(this)
        expandToggle?.setOnClickListener(this)

        videoButton?.setOnClickListener(this)

    }

    /**
     * Sets up the horizontal member strip with an empty list and item animations turned off.
     * Tapping any member replays a click on memberFooter, so the strip, header and footer all open
     * the same member dialog in onClick.
     */
    private fun initMemberList(){
        memberListView = rootView?.findViewById(com.tencent.trtc.screenshare.R.id.member_list_mew_rv)
        memberHeader = rootView?.findViewById(R.id.btn_add_user)
        memberFooter = rootView?.findViewById(R.id.header_container)
        memberListView?.layoutManager = DocLinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        memberListView?.itemAnimator = null
        memberListView?.setHasFixedSize(true)
        memberAdapter = MiiteeNewMemberListAdapter()
        memberAdapter?.updateMembers(null)
        memberListView?.adapter = memberAdapter
        // Mobile and landscape modes pass a -11 dp second argument to the decoration; other modes
        // pass 0.
        if (AppConfig2.holder.isMobileMode() || AppConfig2.holder.isLandscapeMode()){
            memberListView?.addItemDecoration(CommonHorizontalItemDecoration(UI.instance.dp(0),UI.instance.dp(-11)))
        }else{
            memberListView?.addItemDecoration(CommonHorizontalItemDecoration(UI.instance.dp(0),UI.instance.dp(0)))
        }
        memberAdapter?.itemClickListener = { _, _, _ -> memberFooter?.performClick() }
        memberHeader?.setOnClickListener(this)
        memberFooter?.setOnClickListener(this)
    }

    /**
     * Vertical list of shared media. Ending a share reports the item id and checked state to the
     * presenter; tapping an item asks the server, inside the lifecycle scope, to move that item to
     * the top.
     */
    private fun initShareList(){
        shareRecycler?.setHasFixedSize(true)
        shareRecycler?.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        sharerAdapter = SharerAdapter()
        sharerAdapter?.setListener(object: SharerAdapter.OnSharerActionListener {
            override fun onEndShare(isChecked: Boolean, data: ShowingMediaData) {
                presenterListener?.onShareStateChanged(data.id, isChecked)
            }

            override fun onItemClick(media: ShowingMediaData) {
                UI.instance.launchInScope(lifecycleScope) {
                    onForeGroundShow(media)
                }
            }
        })
        shareRecycler?.adapter = sharerAdapter
    }
    /**
     * Adds one to the stored count of mute tips shown.
     */
    private fun incrementMuteTipCount() {
        val i = getMuteTipCount() + 1
        PrefsUtils.putInt(requireContext(), "show_mute_tip_count", i)
    }

    /**
     * Reuses one chat dialog and replaces its arguments each time, so it opens with the current
     * meeting detail.
     */
    private fun showChatDialog(){
        val b = Bundle()
        b.putParcelable("detailInfo",meetingDetail)
        if (chatDialog == null){
            chatDialog = ChatUIDialog.newInstance(b)
        }else{
            chatDialog?.arguments = b
        }
        chatDialog?.show(childFragmentManager,"WeChatDialogFragment")
    }

    /**
     * Shows the spinner and starts it only if it is not already running, so repeated refreshes do
     * not restart the animation.
     */
    private fun playLoading(){
        loadingAnimation?.visibility = View.VISIBLE
        if (loadingAnimation?.isAnimating == false){
            loadingAnimation?.playAnimation()
        }

    }

    fun getRoomProvider() = roomProvider
    fun getSwitchWhiteboardCallback() = switchWhiteboardCallback
    //有白板时切换到白板，返回对应的媒体，没有则返回null
    fun switchToWhiteBoard(): ShowingMediaData? = shareMediaList.find{it.media_uri?.takeIf{!TextUtils.isEmpty(it)}?.startsWith("whiteboard") == true}?.let{ whiteboard->
            ToastHelper.instance().showToast(R.string.mitee_switch_to_whiteboard_toast)
            // The whiteboard item is the first whose media_uri begins with whiteboard; a null or
            // empty uri never matches. The toast is shown and the top-media request handed to the
            // lifecycle scope before the item is returned.
            UI.instance.launchInScope(lifecycleScope) {
                switchToWhiteBoardRequest(whiteboard)
            }
        whiteboard
    }

    /**
     * Reuses one invite dialog. type becomes the index argument, and the current callback and room
     * provider are passed on each open, so changes made through setCallback or setRoomProvider
     * apply the next time.
     */
    private fun showInviteDialog(type:Int){
        if (inviteDialog == null){
            inviteDialog = InviteInRoomDialog()
        }
        inviteDialog?.arguments = Bundle().also {
            it.putString("roomId", roomId)
            it.putString("roomCode", roomCode)
            it.putInt("index", type)
        }
        inviteDialog?.setCallback(inviteCallback)
        inviteDialog?.setShareRoomProvider(roomProvider)
        inviteDialog?.show(childFragmentManager, "InviteInRoom")
    }
    /**
     * Hides and cancels the loading animation; hideView also clears any view animation, as
     * onDestroy asks.
     */
    private fun stopLoading(hideView: Boolean){
        loadingAnimation?.visibility = View.GONE
        loadingAnimation?.cancelAnimation()
        if (hideView){
            loadingAnimation?.clearAnimation()
        }
    }

    fun setCallback(callback: ((index: Int) -> Unit)?) {
        inviteCallback = callback
    }
    fun setSwitchWhiteboardCallback(callback:(()->Unit)?){
        switchWhiteboardCallback = callback
    }
    fun setRoomProvider(provider: (() -> ShareRoom?)?) {
        roomProvider = provider
    }

    // 短按视为点击，多人通话中长按超过500ms显示语音提示
    private fun handleTouch(view: View, event: MotionEvent): Boolean {
        // Worked case: down at 1000 ms and up at 1300 ms is under 500 ms, so it counts as a tap
        // and fires onQuickActionClicked. Down at 1000 and up at 1800 while callStatus is 2 has
        // already shown the hint, so up hides it and reports onVoiceStateChanged(true). A long
        // press while callStatus is not 2 reports nothing.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (event.pointerCount > 1) return false
                longPressActive = false
                pressTime = SystemClock.elapsedRealtime()

                // Removes any pending runnable first, so only one long-press timer is queued at a
                // time.
                ThreadUtils2.remove(longPressRunnable)
                ThreadUtils2.postDelayed(500L,longPressRunnable)

            }
            MotionEvent.ACTION_MOVE ->{
                val testInterval = SystemClock.elapsedRealtime()
                // Covers a finger that moves after more than 500 ms while the timer has not run
                // yet; the runnable is removed so the hint starts only once.
                if (testInterval -pressTime > 500L
                    &&  !longPressActive
                    && callStatus == 2
                ){
                    //延时操作取消
                    ThreadUtils2.remove(longPressRunnable)
                    longPressActive =  true
                    activeToolView?.visibility = View.VISIBLE
                    longPressHintAnimator.attach(requireContext())
                    longPressHintAnimator.showAnimator(activeToolView)?.start()
                    bottomToolsListener?.onVoiceStateChanged(false)
                }

            }
            MotionEvent.ACTION_UP -> {
                ThreadUtils2.remove(longPressRunnable)
                // Under 500 ms counts as a tap.
                val fakeRecording = SystemClock.elapsedRealtime() - pressTime < 500L
                if(fakeRecording){
                    bottomToolsListener?.onQuickActionClicked()
                }else{
                    if(longPressActive){
                        longPressHintAnimator.hideAnimator(activeToolView)?.start()
                        bottomToolsListener?.onVoiceStateChanged(true)

                    }
                }
                // The anchor is hidden at the end of every gesture that reaches ACTION_UP,
                // including taps.
                activeToolView?.visibility = View.GONE
                longPressActive = false
            }
            MotionEvent.ACTION_CANCEL -> {
                // Cancel only drops the timer and the flag; it reports nothing to the listener.
                ThreadUtils2.remove(longPressRunnable)
                longPressActive = false
            }

        }
        // Returning true consumes every event, including ACTION_DOWN, so the view keeps receiving
        // the rest of the gesture and its own click handling does not run.
        return true
    }

    fun setPresenterListener(listener: ToolsWrapperPresenter.PresenterCallback?){
        presenterListener = listener
    }

    /**
     * Also refreshes the share button, passing the sharing flag as the starting own-content value.
     */
    fun setSharing(sharing: Boolean) {
        this.sharing = sharing
        refreshShareButton(sharing)
    }

    private fun setToolsVisible(visible:Boolean, vararg v: View?){
        // Visibility is applied through ThreadUtils2.post rather than inline.
        ThreadUtils2.post { applyVisibility(v, visible) }
    }

    /**
     * Stores the category and adjusts the tools. Outside fullscreen mode toggleButton shows only
     * while the widgets are hidden; video switches both mute controls to the muted style; null
     * clears selfSharing and hides the share list, page indicator and bottom bar. A null category
     * while in landscape also forces portrait.
     */
    fun onFileCategoryChanged(fc:FileCategory?){
        Log.e("AABB","changeToolsStyle fc = $fc ,isSelf = $sharing")
        fileCategory = fc
        if (!AppConfig2.holder.isFullScreenMode()){
            setToolsVisible(!showWidget, toggleButton)
        }
        if (fc == FileCategory.IMAGE || fc == FileCategory.DOC) {
        }else if (fc == FileCategory.VIDEO){
            updateMuteStyle(true)
        }else if (fc == FileCategory.SHARE_SCREEN_SELF || fc == FileCategory.SHARE_SCREEN){
        }else if (fc == null){
            selfSharing = false
            shareRecycler?.visibility = View.GONE
            setToolsVisible(false, pageIndicator, bottomBar)
        }else if (fc == FileCategory.WHITE_BOARD){
            setToolsVisible(sharing.not() && !AppConfig2.holder.isFullScreenMode())
        }
        if (fc == null && UI.instance.isLandscape(requireActivity())){
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    fun updatePageIndex(pageNo: Int){
        updatePage(pageNo, shareCount)
    }


    fun updatePage(pageNo: Int, pageCount: Int){
        shareCount = pageCount
        // Worked case: pageNo 0 with pageCount 5 shows 1/5. The label changes only for documents,
        // while not sharing and with a positive count, but the count is stored in every case.
        if(pageCount > 0 && sharing.not() && fileCategory== FileCategory.DOC ){
            pageIndicator?.let{
                val si = String.format("%d/%d", pageNo + 1, pageCount)
                it.text = si
            }

        }
    }

    /**
     * Skips null views. The fullscreen button changes unless the app is both in fullscreen mode
     * and on TV, where it is left as it is; every other view follows the visible flag.
     */
    private fun applyVisibility(views: Array<out View?>, visible: Boolean){
        views.filterNotNull().forEach {
            if(it == fullscreenButton){
                if(!AppConfig2.holder.isFullScreenMode() || !TvUtils.holder.isTv())
                    it.visibility = if(visible) View.VISIBLE else View.GONE

            }else{
                it.visibility = if(visible) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Takes the category from the preview and resets muted to true for any preview; only a video
     * preview also restyles the mute controls and tells the presenter.
     */
    fun onPreviewChanged(fileData: FilePreviewData?) {
        fileCategory = fileData?.fileCategory

        if (!AppConfig2.holder.isFullScreenMode()){
            setToolsVisible(!showWidget, toggleButton)
        }
        muted = true

        if(fileData?.fileCategory == FileCategory.VIDEO){
            updateMuteStyle(true)
            presenterListener?.onMuteChanged(true)
        }
    }

    /**
     * Replaces the local list (a null list empties it) and marks the first received item as
     * showing. It sorts newest first when there are at least two items, then refreshes the share
     * button on the main thread.
     */
    fun setShareMediaList(mediaList: List<ShowingMediaData>?) {
        shareMediaList.clear()
        if (mediaList != null) {
            shareMediaList.addAll(mediaList)
        }
        if (shareMediaList.isNotEmpty()) {
            shareMediaList[0].isShowing = true
        }
        if (shareMediaList.size>1){
            shareMediaList.sortWith(ShareTimeComparator())
        }
        UI.instance.launchOnMain(lifecycleScope) {
            refreshShareButton(false)
        }
        Log.e("AABB","currFC = $fileCategory " +
                ",setShareMediaList size = ${mediaList?.size} " +
                ",curr thread = ${Thread.currentThread().name}")
    }

    /**
     * Keeps the detail, room id and room code for the chat and invite dialogs, and the activity id
     * for the member dialog; null inputs clear them.
     */
    fun setMeetingInfo(detail: MeetingDetailInfo?, room: MiteeRoom?) {
        this.meetingDetail = detail
        this.roomId  = detail?.roomId
        this.roomCode = detail?.roomCode

        this.activityId = room?.activity_id
    }

    fun setBottomToolsListener(listener: OnBottomToolsClickListener) {
        bottomToolsListener = listener
    }

    /**
     * Stores the split lists and sends them to the member dialog only while it is showing. The
     * strip gets at most three entries: under four members all are shown, otherwise the first two
     * plus a placeholder carrying the total. Example: 7 members give member 0, member 1 and a
     * placeholder with memberNumber 7; a null or empty total gives an empty strip.
     */
    fun updateMembers(total: List<MiteeRoomMember>?,tvMems: List<MiteeRoomMember>?, normalMems: List<MiteeRoomMember>?) {
        this.normalMembers = normalMems
        this.tvMembers = tvMems
        if (memberDialog != null && memberDialog?.getDialog() != null){
            Log.d("CCC", "memberShowDialog isShowing = ${memberDialog?.getDialog()?.isShowing}")
            if (memberDialog!!.dialog!!.isShowing){
                memberDialog?.setData(tvMems, normalMems)
            }
        }

        val allMemberListList = LinkedList<MiteeRoomMember>()
        total?.takeIf{it.isNotEmpty()}?.also{
            Log.d("MiteeSpeech","allMemberListList start size= ${it.size}")
            if (it.size < 4){
                allMemberListList.addAll(it)
            }else{
                allMemberListList.add(it[0])
                allMemberListList.add(it[1])
                allMemberListList.add(createPlaceholderMember(it.size))
            }
            Log.d("MiteeSpeech","allMemberListList end size= ${allMemberListList.size}")
        }
        val oldList = memberAdapter?.members
        if (oldList != null){
            memberAdapter?.updateMembers(allMemberListList)
        }else{
            memberAdapter?.updateMembers(allMemberListList)
        }
    }

    /**
     * Volume levels go only to a visible member dialog; a null or empty map is ignored.
     */
    fun updateMemberStatus(voiceMap: Map<String, Int>?) {
        if(!voiceMap.isNullOrEmpty()){
            var memberDialogShowing = false
            if(memberDialog!= null && memberDialog?.getDialog()?.isShowing == true){
                memberDialogShowing = true
            }
            if(memberDialogShowing){
                memberDialog?.setVolumeMap(voiceMap)
            }
        }
    }


    /**
     * Placeholder entries use type -1 and carry the full member count instead of a real member.
     */
    private fun createPlaceholderMember(memberNumber:Int): MiteeRoomMember {
        return MiteeRoomMember().also {
            it.type = -1
            it.memberNumber = memberNumber
        }
    }


    fun updateVoiceIcon(joinCall: Boolean, muteMic: Boolean) {
        Log.d("MiteeSpeech","updateVoiceIcon, joinCall=${joinCall}, muteMic=$muteMic")
        // Hands the work to updateVoiceIconState on Dispatchers.Default, a background pool, within
        // the lifecycle scope, so it is cancelled when the fragment is destroyed.
        lifecycleScope.launch(Dispatchers.Default) {
            updateVoiceIconState(this@ToolsFragment, joinCall, muteMic)
        }

    }

    fun onJoinCallChanged(joinCall: Boolean){
    }

    /**
     * Asks the server to put this item on top; only a non-null, successful result notifies
     * onTopMediaChanged.
     */
    private fun onForeGroundShow(showingMediaData: ShowingMediaData) {
        val r = ApiFactory.create(HttpConfig2.MITEE_API).setTopMedia(
            UserManager.currentUser().access_token,
            showingMediaData.id
        )
        Log.d("MiteeTools", "top media ret => $r")
        if (r != null && r.isSuccess) {
            presenterListener?.onTopMediaChanged()
        }
    }

    /**
     * Same top-media request as onForeGroundShow, used for the whiteboard switch.
     */
    private fun switchToWhiteBoardRequest(data: ShowingMediaData) {
        val r = ApiFactory.create(HttpConfig2.MITEE_API).setTopMedia(
            UserManager.currentUser().access_token,
            data.id
        )
        if (r != null && r.isSuccess) {
            presenterListener?.onTopMediaChanged()
        }
    }

    // Orders shared media with the most recently shared first
    class ShareTimeComparator : Comparator<ShowingMediaData> {
        /**
         * compareValues treats null as smaller, so with the arguments swapped, items without a
         * share time sort after those that have one.
         */
        override fun compare(o1: ShowingMediaData, o2: ShowingMediaData): Int {
            val s1 = o1.share_time
            val s2 = o2.share_time
            return compareValues(s2, s1)
        }
    }

    /**
     * Restyles the tool panel for the given share list. The title shows the item count, and the
     * top item's uri decides the category tag that onClick reads. When the top item is the user's
     * own, the cast button and a running spinner show with own-content labels. Otherwise cast
     * shows only if the user's content is found, and the stop button, status marker and expand
     * panel depend on more than one item being shared.
     */
    private fun refreshShareBtnContent(
        shareMediaList: MutableList<ShowingMediaData>,
        topIsMyContent: Boolean,
        hasSelfContent: Boolean,
        land: Boolean
    ) {
        val hasShare = shareMediaList.isNotEmpty()
        titleText?.visibility = if (hasShare) View.VISIBLE else View.GONE
        titleText?.text = if (hasShare) getString(R.string.tools_page_title, shareMediaList.size) else ""
        if (hasShare) {
            videoButton?.setTextColor(Color.WHITE)
            pageIndicator?.setTextColor(Color.WHITE)

            val topMedia = shareMediaList[0]
            // resolveCategory returns a label and a FileCategory. The label feeds the tip text;
            // the category picks the branch below and becomes the tag of both mute controls.
            val categoryPair = SharerAdapter.resolveCategory(requireContext(), topMedia.media_uri)
            videoButton?.tag = categoryPair.second
            pageIndicator?.tag = categoryPair.second
            Log.d("AABB", "tag fc = ${categoryPair.second} ,topIsMyContent = ${topIsMyContent}")

            val count = shareMediaList.size
            portrait = hasSelfContent
            if (hasSelfContent) {
                toolsContainer?.setBackgroundResource(R.drawable.ic_tools_bg)
            } else {
                toolsContainer?.setBackgroundResource(R.drawable.ic_tools_bg_dark)
            }

            if (topIsMyContent) {
                selfSharing = true
                Log.e("AABB", "isShowBottomArea = $selfSharing")
                shareStatusView?.visibility = View.INVISIBLE
                // The expand panel shows only while the share list is folded.
                expandPanel?.visibility = if (shareRecycler?.let { it.visibility != View.VISIBLE } == true) View.VISIBLE else View.GONE
                audioLabel?.visibility = View.VISIBLE
                if (categoryPair.second === FileCategory.WHITE_BOARD) {
                    audioLabel?.text = "云白板"
                } else {
                    audioLabel?.text = getString(R.string.shared_tools_tip, categoryPair.first)
                }
                playLoading()
                stopMediaButton?.visibility = View.GONE
                castButton?.visibility = View.VISIBLE

                // Video keeps the mute look from muted, and documents and whiteboards reuse the
                // two buttons as list and save actions. The page indicator is visible only in
                // landscape, and never for whiteboards.
                when {
                    categoryPair.second === FileCategory.VIDEO -> {
                        videoButton?.visibility = View.VISIBLE
                        videoButton?.text = getString(R.string.close)
                        pageIndicator?.visibility = if (land) View.VISIBLE else View.GONE
                        pageIndicator?.text = getString(R.string.close)
                        updateMuteStyle(muted)
                    }
                    categoryPair.second === FileCategory.DOC -> {
                        videoButton?.visibility = View.VISIBLE
                        videoButton?.text = getString(com.tencent.trtc.screenshare.R.string.common_list)
                        videoButton?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_doc_list, 0, 0, 0)
                        pageIndicator?.visibility = if (land) View.VISIBLE else View.GONE
                        pageIndicator?.text = getString(com.tencent.trtc.screenshare.R.string.common_list)
                        pageIndicator?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_doc_list_ex, 0, 0, 0)
                    }
                    categoryPair.second === FileCategory.WHITE_BOARD -> {
                        videoButton?.visibility = View.VISIBLE
                        videoButton?.text = getString(com.tencent.trtc.screenshare.R.string.save)
                        videoButton?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_toolbar_save, 0, 0, 0)
                        pageIndicator?.visibility = View.GONE
                        pageIndicator?.text = getString(com.tencent.trtc.screenshare.R.string.save)
                        pageIndicator?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_toolbar_save_ex, 0, 0, 0)
                    }
                    else -> {
                        videoButton?.visibility = View.GONE
                        pageIndicator?.visibility = View.GONE
                        pageIndicator?.text = ""
                        pageIndicator?.setCompoundDrawables(null, null, null, null)
                    }
                }
            } else {
                // In this branch more than one shared item counts as selfSharing, even though the
                // top item belongs to someone else.
                val selfIsSharing = count > 1
                selfSharing = selfIsSharing
                expandPanel?.visibility = if ((count > 1 && shareRecycler?.let { it.visibility != View.VISIBLE } == true) && hasSelfContent) View.VISIBLE else View.GONE
                castButton?.visibility = if (hasSelfContent) View.VISIBLE else View.GONE
                stopMediaButton?.visibility = if (count > 1) View.VISIBLE else View.GONE
                audioLabel?.visibility = View.GONE
                shareStatusView?.visibility = if (count > 1) View.VISIBLE else View.GONE
                videoButton?.setTextColor(Color.WHITE)
                pageIndicator?.setTextColor(Color.WHITE)

                audioLabel?.text = "${topMedia.sharer.nickname}${getString(com.tencent.trtc.screenshare.R.string.of_string)}${categoryPair.first}"
                stopLoading(false)
                when {
                    categoryPair.second === FileCategory.VIDEO -> {
                        videoButton?.visibility = View.VISIBLE
                        videoButton?.text = getString(R.string.close)
                        pageIndicator?.visibility = if (land) View.VISIBLE else View.GONE
                        pageIndicator?.text = getString(R.string.close)
                        updateMuteStyle(muted)
                    }
                    categoryPair.second === FileCategory.DOC -> {
                        videoButton?.visibility = View.GONE
                        videoButton?.text = ""
                        pageIndicator?.visibility = if (land) View.VISIBLE else View.GONE
                        pageIndicator?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    }
                    categoryPair.second === FileCategory.WHITE_BOARD -> {
                        videoButton?.visibility = View.VISIBLE
                        videoButton?.text = getString(com.tencent.trtc.screenshare.R.string.save)
                        videoButton?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_toolbar_save, 0, 0, 0)
                        pageIndicator?.visibility = View.GONE
                        pageIndicator?.text = getString(com.tencent.trtc.screenshare.R.string.save)
                        pageIndicator?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_toolbar_save_ex, 0, 0, 0)
                    }
                    else -> {
                        videoButton?.visibility = View.GONE
                        pageIndicator?.visibility = View.GONE
                    }
                }
            }
            bottomBar?.visibility = if (showWidget) View.VISIBLE else View.GONE
        } else {
            bottomBar?.visibility = View.GONE
        }
        bottomBar?.visibility = if (land || !showWidget) View.GONE else View.VISIBLE
    }

    private object InviteCallback : (Int) -> Unit {
        override fun invoke(dummy: Int) { /* no-op */ }
    }
}
