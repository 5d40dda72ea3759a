/*
 * Holds a single mutable static flag, isFullScreen, shared as debug configuration.
 */
package com.selsarix.miitee.doc;

public class DebugConstant {

    //debug config
    public static boolean isFullScreen;
}
