/*
 * A ViewPager whose swipe paging stays off until setScroll(true) is called. Both touch handlers
 * pass events to ViewPager only while the flag is set. setCurrentItem(int) always jumps to the
 * page without the smooth-scroll animation.
 */
package com.selsarix.miitee.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    /**
     * Starts false, so a newly built pager ignores swipes.
     */
    private boolean isScroll = false;

    public CustomViewPager(@NonNull Context context) {
        super(context);
    }

    public CustomViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        if (isScroll) {
            return super.onTouchEvent(event);
        }
        // Returning false leaves the gesture unconsumed, so parents or children can take it
        // instead.
        return false;
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isScroll) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }
}
