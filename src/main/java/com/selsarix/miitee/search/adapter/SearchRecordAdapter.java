/*
 * Lists search-history strings, inflating search_record_item for every row whatever the view type.
 */
package com.selsarix.miitee.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.selsarix.miitee.R;

public class SearchRecordAdapter extends BaseSearchAdapter<String, SearchRecordHolder>{

    @Override
    public SearchRecordHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_record_item, parent, false);
        return new SearchRecordHolder(view);
    }

    @Override
    public void bindHolder(@NonNull SearchRecordHolder holder, int position) {
        String s = getData().get(position);
        holder.setItemEventCallback(mItemEventCallback);
        holder.setData(s, position);
    }

}
