/*
 * LinearLayoutManager whose smoothScrollToPosition stops with the target item centred in the
 * RecyclerView, rather than aligned to an edge, and at a slower fixed speed. Each call builds a
 * new CenterSmoothScroller for the given position and starts it, replacing any scroll in progress.
 */
package com.selsarix.mitee.tv.main;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLinearLayoutManager extends LinearLayoutManager {

    public CenterLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * Four-argument constructor used when the manager is named in layout XML.
     */
    public CenterLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller scroller = new CenterSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }


    private static class CenterSmoothScroller extends LinearSmoothScroller {
        public CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // 计算目标元素的居中偏移量
            int boxCenter = boxStart + (boxEnd - boxStart) / 2;
            // Example: a box from 0 to 1000 has centre 500, and a view from 100 to 300 has centre
            // 200, giving +300, which moves the view to 400–600. snapPreference is ignored.
            int viewCenter = viewStart + (viewEnd - viewStart) / 2;
            return boxCenter - viewCenter;
        }

        /**
         * Returns milliseconds per pixel: 50 / densityDpi, so at 320 dpi it is about 0.156 ms per
         * pixel. That is twice LinearSmoothScroller's default of 25 / densityDpi, so scrolls take
         * twice as long.
         */
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // 控制滑动速度
            return 50f / displayMetrics.densityDpi;
        }
    }


}
