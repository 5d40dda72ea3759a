/*
 * Receives one PermissionsUtil result: at once when every permission is already held, otherwise
 * when the permission screen closes.
 */
package com.selsarix.miitee.util.permission;

/**
 * Result of a PermissionsUtil request: granted with the requested permissions when all of them
 * are held, otherwise denied with those that are not.
 */
public interface PermissionListener {
    void permissionGranted(String[] permission);

    void permissionDenied(String[] permission);
}
