/*
 * RecyclerView decoration for a GridLayoutManager grid that leaves the first row flush and pushes
 * every later row down by spacing pixels. The constructors fill in defaults of 1 pixel and a
 * transparent colour, then configure a fill Paint; onDraw only calls the superclass.
 */
package com.selsarix.miitee.doc.adapter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;      // 间隔
    private int color;        // 画笔颜色
    private Paint paint;      // 画笔

    public GridItemDecoration() {
        this(1);
    }

    public GridItemDecoration(int spacing) {
        this(spacing, Color.TRANSPARENT);
    }

    public GridItemDecoration(int spacing, int color) {
        this.spacing = spacing;
        this.color = color;

        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // Throws ClassCastException if the RecyclerView uses another layout manager; a null
        // manager leaves outRect untouched.
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        if (layoutManager == null) {
            return; // 空容器
        }

        parent.getChildCount();
        int spanCount = layoutManager.getSpanCount();
        // The first spanCount adapter positions count as the first row, which assumes each item
        // spans one column; NO_POSITION (-1) also falls into that branch and gets zero offsets.
        int adapterPosition = parent.getChildAdapterPosition(view);

        // Every column branch sets the same rect, so only the row matters. With spanCount 3 and
        // spacing 8, positions 0–2 get (0,0,0,0) and position 3 gets a top offset of 8.
        if (adapterPosition < spanCount) {  // 首排头部
            int column = adapterPosition % spanCount;
            if (column == 0) {  // 第1列
                outRect.set(0, 0, 0, 0);
            } else {
                // The pre-decrement changes only this local copy of the span count, used to test
                // for the last column.
                if (column == --spanCount) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        } else {    // 非头部
            int column = adapterPosition % spanCount;
            if (column == 0) {  // 第1列
                outRect.set(0, spacing, 0, 0);
            } else {
                if (column == --spanCount) {
                    outRect.set(0, spacing, 0, 0);
                } else {
                    outRect.set(0, spacing, 0, 0);
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
    }
}
