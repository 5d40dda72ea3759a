package com.selsarix.miitee.meeting

/**
 * Exit action that does nothing.
 */
class ExitAction constructor() : () -> Unit {

    /**
     * No-op, used where an exit callback is required but nothing must run.
     */
    override fun invoke() {

    }

}
