/*
 * A frame holding a document preview that fills it, with a control view laid over the bottom edge,
 * full width and as tall as its content.
 */
package com.selsarix.miitee.meeting.v2.file

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import com.selsarix.miitee.doc.preview.v.DocPreviewViewRoot
import com.selsarix.miitee.meeting.view.MeetingControlView

class FilePreviewLayout(context:Context): FrameLayout(context) {
    var filePreview: DocPreviewViewRoot
    var controlView: MeetingControlView

    init {
        filePreview = DocPreviewViewRoot(context)
        controlView = MeetingControlView(context)
        addView(filePreview.getView(),LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT))
        addView(controlView,LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,Gravity.BOTTOM))
    }
}
