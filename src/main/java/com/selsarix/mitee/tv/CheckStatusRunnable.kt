/*
 * Waits three seconds without blocking, then clears the layout's status text.
 */
package com.selsarix.mitee.tv

import kotlinx.coroutines.delay

internal suspend fun MiteeTVActivity.checkStatusAfterDelay() {
    delay(3000)
    miteeLayout?.setMiteeStatusText("")
}
