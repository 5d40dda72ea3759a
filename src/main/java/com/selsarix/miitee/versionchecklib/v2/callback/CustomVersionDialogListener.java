/*
 * UIActivity builds this dialog in onCreate with the mission's UIData, wires its two views and
 * shows it; without this listener UIActivity finishes at once. The commit view must exist, and the
 * cancel view may be left out.
 */
package com.selsarix.miitee.versionchecklib.v2.callback;

import android.app.Dialog;
import android.content.Context;

import com.selsarix.miitee.versionchecklib.v2.builder.UIData;

/**
 * The app's own version dialog. Its buttons are the views with the ids
 * versionchecklib_version_dialog_commit and versionchecklib_version_dialog_cancel.
 */
public interface CustomVersionDialogListener {
    Dialog getCustomVersionDialog(Context context, UIData versionBundle);
}
