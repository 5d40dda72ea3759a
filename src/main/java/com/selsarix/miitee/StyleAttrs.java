package com.selsarix.miitee;

/**
 * Styleable attribute arrays for the custom views that read their attributes by index.
 */
public final class StyleAttrs {
    public static final int[] DialogMeunItemLayout = R.styleable.DialogMeunItemLayout;
    public static final int[] RoundProgressBar = R.styleable.RoundProgressBar;
}
