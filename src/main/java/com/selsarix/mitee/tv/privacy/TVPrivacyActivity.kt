/*
 * Shows a TV consent screen: a paragraph with two clickable ranges, for the user agreement and the
 * privacy text, above agree and disagree buttons, all driven by the D-pad. buildAgreementText
 * builds the shared content builder and records each range's offsets in fields. The highlight and
 * clear methods reuse those offsets to add or remove a FocusHighlightSpan, and two flags record
 * which range is active while real view focus rests on titleView. dispatchKeyEvent moves between
 * the ranges and the buttons. Confirming on a range opens its content page; confirming on a button
 * goes through onAgreeCallback, which always finishes the screen.
 */
package com.selsarix.mitee.tv.privacy

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle
import android.text.NoCopySpan
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ReplacementSpan
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.TextView
import com.selsarix.miitee.meeting.view.base.FocusBorderHelper
import com.selsarix.miitee.util.ActivityUtils
import com.selsarix.mitee.AppConfig
import com.selsarix.mitee.PrivacyHelper
import com.selsarix.mitee.VersionUtils
import com.selsarix.mitee.component.BaseTVActivity
import com.selsarix.mitee.component.ButtonStyler
import com.selsarix.mitee.tv.MiteeTVActivity
import com.selsarix.mitee.tv.MiteeTVApp
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.guard.MiteeTVGuardBinder
import com.selsarix.mitee.tv.utils.UI

class TVPrivacyActivity : BaseTVActivity() {
    /**
     * Single builder shared by onCreate, the highlight methods and clearSelection; spans are added
     * to or removed from it and then it is set on contentTv again.
     */
    private var content: SpannableStringBuilder? = null
    private val titleView: View? by UI.initView(R.id.title_view)             // desc 高亮协议文本时焦点停在这个上面
    private val bgView: View? by UI.initView(R.id.bg_view)
    private val contentContainer: View? by UI.initView(R.id.content_container)
    private val contentTv: TextView? by UI.initView(R.id.content_tv)
    private val disAgreeBtn: Button? by UI.initView(R.id.disAgreeBtn)
    private val agreeBtn: Button? by UI.initView(R.id.agreeBtn)

    /**
     * Keyed by button so the shared focus listener can find the border helper of whichever view
     * changed focus.
     */
    private var focusDecorators: MutableMap<View, FocusBorderHelper> = HashMap()

    /**
     * One instance per range, so removeSpan finds exactly the span that setSpan attached earlier.
     */
    private val userAgreementFocusSpan: FocusHighlightSpan by lazy {
        FocusHighlightSpan(this)
    }

    private val userPrivacyFocusSpan: FocusHighlightSpan by lazy {
        FocusHighlightSpan(this)
    }

    /**
     * Stay -1 until buildAgreementText runs; the highlight methods only set a span when start is
     * in 1 until end, so unset offsets or an empty leading string skip highlighting.
     */
    private var agreementStart = -1
    private var agreementEnd = -1
    private var privacyStart = -1
    private var privacyEnd = -1

    /**
     * At most one is true at a time; both are reset when titleView loses focus, and they decide
     * what confirm, left and right do.
     */
    private var agreementFocused = false
    private var privacyFocused = false

