/*
 * Shows the TV about screen: a view holder bound to the about layout, two focusable buttons that
 * open the user agreement and privacy pages, a QR code image, and a remote-assist button that is
 * set up only when a given package is installed. The view holder is created once in initView and
 * then driven by the lifecycle callbacks: onResume starts it, onPause hides it, and onStop and
 * onDestroy stop it. VersionUtils.attach in onResume is paired with detach in onPause. On each
 * button, focus changes switch its CCFocusDrawable between started and stopped and keep its
 * focused flag in step.
 */
package com.selsarix.mitee.tv

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selsarix.mitee.AppConfig
import com.selsarix.mitee.VersionUtils
import com.selsarix.mitee.component.BaseTVActivity
import com.selsarix.mitee.component.ButtonStyler
import com.selsarix.mitee.component.CCFocusDrawable
import com.selsarix.mitee.tv.main.MiteeTVAboutViewHolder
import com.selsarix.mitee.tv.privacy.TVPrivacyContentActivity
import com.selsarix.mitee.tv.utils.AppUtils
import com.selsarix.mitee.tv.view.TvUnNetHelper
import com.selsarix.miitee.util.ActivityUtils
import com.selsarix.miitee.util.QrCodeGenerator
import com.selsarix.miitee.util.UI
import org.greenrobot.eventbus.EventBus
import com.selsarix.mitee.http.utils.Constant

