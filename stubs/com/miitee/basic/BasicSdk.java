// Stand-in for the large-screen vendor's basic SDK (private, not served). Nothing is set up on
// this host, so the SDK counts as ready and an init callback is told so at once.
package com.miitee.basic;

public class BasicSdk {
    public interface InitCallback {
        void onInit();
    }

    private BasicSdk() {
    }

    public static void setInitCallback(InitCallback callback) {
        if (callback != null) {
            callback.onInit();
        }
    }
}
