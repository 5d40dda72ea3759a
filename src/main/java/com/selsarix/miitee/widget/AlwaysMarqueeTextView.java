/*
 * A TextView runs its marquee only while it reports focus. Returning true from isFocused keeps the
 * text scrolling even while another view holds focus. The layout still needs marquee ellipsizing
 * on a single line.
 */
package com.selsarix.miitee.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that always reports focus, so its marquee keeps running without it.
 */
public class AlwaysMarqueeTextView extends AppCompatTextView {

    public AlwaysMarqueeTextView(Context context) {
        super(context);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
