/*
 * When a WheelView has one, it replaces toString, and null items never reach it.
 */
package com.selsarix.miitee.order.picker.contract;

/**
 * Turns a wheel's item into the text it shows.
 */
public interface WheelFormatter {
    String formatItem(Object item);
}
