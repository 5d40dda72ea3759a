/*
 * Handles the loading dialog for fragments as BaseActivity does for screens: the dialog is built
 * on the fragment's context and dismissed in onDestroy. hideLoading is simply another name for
 * dismissLoading.
 */
package com.selsarix.miitee.base;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.selsarix.miitee.dialog.LoadingDialog;

/**
 * Base of the phone app's fragments: a loading dialog as BaseActivity has it.
 */
public class BaseFragment extends Fragment {

    protected LoadingDialog mNecessaryLoadingDlg;

    public void showLoading(String text) {
        showLoading();
        // Still null when showLoading returned early because the fragment had no context.
        if (mNecessaryLoadingDlg != null) {
            mNecessaryLoadingDlg.setTitle(text);
        }
    }

    /**
     * Shows nothing while the fragment has no context.
     */
    public void showLoading() {
        if (getContext() == null) {
            return;
        }
        if (mNecessaryLoadingDlg == null) {
            mNecessaryLoadingDlg = new LoadingDialog(getContext());
            mNecessaryLoadingDlg.setCancelable(true);
            mNecessaryLoadingDlg.setCanceledOnTouchOutside(false);
        }
        // Unlike BaseActivity there is no finishing check here, only the showing check, so a
        // dialog that is already up is not shown again.
        if (!mNecessaryLoadingDlg.isShowing()) {
            mNecessaryLoadingDlg.show();
        }
    }

    public void hideLoading() {
        dismissLoading();
    }

    public void dismissLoading() {
        // Off the main thread, the call is posted to the main looper and runs there later.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(this::dismissLoading);
            return;
        }
        if (mNecessaryLoadingDlg != null) {
            mNecessaryLoadingDlg.dismiss();
            mNecessaryLoadingDlg = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaves no dialog behind once the fragment is destroyed.
        dismissLoading();
    }
}
