package com.selsarix.mitee.component

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.widget.ImageView
import com.selsarix.mitee.R

/**
 * The big loading spinner over a screen. It shows only while its activity is still attached
 * (neither finishing nor destroyed), and spins while shown.
 */
class AttachedCheck(private val activity: Activity) : Dialog(activity, R.style.BaseFloatingDialog) {

    private val loadingDrawable = LoadingDrawable(activity)

    init {
        setCancelable(false)
        val size = (SPINNER_SIZE_DP * activity.resources.displayMetrics.density).toInt()
        setContentView(ImageView(activity).apply { setImageDrawable(loadingDrawable) },
            ViewGroup.LayoutParams(size, size))
    }

    override fun show() {
        if (activity.isFinishing || activity.isDestroyed) return
        super.show()
        loadingDrawable.start()
    }

    override fun dismiss() {
        loadingDrawable.stop()
        super.dismiss()
    }

    private companion object {
        const val SPINNER_SIZE_DP = 61
    }
}
