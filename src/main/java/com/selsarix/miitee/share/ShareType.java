/*
 * Lists share kinds; WEB is the only value, so a switch over it has a single case.
 */
package com.selsarix.miitee.share;

/**
 * The kind of content a share carries.
 */
public enum ShareType {
    WEB
}
