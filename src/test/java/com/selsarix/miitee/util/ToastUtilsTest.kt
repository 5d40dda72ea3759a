/*
 * Checks that ToastHelper posts toasts to the main thread, that a long toast keeps its duration,
 * and that an empty message shows nothing.
 */
package com.selsarix.miitee.util

import android.widget.Toast
import com.selsarix.miitee.R
import com.selsarix.mitee.user.UserGlobal
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ToastUtilsTest {

    @Test
    fun toastsFromAWorkerShowOnTheMainThread() {
        val app = RuntimeEnvironment.getApplication()
        UserGlobal.appContext = app
        Thread { ToastHelper.getInstance().show("复制成功") }.apply { start(); join() }
        // The worker has already finished, yet no toast is counted until the main looper runs the
        // posted show.
        assertEquals(0, ShadowToast.shownToastCount())
        ShadowLooper.idleMainLooper()
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())

        ToastHelper.get().showLongToast(R.string.text_not_allow_operation)
        assertEquals(app.getString(R.string.text_not_allow_operation), ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)

        // nothing to say, no toast
        ToastUtils.getInstance().showGlobalShort("")
        // Only the worker's toast and the long one are counted.
        assertEquals(2, ShadowToast.shownToastCount())
    }
}
