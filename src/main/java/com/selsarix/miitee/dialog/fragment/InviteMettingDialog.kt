/*
 * Shows a bottom-anchored invite sheet for one meeting room, with buttons that share or copy that
 * room's invite details. After the views are bound it uses a ShareRoom set beforehand through
 * setInviteInfo, or else fetches one by roomId on the IO dispatcher and returns to the main
 * thread. Once share info is available, refreshUI fills the topic, code and time rows and picks
 * which rows to show from status, fileCount and showNetQuality. The network-quality listener is
 * registered in onStart and unregistered in onStop, so quality updates only arrive while the
 * dialog is started. Most share buttons post an EventBus event and dismiss the dialog, leaving the
 * actual sharing to subscribers.
 */
package com.selsarix.miitee.dialog.fragment

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope

import com.selsarix.miitee.R
import com.selsarix.miitee.dialog.BaseDialogFragment
import com.selsarix.miitee.event.InviteEventByPhone
import com.selsarix.miitee.rtc.MiteeEventManager
import com.selsarix.miitee.rtc.MiteeRTCListener
import com.selsarix.miitee.share.DingTalkEvent
import com.selsarix.miitee.share.FlyBookEvent
import com.selsarix.miitee.share.ShareRoomEvent
import com.selsarix.miitee.share.ShareWechatEnterpriseEvent
import com.selsarix.miitee.util.DimensUtils
import com.selsarix.miitee.util.InviteMeetingUtils
import com.selsarix.miitee.util.RoomUtils
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.data.room.ShareRoom
import com.selsarix.mitee.rtc.MiteeRTCListenerImpl
import com.selsarix.mitee.user.UserGlobal
import com.selsarix.mitee.user.UserInfoHelper
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.king.zxing.util.CodeUtils
import com.tencent.trtc.TRTCCloudDef

import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

/**
 * roomId is only used by requestShareInfo; when a ShareRoom is supplied before the view is
 * created, no request is made.
 */
class InviteMettingDialog(val roomId: String) : BaseDialogFragment() {
    private var invitePhone: TextView? = null
    private var roomTopicView: TextView? = null
    private var roomCodeView: TextView? = null
    private var createTimeLabelView: TextView? = null
    private var createTimeView: TextView? = null
    private var netQualityView: TextView? = null
    private var lable: TextView? = null
    private var fileCountView: TextView? = null
    private var fileCountLabelView: TextView? = null

    private var rootView: View? = null

    /**
     * When this is null, the WeChat and copy buttons show a "still loading" toast instead of
     * acting; it is filled either by setInviteInfo or by the fetch in requestShareInfo.
     */
    var shareInfo: ShareRoom? = null
    /**
     * Gates the quality row twice: refreshUI shows it only in status 1, and onNetQualityChanged
     * ignores updates while this is false.
     */
    var showNetQuality = false
    var topic: String? = null
    var room_code: String? = null
    var start_time: String? = null
    var fileCount: Int = 0
    /**
     * Only 0 to 3 are handled by refreshUI; any other value leaves just the common resets at the
     * top of that method applied.
     */
    var status = 2  // 0、2：未开始，1：进行中，3：已结束
    var netQuality = 2

    val TAG = "MiteeInvite"

    /**
     * Calling this before the dialog's view is created makes requestShareInfo skip the network
     * request and draw immediately.
     */
    fun setInviteInfo(info: ShareRoom?){
        Log.d(TAG, "setInviteInfo : $info")
        shareInfo = info
    }


    /**
     * These values are only read by refreshUI, so setting them does not redraw an already visible
     * dialog by itself.
     */
    fun setInviteInfo(room_code: String?, topic: String?, start_time: String?) {
        this.room_code = room_code
        this.topic = topic
        this.start_time = start_time
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ActionSheetDialogStyle)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Every call is null-safe, so each window tweak is skipped when no dialog exists; gravity
        // and width put the sheet at the bottom at full width.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        val window = dialog?.window
        val attributes = if (dialog != null && window != null) {
            window.attributes
        } else {
            null
        }
        attributes?.gravity = Gravity.BOTTOM
        attributes?.width = FrameLayout.LayoutParams.MATCH_PARENT
        dialog?.window?.attributes = attributes
        // With a null parent the layout's own root params are ignored, which is why the width is
        // forced through the window attributes above.
        rootView = inflater.inflate(R.layout.invite_mitee_meeting_dialog, null, false)

