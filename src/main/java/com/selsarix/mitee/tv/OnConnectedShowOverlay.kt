/*
 * Shows the layout's overlay; nothing happens while the layout is null.
 */
package com.selsarix.mitee.tv

internal fun MiteeTVActivity.onConnectedShowOverlay() {
    miteeLayout?.showOverlay()
}
