/*
 * Full-screen frame container that owns at most one LaserPointerView and forwards MouseEvent
 * objects to it. addPoint creates the pointer and attaches it after a 10 ms delay.
 * dispatchMouseEvent drops events until a pointer exists. destroy removes all children and forgets
 * the pointer, so a later addPoint builds a fresh one.
 */
package com.selsarix.mitee.tv.ble.laser.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.selsarix.miitee.bleserver.base.MouseEvent;
import com.selsarix.mitee.tv.R;

public class LaserPaintLayout extends FrameLayout {
    private String tag = "Laser";

    public LaserPaintLayout(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));


        // Draws the layout through a hardware layer, so the frequent invalidations from pointer
        // moves redraw from that layer.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    private LaserPointerView pointerView;


    private LaserPointerView createPointerView() {
        LaserPointerView view = new LaserPointerView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.getView().setLayoutParams(params);
        return view;
    }

    public void dispatchMouseEvent(MouseEvent event) {
        if (event == null) {
            Log.d(tag, "MouseEvent is null");
            return;
        }

        if (pointerView == null) {
            Log.d(tag, "laserPointerView is null");
            return;
        }
        pointerView.onPointMotionEvent(event);
    }

    public void destroy() {
        removeAllViews();
        pointerView = null;
        Log.d(tag, "---destroy");
    }

    //添加数据
    public void addPoint() {
        Log.d(tag, "---addPoint");

        // Repeated calls while a pointer already exists do nothing, which keeps a single pointer
        // child.
        if (pointerView == null) {
            Log.d(tag, "---addPoint not null");
            pointerView = createPointerView();
            final LaserPointerView view = pointerView;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If destroy or a newer addPoint replaced the pointer during the 10 ms delay,
                    // this stale view is not attached.
                    if (view != pointerView) {
                        return;
                    }
                    addView(view);
                    Log.d(tag, "---add view");
                    // setData places the arrow drawable at the centre of the design area.
                    view.setData(R.drawable.arrow_1);
                }
            }, 10);
        }

    }

}
