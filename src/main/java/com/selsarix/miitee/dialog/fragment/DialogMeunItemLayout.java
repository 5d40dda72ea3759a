/*
 * Builds a menu row in code: a left icon, a white text label and a right check mark stacked in a
 * FrameLayout. The constructor reads the text, checked flag and icon resource from XML attributes,
 * then initView creates the children and applies those values. setText, setLeftIcon and isCheck
 * change the row afterwards.
 */
package com.selsarix.miitee.dialog.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selsarix.miitee.R;
import com.selsarix.miitee.util.DimensUtils;

public class DialogMeunItemLayout extends FrameLayout {
    private ImageView mLeftIcon;
    private TextView mItemTv;

    private String text;
    private boolean isCheck;
    private int resId;

    private View checkIcon;

    public DialogMeunItemLayout(@NonNull Context context) {
        // The one- and two-argument constructors chain down to the three-argument one, so
        // attribute reading and view building happen on every path.
        this(context, null);
    }

    public DialogMeunItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogMeunItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.DialogMeunItemLayout);
        // Indices 2, 1 and 0 are positions in R.styleable.DialogMeunItemLayout and must match its
        // order. A missing text gives null, checked defaults to false, and the icon defaults to
        // icon_dialog_speaker.
        text = typedArray.getString(2);
        isCheck = typedArray.getBoolean(1,false);
        resId = typedArray.getResourceId(0,R.drawable.icon_dialog_speaker);
        typedArray.recycle();
        initView();
    }

    private void initView() {
        mLeftIcon = new ImageView(getContext());
        // A 32 dp square icon with a 5 dp left margin, so it spans 5 to 37 dp from the left edge.
        LayoutParams leftParams = new LayoutParams(DimensUtils.dp2Px(getContext(),32f), DimensUtils.dp2Px(getContext(),32f), Gravity.CENTER_VERTICAL);
        leftParams.leftMargin = DimensUtils.dp2Px(getContext(),5f);
        // Applied as a background, so the drawable is stretched to the 32 dp box rather than
        // scaled as an image.
        mLeftIcon.setBackgroundResource(resId);

        addView(mLeftIcon,leftParams);

        mItemTv = new TextView(getContext());
        mItemTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f);
        mItemTv.setTextColor(Color.WHITE);
        mItemTv.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams tvLayerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL);
        // The 52 dp left margin clears the icon, which ends at 37 dp. The 38 dp right margin
        // clears the check mark, which takes 22 + 8 = 30 dp.
        tvLayerParams.leftMargin = DimensUtils.dp2Px(getContext(),52f);
        tvLayerParams.rightMargin = DimensUtils.dp2Px(getContext(),38f);
        addView(mItemTv, tvLayerParams);

        checkIcon = new View(getContext());
        checkIcon.setBackgroundResource(R.drawable.icon_common_select);
        // A 22 dp check mark at the end, vertically centred, 8 dp from the right edge.
        LayoutParams checkParams = new LayoutParams(DimensUtils.dp2Px(getContext(),22f),DimensUtils.dp2Px(getContext(),22f),Gravity.END | Gravity.CENTER_VERTICAL);
        checkParams.rightMargin = DimensUtils.dp2Px(getContext(),8f);
        addView(checkIcon,checkParams);

        Log.d("MVP","Text = "+text);
        // The initial values are applied only after all three children exist, because setText and
        // isCheck use those views.
        setText(text);
        isCheck(isCheck);
    }


    public void setText(String text) {
        mItemTv.setText(text);
    }



    /**
     * Replaces the icon as a background, the same way initView sets it.
     */
    public void setLeftIcon(int resId) {
        mLeftIcon.setBackgroundResource(resId);
    }

    public void isCheck(boolean check) {
        // The null check covers calls before checkIcon is created. Unchecked uses GONE, so the
        // mark takes no space.
        if (checkIcon != null) {
            checkIcon.setVisibility(check ? VISIBLE : GONE);
        }
    }
}
