/*
 * Requires subclasses to handle a user's stream being added, updated or removed, each with an
 * availability flag.
 */
package com.selsarix.mitee.container

abstract class BaseTRTCStreamContainer : BaseContainer() {
    abstract fun onStreamUpdated(userId: String?, available: Boolean)
    abstract fun onStreamRemoved(userId: String?, available: Boolean)
    abstract fun onStreamAdded(userId: String?, available: Boolean)
}
