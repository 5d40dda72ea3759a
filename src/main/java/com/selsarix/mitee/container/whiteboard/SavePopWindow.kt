/*
 * Inflates its layout once and keeps three views for the other methods to toggle: the QR image,
 * the failure tip and the spinner. refresh clears the image and shows only the spinner.
 * setQrBitmap and update(true) fill in a result, and reset blanks all three. Each method touches
 * only the views it names, so neither result method hides the spinner; hideLoading does that.
 */
package com.selsarix.mitee.container.whiteboard

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import com.selsarix.mitee.R

/**
 * Saving the board: a button that saves a picture (onSave), and the QR code of the uploaded picture
 * once it is there, with a spinner while it is made; update(true) tells that no code could be made.
 */
open class SavePopWindow(context: Context, private val onSave: () -> Unit) : PopupWindow() {
    private val qrView: ImageView
    private val tipView: TextView
    private val loadingView: ProgressBar

    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_save_board, null)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        isFocusable = true
        qrView = contentView.findViewById(R.id.save_qr_iv)
        tipView = contentView.findViewById(R.id.save_tip_tv)
        loadingView = contentView.findViewById(R.id.save_loading)
        // Tapping save leaves the popup open.
        contentView.findViewById<TextView>(R.id.save_picture_tv).setOnClickListener { onSave() }
    }

    /** Shows that the code is being made. */
    fun refresh() {
        qrView.setImageBitmap(null)
        tipView.visibility = View.GONE
        loadingView.visibility = View.VISIBLE
    }

    fun hideLoading() {
        loadingView.visibility = View.GONE
    }

    fun reset() {
        qrView.setImageBitmap(null)
        tipView.visibility = View.GONE
        loadingView.visibility = View.GONE
    }

    fun setQrBitmap(bitmap: Bitmap?) {
        // A null bitmap clears the image.
        qrView.setImageBitmap(bitmap)
    }

    fun update(failed: Boolean) {
        // The text is set on every call, while the flag decides visibility, so update(false) hides
        // a tip left by an earlier update(true).
        tipView.setText(R.string.whiteboard_save_qr_fail)
        tipView.visibility = if (failed) View.VISIBLE else View.GONE
    }
}
