/*
 * Binds FileData entries to RecyclerView rows. getDefItemViewType uses each entry's type, so type
 * 0 inflates item_document_info and any other type gets a bare red TextView. For type 0 rows,
 * convert lets the base class fill the shared info first. It then paints the checked tint, picks
 * the right-hand icon from style, showSelectIcon and the entry's flags, and rounds the last row
 * when isEnd is set. Finally it routes clicks, long-clicks and icon clicks to the listener,
 * passing the holder's current adapter position and the bound entry.
 */
package com.selsarix.miitee.doc.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selsarix.miitee.R;
import com.selsarix.miitee.data.cloud.FileData;
import com.selsarix.miitee.homepage.newcloud.RightIconStyle;

public class CloudFileAdapter extends DocumentBaseAdapter {
    private OnItemClickListener mOnItemClickListener;
    /**
     * When true, the last row gets a rounded background. Only the second constructor sets it;
     * otherwise it stays false.
     */
    private boolean isEnd=false;
    public CloudFileAdapter() {
        super(R.layout.item_document_info);
    }

    public CloudFileAdapter(boolean isEnd) {
        super(R.layout.item_document_info);
        this.isEnd = isEnd;
    }

    public void setOnDocItemClickListener(OnItemClickListener listener){
        mOnItemClickListener = listener;
    }

    @Override
    protected View baseInfoRootView(BaseViewHolder helper) {
        return helper.getView(R.id.item_root);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // viewType comes from the entry's type field through getDefItemViewType, so only 0 gets
        // the full document row.
        if(viewType==0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document_info, parent, false);
            holder =  new BaseViewHolder(view);
        }else {
            TextView textView = new TextView(parent.getContext());
            textView.setBackgroundColor(Color.RED);
            holder =  new BaseViewHolder(textView);
        }
        return holder;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final FileData item) {
        // Non-zero types are not bound here, so their TextView is left as created.
        if(item.type==0) {
            super.convert(helper, item);
            View rootView = baseInfoRootView(helper);
            View placeRootBg = rootView.findViewById(R.id.place_root_bg);
            // The background is reset on every bind, so a recycled row does not keep the previous
            // entry's checked tint.
            placeRootBg.setBackgroundColor(Color.parseColor(item.isCheck ? "#1A6680FF" : "#ffffff"));

            ImageView imageView = helper.getView(R.id.select_icon);
            // In the custom style the icon becomes a push-to-TV action and ignores check state. It
            // is shown only when the link is valid and the file is the user's own; otherwise it is
            // hidden.
            if (style == RightIconStyle.SHOW_CUSTOM) {
                if (!item.isInvalidFileLink && item.isSelfFile) {
                    try {
                        // Wrap_content lets the push drawable take its own size. If changing the
                        // params throws, the error is only logged and the icon is still shown.
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        imageView.setLayoutParams(params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.icon_cloud_push_to_tv);
                } else {
                    imageView.setVisibility(View.GONE);
                }

            } else {
                imageView.setImageResource(item.isCheck ? R.drawable.doc_icon_selected : R.drawable.doc_icon_unselected);
                imageView.setVisibility(showSelectIcon ? View.VISIBLE : View.GONE);
                // An entry with an empty or null file_key never shows the selection icon, even
                // when showSelectIcon is true.
                if (TextUtils.isEmpty(item.file_key)) {
                    imageView.setVisibility(View.GONE);
                }
            }
            if (isEnd) {
                int position = helper.getAdapterPosition();
                // Example: with 5 items, the row at position 4 is last and its background becomes
                // the rounded drawable, replacing the color set above.
                if (getItemCount() == position+1){
                    helper.getView(R.id.place_root_bg).setBackgroundResource(R.drawable.bg_white_round_left_right_12);
                }
            }

            if (!showSelectIcon) {
                rootView.setHapticFeedbackEnabled(false);
            }

            // Returning true consumes the long press even when no listener is set.
            rootView.setOnLongClickListener(v -> {
                if (mOnItemClickListener != null) {
                    // The position is read when the event fires, not at bind time, so it stays
                    // correct after items move.
                    mOnItemClickListener.onLongClick(helper.getAdapterPosition(), item);
                }
                return true;
            });

            baseInfoRootView(helper).setOnClickListener(view -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(helper.getAdapterPosition(), item);
                }
            });

            helper.getView(R.id.select_icon).setOnClickListener(view -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onSelectClick(helper.getAdapterPosition(), item);
                }
            });

        }

    }

    @Override
    protected int getDefItemViewType(int position) {
        return getData().get(position).type;
    }

    public void unregister() {

    }

    public interface OnItemClickListener {
        void onItemClick(int pos, FileData file);

        void onLongClick(int pos, FileData file);

        void onSelectClick(int pos, FileData file);
    }
}
