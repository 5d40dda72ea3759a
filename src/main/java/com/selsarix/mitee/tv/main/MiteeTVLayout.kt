/*
 * Builds and drives the main TV screen. The constructor inflates one root layout and binds its
 * child views, and public methods then update those views from network, account, microphone, pad
 * and content changes that callers or subclasses push in. The QR page is inflated into
 * pageContainer only when showQrPage runs. The Miitee ID text view and the mini-program holder
 * exist only after that, so an earlier onMiteeIdUpdate just records the code. The companion object
 * stores the ID and QR link through MiteeContentHelper and then posts a
 * MiteeContentDataChangedEvent on the default EventBus.
 */
package com.selsarix.mitee.tv.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.selsarix.mitee.AppConfig
import com.selsarix.mitee.ContextUtils
import com.selsarix.mitee.http.utils.HttpConfig
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.guard.MiteeTVGuardBinder
import com.selsarix.mitee.tv.provider.MiteeContentDataChangedEvent
import com.selsarix.mitee.tv.provider.MiteeContentHelper
import com.selsarix.mitee.tv.utils.AttachedCheck
import com.selsarix.mitee.tv.utils.UI
import com.selsarix.mitee.tv.utils.isNetworkConnected
import com.selsarix.mitee.tv.view.BlurringView2
import com.selsarix.mitee.tv.view.TvVersionTextView
import com.selsarix.mitee.user.UserManager
import com.selsarix.miitee.pad.PadBindManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

/**
 * Open so subclasses can override the page, network, pad, mic and rights hooks. The context must
 * be an Activity, because onPadButtonClick casts it and calls finish.
 */
