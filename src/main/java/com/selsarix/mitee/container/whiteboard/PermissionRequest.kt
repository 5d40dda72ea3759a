/*
 * Implementers supply only request. requestPermissions forwards its arguments unchanged, so both
 * names behave the same.
 */
package com.selsarix.mitee.container.whiteboard

import android.content.Context

/**
 * Asks for runtime permissions; the callback gets true when all were granted.
 */
interface PermissionRequest {

    fun request(context: Context, permissions: Array<String>, callback: (Boolean) -> Unit)

    fun requestPermissions(context: Context, permissions: Array<String>, callback: (Boolean) -> Unit) =
        request(context, permissions, callback)
}
