package com.selsarix.miitee.doc.preview.v.impl.np.newscale;

import android.view.View;

/**
 * Tap position is in View pixels from the top-left, unlike OnPhotoTapListener's Drawable-relative
 * values.
 */
public interface OnViewTapListener {

    /**
     * A callback to receive where the user taps on a View.
     *
     * @param view - View the user tapped.
     * @param x - where the user tapped from the left of the View.
     * @param y - where the user tapped from the top of the View.
     */
    void onViewTap(View view, float x, float y);
}
