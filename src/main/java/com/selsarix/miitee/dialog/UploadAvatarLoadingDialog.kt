/*
 * Shows a small, undimmed dialog with a spinning image while an avatar uploads. Showing it
 * schedules an automatic dismiss after timeoutMillis. showSuccess or showFailure stops the spin,
 * swaps in a result image and text, and schedules the same dismiss after 500 ms. That shared
 * dismissTask is removed from ThreadUtils2 in onDestroy.
 */
package com.selsarix.miitee.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.http.utils.ThreadUtils2
import com.tencent.trtc.screenshare.R

class UploadAvatarLoadingDialog : CommonDialogFragment() {

    private var loadingImage: ImageView? = null
    private var statusText: TextView? = null

    private var rotateAnimation: Animation? = null

    /**
     * Held as one field so the same function object goes to every postDelayed call and to
     * removeCallbacks.
     */
    private val dismissTask = { dismissAllowingStateLoss() }

    /**
     * 15 seconds. The timeout stays pending after a result arrives, so whichever dismiss fires
     * first closes the dialog.
     */
    private var timeoutMillis = 15000L

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingImage = view.findViewById(R.id.loading_iv)
        statusText = view.findViewById(R.id.tv_status)
        startLoadingAnimation()
    }


    override fun getLayoutId2(): Int {
        return R.layout.dialog_avatar_uploader_loader
    }

    override fun updateWindowLayout() {
        dialog?.window?.apply {
            attributes?.apply {
                width = UI.dpToPx(130)
                height = UI.dpToPx(130)
                gravity = Gravity.CENTER
            }
            setBackgroundDrawableResource(R.color.transparent)
            setDimAmount(0f)
        }
    }

    fun showSuccess() {
        // getString needs an attached fragment, so the update is skipped once the fragment has
        // left its activity.
        if (isAdded&&!isDetached) {
            rotateAnimation?.cancel()
            loadingImage?.setImageResource(R.mipmap.avatar_upload_success)
            statusText?.text = getString(R.string.avatar_upload_success_status)
            ThreadUtils2.postDelayed(500L, dismissTask)
        }
    }

    fun showFailure() {
        if (isAdded&&!isDetached) {
            rotateAnimation?.cancel()
            loadingImage?.setImageResource(R.mipmap.avatar_upload_failure)
            statusText?.text = getString(R.string.upload_avatar_failure)
            ThreadUtils2.postDelayed(500L, dismissTask)
        }
    }

    /**
     * 显示弹窗，并在超时后自动关闭
     */
    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        ThreadUtils2.postDelayed(timeoutMillis,dismissTask)
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        return super.show(transaction, tag).apply {
            ThreadUtils2.postDelayed(timeoutMillis,dismissTask)
        }
    }

    private fun startLoadingAnimation() {
        // Loads the rotation only once and reuses it if the view is created again.
        rotateAnimation = rotateAnimation ?: AnimationUtils.loadAnimation(
            requireContext(),
            R.anim.anim_progress_rotate
        )
        loadingImage?.startAnimation(rotateAnimation)
    }


    override fun onDestroy() {
        super.onDestroy()
        ThreadUtils2.removeCallbacks(dismissTask)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        rotateAnimation?.cancel()
    }


    override fun onStart() {
        super.onStart()
        // Set in onStart, when the dialog exists, so a touch outside cannot close it before a
        // result or the timeout.
        dialog?.setCanceledOnTouchOutside(false)
    }
}
