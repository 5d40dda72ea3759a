/*
 * The slot starts null and each register call replaces it, so passing null clears it. Every reader
 * has to handle null.
 */
package com.selsarix.mitee

import com.selsarix.mitee.container.whiteboard.PermissionRequest

/**
 * Services the app hands in to the shared code: without one registered, the shared code goes
 * without it.
 */
object AppServices {

    @JvmStatic
    val instance: AppServices
        get() = this

    private var permissionRequest: PermissionRequest? = null

    @JvmStatic
    fun permissionRequest(): PermissionRequest? = permissionRequest

    @JvmStatic
    fun registerPermissionRequest(request: PermissionRequest?) {
        permissionRequest = request
    }
}
