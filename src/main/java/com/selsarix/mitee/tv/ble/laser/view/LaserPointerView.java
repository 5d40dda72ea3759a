/*
 * Draws a 48-pixel arrow inside a fixed 1920 by 1080 design area and moves it by relative deltas
 * taken from MouseEvents. DOWN records the sender's screen width and the press position. MOVE
 * scales each delta up to the design width and adds it. On UP, if the release is within 10 units
 * of the press on both axes, a click map with the coordinates is handed to ThreadUtils and sent
 * through MiteeTVGuardBinder. getX and getY are overridden to report the pointer position instead
 * of the view's placement.
 */
package com.selsarix.mitee.tv.ble.laser.view;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.selsarix.miitee.bleserver.base.MouseEvent;
import com.selsarix.mitee.http.utils.ThreadUtils;
import com.selsarix.mitee.http.utils.ThreadUtils2;
import com.selsarix.mitee.tv.guard.MiteeTVGuardBinder;

import java.util.HashMap;
import java.util.Map;

public class LaserPointerView extends View implements PointPositionable {

    /**
     * 当前x坐标
     */
    private float lastX;

    /**
     * 当前y坐标
     */
    private float lastY;
    /**
     * x坐标
     */
    private float pointerX;
    /**
     * y坐标
     */
    private float pointerY;

    /**
     * Press position captured on ACTION_DOWN, then overwritten with the release position by
     * performClick before the click runnable reads it.
     */
    private float downX;
    private float downY;

    /**
     * Width reported by the sender on the latest ACTION_DOWN. It stays 0 until the first DOWN, and
     * until then deltas are not scaled.
     */
    private int screenWidth;
    private int designWidth = 1920;

    /**
     * White with alpha 204, which is 0.8 of 255.
     */
    private static final int paintColor = Color.argb((int) (0.8f * 255), 255, 255, 255);

    Drawable drawable;
    Paint paint;

    /**
     * Reads downX and downY when it runs, not when it is queued, so it sends whatever the fields
     * hold at that moment.
     */
    private final Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("Laser", "clickTime end:" + System.currentTimeMillis());
            ThreadUtils2.post(() -> {
                Log.d("Laser", "clickTime end1:" + System.currentTimeMillis());
            });
            Map<String, String> map = new HashMap<>();
            map.put("click", "click");
            map.put("downX", downX + "");
            map.put("downY", downY + "");

            MiteeTVGuardBinder.Companion.sendMessage(map);
        }
    };


    public LaserPointerView(Context context) {
        super(context);
        new Instrumentation();

        paint = new Paint();
        //抗锯齿
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(20);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        paint.setColor(paintColor);
    }

    /**
     * Overrides View.getX, so any caller gets the pointer x in design units rather than the view's
     * left edge plus translation.
     */
    @Override
    public float getX() {
        return pointerX;
    }

    @Override
    public float getY() {
        return pointerY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable != null) {
            // Bounds form a 48 by 48 square centred on the pointer. The clamp to 24 in moveBy
            // keeps the whole square inside the design area.
            drawable.setBounds(-24 + (int) pointerX, -24 + (int) pointerY, 24 + (int) pointerX, 24 + (int) pointerY);
            drawable.draw(canvas);
        }
    }

    public void setData(int drawableId) {
        // Starts the pointer at the centre: x = 1920 / 2 = 960, y = 960 * 9 / 16 = 540.
        setDrawable(drawableId, designWidth / 2, (float) (designWidth / 2) * 9 / 16);
    }

    private void performClick(float x, float y) {
        SystemClock.uptimeMillis();

        downX = x;
        downY = y;

        Log.d("Laser", "performClick, x=" + x + ", y=" + y + " clickTime start:" + System.currentTimeMillis());

        ThreadUtils.execute(clickRunnable);
    }


    public void onPointMotionEvent(MouseEvent event) {
        switch (event.action) {
            case MotionEvent.ACTION_DOWN:
                Log.d("Laser", "onPointMotionEvent down ");
                screenWidth = event.screenWidth;
                downX = lastX;
                downY = lastY;
                break;
            case MotionEvent.ACTION_MOVE:
                moveBy(scaleToScreen(event.x), scaleToScreen(event.y));
                break;
            case MotionEvent.ACTION_UP:
                lastX = pointerX;
                lastY = pointerY;
                // Treats the gesture as a click when the release lies within 10 design units of
                // the press on each axis. For example, a press at (960, 540) and a release at
                // (965, 548) is a click, while a release at (975, 540) is not.
                if (Math.abs(downX - lastX) < 10 && Math.abs(downY - lastY) < 10) {
                    performClick(lastX, lastY);
                }
                break;
            default:
                break;
        }
    }


    private float scaleToScreen(float pos) {
        if (screenWidth <= 0) {
            return pos;
        }

        // Example: a 1080-wide sender gives scale 1920 / 1080 ≈ 1.78, so a delta of 10 becomes
        // about 17.8. A 540-wide sender would give about 3.56, which is capped at 3.
        float scale = (float) designWidth / screenWidth;

        if (scale >= 3f) {
            scale = 3f;
        }

        return pos * scale;
    }


    @SuppressLint("UseCompatLoadingForDrawables")
    public void setDrawable(int drawableId, float x, float y) {
        // Resets both the drawn position and the accumulated position, so the next move starts
        // from (x, y).
        this.pointerX = this.lastX = x;
        this.pointerY = this.lastY = y;

        Resources resources = getContext().getResources();
        drawable = resources.getDrawable(drawableId);

        Log.d("Laser", "setData x=" + x + ", y=" + y);

        postInvalidate();
    }


    public void moveBy(float moveX, float moveY) {
        Log.d("Laser", "onPointMotionEvent MOVE, moveX=" + moveX + ", moveY=" + moveY + " x:" + pointerX + " y:" + pointerY);

        // lastX and lastY keep the unclamped sum. During one drag, any overshoot past an edge must
        // be moved back before the pointer leaves that edge. ACTION_UP then resyncs them to the
        // clamped position.
        pointerX = lastX + moveX;
        pointerY = lastY + moveY;
        lastX = pointerX;
        lastY = pointerY;


        //上下左右限制
        if (pointerX < 24) {
            pointerX = 24;
        }

        if (pointerX > (designWidth - 24)) {
            pointerX = designWidth - 24;
        }


        if (pointerY < 24) {
            pointerY = 24;
        }


        // 1920 * 9 / 16 is 1080 in integer math, so y is held between 24 and 1056, and x between
        // 24 and 1896.
        if (pointerY > (designWidth * 9 / 16 - 24)) {
            pointerY = designWidth * 9 / 16 - 24;
        }

        invalidate();
    }


    public View getView() {
        return this;
    }


}
