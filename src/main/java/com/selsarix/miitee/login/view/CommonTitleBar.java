/*
 * Title bar view that inflates its own layout into itself and fills it from XML attributes. Taps
 * on its back and right views go to one listener, tagged with a ClickPosition. The right view
 * hides when it has neither text nor icon.
 */
package com.selsarix.miitee.login.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsarix.miitee.R;

/**
 * 通用标题栏：左边返回，中间标题，右边文字或图标（布局属性ctb_title、ctb_right_text、ctb_right_icon）
 */
public class CommonTitleBar extends FrameLayout {

    public enum ClickPosition {
        LEFT, RIGHT
    }

    public enum TextPosition {
        TITLE
    }

    public interface OnClickListener {
        void onClick(ClickPosition position);
    }

    /**
     * Adds nothing to OnClickListener; any instance is handled the same way.
     */
    public interface TitleClickListener extends OnClickListener {
    }

    private final ImageView backView;
    private final TextView titleView;
    private final TextView rightView;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_common_title_bar, this, true);
        backView = findViewById(R.id.ctb_back);
        titleView = findViewById(R.id.ctb_title);
        rightView = findViewById(R.id.ctb_right);
        // The values are copied out before recycle, since the TypedArray must not be read after
        // that call.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleBar);
        titleView.setText(ta.getString(R.styleable.CommonTitleBar_ctb_title));
        String rightText = ta.getString(R.styleable.CommonTitleBar_ctb_right_text);
        Drawable rightIcon = ta.getDrawable(R.styleable.CommonTitleBar_ctb_right_icon);
        ta.recycle();
        rightView.setText(rightText);
        rightView.setCompoundDrawablesWithIntrinsicBounds(null, null, rightIcon, null);
        // Without text or icon there is nothing to tap on the right.
        rightView.setVisibility(TextUtils.isEmpty(rightText) && rightIcon == null ? GONE : VISIBLE);
    }

    /**
     * This overloads View.setOnClickListener rather than overriding it, so callers must pass this
     * OnClickListener type. A null listener clears both views' listeners, and the bar itself gets
     * no listener.
     */
    public void setOnClickListener(OnClickListener listener) {
        backView.setOnClickListener(listener == null ? null : v -> listener.onClick(ClickPosition.LEFT));
        rightView.setOnClickListener(listener == null ? null : v -> listener.onClick(ClickPosition.RIGHT));
    }

    public void tintBackIcon(int color) {
        // Tints the back icon only; the right icon keeps its colors.
        backView.setColorFilter(color);
    }

    public void setText(TextPosition position, String text) {
        // TITLE is the only position, so this always sets the title.
        if (position == TextPosition.TITLE) {
            titleView.setText(text);
        }
    }
}
