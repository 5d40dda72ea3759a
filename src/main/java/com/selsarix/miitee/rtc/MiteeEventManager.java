/*
 * Keeps one process-wide list of MiteeRTCListener objects that RTC events can be sent to. The
 * holder class creates the instance lazily and thread-safely on the first getInstance call. A
 * copy-on-write list lets listeners register or unregister while the list is being iterated.
 */
package com.selsarix.miitee.rtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 事件消息管理类
 */
public class MiteeEventManager {
    private static final String TAG = "MiteeEvent";
    private final List<MiteeRTCListener> listeners;

    private static class MiteeEventManagerHolder {
        private static final MiteeEventManager eventManager = new MiteeEventManager();
    }

    public static MiteeEventManager getInstance() {
        return MiteeEventManagerHolder.eventManager;
    }

    private MiteeEventManager() {
        listeners = new CopyOnWriteArrayList<>();
    }

    public void registerEvent(MiteeRTCListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void unRegisterEvent(MiteeRTCListener listener) {
        listeners.remove(listener);
    }

    public List<MiteeRTCListener> getListeners() {
        // Returns the live list itself, so changes made through it affect later dispatch.
        return listeners;
    }
}
