/*
 * Declares the read side of a meeting's member list: the whole list, the large screens within it,
 * and a call that refreshes it.
 */
package com.selsarix.mitee.member;

import com.selsarix.mitee.http.data.room.MiteeRoomMember;

import java.util.List;

/**
 * The members of a meeting as its screens and containers read them.
 */
public interface MemberHelper {
    /** Everyone in the meeting, people and large screens. */
    List<MiteeRoomMember> getMembers();

    List<MiteeRoomMember> getAllMembers();

    /** The large screens among them. */
    List<MiteeRoomMember> getClients();

    void refreshMembers();
}
