/*
 * Serializable result of an invite, with an optional failure reason.
 */
package com.selsarix.miitee.event

import java.io.Serializable

class InviteResultEvent(
    val inviteSuccess: Boolean = true,
    val inviteFailReason: String = "",
) : Serializable
