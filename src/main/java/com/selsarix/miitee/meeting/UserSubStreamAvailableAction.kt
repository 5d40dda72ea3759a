/*
 * Empty function object for places needing a no-argument callback; invoking it does nothing.
 */
package com.selsarix.miitee.meeting

object UserSubStreamAvailableAction: () -> Unit {
    override fun invoke() {
        // No-op callback
    }
}
