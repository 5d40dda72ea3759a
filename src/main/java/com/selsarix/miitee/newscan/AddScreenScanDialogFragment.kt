/*
 * Shows a full-screen dialog that hosts the scan view of a ScanPresenter in add-screen mode, with
 * a round back button laid over it that dismisses the dialog. The presenter is built in onCreate,
 * so it exists before onCreateView takes its view and tip text. Each lifecycle callback (start,
 * resume, pause, stop, destroy) is forwarded to it after the superclass call.
 */
package com.selsarix.miitee.newscan

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.selsarix.miitee.R
import com.selsarix.miitee.dialog.BaseDialogFragment
import com.selsarix.miitee.util.UI
import com.gyf.immersionbar.ImmersionBar

class AddScreenScanDialogFragment : BaseDialogFragment() {
    private var frameLayout: FrameLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ImmerseDialog)
        scanPresenter = ScanPresenter(this, "", "", ScanMode.ADD_SCREEN)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without a context no view is built, and frameLayout is returned, which is null unless an
        // earlier onCreateView set it.
        val context = context ?: return frameLayout
        frameLayout = FrameLayout(context)
        frameLayout?.addView(scanPresenter?.getView())
        val ivBack = ImageView(context)
        ivBack.setImageResource(R.drawable.icon_back_round_white)
        ivBack.setOnClickListener { dismiss() }
        // The back button is a 44dp square placed 44dp from the top and 8dp from the left of the
        // scan view.
        frameLayout?.addView(ivBack, FrameLayout.LayoutParams(UI.getDp(44), UI.getDp(44)).apply {
            topMargin = UI.getDp(44)
            leftMargin = UI.getDp(8)
        })
        scanPresenter?.getScanTipTv()?.setText(R.string.mitee_scan_tips_add_screen)
        return frameLayout
    }

    override fun onResume() {
        super.onResume()
        scanPresenter?.onResume()
    }

    override fun onStart() {
        super.onStart()
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .keyboardEnable(true)
            .init()

        // Setting the window size here, after the dialog exists, makes the dialog fill the screen
        // in both directions.
        val window = dialog?.window
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes = params

        scanPresenter?.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("MiteeScan", "---onDestroy")
        scanPresenter?.onDestroy()
        ImmersionBar.destroy(this)
    }

    override fun onPause() {
        super.onPause()
        Log.d("MiteeScan", "---onPause")
        scanPresenter?.onPause()
    }

    override fun onStop() {
        super.onStop()
        Log.d("MiteeScan", "---onStop")
        scanPresenter?.onStop()
    }

    private var scanPresenter: ScanPresenter? = null

}
