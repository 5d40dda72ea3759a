package com.selsarix.miitee.homepage.base;

/**
 * 标记接口
 */
public interface IgnoreSmartBrowserClipboardDialog {
}
