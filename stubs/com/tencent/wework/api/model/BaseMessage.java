// Stand-in for the WeCom (WeWork) share SDK (a manual download, not served): a message for WeCom,
// with the app that sends it.
package com.tencent.wework.api.model;

public abstract class BaseMessage {
    public String appPkg;
    public String appName;
    public String appId;
    public String agentId;
}
