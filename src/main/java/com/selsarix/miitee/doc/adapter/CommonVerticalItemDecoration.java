package com.selsarix.miitee.doc.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CommonVerticalItemDecoration extends RecyclerView.ItemDecoration {

    private final int topSpace;
    private final int centerSpace;
    private final int bottomSpace;

    public CommonVerticalItemDecoration(int topSpace, int centerSpace, int bottomSpace) {
        this.topSpace = topSpace;
        this.centerSpace = centerSpace;
        this.bottomSpace = bottomSpace;
    }

    /**
     * The first item gets topSpace above it and the last item bottomSpace below it; every other
     * item gets centerSpace below it. With 16, 8 and 60, three items lay out as 16|A|8|B|8|C|60.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.top = position == 0 ? topSpace : 0;
        if (parent.getAdapter() != null && parent.getAdapter().getItemCount() - 1 == position) {
            outRect.bottom = bottomSpace;
        } else {
            outRect.bottom = centerSpace;
        }
    }
}
