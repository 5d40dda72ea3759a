/*
 * Notified once a member list load finishes.
 */
package com.selsarix.mitee.member

interface  IMemberListCallback {
    fun onMemberListLoaded()
}
