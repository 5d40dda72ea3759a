/*
 * UIActivity calls getCustomDownloadingDialog once with progress 0 and shows the result. It then
 * passes each new percent to updateUI and dismisses that same dialog when the download ends.
 * Setting this listener is also what lets DownloadBuilder.isShowDownloadingDialog return true.
 */
package com.selsarix.miitee.versionchecklib.v2.callback;

import android.app.Dialog;
import android.content.Context;

import com.selsarix.miitee.versionchecklib.v2.builder.UIData;

/**
 * The app's own dialog shown while the update downloads (progress in percent).
 */
public interface CustomDownloadingDialogListener {
    Dialog getCustomDownloadingDialog(Context context, int progress, UIData uiData);

    void updateUI(Dialog customDialog, int progress, UIData uiData);
}
