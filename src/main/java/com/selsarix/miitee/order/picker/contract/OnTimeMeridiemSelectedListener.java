package com.selsarix.miitee.order.picker.contract;

/**
 * Kept by the time wheel layout for a morning/afternoon picker; nothing is told through it.
 */
public interface OnTimeMeridiemSelectedListener {
}
