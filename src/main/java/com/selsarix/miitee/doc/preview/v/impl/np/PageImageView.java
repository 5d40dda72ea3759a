/*
 * Image view for a single document page that adds no behavior of its own; the one- and
 * two-argument constructors chain down to the three-argument one.
 */
package com.selsarix.miitee.doc.preview.v.impl.np;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PageImageView extends AppCompatImageView {

    public PageImageView(Context context) {
        this(context,null);
    }

    public PageImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