open class MiteeTVLayout(
    private val context: Context,
    private val layoutInflater: LayoutInflater,
    private val scope: CoroutineScope,
) {
    /**
     * Holds the last hint passed to setUserRights. The Glide failure listener and
     * applyUserRightsHint read it when they run, so they see the latest call, not the one that
     * started a given load.
     */
    private var userRightsHint: String? = null

    /**
     * Inflated with no parent and cast straight to ConstraintLayout, so a layout with another root
     * type throws during construction. Every bindView delegate and findViewById below searches
     * this tree.
     */
    private var rootView: View = layoutInflater.inflate(R.layout.mitee_tv_new_layout, null) as ConstraintLayout

    protected var bgView: ImageView? = null

    /**
     * Assigned only in showQrPage, so calls made through it before then do nothing.
     */
    private var miiteeIdView: TextView? = null

    /**
     * JvmName renames the generated getters so they do not clash on the JVM with the explicit
     * getXxx functions below that return the same views.
     */
    @get:JvmName("netStatusIconDelegate") private val netStatusIcon: ImageView? by UI.bindView(rootView, R.id.net_status)

    @get:JvmName("versionViewDelegate") private val versionView: TvVersionTextView? by UI.bindView(rootView, R.id.version_view)

    @get:JvmName("miteeStatusViewDelegate") private val miteeStatusView: TextView? by UI.bindView(rootView, R.id.mitee_status_view)

    @get:JvmName("padModeViewDelegate") private val padModeView: View? by UI.bindView(rootView, R.id.pad_mode)

    @get:JvmName("tvBindPadViewDelegate") private val tvBindPadView: ImageView? by UI.bindView(rootView, R.id.tv_bind_pad)

    @get:JvmName("userRightsHintViewDelegate") private val userRightsHintView: TextView? by UI.bindView(rootView, R.id.user_rights_hint_view)

    @get:JvmName("userRightsViewDelegate") private val userRightsView: ImageView? by UI.bindView(rootView, R.id.user_rights_view)

    private val miteeLogoView: View? by UI.bindView(rootView, R.id.mitee_logo_view)

    private var qrLogoView: ImageView? = null

    private var pageContainer: FrameLayout? = null

    private val netNameView: TextView? by UI.bindView(rootView, R.id.net_name)

    /**
     * Holds the last non-empty code from onMiteeIdUpdate. An empty update leaves the previous
     * value in place.
     */
    private var miteeId: String? = null

    //小程序二维码
    private var miniProgramHolder: MiteeTVMiniProgramViewHolder? = null

    // 背景模糊效果--左侧
    private var leftBlurBg: BlurringView2? = null

    // 背景模糊效果--右侧
    private var rightBlurBg: BlurringView2? = null


    private var deviceNameView: TextView? = null

    private var micIconView: ImageView? = null

    private var overlayView: View? = null

    /**
     * Recomputed on every updateNetworkName call before it is posted to the name view.
     */
    private var netName: String? = ""

    companion object {

        /**
         * Shared by every instance in the process; only the two accessors below touch it here.
         */
        private var debug: Boolean = false

        fun isDebug() = debug

        fun setDebug(debug: Boolean) {
            Companion.debug = debug
        }

        private val TAG = "MiteeTV"

        fun getTag() = TAG

        /**
         * Set when the app started within two minutes of the device's boot.
         */
        var padBind = false

        /**
         * Reads the same padBind field under a different name.
         */
        fun isMonitorStartUp() = padBind

        /**
         * Does exactly what updateContent does; the name does not change what is written.
         */
        fun setUserRights(context: Context, miteeId: String?, qrCodeUrl: String?) = updateContent(context, miteeId, qrCodeUrl)

        /**
         * A mini-program QR link fetched for a Miitee ID; it is good for validMs.
         */
        fun saveQrUrl(validMs: Int, miteeId: String?, qrCodeUrl: String?) {
            // validMs goes only to the log. The link is stored with the application context, the
            // same as any other update.
            Log.d(getTag(), "saveQrUrl valid for $validMs ms")
            updateContent(com.selsarix.mitee.tv.MiteeTVApp.appContext, miteeId, qrCodeUrl)
        }

        fun updateContent(context: Context, miteeId: String?, qrCodeUrl: String?) {
            Log.d(getTag(), "updateContent, miteeId=$miteeId, qrCodeUrl=$qrCodeUrl")
            try {
                // Null ID or link is written as an empty string, but the event below carries the
                // raw values, so subscribers can still receive null.
                val values = ContentValues()
                values.put("miitee_id", miteeId ?: "")
                values.put("qr_applet", qrCodeUrl ?: "")
                Log.d("jon", "qrCodeUrl =$qrCodeUrl showCode=$miteeId")
                // Update when the helper reports existing content and insert otherwise, so the
                // first call creates the record and later calls go through update.
                if (MiteeContentHelper.getInstance().hasContent(context)) {
                    MiteeContentHelper.getInstance().update(context, values)
                } else {
                    MiteeContentHelper.getInstance().insert(context, values)
                }
            } catch (e: Exception) {
                // 写入失败时忽略，仍然发送事件
            }
            // The event is posted after the write attempt, so subscribers that re-read the content
            // see the new values whenever the write succeeded.
            val eventBus = EventBus.getDefault()
            val event = MiteeContentDataChangedEvent()
            event.showCode = miteeId
            event.qrCodeUrl = qrCodeUrl
            eventBus.post(event)
        }
    }

    private val logTag = "MiteeTV"

    /**
     * initViews runs before the initializers of properties declared below this block. A value it
     * assigned to userRightsLogoListener would be overwritten afterwards.
     */
    init {
        initViews()
    }

    /**
     * Runs from init, after the view delegates above it, so only views in the root layout can be
     * reached here. Page views are looked up later in showQrPage.
     */
    fun initViews() {
        if (!HttpConfig.getEnv().isRelease()) {
            miiteeIdView?.setTextColor(Color.RED)
        }
        // The status text is shown only in debug mode; otherwise it keeps its layout visibility.
        if (AppConfig.AppInfo.isDebugMode()) {
            miteeStatusView?.setVisibility(View.VISIBLE)
        }
        pageContainer = rootView.findViewById(R.id.miitee_layout)
        bgView = rootView.findViewById(R.id.bg_view)
        micIconView = rootView.findViewById(R.id.tv_mic_icon)
        // The same isGuardInstalled check makes setMicState return early, so the mic views stay
        // hidden for the life of the layout.
        if (!MiteeTVGuardBinder.isGuardInstalled) {
            micStatusView?.setVisibility(View.GONE)
            micIconView?.setVisibility(View.GONE)
        }
        padModeView?.setOnClickListener {
            onPadButtonClick(it)
        }
        deviceNameView = rootView.findViewById(R.id.device_name)
        // Fills the network label once at startup. Later refreshes come from setNetIconRes and
        // onDeviceChanged.
        updateNetworkName()
    }

    /**
     * Called by showQrPage after the page is added, so ids in the page layout resolve through
     * rootView. The holder is bound once with viewType 2. Both blur panels sample bgView with a
     * 21dp corner, and postInvalidate requests a redraw.
     */
    private fun initQrLayout() {

        val containerView = rootView.findViewById<View>(R.id.qr_layout)
        miniProgramHolder = MiteeTVMiniProgramViewHolder(containerView)
        miniProgramHolder?.bind(MiteeTVBean().apply {
            viewType = 2
        })
        leftBlurBg = rootView.findViewById(R.id.left_blur_bg)
        rightBlurBg = rootView.findViewById(R.id.right_blur_bg)
        leftBlurBg?.setBlurredView(bgView)
        leftBlurBg?.setRoundCorner(com.selsarix.miitee.util.UI.dp2px(21f))
        rightBlurBg?.setBlurredView(bgView)
        rightBlurBg?.setRoundCorner(com.selsarix.miitee.util.UI.dp2px(21f))
        leftBlurBg?.postInvalidate()
        rightBlurBg?.postInvalidate()
    }

    /**
     * Shows the nickname only when both the user info and the nickname are non-null. Otherwise the
     * name view keeps whatever text and visibility it had.
     */
    open fun onAccountChanged() {
        // 控制设备名称显示
        Log.d(
            logTag,
            ">>>> onAccountChanged, name=${UserManager.getImUserInfo()?.nickname}, deviceNameView=$deviceNameView"
        );
        val userInfo = UserManager.getImUserInfo();
        userInfo?.let {
            it.nickname?.let { name ->
                deviceNameView?.setVisibility(View.VISIBLE)
                deviceNameView?.setText(name)
            }
        }
    }


    /**
     * Must run before onMiteeIdUpdate can show an ID. It inflates the page into pageContainer,
     * builds the mini-program holder and finds miiteeIdView. Each call adds another page copy and
     * another holder. If pageContainer is null, nothing is added but the lookups still run.
     */
    open fun showQrPage() {
        pageContainer?.let {
            val view = layoutInflater.inflate(R.layout.mitee_tv_page_layout, null)
            // The page layout's root must be a ConstraintLayout or this cast throws.
            it.addView(view as ConstraintLayout)
        }
        initQrLayout()
        //二维码id
        miiteeIdView = rootView.findViewById(R.id.miitee_id)
        val userInfo = UserManager.getImUserInfo();
        userInfo?.let {
            it.nickname?.let { name ->
                deviceNameView?.setVisibility(View.VISIBLE)
                deviceNameView?.setText(name)
            }
        }
        // Looked up in pageContainer, so it stays null when there is no container.
        qrLogoView = pageContainer?.findViewById(R.id.qr_logo)
        qrLogoView?.setImageResource(R.drawable.qr_logo_weixin)
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both hide the hint view.
     */
    private fun setUserRightsHint(text: String?) {
        if (TextUtils.isEmpty(text)) {
            userRightsHintView?.setVisibility(View.GONE)
        } else {
            userRightsHintView?.setVisibility(View.VISIBLE)
            userRightsHintView?.setText(text)
        }
    }

    /**
     * Pad mode is entered before the pad home activity starts, and the current Activity finishes
     * last. setPackage limits the intent to activities in this app that handle that action.
     */
    private fun onPadButtonClick(view: View) {
        PadBindManager.enterPadMode()
        val intent = Intent()
        intent.setPackage(context.packageName)
        intent.action = "miitee.intent.action.HOME.PAD"
        context.startActivity(intent)
        (context as Activity).finish()
    }

    private fun getPadModeView() = padModeView

    protected val miteeType: ImageView? by UI.bindView(rootView, R.id.mitee_type)

    protected val rootLayout: ConstraintLayout?
        get() = rootView as? ConstraintLayout

    protected val deviceName: TextView?
        get() = deviceNameView

    protected val micIcon: ImageView?
        get() = micIconView

    protected val version: TvVersionTextView?
        get() = versionView


    protected val miteeStatus: TextView?
        get() = miteeStatusView

    /**
     * The network came up: subclasses fetch what they show from the server.
     */
    open fun onNetConntected() {
    }

    /**
     * No pad is bound: the rights hint shows in the pad icon's place.
     */
    fun applyUserRightsHint() {
        // Passing null hides the bind-pad icon, leaving the rights hint in its place.
        setPadBind(null)
        setUserRightsHint(userRightsHint)
    }

    fun getTvBindPadView() = tvBindPadView

    /**
     * Ethernet takes priority over Wi-Fi. On Wi-Fi the label becomes "WIFI: " followed by whatever
     * ContextUtils returns as the name. The text is set through runOnUi(scope), so background
     * callers may use this.
     */
    private fun updateNetworkName() {
        if (ContextUtils.isNetConnected(context.applicationContext)) {
            if (ContextUtils.isEthernet(context.applicationContext)) {
                netName = context.getString(R.string.ethernet)
            } else {
                netName = "WIFI: " + (ContextUtils.getWifiName(context.applicationContext))
            }
        } else {
            netName = context.getString(R.string.not_connect)
        }
        com.selsarix.miitee.util.UI.runOnUi(scope) {
            getNetworkNameView()?.text = netName
        }
    }

    /**
     * Returns the background image view, the same view the blur panels sample.
     */
    fun getBleCodeView(): ImageView? {
        return bgView
    }

    /**
     * Forwarded to the version view; this class keeps no copy.
     */
    fun setBleCode(str: String?) {
        versionView?.setBleCode(str)
    }

    fun onShow() {
    }

    fun showOverlay() {
        overlayView?.setVisibility(View.VISIBLE)
    }

    fun refreshVersionText() {
        versionView?.updateVersion()
    }

    fun onHide() {

    }

    fun getContext() = context

    fun onPause() {
    }

    open fun onResume() {
    }

    fun onDestroy() {
    }

    protected fun getDeviceNameView() = deviceNameView

    fun getLayoutInflater() = layoutInflater

    fun getMiteeStatusView() = miteeStatusView

    fun getNetStatusIcon() = netStatusIcon

    fun getNetworkNameView() = netNameView

    fun getRootView() = rootView

    fun getScope() = scope

    fun getUserRightsView() = userRightsView

    fun getVersionView() = versionView

    fun getPageContainer() = pageContainer

    protected fun getMiteeId() = miteeId

    fun getMicIconView() = micIconView

    fun getUserRightsHintView() = userRightsHintView

    fun requireRootView(): View = rootView

    /**
     * Has three outcomes. A null or empty code shows a placeholder and the holder's error. A code
     * with network shows the split code and loads the applet. A code without network clears the
     * text but still stores miteeId. Every path sets the cache flag and refreshes the version
     * text.
     */
    open fun onMiteeIdUpdate(showCode: String?) {
        Log.d(logTag, "showCode=$showCode in onMiteeIdUpdate, miteeIdTv=$miiteeIdView")

        //小程序二维码
        MiteeTVMiniProgramViewHolder.setPendingCode(showCode);

        if (!TextUtils.isEmpty(showCode)) {
            miteeId = showCode
            val isConnect = isNetworkConnected()
            Log.d(logTag, "net is connect=$isConnect")
            if (isConnect) {
                // 设置正确的颜色
                if (HttpConfig.getEnv().isRelease()) {
                    miiteeIdView?.setTextColor(context.resources.getColor(R.color.color_white_100))
                } else {
                    miiteeIdView?.setTextColor(Color.RED)
                }

                // Codes longer than four characters get a space at the midpoint, and the second
                // half is longer when the length is odd. For example, "12345678" becomes "1234
                // 5678", and "123456789" (9/2 = 4) becomes "1234 56789".
                if ((showCode?.length ?: 0) > 4) {
                    val split1 = (showCode?.substring(0, (showCode?.length ?: 0) / 2))
                    val split2 = (showCode?.substring((showCode?.length ?: 0) / 2))
                    miiteeIdView?.setText("$split1 $split2")
                } else {
                    miiteeIdView?.setText(showCode)
                }
                // Only the connected path loads the applet; nothing is loaded while offline.
                miniProgramHolder?.loadApplet(showCode)

            } else {
                miiteeIdView?.setText("")
                if (HttpConfig.getEnv().isRelease()) {
                    miiteeIdView?.setTextColor(context.resources.getColor(R.color.color_white_80))
                } else {
                    miiteeIdView?.setTextColor(Color.RED)
                }
            }
        } else {
            miiteeIdView?.setText("--- ---")
            miniProgramHolder?.showError()
        }
        // Set on every call, whatever code arrived.
        AttachedCheck.getInstance().putBoolean("dongle_cache_for_miitee", true)
        refreshVersionText()
    }

    /*
    设置Pad TV模式可见性
     */
    open fun setPadModeVisible(isVisible: Boolean) {
        getPadModeView()?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Null keeps the previous text, while an empty string clears it.
     */
    fun setMiteeStatusText(word: String?) {
        word?.let {
            getMiteeStatusView()?.setText(it)
        }
    }

    /**
     * Icon and hint are shown one at a time. An icon URL hides the hint before the load starts,
     * and the listener shows the hint again if the load fails. The hint is stored first so that
     * listener can read it.
     */
    open fun setUserRights(iconUrl: String?, hint: String?) {
        Log.d(logTag, "setUserRights, icon=$iconUrl, hint=$hint");
        userRightsHint = hint
        if (TextUtils.isEmpty(iconUrl)) {
            // icon url 为空，不显示，显示提示词
            getUserRightsView()?.visibility = View.GONE
            setUserRightsHint(hint)
        } else {
            // 显示icon，隐藏提示词
            getUserRightsHintView()?.visibility = View.GONE
            getUserRightsView()?.visibility = View.VISIBLE
            getUserRightsView()?.let{
                // Glide.with ties the request to the lifecycle of the given context.
                Glide.with(getContext()).load(iconUrl).dontAnimate().listener(userRightsLogoListener).into(it)
            }
        }
    }

    private val userRightsLogoListener = object : RequestListener<Drawable> {

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            com.selsarix.miitee.util.UI.runOnUi(scope) {
                setUserRightsHint(userRightsHint)
            }
            // Returning true tells Glide the failure is handled, so no error drawable is applied
            // to the target. The icon view stays visible next to the hint.
            return true
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            com.selsarix.miitee.util.UI.runOnUi(scope) {
                userRightsHintView?.visibility = View.GONE
            }
            // Returning false lets Glide place the drawable into the view as usual.
            return false
        }
    }

    /**
     * Any non-null value shows the view with the fixed miitee_bind_pad background. Null, the
     * default, hides it.
     */
    open fun setPadBind(bindPadIcon: Int? = null) {
        if (bindPadIcon != null) {
            getTvBindPadView()?.visibility = View.VISIBLE
            getTvBindPadView()?.setBackgroundResource(R.drawable.miitee_bind_pad)
        }
        if (bindPadIcon == null) {
            getTvBindPadView()?.visibility = View.GONE
        }
    }

    /**
     * Refreshes the version view's network state and the network label from ContextUtils.
     */
    fun onDeviceChanged(name: String, isConnect: Boolean, isOutNetConnect: Boolean) {
        versionView?.onNetConnectChanged()
        updateNetworkName()
    }

    /**
     * Picks one of five icons: ethernet or Wi-Fi, each with or without outside access, or the
     * disconnected icon. outNetConnected is read only when isConnect is true. The work is launched
     * in scope on Main, so nothing changes once the scope is cancelled.
     */
    open fun setNetIconRes(isConnect: Boolean, isEthernet: Boolean, outNetConnected: Boolean) {
        Log.d(logTag, "setNetIconRes isConnect >> $isConnect,isEthernet >> $isEthernet")
        if (isConnect) {
            Log.d(logTag, "access internet >> $outNetConnected")
            scope.launch(Dispatchers.Main) {
                if (isEthernet) {
                    if (outNetConnected) {
                        getNetStatusIcon()?.setImageResource(R.drawable.icon_ethernet_connect)
                    } else {
                        getNetStatusIcon()?.setImageResource(R.drawable.icon_ethernet_connect_no_net)
                    }
                } else {
                    if (outNetConnected) {
                        getNetStatusIcon()?.setImageResource(R.drawable.icon_wifi_connect)
                    } else {
                        getNetStatusIcon()?.setImageResource(R.drawable.icon_wifi_connect_no_net)
                    }
                }
                // The label is refreshed after the icon in both branches, and updateNetworkName
                // posts once more through runOnUi.
                updateNetworkName()
            }
        } else {
            scope.launch(Dispatchers.Main) {
                getNetStatusIcon()?.setImageResource(R.drawable.icon_net_disconnect)
                updateNetworkName()
            }
        }
    }

    /**
     * Has no backing field, so reading it from initViews does not depend on declaration order.
     * Each read calls findViewById again.
     */
    private val micStatusView: TextView?
        get() = rootView.findViewById(R.id.tv_mic_status)

    @SuppressLint("ResourceAsColor")
    open fun setMicState(isExists: Boolean) {
        // The mic icon and text are only updated when isGuardInstalled is true, matching the
        // visibility set in initViews.
        if (!MiteeTVGuardBinder.isGuardInstalled) {
            return
        }
        Log.d(logTag, " mic device isExits :" + isExists)
        // Reaching this point means the guard is installed, the only case in which initViews
        // leaves the icon visible.
        micIconView?.visibility = View.VISIBLE
        if (isExists) {
            micIconView?.setImageResource(R.drawable.tv_microphone_icon)
            micStatusView?.text = context.getString(R.string.string_microphone_connected)
            // Connected text uses a more opaque white than the disconnected text in the branch
            // below.
            micStatusView?.setTextColor(Color.parseColor("#b3ffffff"))
        } else {
            micIconView?.setImageResource(R.drawable.tv_dis_microphone_icon)
            micStatusView?.text = context.getString(R.string.string_microphone_disconnect)
            micStatusView?.setTextColor(Color.parseColor("#4DFFFFFF"))
        }
    }

    /**
     * Empty, like onShow, onHide, onPause and onDestroy. Of these lifecycle hooks, only onResume
     * is open for subclasses to override.
     */
    fun onStop() {

    }
}
