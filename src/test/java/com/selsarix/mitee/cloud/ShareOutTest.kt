/*
 * Robolectric tests of sharing out of the app, with a bare AppCompatActivity built per test as the
 * context. A document shared through FileSearchViewModel must reach the system chooser as a
 * content Uri that the activity's ContentResolver can read. In this environment shareWechat must
 * only show a toast and start nothing.
 */
package com.selsarix.mitee.cloud

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.selsarix.miitee.data.cloud.FileCategory
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.search.FileSearchViewModel
import com.selsarix.miitee.share.ShareRoomHelper
import com.selsarix.mitee.http.data.room.ShareRoom
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShareOutTest {

    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        // A fresh activity per test keeps started-activity queues from carrying over between
        // tests.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @Test
    fun aDocumentGoesToTheShareSheetAsAReadableUri() {
        val pdf = CloudTestUser.pdf("plan.pdf")
        FileSearchViewModel().shareFile(activity, FileData().apply {
            fileCategory = FileCategory.DOC.category_name
            fileName = "plan.pdf"
            path = pdf.absolutePath
        })
        // The chooser is started on the application, so it is read from the application's shadow.
        val chooser = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The scheme must be content rather than file, so the receiving app reads through a
        // resolver instead of a raw path.
        assertEquals("content", uri.scheme)
        // Reading back through the resolver must yield the PDF's own text.
        assertEquals(pdf.readText(), activity.contentResolver.openInputStream(uri)!!.bufferedReader().readText())
    }

    @Test
    fun withoutWeChatTheUserIsAskedToInstallIt() {
        ShareRoomHelper.shareWechat(activity, ShareRoom().apply { full_text = "join me"; url = "https://miitee.com/x" }, null)
        // The toast goes through the main looper, so the looper is idled before the latest toast
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast())
        // No activity was started, so nothing was shared.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
