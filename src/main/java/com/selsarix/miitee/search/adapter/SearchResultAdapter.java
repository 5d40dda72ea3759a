/*
 * Shows file search results and appends later pages to them. Each row's type comes from its
 * category: UNKNOWN entries get type 0 and a blank SearchEmptyHolder, and all others get type 1
 * and an inflated SearchResultHolder. onNext appends to the shared list and announces only the
 * newly added range.
 */
package com.selsarix.miitee.search.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.selsarix.miitee.R;
import com.selsarix.miitee.data.cloud.FileCategory;
import com.selsarix.miitee.data.cloud.FileData;

import java.util.List;

public class SearchResultAdapter extends BaseSearchAdapter<FileData, BaseSearchHolder> {


    @Override
    public BaseSearchHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 comes from getItemViewType for UNKNOWN items; a bare View is enough because
        // SearchEmptyHolder sets its own size.
        if (viewType == 0) {
           View emptyView = new View(parent.getContext());
            return new SearchEmptyHolder(emptyView);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document_search, parent, false);
        return new SearchResultHolder(view);
    }

    @Override
    public void bindHolder(@NonNull BaseSearchHolder holder, int position) {
        holder.setItemEventCallback(mItemEventCallback);
        holder.setData(getData().get(position), position);
    }

    public void onNext(List<FileData> data) {
        if (data == null || data.isEmpty()) {
            Log.d(TAG, "onNext: ");
            return;
        }
        getData().addAll(data);
        // Computed after appending, so it equals the old size; for example, 20 rows plus 10 new
        // gives 30 - 10 = 20, the index of the first new row.
        int startPosition = getData().size() - data.size();
        Log.d(TAG, "start position = " + startPosition);
        if (startPosition < 0) {
            return;
        }
        notifyItemRangeInserted(startPosition, data.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (getData().get(position).getFileCategory() == FileCategory.UNKNOWN) {
            return 0;
        }
        return 1;
    }
}
