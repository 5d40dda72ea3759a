/*
 * Callbacks for the press, release and cancel of a speech input gesture.
 */
package com.tencent.qcloud.tuikit.tuichat.monitor;

public interface SpeechMonitor {
    void down();

    void up();

    void cancel();
}
