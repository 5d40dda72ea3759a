/*
 * Only two values exist, so every large screen counts as DONGLE.
 */
package com.selsarix.mitee.http.okhttp;

/**
 * The kind of device the app runs on: a phone, or a large screen (dongle, box, TV).
 */
public enum DeviceType {
    MOBILE,
    DONGLE
}
