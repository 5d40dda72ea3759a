package com.selsarix.miitee.doc;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The document lists' layout manager. Their data is replaced from other threads' results, so a
 * layout pass that meets a list changed under it is dropped instead of crashing; the next pass
 * lays the new list out.
 */
public class DocLinearLayoutManager extends LinearLayoutManager {

    public DocLinearLayoutManager(Context context) {
        super(context);
    }

    public DocLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("DocLinearLayoutManager", "onLayoutChildren: " + e);
        }
    }
}
