/*
 * Checks PermissionsUtil: held permissions are granted without asking, and missing ones are asked
 * for through its own PermissionActivity, which reports the refused ones and finishes. The
 * callback stores the arrays it gets in granted and denied, so a field left null means that
 * callback was not called.
 */
package com.selsarix.miitee.util.permission

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.content.Intent
import android.content.pm.PackageManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionsUtilTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private var granted: Array<String>? = null
    private var denied: Array<String>? = null
    private val callback = object : PermissionCallback {
        override fun permissionGranted(permission: Array<String>) { granted = permission }
        override fun permissionDenied(permission: Array<String>) { denied = permission }
    }

    @Test
    fun heldPermissionsAreGrantedAtOnce() {
        shadowOf(app).grantPermissions(CAMERA)
        PermissionsUtil.getInstance().requestPermission(app, callback, CAMERA)
        assertArrayEquals(arrayOf(CAMERA), granted)
        // No activity is started when nothing needs asking.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun theUserIsAskedAndTheRefusedOnesAreReported() {
        PermissionsUtil.getInstance().requestPermissions(app, callback, arrayOf(CAMERA, RECORD_AUDIO))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PermissionsUtil.PermissionActivity::class.java.name, intent.component!!.className)
        // Because it is started from the application context, the activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // On creation the activity asks for both permissions in a single request.
        val activity = Robolectric.buildActivity(PermissionsUtil.PermissionActivity::class.java, intent).setup().get()
        assertArrayEquals(arrayOf(CAMERA, RECORD_AUDIO), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        // the user allows the camera only
        shadowOf(app).grantPermissions(CAMERA)
        // Only RECORD_AUDIO is refused, so only it is reported, and permissionGranted is not
        // called at all.
        activity.onRequestPermissionsResult(1, arrayOf(CAMERA, RECORD_AUDIO),
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        assertArrayEquals(arrayOf(RECORD_AUDIO), denied)
        assertNull(granted)
        assertTrue(activity.isFinishing)
    }
}
