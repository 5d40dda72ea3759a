package com.selsarix.miitee.util.permission;

/**
 * The same callback as PermissionListener, under the name some callers use.
 */
public interface PermissionCallback extends PermissionListener {
}
