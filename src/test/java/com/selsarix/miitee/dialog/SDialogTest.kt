/*
 * Checks SDialog's two constructor forms on a plain AppCompatActivity. The two-button form reports
 * through SDialog2Listener which side was pressed, and the one-button form calls
 * SDialogListener.onOK. Both forms dismiss on a press and fall back to default labels or hidden
 * views when text is missing.
 */
package com.selsarix.miitee.dialog

import android.view.View
import android.widget.TextView
import com.selsarix.miitee.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import androidx.appcompat.app.AppCompatActivity

@RunWith(RobolectricTestRunner::class)
class SDialogTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun eachButtonDismissesAndTellsWhichSideWasPressed() {
        val pressed = mutableListOf<Boolean>()
        val listener = object : SDialog.SDialog2Listener {
            override fun onClick(isLeft: Boolean, view: View?) {
                pressed.add(isLeft)
            }
        }
        val dialog = SDialog(activity, "Delete?", "It cannot be undone", "Keep", "Delete", listener)
        dialog.show()
        dialog.findViewById<View>(R.id.sdialog_right)!!.performClick()
        // A press dismisses the dialog, so it is shown again before the left button is tried.
        assertFalse(dialog.isShowing)

        dialog.show()
        dialog.findViewById<View>(R.id.sdialog_left)!!.performClick()
        // Right reports false and left reports true, in the order they were pressed.
        assertEquals(listOf(false, true), pressed)
    }

    @Test
    fun missingLabelsTakeTheDefaultsAndOneButtonFormCallsOnOk() {
        // With both labels null the buttons take the dialog's defaults; the labels are read
        // without showing the dialog.
        val twoButtons = SDialog(activity, "Delete?", null, null, object : SDialog.SDialog2Listener {
            override fun onClick(isLeft: Boolean, view: View?) {}
        })
        assertEquals("取消", twoButtons.findViewById<TextView>(R.id.sdialog_left)!!.text)
        assertEquals("确定", twoButtons.findViewById<TextView>(R.id.sdialog_right)!!.text)

        var ok = false
        // A title of 0 hides the title view and the content is read from the string resource; this
        // form also hides the left button.
        val oneButton = SDialog(activity, 0, R.string.load_state_empty, object : SDialog.SDialogListener {
            override fun onOK() {
                ok = true
            }
        })
        oneButton.show()
        assertEquals(View.GONE, oneButton.findViewById<View>(R.id.sdialog_left)!!.visibility)
        assertEquals(View.GONE, oneButton.findViewById<View>(R.id.sdialog_title)!!.visibility)
        assertEquals(activity.getString(R.string.load_state_empty), oneButton.findViewById<TextView>(R.id.sdialog_content)!!.text)
        oneButton.findViewById<View>(R.id.sdialog_right)!!.performClick()
        assertTrue(ok)
        assertFalse(oneButton.isShowing)
    }
}
