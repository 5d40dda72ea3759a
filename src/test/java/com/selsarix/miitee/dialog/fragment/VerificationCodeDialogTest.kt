/*
 * Shows VerificationCodeDialog with an expected code set through setResult, then types into the
 * single EditText inside its VerificationCodeView. A wrong entry of full length must clear the
 * field and set the subtitle to the error text without calling the listener. The matching entry
 * must call the listener and dismiss the dialog.
 */
package com.selsarix.miitee.dialog.fragment

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.selsarix.miitee.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VerificationCodeDialogTest {

    @Test
    fun aWrongCodeIsClearedWithAnErrorAndTheRightOnePasses() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var passed = false
        val dialog = VerificationCodeDialog()
        dialog.setResult("1234")
        dialog.setVerifyCodeListener { passed = true }
        dialog.show(activity.supportFragmentManager, "verify")
        // show commits asynchronously, so the looper is idled to attach the view before
        // requireView.
        shadowOf(Looper.getMainLooper()).idle()
        val root = dialog.requireView()
        val code = (root.findViewById<VerificationCodeView>(R.id.verify_view)).let { view ->
            (0 until view.childCount).map { view.getChildAt(it) }.filterIsInstance<EditText>().single()
        }

        code.setText("1111")
        assertEquals(activity.getString(R.string.miitee_input_error), root.findViewById<TextView>(R.id.subtitle).text)
        assertEquals("", code.text.toString())
        assertFalse(passed)

        code.setText("1234")
        // The dismissal is posted, so the looper is idled before isAdded is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(passed)
        assertFalse(dialog.isAdded)
    }
}
