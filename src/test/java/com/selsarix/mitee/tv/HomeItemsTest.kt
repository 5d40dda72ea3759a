/*
 * Exercises the home activity of a large screen, sized as a landscape television, through its
 * touch menu and a welcome sent by the server. Setup turns off the touchscreen feature, starts the
 * screen, opens the home, waits for its IM login and clears the activities started so far. touch
 * opens the menu with the menu key and clicks an item by its title. next waits until an activity
 * of a given class is started and returns its intent, which the tests build into that activity to
 * carry on.
 */
package com.selsarix.mitee.tv

import android.content.pm.PackageManager
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.miitee.meeting.v2.TVMeetingActivity
import com.selsarix.mitee.container.BaseEmptyContainer
import com.selsarix.mitee.tv.net.MiiteeTVSettingsActivity
import com.selsarix.mitee.tv.privacy.TVPrivacyContentActivity
import com.selsarix.mitee.tv.view.TvTouchDialog
import com.selsarix.mitee.user.UserManager
import com.selsarix.testing.LargeScreen
import com.selsarix.testing.LargeScreenAccount
import com.selsarix.testing.StandIns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The home's items: its touch menu, and the whiteboard, settings, about and welcome it leads to. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class HomeItemsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var home: MiteeTVActivity

    @Before
    fun home() {
        // a screen with a remote: its touch menu shows every item
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false)
        LargeScreen.start()
        LargeScreen.guard()
        home = Robolectric.buildActivity(MiteeTVActivity::class.java).setup().get()
        LargeScreen.until { MiteeTVApp.isImLogin() }
        // Clearing drops activities started during setup, so next only sees those the test itself
        // caused.
        shadowOf(app).clearNextStartedActivities()
    }

    /** Opens the touch menu with the remote's menu key and taps the item with this title. */
    private fun touch(title: Int) {
        home.onKeyDown(KeyEvent.KEYCODE_MENU, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
        // A lambda, so the dialog and its list are looked up afresh on every call while they are
        // still appearing.
        val list = { (home.supportFragmentManager.findFragmentByTag("TvTouchDialog") as TvTouchDialog?)?.view?.findViewById<RecyclerView>(R.id.recyclerView) }
        // Only the list's attached children are searched, so an item is found only once it has
        // been laid out.
        fun item(): View? = list()?.let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.title)?.text == app.getString(title) } }
        LargeScreen.until { item() != null }
        item()!!.performClick()
    }

    /**
     * peekNextStartedActivity leaves the intent queued while waiting, and nextStartedActivity then
     * takes it off the queue.
     */
    private fun <T> next(cls: Class<T>) = LargeScreen.until { shadowOf(app).peekNextStartedActivity()?.component?.className == cls.name }.let { shadowOf(app).nextStartedActivity }

    @Test
    fun theTouchMenusWhiteboardOpensTheScreensMeetingWhoseBoardWaitsBehindTheRightsCheck() {
        touch(R.string.cloud_white_board)
        val meeting = Robolectric.buildActivity(TVMeetingActivity::class.java, next(TVMeetingActivity::class.java)).setup().get()
        // the backend stand-in refuses the whiteboard's right: its notice over the empty container
        LargeScreen.until { meeting.supportFragmentManager.findFragmentByTag("UserRightsExpireDialog") != null }
        // The container stays the empty one while the rights notice is shown.
        assertTrue(meeting.getContainerWrapperPresenter()!!.currentContainer is BaseEmptyContainer)
    }

    @Test
    fun theTouchMenusConnectStartsAMeetingWithTheScreenWhoseIdIsTyped() {
        // A second screen account, whose miitee id is typed on the keypad of the invite dialog.
        val other = LargeScreenAccount("another-screen")
        touch(R.string.tv_connect)
        LargeScreen.until { home.supportFragmentManager.findFragmentByTag("inviteScreenDialog")?.view != null }
        val invite = home.supportFragmentManager.findFragmentByTag("inviteScreenDialog")!!
        invite.requireView().findViewById<View>(R.id.input).performClick()
        LargeScreen.until { invite.childFragmentManager.findFragmentByTag("connectScreen")?.view != null }
        val keyboard = invite.childFragmentManager.findFragmentByTag("connectScreen")!!.requireView()
        val keys = listOf(R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9)
        // Each digit maps to its key by subtracting '0', so '7' clicks btn_7; this works only for
        // ids made entirely of digits.
        other.miiteeId.forEach { keyboard.findViewById<View>(keys[it - '0']).performClick() }
        keyboard.findViewById<View>(R.id.joinBtn).performClick()

        // the screen opens its own meeting, and the other screen is invited into it
        val room = next(TVMeetingActivity::class.java).getBundleExtra("bundle")!!.getSerializable("groupInfo") as MiteeRoom
        // The room comes from the bundle of the started meeting. The other screen's invitations
        // must carry its room_id with escaped quotes, as JSON nested inside the message.
        LargeScreen.until { other.invitations.any { it.contains("\\\"room_id\\\":\\\"${room.room_id}\\\"") } }
    }

    @Test
    fun theSettingsShowTheMiiteeIdAndTheirHelpCentreOpensTheAbout() {
        touch(R.string.settings_str)
        val settings = Robolectric.buildActivity(MiiteeTVSettingsActivity::class.java, next(MiiteeTVSettingsActivity::class.java)).setup().get()
        // The shown id must equal the signed-in user's miitee_id.
        LargeScreen.until { settings.findViewById<TextView>(R.id.miitee_id).text.toString() == UserManager.getImUserInfo().miitee_id }
        settings.findViewById<View>(R.id.help_center_tv).performClick()
        // The help centre passes once the about page is the next started activity.
        next(MiiteeTVAboutActivity::class.java)
    }

    @Test
    fun theAboutOpensTheUserAgreement() {
        touch(R.string.help)
        val about = Robolectric.buildActivity(MiiteeTVAboutActivity::class.java, next(MiiteeTVAboutActivity::class.java)).setup().get()
        about.findViewById<View>(R.id.user_agreement).performClick()
        // The privacy page learns which text to show from the key extra.
        assertEquals("key_user_agreement", next(TVPrivacyContentActivity::class.java).getStringExtra("key"))
    }

    @Test
    fun theServersWelcomeSettingOpensTheWelcomeScreenWhichQuitsWhenLeft() {
        // The picture URL is built on the mitee.base.url system property.
        val pic = System.getProperty("mitee.base.url") + "/welcome.png"
        // Sets a welcome for this screen's miitee id; the home must then open the welcome page
        // without any user action.
        StandIns.backend!!.welcome(UserManager.getImUserInfo().miitee_id, pic, "")
        val opened = next(WelcomeTvActviity::class.java)
        assertEquals(pic, opened.getBundleExtra("bundle")!!.getString("welcomePic"))
        val welcome = Robolectric.buildActivity(WelcomeTvActviity::class.java, opened).setup()
        // Pausing the welcome page must make it finish.
        welcome.pause()
        LargeScreen.until { welcome.get().isFinishing }
    }
}
