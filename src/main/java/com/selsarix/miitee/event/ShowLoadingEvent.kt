/*
 * Serializable event with a show flag that defaults to false.
 */
package com.selsarix.miitee.event

import java.io.Serializable

class ShowLoadingEvent(var show: Boolean = false) : Serializable