        return rootView
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lable = view.findViewById(R.id.room_code_label)
        roomTopicView = view.findViewById(R.id.mitee_topic)
        roomCodeView = view.findViewById(R.id.room_code)
        createTimeLabelView = view.findViewById(R.id.create_time_label)
        createTimeView = view.findViewById(R.id.create_time)
        netQualityView = view.findViewById(R.id.mitee_net_quality)
        fileCountLabelView = view.findViewById(R.id.file_count_label)
        fileCountView = view.findViewById(R.id.file_count)
        invitePhone = view.findViewById(R.id.invite_phone)

        // Sharing needs the ShareRoom payload, so the click is refused with a toast until the
        // fetch or a preset has supplied it.
        view.findViewById<View>(R.id.invite_wechat).setOnClickListener {
            if (shareInfo == null) {
                ToastUtils.getInstance()
                    .showGlobalLong(getString(R.string.miitee_inviteing_infomation))
            } else {
                EventBus.getDefault().post(ShareRoomEvent(shareInfo));
                dismiss();
            }
        }

        view.findViewById<View>(R.id.invite_copy).setOnClickListener {
            if (shareInfo == null) {
                ToastUtils.getInstance()
                    .showGlobalLong(getString(R.string.miitee_inviteing_infomation))
            } else {
                // inviteClick dereferences shareInfo with !!, which is only reached after the null
                // check just above.
                inviteClick()
                ToastUtils.getInstance()
                    .showGlobalShort(getString(R.string.miitee_copy_invite_info_to_clipboard))
                dismiss()
            }
        }

        // Unlike WeChat and copy, these three buttons post without checking shareInfo, so their
        // subscribers can receive a null ShareRoom while the fetch is still running.
        view.findViewById<View>(R.id.invite_wechat_enterprise).setOnClickListener {
            EventBus.getDefault().post(ShareWechatEnterpriseEvent(shareInfo));
            dismiss();
        }

        view.findViewById<View>(R.id.invite_dingtalk).setOnClickListener {
            EventBus.getDefault().post(DingTalkEvent(shareInfo));
            dismiss();
        }


        view.findViewById<View>(R.id.invite_fly_book).setOnClickListener {
            EventBus.getDefault().post(FlyBookEvent(shareInfo));
            dismiss();
        }


