/*
 * A fixed network-error banner built entirely in the constructor. The frame is emptied, then gets
 * one TextView that shows the check-network string in red on pink, with the network-error icon at
 * its left. No member changes the text or styling after construction, so each instance always
 * shows this same message.
 */
package com.selsarix.miitee.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selsarix.miitee.R;
import com.selsarix.miitee.util.DimensUtils;

public class NetErrorView extends FrameLayout {
    private TextView mErrorView;
    public NetErrorView(@NonNull Context context) {
        this(context, null);
    }

    public NetErrorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetErrorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The banner TextView is added after this, so it is the only child the constructor leaves.
        removeAllViews();
        mErrorView = new TextView(context);
        mErrorView.setGravity(Gravity.CENTER_VERTICAL);
        mErrorView.setText(context.getString(R.string.miitee_check_network));
        mErrorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mErrorView.setTextColor(Color.parseColor("#E65245"));
        mErrorView.setBackgroundColor(Color.parseColor("#FFDCD9"));
        // Only the left edge is padded; vertical centring comes from the CENTER_VERTICAL gravity
        // inside the fixed height.
        mErrorView.setPadding(DimensUtils.dp2Px(context, 12), 0, 0, 0);
        mErrorView.setCompoundDrawablePadding(DimensUtils.dp2Px(context, 8));
        mErrorView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_net_err, 0, 0, 0);
        // The width follows the parent while the height is a fixed 32 dp value, so the banner
        // keeps the same height whatever the text length.
        addView(mErrorView, new LayoutParams(LayoutParams.MATCH_PARENT, DimensUtils.dp2Px(context, 32)));
    }
}
