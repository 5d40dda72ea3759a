/*
 * Event holding one isEmpty flag, false unless the boolean constructor sets it; toString prints
 * that flag for logging.
 */
package com.selsarix.runtime;

public class OpLifeCycleEvent {

    public boolean isEmpty = false;

    public OpLifeCycleEvent() {
    }

    public OpLifeCycleEvent(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    @Override
    public String toString() {
        return "OpLifeCycleEvent{" +
                "isEmpty=" + isEmpty +
                '}';
    }
}
