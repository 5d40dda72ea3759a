/*
 * Serializable event type with no fields or members of its own.
 */
package com.selsarix.miitee.pad.event

import java.io.Serializable

class PadUnBindScreenInputEvent : Serializable