class MiiteeTVAboutActivity : BaseTVActivity() {
    private var viewHolder: MiteeTVAboutViewHolder? = null
    /**
     * Read through the bindView delegate; its only read is inside the QR block, which runs after
     * setContentView.
     */
    private val qrCodeImg: ImageView? by com.selsarix.mitee.tv.utils.UI.bindView(this, R.id.qr_code_img)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.updateStatusAndNavigationBar(
            this,
            AppConfig.DARK_STATUS_BAR_COLOR
        )
        // The layout must be set before initView, because initView finds every view by id from it.
        setContentView(R.layout.activity_tv_about)
        initView()
        TvUnNetHelper(this)
    }

    private fun initView() {
        val aboutView = findViewById<View>(R.id.tv_about_view)
        // activate is called once here, before onResume first calls onStart.
        viewHolder = MiteeTVAboutViewHolder(aboutView, false)
        viewHolder?.activate()

        val userAgreementTv = findViewById<TextView>(R.id.user_agreement)
        ButtonStyler.setButtonStyle(userAgreementTv)
        val privacyTv = findViewById<TextView>(R.id.privacy_policy)
        ButtonStyler.setButtonStyle(privacyTv)

        // Each button gets its own drawable because its focus listener changes that drawable's
        // focused state and animation; one shared drawable would change on both buttons at once.
        val userAgreementFocusDrawable = CCFocusDrawable(applicationContext).apply {
            setCornerRadius(UI.dpToPx(13f))
            setFillEnabled(true)
            setFillColor(Color.parseColor("#1AFFFFFF"))
            setStrokeWidth(UI.dpToPx(1f))
            // Starts unfocused; the focus listener below sets it to match the view from then on.
            setFocused(false)
            setStrokeGap(UI.dpToPx(1f))
            setStrokeColor(Color.WHITE)
        }
        val privacyFocusDrawable = CCFocusDrawable(applicationContext).apply {
            setCornerRadius(UI.dpToPx(13f))
            setFillEnabled(true)
            setFillColor(Color.parseColor("#1AFFFFFF"))
            setStrokeWidth(UI.dpToPx(1f))
            setFocused(false)
            setStrokeGap(UI.dpToPx(1f))
            setStrokeColor(Color.WHITE)
        }
        userAgreementTv.background = userAgreementFocusDrawable
        // Runs the drawable's animation only while the view has focus, and stops it when focus
        // leaves.
        userAgreementTv.setOnFocusChangeListener { v, hasFocus ->
            userAgreementFocusDrawable.setFocused(hasFocus)
            if (hasFocus) {
                userAgreementFocusDrawable.start()
            } else {
                userAgreementFocusDrawable.stop()
            }
        }
        userAgreementTv.setOnClickListener {
            TVPrivacyContentActivity.launchAgreement(applicationContext)
        }
        privacyTv.background = privacyFocusDrawable
        privacyTv.setOnFocusChangeListener { v, hasFocus ->
            privacyFocusDrawable.setFocused(hasFocus)
            if (hasFocus) {
                privacyFocusDrawable.start()
            } else {
                privacyFocusDrawable.stop()
            }
        }
        privacyTv.setOnClickListener {
            TVPrivacyContentActivity.launchPrivacy(applicationContext)
        }

        // The bitmap is built inside the UI.launch block, and the image is set through
        // UI.runOnMain, so the view is only touched there.
        UI.launch(this) {
            // Asks for a 200 dp square, with each side converted to pixels for the screen density.
            val qrCodeBitmap = QrCodeGenerator.createQrCode(
                Constant.url("https://help.example/docs/share/about?# "),
                UI.dpToPixelSize(200),
                UI.dpToPixelSize(200)
            )

            // When no bitmap comes back, the image view is left as the layout defines it.
            if (qrCodeBitmap != null) {
                UI.runOnMain(this) {
                    qrCodeImg?.setImageBitmap(qrCodeBitmap)
                }
            }
        }

        // The remote-assist button is only made visible and wired up when this package is
        // installed; otherwise it keeps its layout visibility.
        val TV_REMOTE_ASSIST_PKG = "com.selsarix.os.customerservice"
        val hasAssist = AppUtils.isAppInstalled(this, TV_REMOTE_ASSIST_PKG)
        if (hasAssist) {
            val tvAssistBackground = CCFocusDrawable(applicationContext).apply {
                setCornerRadius(UI.dpToPx(13f))
                setFillEnabled(true)
                setFillColor(Color.parseColor("#1AFFFFFF"))
                setStrokeWidth(UI.dpToPx(1f))
                setFocused(false)
                setStrokeGap(UI.dpToPx(1f))
                setStrokeColor(Color.WHITE)
            }
            val tvRemoteAssist = findViewById<TextView>(R.id.tv_remote_assist).apply {
                this.visibility = View.VISIBLE
                // Pointing focus-up at itself keeps a D-pad Up press from moving focus off this
                // button.
                this.nextFocusUpId = this.id
                // The installed app's label is the button text, with the given string passed as
                // the fallback argument.
                this.text = AppUtils.getAppLabel(this@MiiteeTVAboutActivity, TV_REMOTE_ASSIST_PKG, "远程协助")
                this.setOnClickListener {
                    AppUtils.launchApp(this@MiiteeTVAboutActivity, TV_REMOTE_ASSIST_PKG)
                }
                this.background = tvAssistBackground
                this.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                this.setOnFocusChangeListener { _, hasFocus ->
                    tvAssistBackground.setFocused(hasFocus)
                    if (hasFocus) {
                        tvAssistBackground.start()
                    } else {
                        tvAssistBackground.stop()
                    }
                }
            }
            ButtonStyler.setButtonStyle(tvRemoteAssist)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewHolder?.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        // Paired with attach in onResume, so each visible period attaches and detaches once.
        VersionUtils.detach()
        viewHolder?.onHide()
    }

    override fun onResume() {
        super.onResume()
        VersionUtils.attach(this)
        viewHolder?.onStart()
    }

    override fun onStop() {
        super.onStop()
        viewHolder?.onStop()
    }

    companion object {
        /**
         * Adds FLAG_ACTIVITY_NEW_TASK when the caller is not an Activity, as Android requires to
         * start an activity from another kind of context.
         */
        fun launch(context: Context) {
            val intent = Intent()
            intent.setClass(context, MiiteeTVAboutActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
