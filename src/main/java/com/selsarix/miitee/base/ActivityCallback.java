/*
 * An activity returns the layout resource id it wants as its content.
 */
package com.selsarix.miitee.base;

/**
 * Implemented by activities that name their content layout themselves.
 */
public interface ActivityCallback {

    int setContentLayoutId();
}
