/*
 * Floating dialog showing the dialog_loading layout. All three text setters funnel into
 * setTitle(CharSequence), which writes into the layout's own label instead of the window title.
 */
package com.selsarix.miitee.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selsarix.miitee.R;

/**
 * A spinner with an optional line of text under it.
 */
public class LoadingDialog extends Dialog {

    private final TextView mTitleView;

    public LoadingDialog(Context context) {
        super(context, R.style.BaseFloatingDialog);
        setContentView(R.layout.dialog_loading);
        mTitleView = findViewById(R.id.loading_title);
    }

    /**
     * The text shows under the spinner; null or empty hides it.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        // getText is used, so styled string resources keep their spans.
        setTitle(getContext().getText(titleId));
    }

    public void setTips(String tips) {
        setTitle(tips);
    }
}
