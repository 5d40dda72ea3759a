/*
 * Gives screens several names for the same two toasts, a short one and a long one. Each name
 * passes its text or resource id to ToastUtils' global calls, so the toast appears on the app
 * context from any thread. All three accessors return one shared instance.
 */
package com.selsarix.miitee.util;

/**
 * The toast calls under the names some screens use; each hands on to ToastUtils.
 */
public class ToastHelper {
    /**
     * The instance holds no fields, so getInstance, get and instance share nothing but ToastUtils'
     * own state.
     */
    private static final ToastHelper instance = new ToastHelper();

    public static ToastHelper getInstance() {
        return instance;
    }

    public static ToastHelper get() {
        return instance;
    }

    public static ToastHelper instance() {
        return instance;
    }

    public void show(CharSequence text) {
        ToastUtils.getInstance().showGlobalShort(text);
    }

    public void show(int resId) {
        ToastUtils.getInstance().showGlobalShort(resId);
    }

    public void showToast(CharSequence text) {
        show(text);
    }

    public void showToast(int resId) {
        show(resId);
    }

    public void showMessage(CharSequence text) {
        show(text);
    }

    public void showTip(CharSequence text) {
        show(text);
    }

    /**
     * Shows the same short toast as show; an error gets no look of its own.
     */
    public void showError(CharSequence text) {
        show(text);
    }

    public void showError(int resId) {
        show(resId);
    }

    public void showErrorToast(CharSequence text) {
        show(text);
    }

    public void showLong(CharSequence text) {
        ToastUtils.getInstance().showGlobalLong(text);
    }

    public void showLongToast(CharSequence text) {
        showLong(text);
    }

    public void showLongToast(int resId) {
        ToastUtils.getInstance().showGlobalLong(resId);
    }
}
