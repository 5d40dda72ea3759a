/*
 * A no-op function object: invoking it does nothing and returns Unit.
 */
package com.selsarix.miitee.meeting

object MeetingMainActivityRetryFunc : () -> kotlin.Unit {
    override fun invoke() {

    }
}
