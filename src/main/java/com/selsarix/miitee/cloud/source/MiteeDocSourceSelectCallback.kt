/*
 * A single-method interface, so callers can pass a lambda; the dialog calls it when the local-file
 * entry is tapped.
 */
package com.selsarix.miitee.cloud.source

fun interface MiteeDocSourceSelectCallback {
    fun onSelectLocalSource()

}
