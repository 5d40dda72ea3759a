/*
 * A shared no-argument callback that does nothing when invoked.
 */
package com.selsarix.miitee.order

object OnResumeAction: () -> Unit {

    // No-op callback
    override fun invoke() {
    }
}
