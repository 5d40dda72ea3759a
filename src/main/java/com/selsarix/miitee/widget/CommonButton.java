/*
 * A button that starts from the commonButton style and routes every click listener through
 * OnSingleClickListener. The wrapper drops clicks that come too fast or while offline before the
 * caller's listener runs.
 */
package com.selsarix.miitee.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.selsarix.miitee.R;

public class CommonButton extends AppCompatButton {
    public CommonButton(Context context) {
        this(context, null);
    }

    public CommonButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonButton(Context context, AttributeSet attrs, int defStyleAttr) {
        // The context is wrapped in the commonButton theme, and the same style is passed in the
        // third slot, so the defStyleAttr given here has no effect.
        super(new ContextThemeWrapper(context, R.style.commonButton), attrs, R.style.commonButton);
    }

    @Override public void setOnClickListener(@Nullable final OnClickListener onClickListener) {
        super.setOnClickListener(new OnSingleClickListener() {
            @Override public void onSingleClick(View v) {
                // A null listener still installs the wrapper, so the view becomes clickable but
                // does nothing beyond the wrapper's checks.
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
    }
}
