/*
 * Subclasses build their wheel layout in their constructor and pass it to setBody; the title and
 * top line are exposed so callers can retitle or hide them. OK runs onOk before dismiss, so onOk
 * can still read the body's current selection.
 */
package com.selsarix.miitee.order.picker.base;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selsarix.miitee.R;

/**
 * A picker sheet at the bottom of the screen: cancel, title and OK above a line and the picker's
 * body. OK hands the choice on (onOk) and closes the sheet; cancel only closes it.
 */
public abstract class ModalDialog extends Dialog {
    private final TextView titleView;
    private final View topLineView;
    private final FrameLayout bodyView;

    public ModalDialog(Activity activity) {
        super(activity, R.style.BaseFloatingDialog);
        // Must run before the findViewById calls, which look up the header and body inside this
        // layout.
        setContentView(R.layout.picker_modal_dialog);
        titleView = findViewById(R.id.picker_title);
        topLineView = findViewById(R.id.picker_top_line);
        bodyView = findViewById(R.id.picker_body);
        findViewById(R.id.picker_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.picker_ok).setOnClickListener(v -> {
            onOk();
            dismiss();
        });
        Window window = getWindow();
        // When there is no window, the sheet keeps the theme's placement and background.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The style is read once here, so changing DialogConfig later does not restyle a sheet
            // already built.
            window.setBackgroundDrawableResource(DialogConfig.getDialogStyle() == 2
                    ? R.drawable.bg_picker_round_top : R.color.white);
        }
    }

    protected void setBody(View body) {
        // Clearing first keeps a single body even if setBody is called again.
        bodyView.removeAllViews();
        bodyView.addView(body);
    }

    public final TextView getTitleView() {
        return titleView;
    }

    public final View getTopLineView() {
        return topLineView;
    }

    protected abstract void onOk();
}
