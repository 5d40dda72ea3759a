package com.selsarix.miitee.base;

/**
 * Marks a screen that takes no input from the virtual (remote) keyboard.
 */
public interface UnVirtualInputable {
}
