/*
 * Companion factory wrapping the given SurfaceView in an AndroidMediaPlayerVideoHelper, returned
 * as IVideoHelper.
 */
package com.selsarix.miitee.doc.preview.v.impl.np.video

import android.view.SurfaceView

class MiteeVideoHelper {
    companion object Helper {
        fun createVideoHelper(surfaceView: SurfaceView): IVideoHelper {
            return AndroidMediaPlayerVideoHelper(surfaceView)
        }
    }
}
