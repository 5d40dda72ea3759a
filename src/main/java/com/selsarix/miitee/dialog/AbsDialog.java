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
}
