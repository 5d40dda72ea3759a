/*
 * Checks how the meeting's MemberListHelper sorts and names members once a second phone user and a
 * large screen have joined. Screens are kept in their own list apart from people, roles are looked
 * up by im_uid joined with did, and getMemberNameList maps audio ids to nicknames.
 */
package com.selsarix.mitee.member

import android.os.Looper
import com.selsarix.mitee.user.UserManager
import com.selsarix.testing.LargeScreenAccount
import com.selsarix.testing.Meetings
import com.selsarix.testing.PhoneAccount
import com.selsarix.testing.PhoneApp
import com.selsarix.testing.PhoneUser.until
import com.selsarix.testing.Screens
import com.selsarix.testing.StandIns
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MemberListHelperTest {

    private val screens = Screens()

    @Before
    fun signIn() {
        StandIns.bindRoomService()
        PhoneApp.signIn()
    }

    @After
    fun close() = screens.close()

    @Test
    fun screensAreListedApartAndTalkersAreNamedFromTheirAudioIdsTheAppUserFirst() {
        val meeting = Meetings.create(screens)
        PhoneAccount("bob").join(meeting.roomId!!)
        val screen = LargeScreenAccount()
        // The screen's account joins through a PhoneAccount with a second argument of 2; with the
        // app user and the other user, that makes three members.
        PhoneAccount("screen-digest-1", 2).join(meeting.roomId!!)
        val helper = meeting.memberListHelper
        // Each pass moves the main looper on by 300 ms, because the member list fills in after a
        // delay, and stops once all three are listed.
        until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); helper.getAllMemberListList().size == 3 }

        assertEquals(listOf(screen.uid), helper.getTvMemberListList().map { it.uid })
        val people = helper.getNormalMemberListList()
        val me = people.single { it.uid == UserManager.getImUserInfo().uid }
        val bob = people.single { it !== me }
        // The role key is im_uid followed by did; the app user who created the meeting gets role 1
        // and the joiner gets role 2.
        assertEquals(1, helper.getRole(me.im_uid + me.did))
        assertEquals(2, helper.getRole(bob.im_uid + bob.did))
        // Four ids give two names: the duplicate collapses and the unknown id is dropped. The
        // result follows the member list's order, with the app user first, not the order of the
        // ids.
        assertEquals(listOf(me.nickname, bob.nickname),
            helper.getMemberNameList(listOf(bob.rtc_uid, me.rtc_uid, bob.rtc_uid, "rtc-nobody")))
    }
}
