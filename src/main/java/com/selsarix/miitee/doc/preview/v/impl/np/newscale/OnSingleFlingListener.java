/*
 * Callback for a fling between two motion events; the boolean return reports whether it was
 * handled.
 */
package com.selsarix.miitee.doc.preview.v.impl.np.newscale;

import android.view.MotionEvent;

/**
 * 手势 fling 监听
 */
public interface OnSingleFlingListener {
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY);
}
