/*
 * Gives every screen one LoadingDialog that is built on first use, and attaches the activity to
 * RuntimeHelper for its lifetime. onDestroy dismisses the dialog before detaching the activity.
 */
package com.selsarix.miitee.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.selsarix.miitee.dialog.LoadingDialog;
import com.selsarix.runtime.RuntimeHelper;

/**
 * Base of the phone app's screens: a loading dialog as the dialogs' BaseDialogFragment has it.
 */
public class BaseActivity extends AppCompatActivity {

    public static final String TAG = "MiteeActivity";

    protected LoadingDialog mNecessaryLoadingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RuntimeHelper.attach(this);
    }

    /**
     * showLoading always leaves the dialog built, so the title can be set without a null check.
     */
    public void showLoading(String text) {
        showLoading();
        mNecessaryLoadingDlg.setTitle(text);
    }

    /**
     * 显示加载动画. Built once and reused until dismissLoading clears it.
     */
    public void showLoading() {
        if (mNecessaryLoadingDlg == null) {
            mNecessaryLoadingDlg = new LoadingDialog(this);
            mNecessaryLoadingDlg.setCancelable(true);
            mNecessaryLoadingDlg.setCanceledOnTouchOutside(false);
        }
        // A finishing activity is not asked to show a dialog, and a dialog that is already up is
        // left as it is, so repeated calls show it only once.
        if (!isFinishing() && !mNecessaryLoadingDlg.isShowing()) {
            mNecessaryLoadingDlg.show();
        }
    }

    /**
     * 隐藏加载动画. From another thread the work is posted to the main thread.
     */
    public void dismissLoading() {
        // Dialogs are handled on the main thread, so a call from a worker thread posts itself
        // there and returns at once.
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
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed before the activity goes away, so its dialog window is not left behind.
        dismissLoading();
        RuntimeHelper.detach(this);
    }
}
