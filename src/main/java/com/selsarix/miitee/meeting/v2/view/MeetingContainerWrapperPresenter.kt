/*
 * Shows one share container fragment at a time inside the given view and keeps the server's
 * shared-media state and the meeting's IM group in step with it. A local open goes from
 * openFilePreview to shareFile and shareMedia, and the container is switched only after the server
 * accepts the share. Remote opens arrive through onOtherUserOpenFilePreview or refreshMediaList
 * and switch the container at once. Page, scale and video actions are first written to the
 * share-file API and, only on success, sent to the group as IM messages. previewData,
 * tmpPreviewData, isSelfShareFile and currentContainer are shared by all these paths, and onInit
 * must run first so a container exists.
 */
package com.selsarix.miitee.meeting.v2.view

import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.annotation.WorkerThread
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.doc.preview.data.DocPreviewConfig
import com.selsarix.miitee.event.ImageScaleEvent
import com.selsarix.miitee.event.NotifyImageEvent
import com.selsarix.miitee.event.OnVideoPlayEvent
import com.selsarix.miitee.meeting.MeetingMediaRepo
import com.selsarix.miitee.meeting.ShareMediaListHelper
import com.selsarix.miitee.meeting.v2.BaseMeetingControlPresenter
import com.selsarix.miitee.share.ShareUrlBuilder
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.AppConfig2
import com.selsarix.mitee.container.ContainerFactory
import com.selsarix.mitee.container.BaseContainer
import com.selsarix.mitee.container.ImageContainer
import com.selsarix.mitee.container.sharescreen.ShareScreenContainer
import com.selsarix.mitee.container.sharescreen.WebShareScreenContainer
import com.selsarix.mitee.container.video.TVVideoContainer
import com.selsarix.mitee.container.video.VideoContainer
import com.selsarix.mitee.cos.data.FileCategory
import com.selsarix.mitee.cos.data.FilePreviewData
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.HttpEngine
import com.selsarix.mitee.http.data.room.share.DocMediaState
import com.selsarix.mitee.http.data.room.share.VideoMediaState
import com.selsarix.mitee.http.method.ShareApi
import com.selsarix.mitee.http.utils.ThreadUtils
import com.selsarix.mitee.http.utils.ThreadUtils2
import com.selsarix.mitee.image.ImageEventParser
import com.selsarix.mitee.imlib.IIMService
import com.selsarix.mitee.imlib.IMiteeMsg
import com.selsarix.mitee.trace.MiteeTraceHelper
import com.selsarix.mitee.tv.utils.getUniquePseudoId
import com.selsarix.mitee.user.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.reflect.KFunction4

/**
 * Switches between the share containers of a meeting and keeps the shared media state in sync.
 */
