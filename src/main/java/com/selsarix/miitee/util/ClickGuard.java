/*
 * Exposes isFastClick as another name for isFaskClick, with the same per-instance timing.
 */
package com.selsarix.miitee.util;

public class ClickGuard extends FastClick {
    public boolean isFastClick() {
        return isFaskClick();
    }
}
