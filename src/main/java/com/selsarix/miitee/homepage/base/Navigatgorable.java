/*
 * Lets a screen report its navigation bar height, with 0 for screens that have none.
 */
package com.selsarix.miitee.homepage.base;

public interface Navigatgorable {
    /**
     * 获取当前子类的导航栏高度，如果子类不可导航，则返回 0 即可
     */
    public int navigatorHeight();
}
