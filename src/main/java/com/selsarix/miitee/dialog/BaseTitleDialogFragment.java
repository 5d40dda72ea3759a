/*
 * Dialog base with a title bar above a content frame that subclasses fill through
 * getContentLayoutId. onCreateView builds the frame and wires the title bar: the left button
 * dismisses and the right one calls the onClickRightBtn hook. ImmersionBar styles the system bars
 * in onStart and is released in onDestroy, replacing the base setStatusBar.
 */
package com.selsarix.miitee.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selsarix.miitee.R;
import com.selsarix.miitee.login.view.CommonTitleBar;
import com.gyf.immersionbar.ImmersionBar;

import java.util.Objects;

public abstract class BaseTitleDialogFragment extends BaseDialogFragment {

    protected CommonTitleBar mTitleBar;
    protected ViewGroup root;
    private FrameLayout contentLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NORMAL, R.style.ImmerseDialog); //必须在onCreate中执行

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // root and mTitleBar are only set here, so setTitle and setBackIconColor must not run
        // before onCreateView.
        root = (ViewGroup) inflater.inflate(R.layout.fragment_base_title_dialog, container, false);
        mTitleBar = root.findViewById(R.id.titleBar);
        contentLayout = root.findViewById(R.id.content);
        setContentLayout(contentLayout);
        mTitleBar.setOnClickListener(clickListener);
        // requireNonNull makes this fail when the fragment is not shown as a dialog.
        Objects.requireNonNull(getDialog()).setCanceledOnTouchOutside(true);
        return root;
    }

    public void setBackIconColor(int color) {
        mTitleBar.tintBackIcon(color);
    }

    public void onClickRightBtn() {

    }

    /**
     * Null or empty titles are ignored, leaving the current text.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mTitleBar.setText(CommonTitleBar.TextPosition.TITLE, title);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, whose setStatusBar call does nothing here, so ImmersionBar
        // alone sets dark status bar text and keyboard adjustment.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .keyboardEnable(true)
                .init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ImmersionBar.destroy(this);
    }

    private void setContentLayout(FrameLayout content) {
        // A subclass returning -1 leaves the content frame as inflated; any other id clears it and
        // inflates that layout into it.
        if (getContentLayoutId() != -1) {
            content.removeAllViews();
            getLayoutInflater().inflate(getContentLayoutId(), content, true);
        }
    }

    /**
     * A field initializer, so it exists before onCreateView attaches it; other positions are
     * ignored.
     */
    private final CommonTitleBar.OnClickListener clickListener = position -> {
        switch (position) {
            case LEFT:
                dismiss();
                break;
            case RIGHT:
                onClickRightBtn();
                break;
        }

    };

    protected abstract int getContentLayoutId();

    @Override
    public void setStatusBar() {

    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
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
            Log.d("Mitee", "DialogFragment already added(showed.) " + this);
            return;
        }else{
            super.show(manager,tag);
        }
    }
}
