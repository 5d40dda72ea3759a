/*
 * Asks the user to type a code and checks it against an expected string given through setResult.
 * VerificationCodeView reports each text change and the completed entry. On completion, verifyCode
 * compares the entry with result. A match dismisses the dialog, clears the input and notifies the
 * listener. A mismatch clears the input and shows an error in the subtitle in a fixed orange-red
 * colour.
 */
package com.selsarix.miitee.dialog.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.selsarix.miitee.R;

public class VerificationCodeDialog extends DialogFragment {

    private static final String TAG = VerificationCodeDialog.class.getSimpleName();
    private VerificationCodeView verifyCodeView;
    /**
     * The expected code. Comparison uses TextUtils.equals, so a null result matches only null
     * content.
     */
    private String result;


    private TextView tvSubtitle;
    private VerifyCodeListener verifyCodeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_verify_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The transparent background lets the layout draw its own shape, and ADJUST_RESIZE shrinks
        // the window when the soft keyboard opens.
        if (getDialog() != null&&getDialog().getWindow()!=null) {
            getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        Button btClose = view.findViewById(R.id.bt_close);
        tvSubtitle = view.findViewById(R.id.subtitle);
        verifyCodeView = view.findViewById(R.id.verify_view);

        verifyCodeView.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override
            public void onTextChange(View view, String content) {
                // This clears an old error once the user types again, but only for partial input.
                // For example, if getmEtNumber() is 4, lengths 1 to 3 clear it, while 0 or 4 leave
                // it.
                if (content != null && content.length() > 0 && content.length() < verifyCodeView.getmEtNumber()) {
                    tvSubtitle.setText("");
                }
            }

            @Override
            public void onComplete(View view, String content) {
                verifyCode(content);
            }
        });
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }


    public void setVerifyCodeListener(VerifyCodeListener verifyCodeListener) {
        this.verifyCodeListener = verifyCodeListener;
    }

    public void verifyCode(String content) {
        Log.d(TAG, "verifyCode: "+content);
        // TextUtils.equals is null-safe on both sides.
        if (TextUtils.equals(result, content)) {
            onVerifyPass();
        } else {
            onVerifyError(getString(R.string.miitee_input_error));
        }

    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * The dialog is dismissed before the view is cleared and the listener is called.
     */
    private void onVerifyPass() {
        dismiss();
        verifyCodeView.setEmpty();
        if (verifyCodeListener != null) {
            verifyCodeListener.onVerifyPass();
        }
    }


    /**
     * The input is emptied so the user can retype the whole code. The subtitle colour set here is
     * not reset when onTextChange later clears the text.
     */
    private void onVerifyError(String s) {
        verifyCodeView.setEmpty();
        tvSubtitle.setText(s);
        tvSubtitle.setTextColor(Color.parseColor("#FF5525"));
    }

    public interface VerifyCodeListener {
        void onVerifyPass();
    }
}
