/*
 * A plain holder with public fields and a toString for logs. hashCode is an int field and does not
 * override Object.hashCode().
 */
package com.selsarix.runtime;

/**
 * One activity lifecycle step: life is "create", "resume", "pause", "stop" or "destroy".
 */
public class SmartLifeCycleEvent {
    public String life;
    public String clsName;
    public int hashCode;

    @Override
    public String toString() {
        return "SmartLifeCycleEvent{" +
                "life='" + life + '\'' +
                ", clsName='" + clsName + '\'' +
                ", hashCode=" + hashCode +
                '}';
    }
}
