/*
 * Load callback that is also handed a member list helper.
 */
package com.selsarix.mitee.member

interface  MemberListObserver:IMemberListCallback {
    fun  setMemberListHelper(helper: IMemberListHelper?)
}
