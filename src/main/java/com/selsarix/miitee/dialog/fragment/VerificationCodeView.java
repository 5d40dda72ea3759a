/*
 * Horizontal row of DEFAULT_NUMBER box TextViews plus one transparent EditText that receives the
 * digits. The field's text watcher copies each character into its box, clears the rest and then
 * notifies the listener. A tap on the row focuses the field and asks for the soft keyboard.
 * setEmpty clears the field, which runs the same watcher, blanking the boxes and reporting an
 * empty change.
 */
package com.selsarix.miitee.dialog.fragment;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsarix.miitee.R;

/**
 * A row of boxes, one digit each, typed into one hidden field: the listener hears every change and,
 * once every box is filled, the whole code.
 */
public class VerificationCodeView extends LinearLayout {
    /**
     * Sets both the number of boxes and the field's maximum length. mEtNumber takes the same
     * value, and the boxes array is sized by it.
     */
    private static final int DEFAULT_NUMBER = 4;

    public interface OnCodeFinishListener {
        void onTextChange(View view, String content);

        void onComplete(View view, String content);
    }

    private final int mEtNumber = DEFAULT_NUMBER;
    private final EditText inputView;
    private final TextView[] boxes = new TextView[DEFAULT_NUMBER];
    private OnCodeFinishListener onCodeFinishListener;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < mEtNumber; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(20);
            box.setBackgroundResource(R.drawable.bg_white_stroke_round_12);
            // Each box is 40 by 48 dp with 4 dp on each side; at density 2 that is 80 by 96 px
            // with 8 px margins.
            LayoutParams params = new LayoutParams((int) (40 * density), (int) (48 * density));
            params.leftMargin = params.rightMargin = (int) (4 * density);
            addView(box, params);
            boxes[i] = box;
        }
        inputView = new EditText(context);
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps input at mEtNumber digits, so the field never holds more digits than there are
        // boxes.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mEtNumber)});
        // At zero alpha and 1 px wide, the field stays focusable and editable while only the boxes
        // are seen.
        inputView.setAlpha(0f);
        addView(inputView, new LayoutParams(1, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            inputView.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                for (int i = 0; i < mEtNumber; i++) {
                    // With four boxes, content "12" shows 1 and 2 in the first two boxes and
                    // empties the last two.
                    boxes[i].setText(i < content.length() ? String.valueOf(content.charAt(i)) : "");
                }
                // The boxes update even without a listener; only the callbacks are skipped.
                if (onCodeFinishListener == null) {
                    return;
                }
                onCodeFinishListener.onTextChange(VerificationCodeView.this, content);
                // onComplete follows onTextChange only when every box is filled, for example on
                // the fourth digit of "1234". Deleting back to three digits reports only the
                // change.
                if (content.length() == mEtNumber) {
                    onCodeFinishListener.onComplete(VerificationCodeView.this, content);
                }
            }
        });
    }

    public int getmEtNumber() {
        return mEtNumber;
    }

    public void setEmpty() {
        inputView.setText("");
    }

    public void setOnCodeFinishListener(OnCodeFinishListener onCodeFinishListener) {
        this.onCodeFinishListener = onCodeFinishListener;
    }
}
