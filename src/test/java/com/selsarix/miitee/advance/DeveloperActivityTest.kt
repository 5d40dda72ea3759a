/*
 * Tests two tools of DeveloperActivity's grid. The first points the beta URL at a MockWebServer
 * and switches servers through the config dialog and its code confirmation. It checks that the
 * process is killed two seconds later and that the next request lands on the mock. The second
 * publishes a release on the backend and joins testing through the third tool. It then checks that
 * a later upgrade check returns that release. ShadowProcess only records the kill, so each test
 * keeps running after it.
 */
package com.selsarix.miitee.advance

import android.os.Looper
import android.os.Process
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.miitee.R
import com.selsarix.miitee.advance.server.ServerConfigDialog
import com.selsarix.miitee.dialog.fragment.VerificationCodeView
import com.selsarix.miitee.login.viewmodel.LoginViewModel
import com.selsarix.miitee.upgrade.MiiteeUpgradeData
import com.selsarix.miitee.upgrade.MiiteeUpgradeHelper
import com.selsarix.mitee.http.utils.Constant
import com.selsarix.mitee.http.utils.HttpConfig
import com.selsarix.testing.PhoneUser
import com.selsarix.testing.PhoneUser.until
import com.selsarix.testing.Screens
import com.selsarix.testing.StandIns
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import java.time.Duration

/** The developer tools, opened by their explicit intent once the app has started. */
@RunWith(RobolectricTestRunner::class)
class DeveloperActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val screens = Screens()

    @After
    fun close() = screens.close()

    /**
     * start only sends the intent; follow() builds the activity it started.
     */
    private fun open(): DeveloperActivity {
        PhoneUser.signIn()
        DeveloperActivity.start(app)
        return screens.follow() as DeveloperActivity
    }

    /** The tool at that position, laid out as the grid shows it. */
    private fun tool(activity: DeveloperActivity, position: Int): View {
        val grid = activity.findViewById<RecyclerView>(R.id.devRecyclerView)!!
        grid.measure(1080, 1920)
        grid.layout(0, 0, 1080, 1920)
        return grid.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun switchingToTheTestServerSendsTheNextRequestThere() {
        val beta = MockWebServer().apply { start() }
        // Saved so that finally can restore it, since Constant's field is static and would leak
        // into later tests.
        val betaUrl = Constant.MITEE_BETA_URL
        // The base URL carries the path /beta, so the captcha request must arrive as
        // /beta/account/captcha.
        Constant.MITEE_BETA_URL = beta.url("/beta").toString()
        try {
            val activity = open()
            tool(activity, 0).performClick()
            // The dialog is added through a fragment transaction, which runs only when the main
            // looper idles.
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = activity.supportFragmentManager.findFragmentByTag("serverConfig") as ServerConfigDialog
            val root = dialog.requireView()
            assertTrue(root.findViewById<RadioButton>(R.id.to_default)!!.isChecked)
            root.findViewById<RadioButton>(R.id.to_beta)!!.performClick()
            root.findViewById<View>(R.id.switch_btn)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // the password the confirmation asks for
            val confirm = dialog.childFragmentManager.findFragmentByTag("configConfirmDialog")!!.requireView()
            val code = confirm.findViewById<VerificationCodeView>(R.id.verify_view)!!
            (0 until code.childCount).map { code.getChildAt(it) }.filterIsInstance<EditText>().single().setText("1111")
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(HttpConfig.beta, HttpConfig.getCurrent())

            // Two seconds on, the app ends its processes to start again on the test server.
            assertFalse(ShadowProcess.wasKilled(Process.myPid()))
            // Advances the main looper's clock two seconds to run the delayed kill; until then
            // allows for the kill being posted further on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            until { ShadowProcess.wasKilled(Process.myPid()) }

            // Queued before the request is made; MockWebServer answers requests in the order
            // responses were queued.
            beta.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","data":{"captcha":"4321"}}"""))
            var captcha: String? = null
            // observeForever needs no lifecycle owner, and its observer sets captcha once the
            // response arrives.
            LoginViewModel().apply { captchaLiveData.observeForever { captcha = it } }.requestCaptcha("13800000009")
            until { captcha != null }
            assertEquals("4321", captcha)
            assertEquals("/beta/account/captcha", beta.takeRequest().path)
        } finally {
            Constant.MITEE_BETA_URL = betaUrl
            beta.shutdown()
        }
    }

    @Test
    fun aTestUserGetsTheReleasesOnlyTestUsersSeeOnceTheAppStartsAgain() {
        // Version 1.0.9 is what the check at the end must return once the user has joined testing.
        StandIns.backend!!.release("1.0.9", 3000013, 0, 2, ByteArray(8), "", true)
        val activity = open()
        val tool = tool(activity, 2)
        // Position 2 is checked by its title to be the join-testing tool before it is clicked.
        assertEquals(app.getString(R.string.miitee_add_in_test), tool.findViewById<TextView>(R.id.itemTitle)!!.text)
        tool.performClick()
        // Confirming kills the process at once, unlike the server switch, which waits two seconds.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sdialog_right)!!.performClick()
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))

        // the upgrade check of the next start
        val results = mutableListOf<MiiteeUpgradeData?>()
        // A new helper, as the next start would make, checks for upgrades with the group the user
        // has now joined.
        MiiteeUpgradeHelper(app).apply {
            setCallback(object : MiiteeUpgradeHelper.MiiteeUpgradeCallback {
                override fun onUpgradeCheckResult(data: MiiteeUpgradeData?) {
                    results.add(data)
                }
            })
        }.checkUpgrade(true)
        until { results.isNotEmpty() }
        // single also proves the callback ran only once.
        assertEquals("1.0.9", results.single()?.version_name)
    }
}
