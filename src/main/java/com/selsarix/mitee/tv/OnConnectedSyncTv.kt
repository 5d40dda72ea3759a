/*
 * Delegates straight to onTvConnected on the same activity.
 */
package com.selsarix.mitee.tv

internal fun MiteeTVActivity.onConnectedSyncTv() {
    onTvConnected()
}
