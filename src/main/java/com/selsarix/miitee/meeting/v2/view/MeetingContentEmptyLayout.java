/*
 * Empty-state panel for meeting content that inflates activity_meeting_content_empty into itself.
 * Taps on its share and retry views go to a single OnShareDocClickListener. Callers register the
 * listener with setOnShareDocClickListener and use updateUI to switch between the share prompt and
 * the load-error prompt. Taps made before a listener is set are ignored.
 */
package com.selsarix.miitee.meeting.v2.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsarix.miitee.R;
import com.selsarix.miitee.util.DimensUtils;

public class MeetingContentEmptyLayout extends FrameLayout{

    private Context mContext;
    private TextView mShareFileBtn;
    private TextView mLoadErrTv;
    private TextView mRetryTv;

    public MeetingContentEmptyLayout(Context context) {
        super(context);
        mContext = context;
        removeAllViews();
        // Passing this as the parent attaches the inflated children directly to this FrameLayout,
        // so root is this layout and initView searches its new children.
        View root = LayoutInflater.from(context).inflate(R.layout.activity_meeting_content_empty,this);
        initView(root);
    }

    /**
     * Caches the share, error and retry views and wires the share and retry clicks. The lambdas
     * read the listener field at click time, so a listener set after construction still receives
     * them.
     */
    private void initView(View root) {
        mShareFileBtn = root.findViewById(R.id.shareFile);
        mLoadErrTv = root.findViewById(R.id.loadErr);
        mRetryTv = root.findViewById(R.id.retryTv);
        mShareFileBtn.setOnClickListener(v->{
            if(null!=listener){
                listener.shareDoc();
            }
        });
        mRetryTv.setOnClickListener(v->{
            if(null!=listener){
                listener.retryLoad();
            }
        });
    }

    /**
     * True shows only the share button. False hides it and shows the error text with its retry
     * view, so exactly one of the two prompts is visible at a time.
     */
    public void updateUI(boolean isSuccess){
        if(isSuccess){
            mLoadErrTv.setVisibility(GONE);
            mRetryTv.setVisibility(GONE);
            mShareFileBtn.setVisibility(VISIBLE);
        }else{
            mLoadErrTv.setVisibility(VISIBLE);
            mRetryTv.setVisibility(VISIBLE);
            mShareFileBtn.setVisibility(GONE);
        }
    }


    public void setOnShareDocClickListener(OnShareDocClickListener listener){
        this.listener = listener;
    }

    /**
     * A single receiver for both callbacks; setting a new one replaces the old, and null turns the
     * clicks into no-ops.
     */
    private OnShareDocClickListener listener;

    /**
     * shareDoc comes from the share button and retryLoad from the retry view.
     */
    public interface OnShareDocClickListener{
        void shareDoc();
        void retryLoad();
    }

    private void initView() {
        TextView mNoShareDocTv = new TextView(mContext);
        mNoShareDocTv.setTextColor(Color.parseColor("#50ffffff"));
        mNoShareDocTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        mNoShareDocTv.setText(R.string.miitee_no_share_doc);
        int top = DimensUtils.dp2Px(mContext, 47);
        LayoutParams tvParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL);
        tvParams.topMargin = top;
        addView(mNoShareDocTv,tvParams);
        int size56 = DimensUtils.dp2Px(mContext, 56);
        int top1 = DimensUtils.dp2Px(mContext, 85);
        int left1 = DimensUtils.dp2Px(mContext, 92);
        LayoutParams param1 = new LayoutParams(size56,size56);
        param1.topMargin = top1;
        param1.leftMargin = left1;
        ImageView iconWordView = new ImageView(mContext);
        iconWordView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconWordView.setBackgroundResource(R.drawable.icon_doc_word);
        addView(iconWordView,param1);

        int left2 = DimensUtils.dp2Px(mContext, 160);
        LayoutParams param2 = new LayoutParams(size56,size56);
        param2.topMargin = top1;
        param2.leftMargin = left2;
        ImageView iconPPTView = new ImageView(mContext);
        iconPPTView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconPPTView.setBackgroundResource(R.drawable.icon_doc_ppt);
        addView(iconPPTView,param2);

        int left3 = DimensUtils.dp2Px(mContext, 228);
        LayoutParams param3 = new LayoutParams(size56,size56);
        param3.topMargin = top1;
        param3.leftMargin = left3;
        ImageView iconPDFView = new ImageView(mContext);
        iconPDFView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconPDFView.setBackgroundResource(R.drawable.icon_doc_pdf);
        addView(iconPDFView,param3);

        TextView mShareFileTextView = new TextView(mContext);
        mShareFileTextView.setGravity(Gravity.CENTER);
        mShareFileTextView.setTextColor(Color.parseColor("#50ffffff"));
        mShareFileTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        mShareFileTextView.setText(R.string.share_file);
        int width = DimensUtils.dp2Px(mContext,116);
        int height = DimensUtils.dp2Px(mContext,36);
        LayoutParams param = new LayoutParams(width,height,Gravity.CENTER_HORIZONTAL);
        param.topMargin = DimensUtils.dp2Px(mContext,165);
        mShareFileTextView.setBackgroundResource(R.drawable.file_share_btn);
        addView(mShareFileTextView,param);
        mShareFileTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null!=listener){
                    listener.shareDoc();
                }
            }
        });
    }
}
