/*
 * Dialog showing a title, optional text, a looping Lottie download animation and one button whose
 * click goes to DownloadDialogListener. Views are built in onCreate, which Dialog.show triggers on
 * first show, so setProgress and the animation need the dialog to have been shown. show starts the
 * animation and dismiss stops it.
 */
package com.selsarix.miitee.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.selsarix.miitee.R;

public class DownloadDialog extends AbsDialog implements View.OnClickListener {

    private TextView titleTv;
    private TextView contentTv;
    private LottieAnimationView downloadView;
    private TextView cancelTv;

    private Context context;
    private String titleStr;
    private String btnStr;
    private String contentStr;
    private DownloadDialogListener listener;

    public DownloadDialog(Context context, String title, String content, String btn, DownloadDialogListener listener) {
        super(context, R.style.dialog_style_dim_3);
        this.context = context;
        this.titleStr = title;
        this.contentStr = content;
        this.btnStr = btn;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.album_download_dialog);
        findViews();
        setListener();
        setContent();

    }

    @Override
    public void show() {
        super.show();

        // Posting defers playAnimation to the view's message queue. The isAnimating check avoids
        // restarting a loop that is already running when show is called again.
        if (!downloadView.isAnimating()) {
            downloadView.post(animRunnable);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Null when dismiss runs before the dialog was ever created.
        if (downloadView != null) {
            downloadView.cancelAnimation();
            downloadView.clearAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicking only notifies the listener; the dialog itself stays open.
        if (listener != null) {
            listener.onBtnClick();
        }
    }

    private void findViews() {
        init();
        titleTv = findViewById(R.id.title);
        contentTv = findViewById(R.id.content);
        downloadView = findViewById(R.id.download_iv);
        downloadView.setAnimation("content_download_black.json");
        // Loops until dismiss cancels it.
        downloadView.setRepeatCount(ValueAnimator.INFINITE);
        cancelTv = findViewById(R.id.btn);
    }

    private void setListener() {
        cancelTv.setOnClickListener(this);
    }

    Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            downloadView.playAnimation();
        }
    };

    private void setContent() {
        // Tapping outside cancels the dialog, which still runs dismiss and stops the animation.
        setCanceledOnTouchOutside(true);
        titleTv.setText(titleStr);
        // Empty or null content hides the text row entirely.
        if (!TextUtils.isEmpty(contentStr)) {
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setText(contentStr);
        } else {
            contentTv.setVisibility(View.GONE);
        }
        cancelTv.setText(btnStr);
    }

    /**
     * 进度显示
     */
    public void setProgress(String Progress) {
        // For example, "42" shows the downloading string followed by "42%". Null or empty hides
        // the row, which also removes the original content text.
        if (!TextUtils.isEmpty(Progress)) {
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setText(context.getResources().getString(R.string.miitee_already_downloading) + Progress + "%");
        } else {
            contentTv.setVisibility(View.GONE);
        }
    }

    public interface DownloadDialogListener {
        void onBtnClick();
    }
}
