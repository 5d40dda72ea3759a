/*
 * Callbacks that bracket one join attempt, with the end call reporting success.
 */
package com.selsarix.mitee.create

interface CreateActivityCallback {
    fun onJoinActivityStart()

    fun onJoinActivityEnd(success: Boolean)
}