        // Phone invite needs no share data; refreshUI hides this button in statuses 1 and 3.
        invitePhone?.setOnClickListener {
            EventBus.getDefault().post(InviteEventByPhone());
            dismiss();
        }
        // Must run after the findViewById calls, because refreshUI writes into those view fields.
        requestShareInfo()
    }

    /**
     * On success the response data is cast to ShareRoom and the UI is redrawn; a null response, a
     * non-success flag or missing data all show a failure toast and close the dialog.
     */
    private fun requestShareInfo() {
        if (shareInfo == null) {
            lifecycleScope.launch(Dispatchers.IO) {
                Log.d(TAG, "getShareRoom, roomId=$roomId")
                val resp = HttpApi.get(HttpModule.ROOM)?.getShareRoom(
                    UserInfoHelper.getMiteeUserInfo()?.access_token,
                    roomId,
                    "YOUR_APP_ID"
                )
                Log.d(TAG, "getShareRoom, roomId=$roomId, resp=$resp")
                // Views and dismiss must be touched on the main thread; because the launch goes
                // through lifecycleScope, the block is dropped if the fragment is destroyed first.
                lifecycleScope.launch(Dispatchers.Main) {
                    if (resp != null && resp.isSuccess && resp.data != null) {
                        shareInfo = resp.data as ShareRoom?
                        refreshUI()
                    } else {
                        ToastUtils.getInstance()
                            .showGlobalLong(getString(R.string.miitee_getInfo_failure_no_invite))
                        dismiss()
                    }
                }
            }
        } else {
            Log.d(TAG, "use preload share info.")
            refreshUI()
        }
    }

    /**
     * File count and net quality rows are hidden and the create-time row is shown first, so each
     * status branch only has to turn on what it needs.
     */
    fun refreshUI() {
        Log.d(TAG, "refreshUI, status=$status, fileCount=$fileCount")
        roomTopicView?.text = topic;
        netQualityView?.visibility = View.GONE
        fileCountLabelView?.visibility = View.GONE
        fileCountView?.visibility = View.GONE

        createTimeLabelView?.visibility = View.VISIBLE
        createTimeView?.visibility = View.VISIBLE

        // Worked case: status 3 with fileCount 2 shows the end icon and the file count rows with
        // the count text, and hides the create-time row; status 1 hides the phone button and shows
        // quality only when showNetQuality is true.
        when (status) {
            0, 2 -> { // 未开始
                roomTopicView?.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, ResourcesCompat.getDrawable(
                        UserGlobal.appContext.resources,
                        R.drawable.meeting_to_start, null
                    ), null
                )
                roomCodeView?.setText(room_code)
                // A failed time format is only printed, so createTimeView keeps whatever text it
                // had before.
                try {
                    if (!TextUtils.isEmpty(start_time)) {
                        createTimeView?.setText(
                            RoomUtils.getRoomDetailTime(
                                UserGlobal.appContext,
                                start_time!!
                            )
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                invitePhone?.visibility = View.VISIBLE
                // getString throws when the fragment is not attached to a context, so the label
                // change is skipped in that case.
                if (isAdded) {
                    createTimeLabelView?.setText(getString(R.string.meeting_create_time))
                }
            }
            1 -> {   // 进行中
                roomTopicView?.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, ResourcesCompat.getDrawable(
                        UserGlobal.appContext.resources,
                        R.drawable.meeting_starting, null
                    ), null
                )
                if (showNetQuality) netQualityView?.visibility = View.VISIBLE
                // This literal replaces the label only in the in-progress state; the other
                // branches leave it as inflated or set it from a resource.
                lable?.setText("Miitee ID：")
                roomCodeView?.setText(room_code)
                try {
                    if (!TextUtils.isEmpty(start_time)) {
                        createTimeView?.setText(
                            RoomUtils.getRoomDetailTime(
                                UserGlobal.appContext,
                                start_time!!
                            )
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                invitePhone?.visibility = View.GONE

                if (isAdded) {
                    createTimeLabelView?.setText(getString(R.string.invite_create_time))
                }
            }
            3 -> {   // 已结束
                roomTopicView?.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, ResourcesCompat.getDrawable(
                        UserGlobal.appContext.resources,
                        R.drawable.meeting_end, null
                    ), null
                )
                // In the ended state the code field receives the formatted start time, and no
                // room_code is written.
                try {
                    if (!TextUtils.isEmpty(start_time)) {
                        roomCodeView?.setText(
                            RoomUtils.getRoomDetailTime(
                                UserGlobal.appContext,
                                start_time!!
                            )
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The else branch repeats the reset done at the top of refreshUI, so a zero or
                // negative count keeps both rows hidden.
                if (fileCount > 0) {
                    fileCountLabelView?.visibility = View.VISIBLE
                    fileCountView?.visibility = View.VISIBLE
                } else {
                    fileCountLabelView?.visibility = View.GONE
                    fileCountView?.visibility = View.GONE
                }
                createTimeLabelView?.visibility = View.GONE
                createTimeView?.visibility = View.GONE
                // The count text is filled here as well as in onStart, so a redraw after start
                // shows the current fileCount.
                if (isAdded) {
                    fileCountView?.let {
                        it.text = getString(
                            R.string.invite_share_file_count,
                            fileCount.toString()
                        )
                    }
                    lable?.setText(getString(R.string.invite_create_time))
                }
                invitePhone?.visibility = View.GONE
            }
        }
    }


    /**
     * Preconditions: the fragment is attached and shareInfo is non-null; either one failing throws
     * a NullPointerException.
     */
    private fun inviteClick() {
        val context = context!!
        val url = shareInfo!!.url
        InviteMeetingUtils.invite(context, url, shareInfo!!.full_text)
    }


    override fun onStop() {
        Log.d(TAG, "onStop")
        super.onStop()
        // Pairs with the registration in onStart, so no quality callbacks reach this dialog while
        // it is stopped.
        MiteeEventManager.getInstance().unRegisterEvent(netQualityListener)
    }

    /**
     * Only the local quality is used; remote qualities and a null local value are ignored.
     */
    private val netQualityListener: MiteeRTCListener = object : MiteeRTCListenerImpl() {


        override fun onNetworkQuality(
            localQuality: TRTCCloudDef.TRTCQuality?,
            remoteQuality: java.util.ArrayList<TRTCCloudDef.TRTCQuality>?
        ) {
            localQuality?.apply {
                onNetQualityChanged(quality)
            }
        }
    }


    override fun onStart() {
        Log.d(TAG, "onStart")
        super.onStart()
        MiteeEventManager.getInstance().registerEvent(netQualityListener)
        // onViewCreated has already bound fileCountView by the time onStart runs, so the count
        // text is set on each start.
        fileCountView?.let { it.text = getString(R.string.invite_share_file_count, fileCount.toString()) }
    }


    /**
     * Work is dispatched to the main thread before views are touched, because this runs from the
     * RTC listener callback; it is dropped when the fragment is detached or showNetQuality is
     * false.
     */
    private fun onNetQualityChanged(quality: Int) {
        if (!isAdded) {
            return
        }
        if (this.showNetQuality) {
            GlobalScope.launch(Dispatchers.Main) {
                this@InviteMettingDialog.netQualityView?.visibility = View.VISIBLE
                // Worked mapping: 1 shows excellent, 2 good, 3 poor, and 0, 4, 5 or 6 bad; any
                // other value makes the row visible but leaves its icon and text unchanged.
                when (quality) {
                    0, 4, 5, 6 -> {
                        this@InviteMettingDialog.netQualityView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.icon_net_bad,
                            0,
                            0,
                            0
                        );
                        this@InviteMettingDialog.netQualityView?.text =
                            this@InviteMettingDialog.getString(R.string.net_quality_bad)
                    }
                    1 -> {
                        this@InviteMettingDialog.netQualityView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.icon_net_excellent,
                            0,
                            0,
                            0
                        )
                        this@InviteMettingDialog.netQualityView?.text =
                            this@InviteMettingDialog.getString(R.string.net_quality_excellent)
                    }
                    2 -> {
                        this@InviteMettingDialog.netQualityView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.icon_net_good,
                            0,
                            0,
                            0
                        )
                        this@InviteMettingDialog.netQualityView?.text =
                            this@InviteMettingDialog.getString(R.string.net_quality_good)
                    }
                    3 -> {
                        this@InviteMettingDialog.netQualityView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.icon_net_poor,
                            0,
                            0,
                            0
                        )
                        this@InviteMettingDialog.netQualityView?.text =
                            this@InviteMettingDialog.getString(R.string.net_quality_poor)
                    }
                }
            }
        }
    }


    /**
     * Both show overrides only delegate to the base class.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
    }


    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        return super.show(transaction, tag)
    }


    /**
     * Encodes the text as UTF-8 with the highest error-correction level and no quiet-zone margin,
     * into a square of 235 dp converted to pixels, without a logo bitmap.
     */
    private fun createQr(str: String): Bitmap {
        val hints: MutableMap<EncodeHintType, Any> = HashMap()
        hints[EncodeHintType.CHARACTER_SET] = "utf-8"
        hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
        //设置二维码边的空度，非负数
        hints[EncodeHintType.MARGIN] = 0
        return CodeUtils.createQRCode(str, DimensUtils.dp2Px(context, 235.0F), null, 0.2F, hints)
    }


}
