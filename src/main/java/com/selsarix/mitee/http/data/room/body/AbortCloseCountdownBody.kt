/*
 * Immutable request body carrying just a nullable room id.
 */
package com.selsarix.mitee.http.data.room.body

import java.io.Serializable

data class AbortCloseCountdownBody(
        val room_id: String?
) : Serializable
