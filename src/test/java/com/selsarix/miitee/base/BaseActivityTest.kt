/*
 * Checks the loading dialog of BaseActivity and BaseFragment. showLoading puts a LoadingDialog up
 * with the given title. dismissLoading called off the main thread only posts the dismissal, which
 * runs when the main looper idles. The fragment's hideLoading, called on the main thread,
 * dismisses at once.
 */
package com.selsarix.miitee.base

import android.os.Looper
import android.widget.TextView
import com.selsarix.miitee.R
import com.selsarix.miitee.dialog.LoadingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    @Test
    fun loadingDialogShowsWithItsTextAndGoesAwayFromAnyThread() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()

        activity.showLoading("Loading files")
        val dialog = ShadowDialog.getLatestDialog() as LoadingDialog
        assertTrue(dialog.isShowing)
        assertEquals("Loading files", dialog.findViewById<TextView>(R.id.loading_title)!!.text.toString())

        // The worker has already ended, yet the dialog stays up until the looper idles, because
        // the dismissal waits on the main looper.
        val worker = Thread { activity.dismissLoading() }
        worker.start()
        worker.join()
        assertTrue(dialog.isShowing)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun fragmentHideLoadingDismissesItsDialog() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val fragment = BaseFragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()

        fragment.showLoading()
        // The fragment's dialog is taken as the latest shown; its type is not checked.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        fragment.hideLoading()
        assertFalse(dialog.isShowing)
    }
}
