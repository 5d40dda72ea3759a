/*
 * Lists four states for a right-side icon: custom, hidden, normal or unknown.
 */
package com.selsarix.miitee.homepage.newcloud;

public enum RightIconStyle {
    SHOW_CUSTOM, HIDE, SHOW_NORMAL, UNKNOWN
}
