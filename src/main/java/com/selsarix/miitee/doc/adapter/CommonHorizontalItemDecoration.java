/*
 * Adds horizontal gaps around RecyclerView items: boundarySpace before the first item and after
 * the last, and centerSpace after every other item. The one-argument constructor leaves
 * boundarySpace at 0.
 */
package com.selsarix.miitee.doc.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CommonHorizontalItemDecoration extends RecyclerView.ItemDecoration {

    private int boundarySpace = 0;
    private int centerSpace = 0;

    public int getCenterSpace() {
        return centerSpace;
    }

    public int getBoundarySpace() {
        return boundarySpace;
    }

    public CommonHorizontalItemDecoration(int centerSpace) {
        this.centerSpace = centerSpace;
    }

    public CommonHorizontalItemDecoration(int boundarySpace, int centerSpace) {
        this.boundarySpace = boundarySpace;
        this.centerSpace = centerSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = boundarySpace;
        } else {
            outRect.left = 0;
        }
        // Example: 3 items, boundary 16, center 8 gives item 0 left 16/right 8, item 1 left
        // 0/right 8, item 2 left 0/right 16. A single item gets 16 on both sides.
        if (parent.getAdapter().getItemCount() - 1 == parent.getChildAdapterPosition(view)) {
            outRect.right = boundarySpace;
        } else {
            outRect.right = centerSpace;
        }
    }
}
