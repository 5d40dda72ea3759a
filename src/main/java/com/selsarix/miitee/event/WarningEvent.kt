/*
 * Serializable event that carries only an integer warning code.
 */
package com.selsarix.miitee.event

import java.io.Serializable

class WarningEvent(val warningCode: Int) : Serializable
