/*
 * Frame layout that watches the touch stream passing to its children and, when a finger lifts,
 * classifies the gesture from the down and up points. Left and right swipes are reported to an
 * OnScrollerListener, while up and down swipes are only logged. Events always go on to the normal
 * dispatch, except a down with more than one pointer.
 */
package com.selsarix.miitee.meeting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 包装布局，通过事件分发检测手指滑动方向<br>
 */
public class WrapperFrameLayout extends FrameLayout {

    public OnScrollerListener mListener;
    private final float SLIDE_ANGLE = 45;
    private float downX;
    private float downY;
    public static final int UP = 0, DOWN = 1, LEFT = 2, RIGHT = 3;

    public WrapperFrameLayout(Context context) {
        this(context, null);
    }

    public WrapperFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WrapperFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(OnScrollerListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Returning false here skips super, so the children do not receive this down
                // event.
                if (ev.getPointerCount() > 1) {
                    return false;//多指触控不分发
                }
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP://手抬起时判断滑动方向，再调用父类方法
                // Each angle is asin of one side over the straight-line distance, in degrees. For
                // a move 100 px left and 30 px down, the distance is about 104.4 px, the vertical
                // angle about 17 degrees and the horizontal about 73, so only the horizontal flag
                // passes 45 and the result is LEFT. An exact diagonal passes neither test. A tap
                // with no movement divides 0 by 0, and the NaN rounds to 0, so no direction is
                // chosen.
                float upX = ev.getX();
                float upY = ev.getY();
                float deltX_ = Math.abs(upX - downX);
                float deltY_ = Math.abs(upY - downY);

                //计算滑动的距离(利用正弦求角度)
                double distance = Math.sqrt(deltX_ * deltX_ + deltY_ * deltY_);
                //计算垂直滑动的角度
                boolean isVerticalSlide = Math.round((float) (Math.asin(deltY_ / distance) / Math.PI * 180)) > SLIDE_ANGLE;
                //计算水平滑动的角度
                boolean isHorizontalSlide = Math.round((float) (Math.asin(deltX_ / distance) / Math.PI * 180)) > SLIDE_ANGLE;
                //判断垂直方向
                boolean isSlideUp = (upY < downY) && isVerticalSlide;
                boolean isSlideDown = (upY > downY) && isVerticalSlide;
                //判断水平方向
                boolean isSlideLeft = (upX < downX) && isHorizontalSlide;
                boolean isSlideRight = (upX > downX) && isHorizontalSlide;

                // The vertical and horizontal angles add up to 90 degrees, so at most one branch
                // below can match for any gesture.
                if (isSlideUp) {
                    Log.d("mtest", "向上滑动");
                } else if (isSlideDown) {
                    Log.d("mtest", "向下滑动");
                } else if (isSlideLeft) {
                    if (null != mListener) {
                        mListener.scrollDirection(LEFT);
                    }
                    Log.d("mtest", "向左边滑动");
                } else if (isSlideRight) {
                    if (null != mListener) {
                        mListener.scrollDirection(RIGHT);
                    }
                    Log.d("mtest", "向右边滑动");
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnScrollerListener {

        /**
         * 手指滑动的方向
         *
         * @param direction 方向
         */
        void scrollDirection(int direction);

        /**
         * 触摸完成
         */
        default void onTouchUp() {
        }
    }
}
