/*
 * Serializable event pairing a nullable userId with an available flag.
 */
package com.selsarix.miitee.event

import java.io.Serializable

class UserSubStreamEvent(var userId: String?, var available: Boolean) : Serializable
