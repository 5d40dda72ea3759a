/*
 * Control bar for a shared file in a meeting that inflates layout_meeting_control and shows the
 * file info text. It maps clicks on its stop-share, start-share, speech-mode and follow buttons to
 * the matching onShareFileListener callback. Callers choose which buttons show through setState,
 * showFollowBtn and hideSpeechBtn. The follow button's visibility also serves as the follow-mode
 * flag that isFollowMode reads. The orientation field comes from the MeetingView styleable when
 * built from XML and defaults to PORTRAIT.
 */
package com.selsarix.miitee.meeting.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selsarix.miitee.R;
import com.selsarix.miitee.data.cloud.FileCategory;

public class MeetingControlView extends FrameLayout implements View.OnClickListener {
    public static final int LANDSPACE = 0;  //横屏
    public static final int PORTRAIT = 1;   //竖屏
    private View chagneScreenOpBtn;
    private View root;
    private TextView mFileInfoTextView;
    private TextView mStopShartFileBtn;
    private TextView mStartShartFileBtn;
    private TextView mSpeechModeBtn;
    private TextView mFollowBtn;

    private int orientation = PORTRAIT; //当前的方向

    /**
     * Returns this for chaining. ANCHOR shows only stop-share and AUDIENCE only start-share, and
     * both hide the speech button. NORMAL hides both share buttons but leaves the speech button as
     * it was, and FOLLOW falls to default and changes nothing. INVISIBLE keeps each share button's
     * space in the layout, unlike GONE.
     */
    public MeetingControlView setState(State state) {
        switch (state) {
            case ANCHOR: //组播,放映员
                mStopShartFileBtn.setVisibility(VISIBLE);
                mStartShartFileBtn.setVisibility(INVISIBLE);
                mSpeechModeBtn.setVisibility(GONE);
                break;
            case AUDIENCE: //单播,参会者
                mStopShartFileBtn.setVisibility(INVISIBLE);
                mStartShartFileBtn.setVisibility(VISIBLE);
                mSpeechModeBtn.setVisibility(GONE);
                break;
            case NORMAL:
                mStopShartFileBtn.setVisibility(INVISIBLE);
                mStartShartFileBtn.setVisibility(INVISIBLE);
                break;
            default:
                break;
        }
        return this;
    }

    public boolean isFollowMode(){
        // 0 is View.VISIBLE, so follow mode means the follow button is showing; INVISIBLE and GONE
        // both count as not following.
        return 0==mFollowBtn.getVisibility();
    }

    public void showFollowBtn(boolean isFollow){
        mFollowBtn.setVisibility(isFollow?VISIBLE:GONE);
    }

    /**
     * A null fileInfo keeps the previous text on screen; the method returns this for chaining.
     */
    public MeetingControlView setFileInfo(String fileInfo, FileCategory category) {
        if (fileInfo != null) {
            mFileInfoTextView.setText(fileInfo);
        }
        return this;
    }

    /**
     * 预留控制当前分享切换按钮
     *
     * @param show
     */
    public void hideSpeechBtn(boolean show) {
        Log.e("popo", "hideSpeechBtn = " + show);
        this.mSpeechModeBtn.setVisibility(GONE);
    }

    public enum State {
        ANCHOR, AUDIENCE, NORMAL, FOLLOW
    }

    public interface onShareFileListener {

        void onStopShareFile();

        void onStartShareFile();

        void jumpToSpeechPage();

        void backToCurrentPage();

        /**
         * 全屏模式
         * @param orientation {@link MeetingControlView#LANDSPACE}
         */
        void onFullScreen(int orientation);

    }

    public MeetingControlView(Context context) {
        this(context, null);
    }

    public MeetingControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MeetingView);
        // Index 0 is the first attribute of the MeetingView styleable, and without XML attributes
        // the default PORTRAIT is used. recycle returns the TypedArray once the value is read.
        orientation = ta.getInt(0, PORTRAIT);
        ta.recycle();
        initView();
    }

    private void initView() {
        root = LayoutInflater.from(getContext()).inflate(R.layout.layout_meeting_control, this);
        mFileInfoTextView = root.findViewById(R.id.share_file_info);
        mStopShartFileBtn = root.findViewById(R.id.meeting_stop_share);
        mStartShartFileBtn = root.findViewById(R.id.meeting_share_file);
        mSpeechModeBtn = root.findViewById(R.id.meeting_speech_mode);
        mFollowBtn = root.findViewById(R.id.meeting_follow_file);
        mSpeechModeBtn.setOnClickListener(this);
        mStopShartFileBtn.setOnClickListener(this);
        mStartShartFileBtn.setOnClickListener(this);
        mFollowBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Buttons are matched by identity through equals. Each branch calls the listener only if
        // one is set, so taps before setListener do nothing.
        if (v.equals(mStopShartFileBtn)) {
            if(listener!=null) listener.onStopShareFile();
        } else if (v.equals(mStartShartFileBtn)) {
            if(listener!=null) listener.onStartShareFile();
        } else if (v.equals(mSpeechModeBtn)) {
            if(listener!=null) listener.jumpToSpeechPage();
        } else if(v.equals(mFollowBtn)){
            if(listener!=null) listener.backToCurrentPage();
        } else if (v.equals(chagneScreenOpBtn)) {
            if (chagneScreenOpBtn.getAlpha() != 1) {
                Log.e("MiteeRoom", "btn invisible");
            }
        }
    }

    private onShareFileListener listener;

    public void setListener(onShareFileListener listener) {
        this.listener = listener;
    }
}
