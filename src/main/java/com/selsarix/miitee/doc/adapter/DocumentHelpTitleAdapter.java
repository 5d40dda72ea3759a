/*
 * Lists title strings, marking the one at mCurSelectPosition in bold blue with a visible
 * underline. Tapping a row stores its position and passes the click to the base adapter's
 * item-click handling.
 */
package com.selsarix.miitee.doc.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selsarix.miitee.R;

public class DocumentHelpTitleAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private int mCurSelectPosition = 0;

    public DocumentHelpTitleAdapter() {
        super(R.layout.item_document_help_title);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView title = helper.getView(R.id.title);
        View line = helper.getView(R.id.line);

        title.setText(item);
        if (getItemPosition(item) == mCurSelectPosition) {
            title.getPaint().setFakeBoldText(true);
            title.setTextColor(Color.parseColor("#387AFF"));
            line.setVisibility(View.VISIBLE);

        } else {
            title.getPaint().setFakeBoldText(false);
            title.setTextColor(Color.BLACK);
            // INVISIBLE rather than GONE keeps the line's space, so a row keeps the same height
            // whether or not it is selected.
            line.setVisibility(View.INVISIBLE);

        }

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the stored position changes here. The previously selected row keeps its
                // styling until rows are rebound.
                mCurSelectPosition = getItemPosition(item);
                setOnItemClick(v, mCurSelectPosition);
            }
        });
    }
}
