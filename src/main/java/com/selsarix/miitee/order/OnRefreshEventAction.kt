/*
 * A shared no-argument callback that does nothing when invoked.
 */
package com.selsarix.miitee.order

object OnRefreshEventAction : () -> Unit{
    // No-op callback
    override fun invoke() {
    }
}
