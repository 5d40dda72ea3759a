package com.selsarix.miitee.upgrade

import android.content.Intent
import android.widget.TextView
import com.selsarix.miitee.R
import com.selsarix.miitee.versionchecklib.v2.ui.UIActivity
import com.selsarix.testing.PhoneUser.until
import com.selsarix.testing.StandIns
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MiiteeUpgradeHelperTest {

    private val app = RuntimeEnvironment.getApplication()
    private val results = mutableListOf<MiiteeUpgradeData?>()

    /**
     * The size is read first so that the wait ends on this call's answer, not on an answer already
     * in the list.
     */
    private fun check(helper: MiiteeUpgradeHelper, force: Boolean) {
        val before = results.size
        helper.setCallback(object : MiiteeUpgradeHelper.MiiteeUpgradeCallback {
            override fun onUpgradeCheckResult(data: MiiteeUpgradeData?) {
                results.add(data)
            }
        })
        helper.checkUpgrade(force)
        until { results.size > before }
    }

    @Test
    fun aPublishedReleaseIsOfferedDownloadedAndInstalled() {
        val apk = "apk-bytes".toByteArray()
        StandIns.backend!!.release("1.0.7", 3000011, 0, 2, apk, "修复问题；新增功能", false)
        val helper = MiiteeUpgradeHelper(app)
        check(helper, false)
        assertEquals("1.0.7", results.last()?.version_name)

        // The helper shows its offer by starting UIActivity, so the test builds that activity from
        // the started intent to reach the dialog.
        val dialogHost = shadowOf(app).nextStartedActivity
        Robolectric.buildActivity(UIActivity::class.java, dialogHost).setup()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.miitee_find_new_version) + "1.0.7",
            dialog.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        // Release notes split on the full-width semicolon are shown one item per line.
        assertEquals("修复问题\n新增功能", dialog.findViewById<TextView>(R.id.tvContent)!!.text.toString())
        dialog.findViewById<TextView>(R.id.versionchecklib_version_dialog_commit)!!.performClick()

        var install: Intent? = null
        // Started activities are skipped until one with ACTION_VIEW appears; its data points at
        // the downloaded package, whose bytes must equal the ones published.
        until { shadowOf(app).nextStartedActivity?.also { install = it }?.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertArrayEquals(apk, app.contentResolver.openInputStream(install!!.data!!)!!.readBytes())
    }

    @Test
    fun aDeclinedVersionIsNotOfferedAgainUnlessAsked() {
        StandIns.backend!!.release("1.0.8", 3000012, 0, 2, ByteArray(8), "", false)
        val helper = MiiteeUpgradeHelper(app)
        check(helper, false)
        Robolectric.buildActivity(UIActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.versionchecklib_version_dialog_cancel)!!.performClick()

        // A fresh, unforced check offers nothing for the declined version, while a forced one
        // offers it again.
        check(MiiteeUpgradeHelper(app), false)
        assertNull(results.last())
        check(MiiteeUpgradeHelper(app), true)
        assertEquals(3000012L, results.last()?.version_code)
    }

    @Test
    fun noReleaseOrAnOlderOneOffersNothing() {
        check(MiiteeUpgradeHelper(app), true)
        assertNull(results.last())
        StandIns.backend!!.release("0.9", 0, 0, 2, ByteArray(8), "", false)
        check(MiiteeUpgradeHelper(app), true)
        assertNull(results.last())
    }
}
