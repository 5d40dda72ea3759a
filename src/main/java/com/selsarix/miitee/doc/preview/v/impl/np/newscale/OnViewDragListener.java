package com.selsarix.miitee.doc.preview.v.impl.np.newscale;

/**
 * Each call gives the change since the last event, not the total drag.
 */
public interface OnViewDragListener {

    /**
     * Callback for when the Photo is dragged.
     *
     * @param dx The change of the coordinates in the x-direction
     * @param dy The change of the coordinates in the y-direction
     */
    void onDrag(float dx, float dy);
}
