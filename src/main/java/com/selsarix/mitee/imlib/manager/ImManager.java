/*
 * Forwards to the singleton of imlib.core.ImManager: getInstance and getClient both return that
 * same object, and the private constructor keeps this class from being instantiated.
 */
package com.selsarix.mitee.imlib.manager;

/**
 * The IM client under the name the screen-share and device screens use: hands on to
 * imlib.core.ImManager.
 */
public final class ImManager {
    private ImManager() {
    }

    public static com.selsarix.mitee.imlib.core.ImManager getInstance() {
        return com.selsarix.mitee.imlib.core.ImManager.getInstance();
    }

    public static com.selsarix.mitee.imlib.core.ImManager getClient() {
        return getInstance();
    }
}
