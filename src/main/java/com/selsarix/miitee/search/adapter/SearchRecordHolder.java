/*
 * Shows one history entry: tapping the text reports a click with the record and its position, and
 * tapping the delete view reports that the record should be deleted.
 */
package com.selsarix.miitee.search.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selsarix.miitee.R;

public class SearchRecordHolder extends RecyclerView.ViewHolder {
    private TextView tv;
    private View delete;

    private BaseSearchAdapter.onItemEventCallback<String> mItemEventCallback;

    public SearchRecordHolder(@NonNull View itemView) {
        super(itemView);
        tv = itemView.findViewById(R.id.search_record_tv);
        delete = itemView.findViewById(R.id.search_record_delete);
    }

    /**
     * Listeners are replaced on every bind, so a recycled row reports the record it now shows; the
     * position is captured at bind time, while the callback is read at tap time, and a null
     * callback means taps are ignored.
     */
    public void setData(String record, int position) {
        tv.setText(record);

        tv.setOnClickListener(v -> {
            if (mItemEventCallback != null) {
                mItemEventCallback.onItemClick(record, position);
            }
        });

        delete.setOnClickListener(v -> {
            if (mItemEventCallback != null) {
                mItemEventCallback.onDelete(record);
            }
        });
    }

    public void setItemEventCallback(BaseSearchAdapter.onItemEventCallback<String> itemEventCallback) {
        this.mItemEventCallback = itemEventCallback;
    }
}
