package com.selsarix.trace;

/**
 * Marks a screen whose start is traced.
 */
public interface TraceablePage {
}