    private val tag = "MiteeTV"

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK is added only for non-Activity contexts, which need it to start
         * an activity; any launch exception is printed and swallowed.
         */
        fun start(context: Context) {
            val intent = Intent()
            intent.setClass(context, TVPrivacyActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Each handled direction or confirm key-down returns true, even when nothing changes, so
     * default focus search never runs for those keys; key-ups and other keys go to super.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event?.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    // 按右键，如果焦点在用户协议上，高亮用户隐私，如果焦点在用户隐私上，什么都不做
                    if (agreementFocused) {
                        highlightUserPrivacy()
                    }
                    return true
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    // 按左键，如果焦点在用户隐私上，高亮用户协议，如果焦点在用户协议上，什么都不做
                    if (privacyFocused) {
                        highlightUserAgreement()
                    }
                    return true
                }
                // Up from the agree button jumps to the privacy range, the one printed last, not
                // to the agreement range.
                KeyEvent.KEYCODE_DPAD_UP -> {
                    // 按上键，焦点在同意按钮上时高亮用户隐私，在拒绝按钮上时焦点转到同意按钮
                    if (agreeBtn?.hasFocus() == true) {
                        highlightUserPrivacy()
                    } else if (disAgreeBtn?.hasFocus() == true) {
                        agreeBtn?.requestFocus()
                    }
                    return true
                }
                // While a range is highlighted focus is on titleView, so the first branch does not
                // fire and clearSelection moves focus to the agree button.
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    // 点击下，焦点转到按钮上，去掉文本的高亮
                    if (agreeBtn?.hasFocus() == true) {
                        disAgreeBtn?.requestFocus()
                    }
                    if (privacyFocused || agreementFocused) {
                        clearSelection()
                    }
                    return true
                }
                // Ranges are checked before buttons because a highlighted range keeps focus on
                // titleView, not on either button.
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                    if (privacyFocused) {
                        // 进入用户隐私页面
                        Log.d(tag, "TvUserPrivacy onClick")
                        TVPrivacyContentActivity.LAUNCHER.launchPrivacy(this)
                    } else if (agreementFocused) {
                        // 进入协议说明页面
                        Log.d(tag, "TvUserAgreement onClick")
                        TVPrivacyContentActivity.LAUNCHER.launchAgreement(this)
                    } else {
                        if (agreeBtn?.hasFocus() == true) {
                            onAgreeCallback(true)
                        } else if (disAgreeBtn?.hasFocus() == true) {
                            onAgreeCallback(false)
                        }
                    }
                    return true
                }
            }
        } else if (event?.action == KeyEvent.ACTION_UP) {
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Drops both highlight spans, resets the flags, re-sets the text so the change is drawn and
     * returns focus to the agree button.
     */
    private fun clearSelection() {
        agreementFocused = false
        privacyFocused = false
        content?.removeSpan(userPrivacyFocusSpan)
        content?.removeSpan(userAgreementFocusSpan)
        contentTv?.setText(content)
        agreeBtn?.requestFocus()
    }

    /**
     * Moves focus off the buttons onto titleView, swaps the privacy highlight for the agreement
     * one and re-sets the text so the new span is drawn.
     */
    private fun highlightUserAgreement() {
        titleView?.requestFocus()
        agreementFocused = true
        privacyFocused = false
        content?.removeSpan(userPrivacyFocusSpan) // 清除privacy的焦点
        if (agreementStart in 1 until agreementEnd) {
            content?.setSpan(
                userAgreementFocusSpan,
                agreementStart, agreementEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        contentTv?.setText(content)
    }

    /**
     * Mirror of highlightUserAgreement for the privacy range.
     */
    private fun highlightUserPrivacy() {
        titleView?.requestFocus()
        agreementFocused = false
        privacyFocused = true
        content?.removeSpan(userAgreementFocusSpan)
        if (privacyStart in 1 until privacyEnd) {
            content?.setSpan(
                userPrivacyFocusSpan,
                privacyStart, privacyEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        contentTv?.setText(content)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityUtils.applyConfig(this, AppConfig.uiConfig)
        super.onCreate(savedInstanceState)
        ActivityUtils.applyConfig(this, AppConfig.uiConfig)
        setContentView(R.layout.activity_tv_privacy)
        // Lets the CallbackClickSpans in the text react to clicks.
        contentTv?.movementMethod = LinkMovementMethod.getInstance()
        // Must run before any highlight method, since those read content and the offsets it fills
        // in.
        content = buildAgreementText()
        contentTv?.text = content
        titleView?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            Log.d(tag, "contentTv onFocusChanged, hasFocus=$hasFocus, isFocused=${titleView?.isFocused}")
            if (!hasFocus) {
                agreementFocused = false
                privacyFocused = false
            }
        }
        decorateButton(disAgreeBtn)
        decorateButton(agreeBtn)
        disAgreeBtn?.setOnClickListener {
            onAgreeCallback(false)
        }
        agreeBtn?.setOnClickListener {
            onAgreeCallback(true)
        }
        agreeBtn?.requestFocus() // 焦点转到按钮上
        bgView?.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dialog_alpha_enter))
        contentContainer?.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dialog_alpha_enter))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the text, which holds click spans whose callbacks capture this activity.
        contentTv?.text = ""
    }

    override fun onPause() {
        super.onPause()
        VersionUtils.onActivityPause()
    }

    override fun onResume() {
        super.onResume()
        VersionUtils.onActivityResume(this)
    }

    /**
     * Gives the button a 2dp focus border and white text when focused, black otherwise; the helper
     * is called once with the current focus state so the first draw matches before any focus
     * change.
     */
    private fun decorateButton(button: Button?) {
        button?.apply {
            val helper = FocusBorderHelper(this)
            helper.setBorderEnabled(true)
            helper.setBorderWidth(UI.dpToPx(2f))
            helper.setBorderColors(getResources().getColor(R.color.mitee_common_color), getResources().getColor(R.color.black_10))
            focusDecorators[this] = helper
            setOnFocusChangeListener { view, hasFocus ->
                val focusDecorator = focusDecorators[view]
                focusDecorator?.onFocusChange(view, hasFocus)
                if (hasFocus) {
                    setTextColor(getResources().getColor(R.color.white))
                } else {
                    setTextColor(getResources().getColor(R.color.black))
                }
            }
            helper.onFocusChange(this, this.hasFocus())
            ButtonStyler.applyStyle(this)
        }
    }

    /**
     * 用户协议点击回调（同意与拒绝）
     */
    private fun onAgreeCallback(isAgree: Boolean) {
        Log.d(tag, "agreeCallback， isAgree=$isAgree")
        if (isAgree) {
            PrivacyHelper.saveAgreed(this)
            MiteeTVApp.onUserAgreementAccepted()
            if (MiteeTVGuardBinder.isMiteeModeSupported()) {
                MiteeTVActivity.start(this)
            } else {
                Log.d(tag, "not support miitee mode, start MiteeTVActivity now.")
                MiteeTVActivity.start(this)
            }
        }
        finish()
    }

    /**
     * Appends the five strings in order and derives offsets from their lengths; with lengths 3, 4,
     * 1, 4 and 5, the agreement range is 3 to 7 and the privacy range 8 to 12. Each range gets a
     * click span and a colour span.
     */
    private fun buildAgreementText(isHighlightUserPrivacy: Boolean = false, isHighlightUserAgreement: Boolean = false): SpannableStringBuilder {
        val text1 = getString(R.string.agreement_1)
        val userAgreement = getString(R.string.agreement_user_agree)
        val and = getString(R.string.agreement_and)
        val userPrivacy = getString(R.string.agreement_privacy)
        val text2 = getString(R.string.agreement_2)

        val builder = SpannableStringBuilder()
        builder.append(text1).append(userAgreement).append(and).append(userPrivacy).append(text2)

        agreementStart = text1.length
        agreementEnd = text1.length + userAgreement.length
        builder.setSpan(CallbackClickSpan {
            Log.d(tag, "TvUserAgreement onClick")
            // 进入协议说明页面
            TVPrivacyContentActivity.LAUNCHER.launchAgreement(this)
        }, agreementStart, agreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        privacyStart = text1.length + userAgreement.length + and.length
        privacyEnd = text1.length + userAgreement.length + and.length + userPrivacy.length
        builder.setSpan(ForegroundColorSpan(resources.getColor(R.color.mitee_common_color)),
            agreementStart, agreementEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // 提前初始化用户协议的高亮 span
        userAgreementFocusSpan
        builder.setSpan(CallbackClickSpan {
            // 进入用户隐私页面
            Log.d(tag, "TvUserPrivacy onClick")
            TVPrivacyContentActivity.LAUNCHER.launchPrivacy(this)
        }, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(ForegroundColorSpan(resources.getColor(R.color.mitee_common_color)),
            privacyStart, privacyEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }

    /**
     * updateDrawState only turns off the underline and does not call super, so the default link
     * colour is not applied; the separate ForegroundColorSpan supplies the colour.
     */
    open class CallbackClickSpan(private val callback: () -> Unit) : ClickableSpan(), NoCopySpan {
        override fun onClick(view: View) {
            callback.invoke()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    /**
     * Replaces normal drawing of its range with a rounded rectangle in the common colour behind
     * white text.
     */
    class FocusHighlightSpan(context: Context) : ReplacementSpan() {
        private var bgColor = context.resources.getColor(R.color.mitee_common_color)
        private var textColor = context.resources.getColor(R.color.white)

        override fun draw(
            canvas: Canvas,
            text: CharSequence?,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint
        ) {
            text?.apply {
                // Spans from x to x plus the text width, and from 2dp above the line top down to
                // the line bottom.
                val rectF = RectF(x, (top - UI.dpToPx(2)).toFloat(), measureTextWidth(paint, text, start, end) + x, bottom.toFloat())
                paint.color = bgColor
                canvas.drawRoundRect(rectF, 6f, 6f, paint)
                paint.color = textColor
                canvas.drawText(text, start, end, x, y.toFloat(), paint);
            }
        }

        override fun getSize(
            paint: Paint,
            text: CharSequence?,
            start: Int,
            end: Int,
            fm: Paint.FontMetricsInt?
        ): Int {
            // Width equals the plain text width, so the line does not reflow when the span is
            // added or removed; fm is left untouched, so line height stays the same.
            return Math.round(paint.measureText(text, start, end))
        }

        private fun measureTextWidth(paint: Paint, text: CharSequence, start: Int, end: Int): Float{
            return paint.measureText(text, start, end)
        }
    }
}
