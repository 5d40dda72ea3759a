/*
 * Binds one FileData to a result row: a select icon that reflects isCheck, a thumbnail, a title,
 * and a line with the add date and file size. Which fields feed the icon, title and size depends
 * on the file category. Taps on the select icon report onItemChecked and taps elsewhere on the row
 * report onItemClick, both with the position captured at bind time.
 */
package com.selsarix.miitee.search.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selsarix.miitee.R;
import com.selsarix.miitee.component.image.RoundedImageView;
import com.selsarix.miitee.data.cloud.FileCategory;
import com.selsarix.miitee.data.cloud.FileData;
import com.bumptech.glide.Glide;
import com.selsarix.miitee.util.doc.DocumentUtil;
import com.selsarix.miitee.util.doc.FormatEnum;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SearchResultHolder extends BaseSearchHolder {
    private final View itemView;
    private final RoundedImageView mIconView;
    private final TextView mMainTitleView;
    private final TextView mDateView;
    private final ImageView mSelectView;
    private final View mPlayBtn;

    /**
     * Created per holder; formats dates as year-month-day in the device locale.
     */
    private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public SearchResultHolder(@NonNull View itemView) {
        super(itemView);
        this.itemView = itemView;
        mIconView = itemView.findViewById(R.id.item_doc_default_icon);
        mMainTitleView = itemView.findViewById(R.id.item_doc_title);
        mDateView = itemView.findViewById(R.id.item_doc_date);
        mPlayBtn = itemView.findViewById(R.id.item_video_play);
        mSelectView = itemView.findViewById(R.id.select_icon);
    }


    @Override
    public void setData(FileData data, int position) {
        if (data == null) {
            return;
        }

        // This holder only reads isCheck and never changes it, so the icon changes only when the
        // row is bound again.
        mSelectView.setImageResource(data.isCheck ? R.drawable.doc_icon_selected : R.drawable.doc_icon_unselected);
        mSelectView.setOnClickListener(v -> {
            if (itemEventCallback != null) {
                itemEventCallback.onItemChecked(data, position);
            }
        });

        itemView.setOnClickListener(v -> {
            if (itemEventCallback != null) {
                itemEventCallback.onItemClick(data, position);
            }
        });

        // Defaults for categories that set nothing: no icon, an empty title and a size of zero,
        // which leaves the size text empty below.
        Object icon = null;
        String fileName = "";
        long file_size = 0L;


        FileCategory fileCategory = data.getFileCategory();
        // DOC uses the icon for its suffix's format, VIDEO and IMAGE load their cover, URL shows
        // its title with no size, and any other category falls back to the PDF icon with an empty
        // title.
        switch (fileCategory) {
            case DOC:
                icon = FormatEnum.getFormat(data.suffix).icon;
                fileName = data.fileName;
                file_size = data.file_size;
                break;

            case VIDEO:
            case IMAGE:
                icon = data.cover;
                fileName = data.fileName;
                file_size = data.file_size;
                break;
            case URL:
                icon = null;
                fileName = data.title;
                break;
            default:
                icon = R.drawable.icon_doc_pdf;
                break;
        }

        mPlayBtn.setVisibility(fileCategory == FileCategory.VIDEO ? View.VISIBLE : View.GONE);

        // icon may be a resource id, a cover value or null, and Glide chooses how to load it from
        // its type; any exception from the load is only printed, so binding carries on.
        try {
            Glide.with(mIconView).load(icon).centerCrop().into(mIconView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMainTitleView.setText(fileName);

        StringBuilder sb = new StringBuilder();
        // DateFormat.format accepts either a millisecond Number or a Date, so an addTime of 0 or
        // less shows today's date; for example, addTime 0 with file_size 0 gives today's date
        // followed by three spaces and nothing more.
        sb.append(mSimpleDateFormat.format(data.addTime > 0 ? data.addTime : Calendar.getInstance().getTime()))
                .append("   ").append(file_size > 0 ? DocumentUtil.formetFileSize(file_size) : "");

        mDateView.setText(sb.toString());

    }


}
