/*
 * Serializable event with no fields; its type alone is the signal.
 */
package com.selsarix.miitee.event

import java.io.Serializable

class RemoteFileChangedEvent : Serializable
