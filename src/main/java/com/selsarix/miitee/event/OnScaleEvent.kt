/*
 * Serializable event object that carries a single mutable inScale flag.
 */
package com.selsarix.miitee.event

import java.io.Serializable

class OnScaleEvent(var inScale: Boolean) : Serializable
