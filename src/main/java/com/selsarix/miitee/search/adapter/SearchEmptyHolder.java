/*
 * Row shown in place of a result that the adapter treats as empty: it is disabled and not
 * clickable, and it is sized full width by 100dp tall, converted to pixels for the device.
 */
package com.selsarix.miitee.search.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.selsarix.miitee.util.DimensUtils;

public class SearchEmptyHolder extends BaseSearchHolder {
    public SearchEmptyHolder(@NonNull View itemView) {
        super(itemView);
        itemView.setClickable(false);
        itemView.setEnabled(false);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DimensUtils.dp2Px(itemView.getContext(), 100.0F));
        itemView.setLayoutParams(params);
    }
}
