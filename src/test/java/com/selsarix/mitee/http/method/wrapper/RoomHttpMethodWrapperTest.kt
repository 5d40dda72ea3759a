/*
 * Drives TencentImManagerImpl's createMiteeRoom and joinMiteeRoom and turns their asynchronous
 * callbacks into values a test can assert on. The join helper captures whichever callback fires
 * into one Answer and polls until it is set. The test then checks a join by the created room's
 * code and a join by a different code, which gets the server's own error code and text.
 */
package com.selsarix.mitee.http.method.wrapper

import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.imlib.IIMService
import com.selsarix.mitee.imlib.impl.TencentImManagerImpl
import com.selsarix.testing.PhoneUser
import com.selsarix.testing.PhoneUser.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A round trip against the backend stand-in through the wrappers, as the meeting helpers reach
 * them: the user logs in, creates a room, and joins rooms by their codes.
 */
@RunWith(RobolectricTestRunner::class)
class RoomHttpMethodWrapperTest {

    /**
     * Holds whichever callback fired: on success the server code and message with the room, on
     * failure the code and reason with no room.
     */
    private class Answer(val code: Int, val msg: String?, val room: MiteeRoom?)

    private fun join(code: String): Answer {
        var answer: Answer? = null
        TencentImManagerImpl.newInstance().joinMiteeRoom(code, null, object : IIMService.IIMActionCallback<MiteeRoom> {
            // This onSuccess overload also receives the server code, so a successful join can be
            // checked for code 0.
            override fun onSuccess(msg: String?, t: MiteeRoom?, code: Int) {
                answer = Answer(code, msg, t)
            }

            override fun onFailure(code: Int, reason: String?) {
                answer = Answer(code, reason, null)
            }
        })
        /**
         * The callbacks arrive asynchronously, so the non-null answer is the only sign that the
         * join has finished.
         */
        until { answer != null }
        return answer!!
    }

    @Test
    fun aCreatedRoomIsJoinedByItsCodeAndAWrongCodeGetsTheServersError() {
        // Signs in first so the create and join calls run as the phone user.
        PhoneUser.signIn()
        var created: MiteeRoom? = null
        TencentImManagerImpl.newInstance().createMiteeRoom(1, mapOf("topic" to "周会"), object : IIMService.IIMActionCallback<MiteeRoom> {
            override fun onSuccess(msg: String?, t: MiteeRoom?) {
                created = t
            }

            override fun onFailure(code: Int, reason: String?) {}
        })
        until { created != null }
        assertEquals("周会", created!!.topic)

        val joined = join(created!!.room_code)
        assertEquals(0, joined.code)
        assertEquals(created!!.room_id, joined.room!!.room_id)

        // Picks a nine-digit code that always differs from the created room's: if the room got
        // 100000000, it uses 100000001 instead.
        val wrong = join(if (created!!.room_code == "100000000") "100000001" else "100000000")
        // The failed join reports the server's code and message through onFailure, so the answer
        // carries no room.
        assertEquals(470002, wrong.code)
        assertEquals("room does not exist", wrong.msg)
        assertNull(wrong.room)
    }
}
