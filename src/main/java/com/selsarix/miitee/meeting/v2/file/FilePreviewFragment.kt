/*
 * A fragment whose root is a plain FrameLayout holding a FilePreviewLayout and, added after it, a
 * MeetingContentEmptyLayout, so the empty layout draws above the preview.
 */
package com.selsarix.miitee.meeting.v2.file

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.selsarix.miitee.meeting.v2.view.MeetingContentEmptyLayout

class FilePreviewFragment : Fragment() {

    private val mContext: Context
        get() = requireContext()

    var rootLayout: FrameLayout? = null

    var filePreviewLayout: FilePreviewLayout? = null

    var emptyLayout: MeetingContentEmptyLayout? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The root is kept across view recreation, so the same layout is returned again; on the
        // first call container must be non-null or !! throws.
        if (rootLayout == null) {
            rootLayout = FrameLayout(container!!.context);
        }
        return rootLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (emptyLayout == null) {
            emptyLayout = MeetingContentEmptyLayout(mContext)
        }

        if (filePreviewLayout == null) {
            filePreviewLayout = FilePreviewLayout(mContext)
        }

        // The root may already hold these children from an earlier view, and adding a view that
        // has a parent throws, hence both parent checks.
        if (filePreviewLayout?.parent == null) {
            rootLayout?.addView(filePreviewLayout)
        }

        if (emptyLayout?.parent == null) {
            rootLayout?.addView(emptyLayout)
        }
    }
}
