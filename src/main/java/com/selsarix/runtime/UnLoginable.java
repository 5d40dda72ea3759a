package com.selsarix.runtime;

/**
 * Marks a screen that may open without a logged-in user; the lifecycle dispatchers skip their
 * login check for it.
 */
public interface UnLoginable {
}
