/*
 * Vertical layout inflated from view_input_code with a field and a connect button. A text watcher
 * keeps the button's enabled state in step with the field, and a tap hands the cleaned code to the
 * callback set with setInputCallback.
 */
package com.selsarix.miitee.dialog.fragment;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsarix.miitee.R;

/**
 * A field for a large screen's code and a connect button, which is enabled once something is
 * typed and hands the code on without its spaces.
 */
public class InputCodeView extends LinearLayout {

    public interface InputCallback {
        void onConnectBtnClick(String inputCode);
    }

    private final EditText codeEdit;
    private final TextView connectBtn;
    private InputCallback inputCallback;

    public InputCodeView(Context context) {
        this(context, null);
    }

    public InputCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_input_code, this);
        codeEdit = findViewById(R.id.input_code_edit);
        connectBtn = findViewById(R.id.input_code_connect);
        // Starts disabled because the field starts empty; the watcher below takes over from the
        // first edit.
        connectBtn.setEnabled(false);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty, so three spaces leave the button
                // disabled.
                connectBtn.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        });
        connectBtn.setOnClickListener(v -> {
            if (inputCallback != null) {
                // All whitespace is stripped, not just the ends: " 12 34 " is passed as "1234".
                // Without a callback, the tap does nothing.
                inputCallback.onConnectBtnClick(codeEdit.getText().toString().replaceAll("\\s", ""));
            }
        });
    }

    public void setInputCallback(InputCallback inputCallback) {
        this.inputCallback = inputCallback;
    }
}
