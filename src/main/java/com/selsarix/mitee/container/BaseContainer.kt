/*
 * Base class for meeting-screen fragments. It holds the TRTC cloud, meeting detail, member helper
 * and current file preview that a host injects, and logs each lifecycle step. Subclasses override
 * its empty hooks for data, statistics and network updates. The host must call bindCloud before
 * anything reads trtcCloud, and calls openPreview to store a preview and pass it to the subclass
 * through onPreviewChanged. The first-resume flag is set in each onCreate and cleared in onPause,
 * and every resume is reported to the listener.
 */
package com.selsarix.mitee.container

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.selsarix.miitee.data.MeetingDetailInfo
import com.selsarix.mitee.CloudScene
import com.selsarix.mitee.ContainerCallback
import com.selsarix.mitee.cos.data.FilePreviewData
import com.selsarix.mitee.member.MemberHelper
import com.tencent.qcloud.tuicore.util.StatusBarHelper
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCStatistics

abstract class BaseContainer : Fragment(), BaseContainerCallback {

    /**
     * Position value set by the host; nothing in this class reads it.
     */
    var index = 0
    private var mPreviewData: FilePreviewData? = null
    var scene: CloudScene = CloudScene.NORMAL_MEETING

    val logTag: String = "MiteeContainer"

    init {
        buildTag()
    }

    private var mSelf //是否是我的操作
            = false
    private var mFirstResume = true

    /**
     * Receives container events such as resume notifications; while it is null, those calls are
     * skipped.
     */
    var listener: ContainerCallback? = null

    /**
     * lateinit: reading trtcCloud before setTrtcCloud or bindCloud has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mTRTCCloud: TRTCCloud
    private var mMeetingDetail: MeetingDetailInfo? = null //会议详情
    private var mMember: MemberHelper? = null

    var isResumeEnabled = true

    protected fun setTrtcCloud(cloud: TRTCCloud) {
        mTRTCCloud = cloud
    }


    /**
     * Stores the preview and self flag without notifying the subclass; openPreview also calls
     * onPreviewChanged.
     */
    fun setPreviewData(previewData: FilePreviewData, self: Boolean) {
        mPreviewData = previewData
        mSelf = self
    }

    protected val meetingDetail: MeetingDetailInfo?
        get() = mMeetingDetail

    @Deprecated(message = "not used again, don't put code here.")
    open fun deprecatedHook() {}

    var isSelf: Boolean
        get() = mSelf
        set(self) {
            mSelf = self
        }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(logTag, "${javaClass.simpleName}$${hashCode()} onCreate ##")
        super.onCreate(savedInstanceState)
        // Every new creation counts as a first resume again; onPause sets the flag back to false,
        // so subclasses still see it during their first onResume.
        mFirstResume = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    @CallSuper
    override fun onDestroy() {
        Log.d(logTag, "${javaClass.simpleName}$${hashCode()} onDestroy ##")
        super.onDestroy()
    }

    protected fun finalize() {
        Log.d(logTag, "${javaClass.simpleName}$${hashCode()} >>>>>>>>>>>> finalize ##")
    }

    @CallSuper
    override fun onHiddenChanged(hidden: Boolean) {
        Log.d(logTag, "${javaClass.simpleName}$${hashCode()} onHiddenChanged to : $hidden")
        super.onHiddenChanged(hidden)
    }

    @CallSuper
    override fun onPause() {
        Log.d(logTag, "${javaClass.simpleName}$${hashCode()} onPause...")
        super.onPause()
        mFirstResume = false
    }

    @CallSuper
    override fun onResume() {
        Log.d(logTag, "${javaClass.simpleName}$${hashCode()} onResume...firstResume=$mFirstResume")
        super.onResume()
        // The listener is told after the framework resume, so it sees a resumed fragment;
        // subclasses that override onResume must call super to keep this notification.
        listener?.onContainerResumed(this)
    }

    @CallSuper
    override fun onStart() {
        Log.d(logTag, "${javaClass.simpleName}$${hashCode()} onStart...")
        super.onStart()
    }

    @CallSuper
    override fun onStop() {
        Log.d(logTag, "${javaClass.simpleName}$${hashCode()} onStop...")
        super.onStop()
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(logTag, ">> call onViewCreated : ${javaClass.simpleName}$${hashCode()}, view=${view}")
        super.onViewCreated(view, savedInstanceState)
    }

    open fun onStatusMapUpdate(statusMap: Map<String, Int>?) {
    }

    open fun onRefresh() {
    }

    open fun onMemberListLoaded() {
    }

    open fun onDataChanged(data: Any?) {
    }

    open fun onDataUpdate(data: Any?) {

    }

    /**
     * Builds a tag from the runtime class, for example "MiteeEmptyContainer" for an
     * EmptyContainer; the result is not stored anywhere.
     */
    fun buildTag(): String {
        return "Mitee${javaClass.simpleName}"
    }

    val previewData: FilePreviewData?
        get() = mPreviewData

    abstract fun onPreviewChanged(data: FilePreviewData?, self: Boolean)
    open fun onPreviewOpened(data: FilePreviewData?, flag: Boolean, self: Boolean) {
    }

    fun onIndexChanged(index: Int) {

    }

    /**
     * True only while the fragment is added to an activity, using Fragment.isAdded.
     */
    override fun isAttached(): Boolean {
        return isAdded
    }

    val isFirstResume: Boolean
        get() = mFirstResume

    protected val trtcCloud: TRTCCloud
        get() = mTRTCCloud

    protected val member: MemberHelper?
        get() = mMember



    /**
     * Suspend hook that runs before the container closes, so subclasses can await cleanup here.
     */
    open suspend fun beforeClose() {
        Log.d(logTag, "${javaClass.simpleName}$${hashCode()} >>>>>>>>>>>> beforeCloseContainer ##")
    }



    open fun onStatistics(statistics: TRTCStatistics?) {

    }

    open fun onNetworkQuality(trtcQuality: TRTCCloudDef.TRTCQuality?, arrayList: ArrayList<TRTCCloudDef.TRTCQuality>?) {

    }

    /**
     * The fragment must be attached to an AppCompatActivity: a null context or another host type
     * makes the cast throw. true selects dark mode, false light mode.
     */
    protected fun setStatusBarDark(dark: Boolean) {
        val window = (context as AppCompatActivity).window
        when (dark) {
            true -> StatusBarHelper.setStatusBarDarkMode(window)
            else -> StatusBarHelper.setStatusBarLightMode(window)
        }
    }




    /**
     * Sets the cloud and the meeting detail in one call; detail may be null, and meetingDetail
     * then returns null.
     */
    fun bindCloud(trtcCloud: TRTCCloud, detail: MeetingDetailInfo?) {
        setTrtcCloud(trtcCloud)
        mMeetingDetail = detail
    }

    fun setMember(member: MemberHelper?) {
        mMember = member
    }

    /**
     * Stores the values first, then passes the stored ones to onPreviewChanged, so the subclass
     * sees the same values that previewData and isSelf return.
     */
    fun openPreview(previewData: FilePreviewData, self: Boolean) {
        setPreviewData(previewData, self)
        Log.d(logTag, ">> notifyDataChange call openPreview ${javaClass.simpleName}$${hashCode()}, isSelf=$mSelf, data=$mPreviewData")
        onPreviewChanged(mPreviewData, mSelf)
    }

    fun setSelfFlag(self: Boolean) {
        mSelf = self
    }

}
