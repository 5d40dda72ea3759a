/*
 * Joins meetings through the home's keypad dialog and through JoinMeetingActivity. roomCode
 * creates a room on the server, keypad opens the dialog from the home, and type presses one button
 * per digit and then join. The tests then follow the meeting screen or read the dialog's error
 * text.
 */
package com.selsarix.miitee.meeting

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.selsarix.miitee.R
import com.selsarix.miitee.meeting.start.JoinMeetingActivity
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.user.UserManager
import com.selsarix.testing.PhoneApp
import com.selsarix.testing.PhoneUser.until
import com.selsarix.testing.Screens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JoinMeetingDialogTest {

    private val screens = Screens()

    @After
    fun close() = screens.close()

    /** A quick meeting room at the server, ready to be joined by its code. */
    private fun roomCode(): String =
        HttpApi.get(HttpModule.ROOM).createMiteeRoomSyn(UserManager.getUserInfo().access_token, 1, mapOf("topic" to "周会")).data.room_code

    private fun keypad(): JoinMeetingDialog {
        val home = PhoneApp.home(screens)
        home.findViewById<View>(R.id.joinMitee)!!.performClick()
        var dialog: JoinMeetingDialog? = null
        until {
            // The dialog is searched for in the home's fragments and in each one's child
            // fragments, one level deep, so it is found whichever manager shows it.
            dialog = home.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
                .filterIsInstance<JoinMeetingDialog>().firstOrNull { it.isAdded }
            dialog != null
        }
        return dialog!!
    }

    private fun JoinMeetingDialog.type(code: String) {
        for (digit in code) {
            // Each character picks the button named btn_ plus that character by resource name, so
            // a code may hold only characters that have a button; for 987654321 that is btn_9 down
            // to btn_1.
            requireView().findViewById<View>(resources.getIdentifier("btn_$digit", "id", requireContext().packageName)).performClick()
        }
        // Join is pressed even for an empty code, so the empty case reaches the dialog's own
        // check.
        requireView().findViewById<View>(R.id.joinBtn).performClick()
    }

    private fun JoinMeetingDialog.error(): String = requireView().findViewById<TextView>(R.id.err_tip_tv).text.toString()

    @Test
    fun aMeetingIsJoinedByTheCodeTypedOnTheKeypad() {
        PhoneApp.signIn()
        val code = roomCode()
        keypad().type(code)

        val meeting = screens.follow(MeetingMainActivity::class.java)
        assertEquals(code, meeting.roomCode)
    }

    @Test
    fun aWrongCodeGetsTheAppsOwnError() {
        PhoneApp.signIn()
        val dialog = keypad()
        dialog.type("987654321")

        until { dialog.error() == dialog.getString(R.string.fail_meeting) }
        // peek does not consume, and nothing started means the wrong code never opened the meeting
        // screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())
    }

    @Test
    fun anEmptyCodeIsRefusedByTheDialog() {
        PhoneApp.signIn()
        val dialog = keypad()
        dialog.type("")

        // Read right after the press with no wait, so the empty code is refused at once.
        assertEquals(dialog.getString(R.string.please_check_input_miitee_id), dialog.error())
    }

    @Test
    fun aCodeHandedToTheJoinScreenJoinsAtOnce() {
        PhoneApp.signIn()
        val code = roomCode()
        // The code arrives as the roomCode extra, with no keypad involved.
        screens.launch(JoinMeetingActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), JoinMeetingActivity::class.java).putExtra("roomCode", code))

        assertEquals(code, screens.follow(MeetingMainActivity::class.java).roomCode)
    }
}
