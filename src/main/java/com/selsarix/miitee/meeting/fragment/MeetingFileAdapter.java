/*
 * Binds each shared meeting file to a row of the item_document_info layout. One text line shows
 * the share time as month, day and hour:minute, then an optional sharer part, then the file size.
 * Below it go the file name and a type icon. The two parts run in separate try blocks, so a bad
 * date or size does not stop the name and icon from being set.
 */
package com.selsarix.miitee.meeting.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selsarix.miitee.MyApplication;
import com.selsarix.miitee.R;
import com.selsarix.miitee.component.image.RoundedImageView;
import com.selsarix.miitee.data.preview.MiteeFileWrapperData;
import com.selsarix.miitee.util.doc.DocumentUtil;
import com.selsarix.miitee.util.doc.FormatEnum;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MeetingFileAdapter extends BaseQuickAdapter<MiteeFileWrapperData,BaseViewHolder>{
    static final String mDatePattern = "MM月dd日 HH:mm";
    /**
     * Both formats are shared by all rows: defaultformat parses share_time as year-month-day
     * hour:minute:second, and dataFormat writes it back without year or seconds.
     */
    static final SimpleDateFormat dataFormat = new SimpleDateFormat(mDatePattern, Locale.CHINA);
    static final SimpleDateFormat defaultformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);

    public MeetingFileAdapter(){
        super(R.layout.item_document_info);
    }

    @Override
    protected void convert(BaseViewHolder helper, MiteeFileWrapperData item) {
        Log.d("DDD","convert = "+ JSON.toJSONString(item));
        // A null item or share record returns early and leaves the recycled row showing whatever
        // it had before.
        if(item==null||item.data==null) return;
        TextView dateTextView = helper.findView(R.id.item_doc_date);
        RoundedImageView imgeView = helper.findView(R.id.item_doc_default_icon);
        TextView titleTextView = helper.findView(R.id.item_doc_title);
        View checkView = helper.findView(R.id.select_icon);
        if(checkView!=null) checkView.setVisibility(View.GONE);
        try {
            StringBuilder user = new StringBuilder();
            if(item.data.sharer!=null&&!TextUtils.isEmpty(item.data.sharer.nickname)) {
                user.append(MyApplication.getContext().getString(R.string.miitee_from)+item.data.sharer.nickname);
            }
            StringBuilder fileSize = user.append("   " + DocumentUtil.formetFileSize(item.fileData.file_size));
            // The reformatted time comes first, then the sharer prefix and nickname if present,
            // then three spaces and the size. A parse failure or null field jumps to the catch and
            // leaves the date text unchanged.
            String time = dataFormat.format(defaultformat.parse(item.data.share_time).getTime()) + fileSize.toString();
            dateTextView.setText(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String fileName = item.data.mFileMetaData.filename;
            titleTextView.setText(fileName);
            // The icon comes from the FormatEnum entry for the type DocumentUtil derives from the
            // name. If this throws, the title has already been set.
            imgeView.setBackgroundResource(FormatEnum.getFormat(DocumentUtil.getFileType(fileName)).icon);
        } catch (Exception e) {
            Log.d("DDD","convert e2 = "+e);
            e.printStackTrace();
        }
    }
}
