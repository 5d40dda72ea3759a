/*
 * A FrameLayout that stays hidden until a load state is shown, then centres either its spinner or
 * its single text view. The error and empty-list states share showTips, which hides the spinner. A
 * finished load hides the whole view.
 */
package com.selsarix.miitee.base.mvvm.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsarix.miitee.R;

/**
 * The default load state view: a spinner while loading, a line of text on error or an empty
 * list, and nothing once loaded.
 */
public class DefaultLoadStateView extends FrameLayout implements LoadStateViewProvide {

    private final ProgressBar progressBar;
    private final TextView tipsView;

    public DefaultLoadStateView(Context context) {
        this(context, null);
    }

    public DefaultLoadStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        tipsView = new TextView(context);
        tipsView.setGravity(Gravity.CENTER);
        addView(tipsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts hidden, so nothing covers the content before the first state arrives.
        setVisibility(GONE);
    }

    @Override
    public void showLoadingView() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        tipsView.setVisibility(GONE);
    }

    @Override
    public void showLoadFinishView() {
        setVisibility(GONE);
    }

    /**
     * A null or empty message shows the default error text.
     */
    @Override
    public void showLoadingErrorView(String msg) {
        // LoadStates passes null, which shows the text of R.string.load_state_error.
        showTips(TextUtils.isEmpty(msg) ? getContext().getString(R.string.load_state_error) : msg);
    }

    @Override
    public void showListEmptyView() {
        showTips(getContext().getString(R.string.load_state_empty));
    }

    /**
     * Makes the whole view visible again, since a finished load left it gone.
     */
    private void showTips(String text) {
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        tipsView.setVisibility(VISIBLE);
        tipsView.setText(text);
    }
}
