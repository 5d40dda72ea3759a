/*
 * Every public constructor ends in the private one, which binds the four views and fills the title
 * and message; the public constructors then wire the buttons. Two-button forms all chain into the
 * eight-argument constructor. One-button forms hide the left button and use the right one. Any
 * null or empty text hides its view, and setMessage can change the message after construction.
 */
package com.selsarix.miitee.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selsarix.miitee.R;

/**
 * The app's confirm dialog: a title, an optional message and two buttons, or a message and one OK
 * button. A tap dismisses the dialog, then tells the listener; a null button text takes the
 * default cancel or OK label.
 */
public class SDialog extends Dialog {

    /**
     * Gets the tapped button: isLeft is true for the left (cancel) one.
     */
    public interface SDialog2Listener {
        void onClick(boolean isLeft, View view);
    }

    /**
     * Gets the tap on the only button of a one-button dialog.
     */
    public interface SDialogListener {
        void onOK();
    }

    /**
     * All four views come from dialog_sdialog, so the layout must define every id looked up below.
     */
    private final TextView titleView;
    private final TextView contentView;
    private final TextView leftButton;
    private final TextView rightButton;

    private SDialog(Context context, CharSequence title, CharSequence content) {
        super(context, R.style.BaseFloatingDialog);
        setContentView(R.layout.dialog_sdialog);
        titleView = findViewById(R.id.sdialog_title);
        contentView = findViewById(R.id.sdialog_content);
        leftButton = findViewById(R.id.sdialog_left);
        rightButton = findViewById(R.id.sdialog_right);
        setText(titleView, title);
        setMessage(content);
    }

    public SDialog(Context context, String title, String content, String left, String right,
                   int leftColor, int rightColor, final SDialog2Listener listener) {
        this(context, title, content);
        // A null label falls back to the cancel or sure string; an empty label stays empty.
        leftButton.setText(left != null ? left : context.getString(R.string.cancel));
        rightButton.setText(right != null ? right : context.getString(R.string.sure));
        // Colours are resource ids resolved with getColor; 0 keeps the layout's own colour.
        if (leftColor != 0) {
            leftButton.setTextColor(context.getColor(leftColor));
        }
        if (rightColor != 0) {
            rightButton.setTextColor(context.getColor(rightColor));
        }
        leftButton.setOnClickListener(v -> {
            // The dialog is dismissed first, so it closes even when the listener is null or
            // throws.
            dismiss();
            if (listener != null) listener.onClick(true, v);
        });
        rightButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onClick(false, v);
        });
    }

    public SDialog(Context context, String title, String content, String left, String right, SDialog2Listener listener) {
        this(context, title, content, left, right, 0, 0, listener);
    }

    public SDialog(Context context, String title, String left, String right,
                   int leftColor, int rightColor, SDialog2Listener listener) {
        this(context, title, null, left, right, leftColor, rightColor, listener);
    }

    public SDialog(Context context, String title, String left, String right, SDialog2Listener listener) {
        this(context, title, null, left, right, 0, 0, listener);
    }

    /**
     * Both ids must name real strings, because getString throws for an unknown id. The one-button
     * resource form is different: it accepts 0.
     */
    public SDialog(Context context, String title, int leftRes, int rightRes, SDialog2Listener listener) {
        this(context, title, null, context.getString(leftRes), context.getString(rightRes), 0, 0, listener);
    }

    /**
     * One-button dialog showing content, with okText on the button.
     */
    public SDialog(Context context, String content, String okText, final SDialogListener listener) {
        // No title is passed here, so this form starts without one; the resource form below sets a
        // title afterwards.
        this(context, null, content);
        leftButton.setVisibility(View.GONE);
        rightButton.setText(okText != null ? okText : context.getString(R.string.sure));
        rightButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onOK();
        });
    }

    /**
     * One-button dialog from string resources; a titleRes of 0 means no title.
     */
    public SDialog(Context context, int titleRes, int contentRes, SDialogListener listener) {
        // contentRes 0 gives a null message, which hides the message view. The title is set after
        // the chain because the chained constructor leaves it empty.
        this(context, contentRes != 0 ? context.getString(contentRes) : null, null, listener);
        setText(titleView, titleRes != 0 ? context.getString(titleRes) : null);
    }

    public void setMessage(CharSequence content) {
        setText(contentView, content);
    }

    /**
     * Visibility follows the text: null or empty gives GONE and anything else VISIBLE. A view
     * hidden once therefore reappears when text is set.
     */
    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
