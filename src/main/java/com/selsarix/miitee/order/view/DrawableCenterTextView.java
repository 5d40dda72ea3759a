/*
 * Draws the text with its left compound drawable so that icon, padding and text sit together in
 * the middle of the view. It does this by shifting the canvas before the normal TextView drawing.
 */
package com.selsarix.miitee.order.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 左边图标跟text一起居中的TextView
 */
public class DrawableCenterTextView extends TextView {
    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        //取出左边的图标(drawables[0])
        Drawable drawableLeft;
        // With no left drawable the canvas is not moved and the view draws as usual.
        if ((drawableLeft = drawables[0]) != null) {
            float textWidth = getPaint().measureText(getText().toString());
            int drawablePadding = getCompoundDrawablePadding();
            int drawableWidth = drawableLeft.getIntrinsicWidth();
            float bodyWidth = textWidth + drawableWidth + drawablePadding;
            // The canvas moves right by half the unused width. For example, width 300, text 100,
            // icon 24 and padding 8 give a body of 132, so the shift is (300 - 132) / 2 = 84.
            canvas.translate((getWidth() - bodyWidth) / 2, 0);
        }
        super.onDraw(canvas);
    }
}
