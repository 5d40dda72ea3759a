/*
 * Common holder type for search results, so one adapter can hold both empty rows and full result
 * rows; its setData binds nothing, and the stored callback is there for subclasses to use.
 */
package com.selsarix.miitee.search.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selsarix.miitee.data.cloud.FileData;

public class BaseSearchHolder extends RecyclerView.ViewHolder {

    protected BaseSearchAdapter.onItemEventCallback<FileData> itemEventCallback;

    public BaseSearchHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void setData(FileData data, int position) {

    }

    public void setItemEventCallback(BaseSearchAdapter.onItemEventCallback<FileData> itemEventCallback) {
        this.itemEventCallback = itemEventCallback;
    }

}
