/*
 * Shows a small floating menu for a meeting room whose only entry opens a share-file list dialog
 * for that room and then closes the menu. Callers create it through newInstance with a bundle;
 * onCreate reads "roomId" from it, and onStart applies immersive styling and then positions the
 * window. The window is anchored to the bottom-end corner, lifted above the navigation bar, and
 * leaves the screen behind it undimmed.
 */
package com.selsarix.miitee.meeting.v2.view

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.DialogFragment

import com.selsarix.miitee.R
import com.selsarix.miitee.dialog.BaseDialogFragment
import com.selsarix.miitee.homepage.newcloud.RightIconStyle
import com.selsarix.miitee.order.OrderFileListDialog
import com.selsarix.miitee.util.UI
import com.gyf.immersionbar.ImmersionBar

class MoreFunctionDialogFragment: BaseDialogFragment() {

    private var fileListDialog: OrderFileListDialog? = null
    /**
     * Stays empty when the arguments lack "roomId"; that empty value is passed to the file list
     * dialog.
     */
    private var roomId = ""

    companion object {

        /**
         * Passing data through arguments lets the fragment framework restore roomId when it
         * recreates the fragment.
         */
        fun newInstance(bundle: Bundle): MoreFunctionDialogFragment{
            val fragment = MoreFunctionDialogFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun setStatusBar() {
        
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ImmerseDialog)
        arguments?.let { bundle ->
            roomId = bundle.getString("roomId", "")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_more_func, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.start_meeting_file_tv).setOnClickListener {
            // The file list dialog is created once and reused on later taps.
            if(fileListDialog == null) {
                fileListDialog = OrderFileListDialog.newInstance(roomId, RightIconStyle.SHOW_CUSTOM, getString(R.string.more_func_share_file))
            }
            // The list is shown on the activity's fragment manager, so it stays open after dismiss
            // removes this fragment. If the fragment is detached, nothing is shown.
            activity?.supportFragmentManager?.let { fragmentManager ->
                fileListDialog?.show(fragmentManager, "file list")
            }

            dismiss()
        }

    }

    override fun onStart() {
        super.onStart()
        // Styling failures are caught so that setWindowSize still runs.
        try {
            ImmersionBar.with(this).init()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        setWindowSize()
    }

    /**
     * With BOTTOM gravity, y is the distance from the screen bottom: navigation bar height plus 74
     * dp. A detached fragment uses a navigation bar height of 0. x sets a 12 dp gap from the end
     * edge.
     */
    private fun setWindowSize() {
        val window = dialog?.window
        val navigationHeight = activity?.let {
            ImmersionBar.getNavigationBarHeight(it)
        } ?: 0
        val lp: WindowManager.LayoutParams? = window?.attributes
        lp?.gravity = Gravity.BOTTOM or Gravity.END
        lp?.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp?.dimAmount = 0.0f
        lp?.y = navigationHeight + UI.getDp(74)
        lp?.x = UI.getDp(12)
        window?.attributes = lp
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ImmersionBar state that was registered for this fragment in onStart.
        ImmersionBar.destroy(this)
    }
}
