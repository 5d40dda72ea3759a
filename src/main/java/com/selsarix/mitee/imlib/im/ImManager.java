/*
 * Forwards getInstance to the singleton of imlib.core.ImManager, so callers in this package reach
 * the same IM client, and the private constructor keeps the class from being built.
 */
package com.selsarix.mitee.imlib.im;

/**
 * The IM client under the name the meeting screen uses: hands on to imlib.core.ImManager.
 */
public final class ImManager {
    private ImManager() {
    }

    public static com.selsarix.mitee.imlib.core.ImManager getInstance() {
        return com.selsarix.mitee.imlib.core.ImManager.getInstance();
    }
}
