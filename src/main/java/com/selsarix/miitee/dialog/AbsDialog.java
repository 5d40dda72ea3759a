/*
 * Base dialog that takes a theme. Subclasses set their content view and then call init themselves,
 * because nothing here calls it.
 */
package com.selsarix.miitee.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's plain dialogs that set their own content view and theme.
 */
public abstract class AbsDialog extends Dialog {

    public AbsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Once the content is set: the window shows only the content's own background.
     */
    protected void init() {
        // getWindow can be null, in which case init does nothing.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
