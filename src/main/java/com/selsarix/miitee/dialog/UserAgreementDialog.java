/*
 * Shows a bottom-anchored agreement dialog that only closes through its two buttons. The message
 * is built from five string resources, and two ranges in it are coloured and clickable; each opens
 * SimpleWebViewActivity with "url" and "title" extras. Reject dismisses the dialog and finishes
 * the host activity. Agree dismisses it and notifies the listener that the host sets through
 * setUserAgreementListener. The back key is consumed, and onStart turns off cancel and
 * outside-touch.
 */
package com.selsarix.miitee.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selsarix.miitee.R;
import com.selsarix.miitee.login.SimpleWebViewActivity;
import com.selsarix.mitee.http.utils.Constant;

/**
 * 用户协议弹窗
 */
public class UserAgreementDialog extends DialogFragment {
    /**
     * Optional host callback; it is null-checked before use, so an unset listener makes agree a
     * plain dismiss.
     */
    private UserAgreementListener userAgreementListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No title bar; the window look comes from the DialogActivity style resource.
        setStyle(STYLE_NO_TITLE, R.style.DialogActivity);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_user_agreement, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        View rejectBtn = view.findViewById(R.id.bt_cancel);
        View agreeBtn = view.findViewById(R.id.bt_agree);

        TextView textView = (TextView) view.findViewById(R.id.tv_content);
        // Without LinkMovementMethod the ClickableSpans would draw but taps on them would never
        // reach onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
        textView.setText(createAgreementStringBuilder());
        // A transparent highlight stops the tapped link range from flashing a background colour.
        textView.setHighlightColor(getResources().getColor(R.color.transparent));  //去掉点击时的背景色

        rejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining closes the whole host screen, not just the dialog; getActivity() is
                // null-checked because the fragment may already be detached.
                dismiss();
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the listener always sees it
                // already closing.
                dismiss();
                if (userAgreementListener != null) {
                    userAgreementListener.onAgreeClick();
                }
            }
        });

        if (getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true for BACK consumes it, so back neither cancels nor dismisses;
                    // all other keys pass through unhandled.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are applied here because the dialog window exists by onStart; if the
        // window or activity is missing, none of these settings are applied.
        if (getDialog() != null && getDialog().getWindow() != null && getActivity() != null) {
            // Together with the key listener, this leaves the two buttons as the only way out.
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
            WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
            // Full screen width, content height, pinned to the bottom edge.
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.BOTTOM;
            getDialog().getWindow().setAttributes(attributes);
        }

    }

    /**
     * 构建内容文字
     */
    private SpannableStringBuilder createAgreementStringBuilder() {
        // The span offsets below depend on this exact order of the appended pieces.
        String agreement_1 = getString(R.string.agreement_1);
        String agreement_user_agree = getString(R.string.agreement_user_agree);
        String agreement_and = getString(R.string.agreement_and);
        String agreement_privacy = getString(R.string.agreement_privacy);
        String agreement_2 = getString(R.string.agreement_2);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(agreement_1)
                .append(agreement_user_agree)
                .append(agreement_and)
                .append(agreement_privacy)
                .append(agreement_2);

        // 将《用户协议》设为蓝色，点击打开网页
        int begin = agreement_1.length();
        // For example, if agreement_1 is 10 chars and agreement_user_agree is 6, the span covers
        // [10, 16); EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
        int end = agreement_1.length() + agreement_user_agree.length();
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) { //设置span的点击事件
                Intent intent = new Intent(getContext(), SimpleWebViewActivity.class);
                // The page address and title travel to the web view activity as the "url" and
                // "title" extras.
                intent.putExtra("url", Constant.url("https://docs.example/app/useragreement.html"));
                intent.putExtra("title", getString(R.string.user_agreement));
                UserAgreementDialog.this.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Not calling super drops both the underline and ClickableSpan's default link
                // colour, so the colour comes only from the ForegroundColorSpan below.
                ds.setUnderlineText(false);
            }
        }, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Colours exactly the same range as the clickable span.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_188cff)), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 将《隐私政策》设为蓝色，点击打开网页
        begin = agreement_1.length() + agreement_user_agree.length() + agreement_and.length();
        // Continuing the example, with a 1-char agreement_and and a 4-char privacy text the range
        // is [17, 21).
        end = agreement_1.length() + agreement_user_agree.length() + agreement_and.length() + agreement_privacy.length();
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) { //设置span的点击事件
                Intent intent = new Intent(getContext(), SimpleWebViewActivity.class);
                intent.putExtra("url", Constant.url("https://docs.example/app/privacypolicy.html"));
                intent.putExtra("title", getString(R.string.user_privacy));
                UserAgreementDialog.this.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_188cff)), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }


    /**
     * Must be set before the user taps agree, or the agree callback is skipped.
     */
    public void setUserAgreementListener(UserAgreementListener userAgreementListener) {
        this.userAgreementListener = userAgreementListener;
    }

    /**
     * Implemented by the host to continue once the user accepts.
     */
    public interface UserAgreementListener {
        void onAgreeClick();
    }
}
