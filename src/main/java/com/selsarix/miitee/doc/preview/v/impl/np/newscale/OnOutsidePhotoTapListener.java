package com.selsarix.miitee.doc.preview.v.impl.np.newscale;

import android.widget.ImageView;

/**
 * Counterpart of OnPhotoTapListener for taps that miss the drawn bitmap.
 */
public interface OnOutsidePhotoTapListener {

    /**
     * A callback to be invoked when the ImageView is tapped with a single tap outside the
     * displayed bitmap.
     *
     * @param imageView - View the user tapped.
     */
    void onOutsidePhotoTap(ImageView imageView);
}
