/*
 * Base DialogFragment that owns a lazily built loading dialog, keeps the screen on while started,
 * makes the system bars transparent and ignores repeated show calls. mIsStarted is set in onStart
 * and cleared in onStop, and it decides whether showLoading actually displays the loading dialog.
 * onDestroy calls dismissLoading so the loading dialog does not outlive the fragment.
 */
package com.selsarix.miitee.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selsarix.miitee.homepage.newcloud.CloudPresenter;
import com.selsarix.mitee.http.utils.MiteeUIThread;

import java.util.Objects;

public class BaseDialogFragment extends DialogFragment {

    private boolean mIsStarted = false;
    protected LoadingDialog mNecessaryLoadingDlg;

    protected CloudPresenter presenter;

    public BaseDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Calls showLoading first so the dialog exists before setTitle; unlike the resource-id
     * variant, it runs on the calling thread.
     */
    public void showLoading(String text) {
        showLoading();
        mNecessaryLoadingDlg.setTitle(text);
    }

    /**
     * 显示加载动画
     */
    public void showLoading() {
        // Created once and reused until dismissLoading clears the field. A call before onStart
        // creates it but leaves it hidden, and onStart does not show it later.
        if (mNecessaryLoadingDlg == null) {
            mNecessaryLoadingDlg = new LoadingDialog(getContext());
            mNecessaryLoadingDlg.setCancelable(true);
            mNecessaryLoadingDlg.setCanceledOnTouchOutside(false);
            mNecessaryLoadingDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // The back key can cancel the dialog because it is cancelable, while outside
                    // touches cannot. A subclass returns true from onLoadingCancelled to handle
                    // the cancel itself; the default false makes this listener dismiss.
                    if (!onLoadingCancelled(dialog)) {
                        dialog.dismiss();
                    }
                }
            });
        }

        if (mIsStarted && !mNecessaryLoadingDlg.isShowing()) {
            mNecessaryLoadingDlg.show();
        }
    }

    /**
     * 隐藏加载动画
     */
    public void dismissLoading() {
        if (isMainThread()) {
            if (mNecessaryLoadingDlg != null) {
                mNecessaryLoadingDlg.dismiss();
                // Nulling the field makes the next showLoading build a fresh dialog and listener.
                mNecessaryLoadingDlg = null;
            }
        }else{
            // Off the main thread, the same dismissal is handed to MiteeUIThread.execute instead
            // of touching the dialog here.
            MiteeUIThread.execute(() -> {
                if (mNecessaryLoadingDlg != null) {
                    mNecessaryLoadingDlg.dismiss();
                    mNecessaryLoadingDlg = null;
                }
            });
        }

    }

    public void hideLoading() {
        dismissLoading();
    }

    public boolean onLoadingCancelled(DialogInterface dialog) {
        return false;
    }

    public void showLoading(@StringRes int resId) {
        if (isMainThread()) {
            showLoading();
            mNecessaryLoadingDlg.setTitle(resId);
        } else {
            MiteeUIThread.execute(() -> {
                showLoading();
                mNecessaryLoadingDlg.setTitle(resId);
            });
        }

    }

    /**
     * A thread with no Looper gets null from myLooper, so it counts as not main.
     */
    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
    @Override
    public void onStart() {
        super.onStart();
        mIsStarted = true;
        // Called after super.onStart, when the dialog has been shown and its window exists.
        setStatusBar();
        try {
            // If getDialog or its window is null, requireNonNull throws and the catch only logs,
            // leaving the flag unset.
            Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    public void setStatusBar() {
        Window window = getDialog().getWindow();
        int flag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        // On Lollipop and newer, the translucent flags are cleared and content is laid out behind
        // transparent status and navigation bars that the window draws itself. KitKat falls back
        // to the translucent flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(flag);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Returns -1 and commits nothing if the fragment is already added, avoiding the exception
        // FragmentManager throws when a fragment is added twice.
        if (isAdded()) {
            Log.d("Mitee", "DialogFragment already added(showed.) " + this);
            return -1;
        } else {
           return super.show(transaction,tag);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (isAdded()) {
            Log.d("Mitee", getClass().getSimpleName() + " DialogFragment already added(showed.) " + this);
            return;
        }else{
            super.show(manager,tag);
        }
    }

    public void setCloudPresenter(CloudPresenter cloudPresenter) {
        presenter = cloudPresenter;
    }

    @Override
    public void onStop() {
        super.onStop();
        mIsStarted = false;
        try {
            // Pairs with onStart: the keep-screen-on flag is cleared once the fragment stops, with
            // the same logged catch when there is no window.
            Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }
}
