/*
 * Holds one list of items for a RecyclerView and passes holder creation and binding to subclasses
 * through createHolder and bindHolder. setData replaces the list and clearData empties it, and
 * each sends range-removed or range-inserted notices so the view animates the change rather than
 * rebinding every row. A single item-event callback is stored here, and subclasses hand it to each
 * holder while binding, so holders bound before setItemEventCallback keep the old value until they
 * are rebound. getData exposes the live list, which subclasses append to directly.
 */
package com.selsarix.miitee.search.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSearchAdapter<T, K extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<K> {

    protected onItemEventCallback<T> mItemEventCallback;
    /**
     * Final and never replaced, so getData always returns this same list instance.
     */
    private final List<T> mDataList = new ArrayList<>();
    protected static final String TAG = "SmartSearch";

    public void setItemEventCallback(onItemEventCallback<T> itemEventCallback) {
        mItemEventCallback = itemEventCallback;
    }

    /**
     * Null or empty input is ignored, so an empty result never clears the list; use clearData for
     * that. Otherwise the old rows are reported as removed and the new ones as inserted from position 0.
     */
    public void setData(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int oldSize = mDataList.size();
        mDataList.clear();
        notifyItemRangeRemoved(0, oldSize);
        mDataList.addAll(list);
        notifyItemRangeInserted(0, mDataList.size());
    }

    public void clearData() {
        // The notice is sent with the size before clearing; for example, 5 rows removes 5 items
        // starting at position 0.
        notifyItemRangeRemoved(0, mDataList.size());
        mDataList.clear();
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public abstract K createHolder(@NonNull ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        bindHolder(holder, position);
    }

    public abstract void bindHolder(@NonNull K holder, int position);


    @Override
    public long getItemId(int position) {
        // The row's position itself serves as its id.
        return position;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public List<T> getData() {
        return mDataList;
    }

    /**
     * onItemChecked has an empty default, so callers that offer no selection need not implement
     * it.
     */
    public interface onItemEventCallback<T>{
        void onItemClick(T t, int position);

        default void onItemChecked(T t, int position) {}

        void onDelete(T t);
    }
}
