// Stand-in for the Tencent IM SDK (V2TIM): the message listeners of one SDK instance.
package com.tencent.imsdk.v2;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class V2TIMMessageManager {
    final Set<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArraySet<>();

    V2TIMMessageManager() {
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.add(listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }
}
