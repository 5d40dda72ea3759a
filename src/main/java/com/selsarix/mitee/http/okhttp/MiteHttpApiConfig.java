/*
 * Bundles the four values the HTTP layer reads when it signs and sends requests; the fields are
 * public and not final, so a holder can change them after construction.
 */
package com.selsarix.mitee.http.okhttp;

/**
 * What every request is signed and sent with: the app key and secret of the signed query, the
 * device id sent on login, and the kind of device.
 */
public class MiteHttpApiConfig {
    public String appKey;
    public String appSecret;
    public String did;
    public DeviceType deviceType;

    public MiteHttpApiConfig(String appKey, String appSecret, String did, DeviceType deviceType) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.did = did;
        this.deviceType = deviceType;
    }
}
