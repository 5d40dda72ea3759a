/*
 * Reports start and end of joining an activity; failures carry a reason and a code.
 */
package com.selsarix.mitee.create

interface JoinActivityCallback {

    fun onJoinActivityStart()

    fun onJoinActivityEnd(success: Boolean, failReason: String, failCode: Int = 0)
}
