/*
 * Sends share intents to IntentActivity under Robolectric and checks what it does with them. A
 * readable PDF is offered in a share dialog and, after its upload option is pressed, shows up in
 * the cloud's document list. An unreadable video, or a text share while nobody is signed in, makes
 * the activity finish at once. cloudNames runs the file list query on its own thread and joins it,
 * so the result is read synchronously.
 */
package com.selsarix.mitee.cloud

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import com.selsarix.miitee.R
import com.selsarix.miitee.cloud.FileDBManager
import com.selsarix.miitee.cloud.FileSyncCallback2
import com.selsarix.miitee.cloud.FileSyncHelper2
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.share.IntentActivity
import com.selsarix.miitee.share.ShareFileDialogFragment
import com.selsarix.mitee.cloud.CloudTestUser.waitFor
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntentActivityTest {

    @After
    fun closeTable() = FileDBManager.getInstance().close()

    private fun cloudNames(): List<String> {
        var names = emptyList<String>()
        // Only the names from the last onSuccess call are kept. If the query fails, or answers
        // after join returns, the list stays empty and waitFor polls again.
        Thread {
            FileSyncHelper2.getInstance().getFileList("document", 0, 50, "", object : FileSyncCallback2 {
                override fun onSuccess(fileList: List<FileData>, finished: Boolean) {
                    names = fileList.map { it.fileName }
                }

                override fun onFail(e: Throwable) {}
            })
        }.apply { start(); join() }
        return names
    }

    private fun send(intent: Intent) = Robolectric.buildActivity(IntentActivity::class.java,
        intent.setClass(RuntimeEnvironment.getApplication(), IntentActivity::class.java)).setup().get()

    @Test
    fun aDocumentSentFromAnotherAppIsUploadedToTheCloud() {
        CloudTestUser.signIn()
        val pdf = CloudTestUser.pdf("minutes.pdf")
        val activity = send(Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf)))
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag(ShareFileDialogFragment.TAG) as DialogFragment
        dialog.requireView().findViewById<View>(R.id.upload_tip_tv)!!.performClick()
        // The file must be listed and the activity finished together; waitFor keeps polling until
        // both hold.
        waitFor { cloudNames() == listOf("minutes.pdf") && activity.isFinishing }
    }

    @Test
    fun aSharedVideoThatCannotBeReadIsNotTaken() {
        CloudTestUser.signIn()
        // The URI names a file in the cache directory that is never created, so reading it fails.
        val missing = Uri.fromFile(File(RuntimeEnvironment.getApplication().cacheDir, "talk.mp4"))
        val activity = send(Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, missing))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withNobodySignedInNothingIsTaken() {
        // Only the room service is bound; no user signs in.
        com.selsarix.testing.StandIns.bindRoomService()
        val activity = send(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see https://example.org/a"))
        assertTrue(activity.isFinishing)
        // The activity finished without adding any fragment, so no share dialog was shown.
        assertEquals(0, activity.supportFragmentManager.fragments.size)
    }
}
