/*
 * Serializable event with no fields, so only its type carries meaning.
 */
package com.selsarix.miitee.event

import java.io.Serializable

class ScreenCaptureEvent : Serializable
