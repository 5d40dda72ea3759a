// Stand-in for SpringView (com.liaoinstan.springview, not served): the header shown above the
// content while it is pulled down, told how far it is pulled and when a refresh starts and ends.
package com.liaoinstan.springview.container;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseHeader {
    /** Makes the header's view in viewGroup; either returns it or attaches it and returns the group. */
    public abstract View getView(LayoutInflater inflater, ViewGroup viewGroup);

    public abstract void onPreDrag(View rootView);

    /** dy: how far the content is pulled, in pixels. */
    public abstract void onDropAnim(View rootView, int dy);

    /** upORdown is true when the pull passes the height that starts a refresh, false when back. */
    public abstract void onLimitDes(View rootView, boolean upORdown);

    public abstract void onStartAnim();

    public abstract void onFinishAnim();
}
