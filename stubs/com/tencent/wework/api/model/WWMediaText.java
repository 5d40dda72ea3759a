// Stand-in for the WeCom (WeWork) share SDK (a manual download, not served): a text message.
package com.tencent.wework.api.model;

public class WWMediaText extends BaseMessage {
    public String text;

    public WWMediaText(String text) {
        this.text = text;
    }
}
