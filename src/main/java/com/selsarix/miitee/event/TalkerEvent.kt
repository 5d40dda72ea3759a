/*
 * Serializable event carrying a talker list string and two group IDs.
 */
package com.selsarix.miitee.event

import java.io.Serializable

class TalkerEvent(
    var talkerListStr: String,
    var groupId: String?,
    var actGroupId: String?,
) : Serializable
