/*
 * Shows one image full screen in a dialog that closes on a tap or on a finished pull gesture.
 * onCreate inflates the layout and wires both close paths, show(url) opens the dialog and then
 * hands the url to PhotoView, and dismiss resets and recycles that view. photoView is set only in
 * onCreate, so the other methods rely on the dialog having been created.
 */
package com.selsarix.miitee.doc.preview.v.impl.np.single

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.selsarix.miitee.R
import com.selsarix.miitee.doc.compnent.OnPullProgressListener
import com.selsarix.miitee.doc.compnent.PhotoView

class SinglePreviewDialog(context: Context) :
    Dialog(context, R.style.PreviewDialog) {

    private lateinit var photoView: PhotoView
    private lateinit var contentLayout: ViewGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features have to be requested before setContentView, so this runs first.
        window?.requestFeature(Window.FEATURE_NO_TITLE)

        fullScreen()

        val inflaterView = LayoutInflater.from(context)
        contentLayout =
            inflaterView.inflate(R.layout.ss_doc_preview_dialog, null) as ViewGroup
        setContentView(contentLayout)
        // Applied again once content is set, keeping the window at match-parent size.
        fullScreen()
        initView()
    }

    private fun initView() {
        // Any press on the root layout closes the dialog; returning true consumes the whole
        // gesture.
        contentLayout.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                dismiss()
            }
            true
        }
        photoView = findViewById(R.id.previewImg)
        photoView.openPullToFinish()
        photoView.setOnPullProgressListener(object : OnPullProgressListener {
            override fun startPull() {}

            override fun onProgress(progress: Float) {}

            // Only a pull reported as finished closes the dialog; an abandoned pull leaves it
            // open.
            override fun stopPull(isFinish: Boolean) {
                Log.d("SSDoc", "stopPull, isFinish=$isFinish")
                if (isFinish) {
                    dismiss()
                }
            }
        })
    }

    private fun fullScreen() {
        val attributes = window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = attributes
        if (attributes != null) {
            window?.setLayout(attributes.width, attributes.height)
        }
    }

    fun show(url: String?) {
        // The first show() runs onCreate, which sets photoView before loadImage; a null url opens
        // the dialog with no image.
        show()
        url?.let {
            photoView.loadImage(it)
        }
    }

    override fun show() {
        super.show()
    }

    override fun dismiss() {
        super.dismiss()
        photoView.reset()
        photoView.recycle()
    }
}
