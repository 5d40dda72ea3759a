package com.selsarix.miitee.doc.preview.v.impl.np.newscale;

import android.graphics.RectF;

/**
 * It has a single method, so a lambda can implement it.
 */
public interface OnMatrixChangedListener {
    /**
     * Callback for when the Matrix displaying the Drawable has changed.
     *
     * @param rect - Rectangle displaying the updated Matrix applied to the current Drawable.
     */
    void onMatrixChanged(RectF rect);
}
