/*
 * Every method has a default, so an implementer overrides only what it needs. Each on* method
 * forwards its arguments unchanged: for example, onConnectFailed(ssid, code) reaches
 * connectFail(ssid, code), and onKeyCode reaches onGuardEvent.
 */
package com.selsarix.miitee.bleserver.connection;

/**
 * How a Wi-Fi connection set up over BLE goes, and the guide keys the phone sends. The service
 * calls the on* names; the guide screen implements the short ones, which they hand on to.
 */
public interface ConnectStatusCallback {
    default void onConnecting(String ssid) {
        connecting(ssid);
    }

    default void onConnected(String ssid) {
        connectSuccess(ssid);
    }

    default void onConnectFailed(String ssid, int code) {
        connectFail(ssid, code);
    }

    default void onKeyCode(int code) {
        onGuardEvent(code);
    }

    default void connecting(String ssid) {
    }

    default void connectSuccess(String ssid) {
    }

    default void connectFail(String ssid, int errorCode) {
    }

    default void onGuardEvent(int key) {
    }
}