open class MeetingContainerWrapperPresenter(val context: AppCompatActivity, private val view: View) :
        BaseMeetingControlPresenter(context), ImageContainer.PageChangeListener {

    /**
     * The fragment now in the view; only onInit and switchToContainer assign it, and every
     * operate, page and video path acts on it.
     */
    var currentContainer: BaseContainer? = null
        private set
    /**
     * Created lazily by shareMedia after the first successful share, with the room id known at
     * that moment; stays null until then.
     */
    private var shareMediaListHelper: ShareMediaListHelper? = null

    /**
     * Passes each refreshed media list from shareMediaListHelper on to toolsWrapper, if one is
     * bound.
     */
    private val mediaListListener = object : ShareMediaListHelper.MediaListListener {

        override fun onUpdated() {
            toolsWrapper?.onMediaListUpdated(shareMediaListHelper?.getMediaList())
        }
    }

    /**
     * The preview the current container was switched to; its media_id is the key used by every
     * updateMediaState and deleteShareMedia call.
     */
    var previewData: FilePreviewData? = null
    var callback: PresenterCallback? = null
    /**
     * When above zero, it is copied into the index of every container switched to afterwards; zero
     * or less leaves the index alone.
     */
    private var remainingTime = 0
    private var toolsWrapper: ShareMediaListener? = null

    /**
     * The latest preview passed to openFilePreview. shareMedia switches only if the data it shared
     * still equals this, so a share finishing after a newer open, or after a remote open cleared
     * it, does not replace the view.
     */
    private var tmpPreviewData: FilePreviewData? = null

    var containerFactory = ContainerFactory()
        private set

    /**
     * Lets the host hear container switches and page changes; the page is the zero-based value
     * from ImageContainer.
     */
    interface PresenterCallback {

        fun onContainerSwitched(container: BaseContainer)
        fun onPageChanged(page: Int)
    }

    /**
     * If this user was sharing, the share is deleted with an empty media id, so the id of
     * previewData is used, and nothing runs after it. The view is then reset to the factory's
     * container for null data.
     */
    override fun onActivityStart() {
        if (isSelfShareFile) {
            notifyFilePreviewClose("", true)
        }

        openFilePreview(null, false)
    }

    /**
     * Creates the container for null data and attaches it. Because it is not yet added,
     * switchToContainer takes the add branch and wires the cloud, members and listeners into it.
     */
    override fun onInit() {
        DocPreviewConfig.setEnabled(false)

        currentContainer = containerFactory.create(context, null)
        UI.launchSafely(context.lifecycleScope) { switchToContainer(currentContainer!!, null, false) }
    }

    /**
     * onRefresh is skipped unless the fragment is both added and resumed, so a detached or paused
     * container is not touched.
     */
    override fun onActivityResume() {
        super.onActivityResume()
        currentContainer?.run {
            if (isAdded && isResumed){
                onRefresh()
            }
        }
    }

    /**
     * Blocking HTTP call that asks the server to create a whiteboard for the meeting room and
     * returns its wb_room_id. If that fails, roomCode "123456" gives 123456, roomCode "ab12" gives
     * -1, and a missing meeting detail or room code gives null.
     */
    @WorkerThread
    fun getWhiteBoardRoomId(): Int? {
        val resp = ApiFactory.create(HttpConfig2.SHARE_FILE)
                .createWhiteBoard(UserManager.currentUser()?.access_token, meetingDetail?.roomId)
        if (resp?.isSuccess == true) {
            return resp.data.wb_room_id
        }
        // fall back to the room code, -1 when it is not a number
        return meetingDetail?.roomCode?.let { runCatching { it.toInt() }.getOrDefault(-1) }
    }

    fun setRemainingTime(time: Int) {
        remainingTime = time
    }

    /**
     * Local gesture: the page state is reported first, and the event is applied to the container
     * only when the server update succeeds, so the sharer's view does not run ahead of the server.
     */
    fun onUserOperate(event: ImageScaleEvent) {
        Log.d(tag, "onUserOperate : $event")

        notifyPageChange(event.page, "change_page", event) {
            if (it) {
                currentContainer?.onDataChanged(event)
            }
        }
    }

    /**
     * Maps a video key to an IM message. Every message carries the position; "play" adds state 1
     * and "pause" adds state 0. Key "pause" at position 3000 gives {position:3000,
     * video_play_state:0, state:0} wrapped by videoPause. Any other key, such as "report", returns
     * null.
     */
    private fun buildVideoMsg(ev: OnVideoPlayEvent): IMiteeMsg? {
        val json = JSONObject()
        json["position"] = ev.position
        var encodedMsg = if (TextUtils.equals(ev.key, "seek")) {
            IMiteeMsg.videoSeek(json.toJSONString())
        } else null

        if (TextUtils.equals(ev.key, "play")) {
            json["video_play_state"] = 1
            json["state"] = 1
            encodedMsg = IMiteeMsg.videoPlay(json.toJSONString())
        }

        if (TextUtils.equals(ev.key, "pause")) {
            json["video_play_state"] = 0
            json["state"] = 0
            encodedMsg = IMiteeMsg.videoPause(json.toJSONString())
        }
        return encodedMsg
    }

    /**
     * Entry point for every preview change. The container and tools hear of it first. Then a new
     * local share goes to shareFile, and the switch waits for the share to succeed. Remote data,
     * data with isInit true and a null preview switch the container at once.
     */
    open fun openFilePreview(
        previewData: FilePreviewData?,
        isSelf: Boolean,
        isInit: Boolean = false,
        traceparent: String? = null
    ) {
        Log.d(tag, "openFilePreview, isSelf=$isSelf, data=$previewData, isInit=$isInit, traceparent=$traceparent")

        // Recorded before any work starts so shareMedia can later tell whether this request is
        // still the newest one.
        tmpPreviewData = previewData

        currentContainer?.onPreviewOpened(previewData, isSelf, isInit)
        toolsWrapper?.onPreviewChanged(previewData, isSelf)
        // isInit true marks data that already exists on the server; the fetch paths below pass
        // true so such data is not shared a second time.
        if (isSelf && previewData != null && !isInit) {
            UI.launchNow(context.lifecycleScope) { shareFile(previewData) }
        } else {
            switchContainerByPreviewData(previewData, isSelf, traceparent)
        }
    }

    /**
     * previewData and isSelfShareFile are set before the coroutine runs, so code that reads them
     * in between already sees the new preview.
     */
    private fun switchContainerByPreviewData(previewData: FilePreviewData?, isSelf: Boolean, traceparent: String? = null) {
        this.previewData = previewData
        isSelfShareFile = isSelf
        // Load timing is traced only for a remote preview that arrived with a traceparent.
        val needTrace = !isSelf && !TextUtils.isEmpty(traceparent)
        if (needTrace) {
            MiteeTraceHelper.traceLoadMediaStart()
        }
        UI.launchSafely(context.lifecycleScope) {
            // The preview is opened only when switchToContainer reports it is needed: a newly made
            // container, or one that is already added.
            val needRefreshContainerData = switchToContainer(containerFactory.create(context, previewData), previewData, isSelf)
            Log.d(tag, "after switchContainer, needRefreshContainerData=$needRefreshContainerData, validData=${previewData != null}, isSelf=$isSelf")

            // With null data nothing is opened and the load trace is not ended.
            previewData?.run {
                if (needRefreshContainerData) {
                    currentContainer?.openPreview(this, isSelf)
                }
                if (needTrace) {
                    MiteeTraceHelper.traceLoadMediaEnd()
                }
            }
        }
    }

    override fun setContainerHidden(selfFlag: Boolean) {

        currentContainer?.run { setSelfFlag(selfFlag) }
    }

    /**
     * Resolves a cloud file into preview data off the main thread, then opens it on the main
     * thread; isInit defaults to true, so by default it is not shared again.
     */
    fun openFileDataPreview(fileData: FileData, isSelf: Boolean, isInit: Boolean = true) {
        scope.launch(Dispatchers.IO) {
                    val previewData = MeetingMediaRepo.MediaDataFetcher.fetch(fileData, "")
                    scope.launch(Dispatchers.Main) { openFilePreview(previewData, isSelf, isInit) }
        }
    }

    /**
     * Clearing tmpPreviewData stops an own share still in flight from switching the view over this
     * remote one.
     */
    fun onOtherUserOpenFilePreview(jObj: JSONObject) {
        tmpPreviewData = null

        scope.launch(Dispatchers.IO) {
                    // fetchPreviewData also updates isSelfShareFile from the fetched data, and
                    // that value is the one passed to openFilePreview below.
                    val previewData = fetchPreviewData(jObj.getString("room_id"))
                    val traceparent = jObj.getString("traceparent")
                    Log.d(
                            tag,
                            "onOtherUserOpenFilePreview isSelfShareFile=${isSelfShareFile}, file=$previewData"
                    )
                    if (!TextUtils.isEmpty(traceparent)) {
                        MiteeTraceHelper.traceReceiveShareMedia(traceparent)
                    }
                    scope.launch(Dispatchers.Main) {
                        openFilePreview(previewData, isSelfShareFile, true, traceparent)
                    }
        }
    }

    /**
     * Reloads the room's media list and treats its first item as the active share. Nothing happens
     * for a null or empty roomId. Its signature matches the KFunction4 that notifyFilePreviewClose
     * accepts, which is how onStopShare chains it after a delete.
     */
    open fun refreshMediaList(
            roomId: String?,
            traceparent: String?,
            needRefreshContainer: Boolean,
            extraOp: ((userNickname: String) -> Unit)? = null
    ) {
        Log.d(tag, "refreshMediaList: roomId = $roomId,traceparent = $traceparent,needRefreshContainer =$needRefreshContainer")
        scope.launch(Dispatchers.IO) {
                    if (!TextUtils.isEmpty(roomId)) {
                        val pair =
                                MeetingMediaRepo.MediaDataFetcher.fetch(
                                        roomId,
                                )
                        val data = pair?.second?.getOrNull(0)
                        toolsWrapper?.onMediaListUpdated(pair?.second)
                        // The share counts as local only when the sharer's uid is non-empty and
                        // equals this IM user's uid, and the sharer's did equals this device's
                        // pseudo id; the same account on another device counts as remote.
                        val isSelf =
                                !TextUtils.isEmpty(data?.sharer?.uid) &&
                                        TextUtils.equals(data?.sharer?.uid, UserManager.getImUserInfo().uid) &&
                                        TextUtils.equals(data?.sharer?.did, getUniquePseudoId())
                        Log.d(
                                tag,
                                "handleCloseFilePreview isSelfShareFile=${isSelfShareFile}, file=${pair?.first}"
                        )
                        if (!TextUtils.isEmpty(traceparent)) {
                            MiteeTraceHelper.traceReceiveShareMedia(traceparent)
                        }
                        scope.launch(Dispatchers.Main) {
                            // extraOp gets the sharer's nickname on the main thread, and it is
                            // skipped when there is no first item or no nickname.
                            data?.sharer?.nickname?.let { extraOp?.invoke(it) }
                            // When needRefreshContainer is false, only the tools list and the
                            // trace are updated and the view stays as it is.
                            if (needRefreshContainer) {
                                openFilePreview(pair?.first, isSelf, true,
                                    traceparent
                                )
                            }
                        }
                    }
        }
    }

    /**
     * Suspends on the media fetch, passes the list on to the tools, and sets isSelfShareFile from
     * the first item (false if that item is null). A null fetch returns null and leaves
     * isSelfShareFile unchanged.
     */
    suspend fun fetchPreviewData(roomId: String?): FilePreviewData? {
        val fileData =
                MeetingMediaRepo.MediaDataFetcher.fetch(
                        roomId,
                )
        toolsWrapper?.onMediaListUpdated(fileData?.second)
        return fileData?.run {
            isSelfShareFile = first?.isSelfShareFile == true
            return@run first
        }
    }

    /**
     * Remote operations are applied straight to the container, with no server report, because the
     * sharer has already stored them.
     */
    fun onOtherUserOperate(event: ImageScaleEvent) {
        Log.d(tag, "onOtherUserOperate : $event")

        currentContainer?.onDataUpdate(event)
    }

    /**
     * The isSelfShareFile parameter hides the property of the same name; the log prints the
     * property, while the parameter becomes refreshMediaList's needRefreshContainer once the
     * delete succeeds.
     */
    fun onStopShare(mediaId: String?, isSelfShareFile: Boolean) {
        Log.d(tag, "onStopShare, isSelfShareFile=${this.isSelfShareFile}")
        notifyFilePreviewClose(mediaId, isSelfShareFile, ::refreshMediaList)
    }

    /**
     * Returns whether the caller should open the preview in the target. A new container returns
     * true because it differs from the current one. An already-added container always returns
     * true, even when it is the current one. The target is shown and committed at once in every
     * case.
     */
    private fun switchToContainer(
            container: BaseContainer,
            data: FilePreviewData?,
            isSelf: Boolean
    ): Boolean {
        Log.d(tag, "start switchToContainer : $container")

        var needRefreshContainerData = container != currentContainer //  use old container, no refresh needed.
        // Runs queued transactions first so that isAdded reflects fragments that were added but
        // not yet committed.
        context.supportFragmentManager.executePendingTransactions()
        val tx2 = context.supportFragmentManager.beginTransaction()
        if (container.isAdded) {
            Log.d(tag, "target container is already added!")
            if (currentContainer != null && currentContainer != container) {
                tx2.hide(currentContainer!!)
            }

            // Screen-share containers are told they are hidden here, whether or not the target
            // differs from them.
            if (currentContainer is ShareScreenContainer || currentContainer is WebShareScreenContainer) {
                currentContainer?.onHiddenChanged(true)
            }

            needRefreshContainerData = true
        } else {
            Log.d(tag, "target container is new to add!")

            // A new container gets the cloud, meeting detail, members and listener before it is
            // added, so it can use them from its first lifecycle callback.
            container.bindCloud(trtcCloud, meetingDetail)
            container.setMember(memberHelper)
            container.listener = containerListener
            container.deprecatedHook()
            if (container is ImageContainer) {
                container.setListener(this)
            }

            if (currentContainer != null) {
                tx2.hide(currentContainer!!)
            }

            // Added into this presenter's view by id, under the container's own tag.
            tx2.add(view.id, container, container.tag)
        }

        Log.d(tag, "end switchToContainer : $container")

        // currentContainer and the preview data are set before the callback, so the host sees the
        // new container already holding its data.
        currentContainer = container
        if (data != null) {
            currentContainer?.setPreviewData(data, isSelf)
        }

        onContainerSwitched(currentContainer!!)

        if (remainingTime > 0) {
            Log.d(tag, "remainingTime=$remainingTime")
            container.index = remainingTime
        }
        tx2.show(currentContainer!!)
        // Commits synchronously so the container is visible before the caller opens the preview,
        // and still commits after the state has been saved.
        tx2.commitNowAllowingStateLoss()
        return needRefreshContainerData
    }

    /**
     * Overridable hook; by default it forwards to callback, if one is set.
     */
    open fun onContainerSwitched(c: BaseContainer) {
        Log.e(tag, "onContainerSwitched to cCallback => $callback")
        callback?.onContainerSwitched(c)
    }

    /**
     * Blocking; picks the share source by category. DLNA_DMR uses its first preview URL as src.
     * SHARE_SCREEN_SELF and SHARE_SCREEN send rtcUid with stream "0". WHITE_BOARD sends imUid with
     * wbRoomId, else the room code, else "". Any other category asks the server for a share token
     * for fileKey, and a missing response or token returns false.
     */
    @WorkerThread
    fun shareFile(previewData: FilePreviewData): Boolean {
        val params = mutableMapOf<String, String>("platform" to AppConfig2.holder.platform.toString())
        return if (previewData.fileCategory == FileCategory.DLNA_DMR) {
            shareMedia(previewData, previewData.previewUrlList[0], params)
        } else if (previewData.fileCategory == FileCategory.SHARE_SCREEN_SELF) {
            shareMedia(previewData, "", params,
                mapOf("uid" to UserManager.getImUserInfo().rtcUid, "streamid" to "0")
            )
        } else if (previewData.fileCategory == FileCategory.WHITE_BOARD) {
            shareMedia(previewData, "", params,
                mapOf("uid" to UserManager.getImUserInfo().imUid, "wbRoomId" to (previewData.wbRoomId ?: meetingDetail?.roomCode ?: ""))
            )
        } else if (previewData.fileCategory == FileCategory.SHARE_SCREEN) {
            shareMedia(previewData, "",  mapOf("platform" to AppConfig2.holder.platform.toString()),
                mapOf("uid" to UserManager.getImUserInfo().rtcUid, "streamid" to "0")
            )
        } else {
            val shareApi = HttpEngine.default.getApi(HttpConfig2.SHARE_FILE) as ShareApi?
            val createShareUrlResp =
                    shareApi?.createShareUrl(UserManager.currentUser()?.access_token, previewData.fileKey!!)
            Log.d(tag, "createShareUrlResp = $createShareUrlResp")
            createShareUrlResp?.data?.run {
                if (token != null) {
                    shareMedia(previewData, token!!, params)
                } else false
            } ?: false
        }
    }

    /**
     * Builds the share URI, opens a trace, and creates the share media with state 1. The trace
     * gets the member count minus one, so three members give 2 and no member helper gives -1. The
     * result is the server's success flag, even when media_uri comes back empty.
     */
    private fun shareMedia(data: FilePreviewData, src: String,
                             outerSrcParams: Map<String, String>? = null,
                             innerSrcParams: Map<String, String>? = null): Boolean {
        Log.d(tag, "shareMedia category=${data.fileCategory}, src=$src, outerSrcParams=$outerSrcParams, innerSrcParams=$innerSrcParams")
        val shareMediaUri = ShareUrlBuilder.buildShareUri(data.fileCategory, src, outerSrcParams, innerSrcParams)

        Log.d(tag, "createShareMediaUri : $shareMediaUri")
        val traceparent =
                MiteeTraceHelper.beginShareMediaTrace(
                        meetingDetail?.roomId,
                        data.media_id,
                        shareMediaUri,
                        (memberHelper?.getMembers()?.size ?: 0) - 1
                )
        Log.d(tag, "traceparent = $traceparent")

        val shareApi = HttpEngine.default.getApi(HttpConfig2.SHARE_FILE) as ShareApi?
        val createShareMediaResp =
                shareApi?.createShareMedia(
                        UserManager.currentUser()?.access_token,
                        meetingDetail?.roomId!!,
                        shareMediaUri,
                        data.fileName ?: "",
                        ShareUrlBuilder.buildMediaState(data)?.withState(1).toString(),
                        traceparent
                )
        Log.d(tag, "shareMedia result = $createShareMediaResp")
        if (createShareMediaResp?.isSuccess == true && createShareMediaResp.data != null) {
            val mediaInfoUri = createShareMediaResp.data?.media_uri
            if (!TextUtils.isEmpty(mediaInfoUri)) {
                Log.d(
                        tag,
                        "shareMedia success, compare tmp file data with this data, result=${tmpPreviewData == data}"
                )
                // Only the newest requested preview takes the server's id and wbRoomId and
                // switches the container; a stale share is left on the server, but the view is
                // unchanged.
                if (tmpPreviewData == data) {
                    data.media_id = createShareMediaResp.data?.id
                    if (data.fileCategory == FileCategory.WHITE_BOARD && innerSrcParams?.containsKey("wbRoomId") == true) {
                        data.wbRoomId = innerSrcParams["wbRoomId"]
                    }
                    switchContainerByPreviewData(data, true)
                }

                // One helper per presenter, made after the first successful share; each later
                // success just refreshes it.
                if (shareMediaListHelper == null) {
                    shareMediaListHelper = ShareMediaListHelper(meetingDetail?.roomId)
                    shareMediaListHelper!!.listener = mediaListListener
                }
                shareMediaListHelper?.refresh()
            }
        }
        return createShareMediaResp?.isSuccess == true
    }

    /**
     * page comes zero-based from ImageContainer and is reported one-based. Page 2 with five
     * preview URLs reports page 3, with the event parsed from URL index 2; page 5 of five URLs
     * reports with a null event. Viewers report nothing unless the platform is enabled.
     */
    override fun onPageChanged(page: Int, totalPage: Int) {
        Log.d(tag, "onPageChanged, page=$page, totalPage=$totalPage, min_page=0, isSelfShareFile=${isSelfShareFile}")
        callback?.onPageChanged(page)
        if (isSelfShareFile || AppConfig2.holder.isPlatformEnabled()) {
            val curPageNum = page + 1

            val previewUrlListSize = previewData?.previewUrlList?.size ?: 0
            val parsedImageSEvent =
                    if (previewUrlListSize > page) {
                        ImageEventParser.parse(previewData?.previewUrlList?.get(page))
                    } else null
            notifyPageChange(curPageNum, "change_page", parsedImageSEvent)
        }
    }

    /**
     * DOC events are reported as "change_page" and IMAGE events as "image_scale"; any other
     * category returns before anything is reported. ev.page is passed on as-is.
     */
    open fun onNotifyImageEvent(ev: NotifyImageEvent) {
        Log.e(tag, "recv onNotifyImgEvent = ${JSON.toJSONString(ev)}")

        val imgEvent =
                ImageScaleEvent().apply {
                    scale = ev.scale
                    offset_x = ev.offset_x
                    offset_y = ev.offset_y
                    page = ev.page
                    rotate = ev.rotate
                }
        val actionKey =
                when (ev.fileCategory) {
                    FileCategory.DOC -> {
                        "change_page"
                    }
                    FileCategory.IMAGE -> {
                        "image_scale"
                    }
                    else -> return
                }

        notifyPageChange(ev.page, actionKey, imgEvent)
    }

    fun setContainerParams(params: Map<String, Int>?) {
        currentContainer?.onStatusMapUpdate(params)
    }

    /**
     * The sharer stores each "seek", "play", "pause" or "report" event on the server and
     * broadcasts it only if the store succeeds; "report" is stored but gets no message. Viewers
     * apply these keys and "change_state" to a video container, and the sharer ignores
     * "change_state".
     */
    open fun onVideoPlayEvent(ev: OnVideoPlayEvent) {
        Log.e(tag, "recv ev = ${JSON.toJSONString(ev)} ,isSelf = $isSelfShareFile")

        when (ev.key) {
            "seek", "play", "pause", "report" -> {
                if (isSelfShareFile) {
                    ThreadUtils.execute {
                        val reportRet =
                                ApiFactory.create(HttpConfig2.SHARE_FILE)
                                        ?.updateMediaState(
                                                UserManager.currentUser()?.access_token,
                                                previewData?.media_id,
                                                VideoMediaState().apply {
                                                    video_position = ev.position
                                                    video_play_state = ev.playState
                                                }
                                        )
                                        ?.isSuccess == true
                        Log.d(tag, "video reportRet = $reportRet")
                        if (reportRet) {
                            val msg = buildVideoMsg(ev)
                            msg?.run {
                                groupMsgSender?.send(
                                        meetingDetail?.groupId,
                                        meetingDetail?.activityGroupId,
                                        toString(),
                                        null
                                )
                            }
                        }
                    }
                } else {
                    if (currentContainer is VideoContainer) {
                        (currentContainer as VideoContainer).handleVideoPlayEvent(ev)
                    }

                    if (currentContainer is TVVideoContainer) {
                        (currentContainer as TVVideoContainer).onVideoPlayEvent(ev)
                    }
                }
            }
            "change_state" -> {
                if (isSelfShareFile) {
                    return
                }

                if (currentContainer is VideoContainer) {
                    (currentContainer as VideoContainer).handleVideoPlayEvent(ev)
                }

                if (currentContainer is TVVideoContainer) {
                    (currentContainer as TVVideoContainer).onVideoPlayEvent(ev)
                }
            }
        }
    }

    /**
     * The bound tools receive media list updates and preview changes; with none bound those
     * updates are dropped.
     */
    fun onInitContainerListener(toolsWrapper: ShareMediaListener) {
        this.toolsWrapper = toolsWrapper
    }

    /** The pad's tools hear what is shared, as the large screen's panel does. */
    fun bindToolsLayout(tools: ToolsLayoutPresenter) = onInitContainerListener(tools)

    /**
     * The page is written into element itself, so the caller's event is changed. Both keys are
     * stored as DocMediaState. callback gets the result through ThreadUtils2, even on failure. On
     * success, "image_scale" sends scaleImage and any other key sends docChangePage.
     */
    private fun notifyPageChange(
            page: Int,
            key: String,
            element: ImageScaleEvent?,
            callback: (Boolean) -> Unit = { _ -> }
    ) {
        // page start with 1
        Log.d(tag, "notifyPageChange, page=$page, key=$key")
        val ev = element ?: ImageScaleEvent()
        ev.page = page
        scope.launch(Dispatchers.IO) {
                    val updateResp =
                            ApiFactory.create(HttpConfig2.SHARE_FILE)
                                    ?.updateMediaState(
                                            UserManager.currentUser()?.access_token,
                                            previewData?.media_id,
                                            DocMediaState().apply {
                                                scale = ev.scale
                                                offset_x = ev.offset_x
                                                offset_y = ev.offset_y
                                                doc_page_num = page
                                            }
                                    )
                    Log.d(tag, "updateShareMediaState, resp=$updateResp")
                    val updateRet = updateResp?.isSuccess == true
                    ThreadUtils2.execute { callback.invoke(updateRet) }
                    Log.e(tag, "report image scale ret = $updateRet ,ev = ${JSON.toJSONString(ev)}")
                    if (updateRet) {
                        val jsonData = JSONObject()
                        jsonData.put("scale", ev.scale)
                        jsonData.put("offset_x", ev.offset_x)
                        jsonData.put("offset_y", ev.offset_y)
                        jsonData.put("page", page)

                        val encodedMsg =
                                if (TextUtils.equals("image_scale", key)) IMiteeMsg.scaleImage(jsonData.toJSONString())
                                else IMiteeMsg.docChangePage(jsonData.toJSONString())

                        groupMsgSender?.send(
                                meetingDetail?.groupId,
                                meetingDetail?.activityGroupId,
                                encodedMsg.toString(),
                                object : IIMService.SendCallback<String> {
                                    override fun onFailure(errCode: Int, reason: String) {
                                        Log.d(tag, "invite in grop doc open err code = $errCode reason = $reason")
                                    }
                                }
                        )
                    }
        }
    }

    /**
     * An empty mediaId falls back to previewData's media_id, read at call time. After a successful
     * delete, operateFunc runs with the room id, an empty traceparent, refreshData and no extra
     * step; a failed delete runs nothing.
     */
    private fun notifyFilePreviewClose(
            mediaId: String?,
            refreshData: Boolean,
            operateFunc: KFunction4<String?, String?, Boolean, ((String) -> Unit)?, Unit>? = null
    ) {
        val data = previewData
        Log.d(tag, "notifyFilePreviewClose, data=$data")
        val media_id = if (TextUtils.isEmpty(mediaId)) previewData?.media_id else mediaId
        scope.launch(Dispatchers.IO) {
                    val shareApi = HttpEngine.default.getApi(HttpConfig2.SHARE_FILE) as ShareApi?
                    val countResp = shareApi?.deleteShareMedia(UserManager.currentUser()?.access_token, media_id)
                    Log.d(tag, "notifyFilePreviewClose resp=$countResp")
                    if (countResp?.isSuccess == true) {
                        operateFunc?.invoke(meetingDetail?.roomId, "", refreshData,
                            null
                        )
                    }
        }
    }
}
