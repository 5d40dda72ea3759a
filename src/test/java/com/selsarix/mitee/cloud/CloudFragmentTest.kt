/*
 * Exercises the phone home's cloud tab under Robolectric. Each test signs in, opens the tab, and
 * then uploads, lists, searches, previews, renames or deletes PDFs through the UI, with waitFor
 * polling until the views and the server agree. The CloudPresenter is read by reflection from the
 * fragment's private cloudPresenter field, so uploadAndList can ask for a refresh and read the
 * loaded data directly. CloudTestUser.settle keeps list loads from being answered out of order
 * with uploads.
 */
package com.selsarix.mitee.cloud

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.miitee.R
import com.selsarix.miitee.cloud.FileDBManager
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.doc.act.DocPreviewActivity
import com.selsarix.miitee.homepage.MainActivity
import com.selsarix.miitee.homepage.newcloud.CloudPresenter
import com.selsarix.miitee.meeting.start.JoinMeetingActivity
import com.selsarix.mitee.cloud.CloudTestUser.waitFor
import com.selsarix.testing.PhoneApp
import com.selsarix.testing.Screens
import com.selsarix.testing.StandIns
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CloudFragmentTest {

    private val screens = Screens()
    private lateinit var activity: MainActivity
    private lateinit var presenter: CloudPresenter

    /** The home's cloud tab, as the user opens it. */
    @Before
    fun openCloudTab() {
        StandIns.bindRoomService()
        PhoneApp.signIn()
        activity = PhoneApp.home(screens)
        activity.findViewById<BottomNavigationView>(R.id.navView)!!.selectedItemId = R.id.main_tab_cloud
        shadowOf(Looper.getMainLooper()).idle()
        // The login's sync checks go first on the app's one sync thread: a list asked for behind
        // them, answered after an upload that the stand-in ends at once, drops the new file as junk.
        CloudTestUser.settle()
        // Reflection ties the test to the field name cloudPresenter, so renaming that field fails
        // every test here in setup.
        presenter = CloudFragment::class.java.getDeclaredField("cloudPresenter").apply { isAccessible = true }
            .get(activity.getCloudFragment()) as CloudPresenter
    }

    @After
    fun closeCloudTab() {
        // presenter is set last in setup, so if setup failed earlier, this check keeps teardown
        // from throwing on the unset lateinit.
        if (::presenter.isInitialized) presenter.onDestroy()
        screens.close()
        // The file table is closed after the activities, once nothing still uses it.
        FileDBManager.getInstance().close()
    }

    private fun listed(): List<String> {
        // Returns empty when the list view is not in the layout at all.
        val list = activity.findViewById<RecyclerView>(R.id.doc_recyclerView) ?: return emptyList()
        // A forced measure and layout into a 1000 by 2000 box binds view holders for the rows.
        // Rows outside the box have no holder and are dropped by mapNotNull.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return (0 until (list.adapter?.itemCount ?: 0)).mapNotNull {
            list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.item_doc_title)?.text?.toString()
        }
    }

    @Test
    fun aFilePickedFromTheDeviceIsUploadedAndListed() {
        val pdf = CloudTestUser.pdf("plan.pdf")
        activity.findViewById<View>(R.id.add_file_tv)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The source sheet is a dialog fragment tagged sourceSelectDialog, and its tiles are laid
        // out by hand for the same reason as in listed.
        val tiles = (activity.supportFragmentManager.findFragmentByTag("sourceSelectDialog") as DialogFragment)
            .requireView().findViewById<RecyclerView>(R.id.sourceRecyclerView)!!
        tiles.measure(0, 0)
        tiles.layout(0, 0, 1000, 1000)
        // The second tile is the one that opens the system picker, as the ACTION_GET_CONTENT check
        // below confirms.
        tiles.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.item_icon)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // The picker's answer is fed back as RESULT_OK with the PDF's file URI as its data, the
        // shape a content picker returns.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pdf)))
        waitFor { listed() == listOf("plan.pdf") }
    }

    @Test
    fun theSearchBoxListsTheFilesWhoseNameHoldsTheWord() {
        uploadAndList("plan.pdf", "budget.pdf")
        activity.findViewById<EditText>(R.id.file_search_et)!!.setText("bud")
        waitFor { listed() == listOf("budget.pdf") }
        // The result line must count exactly the one match.
        assertEquals("共找到1个结果", activity.findViewById<TextView>(R.id.file_search_result_tv)!!.text.toString())
    }

    @Test
    fun tappingADocumentPreviewsItsPages() {
        uploadAndList("plan.pdf")
        val list = activity.findViewById<RecyclerView>(R.id.doc_recyclerView)!!
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.item_root)!!.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(DocPreviewActivity::class.java.name, intent.component!!.className)

        // The preview is built from the very intent the tap started, so it sees the extras the
        // list passed.
        val preview = Robolectric.buildActivity(DocPreviewActivity::class.java, intent).setup().get()
        waitFor { (preview.findViewById<RecyclerView>(R.id.imgRecyclerView)?.adapter?.itemCount ?: 0) > 0 }
        // The PDF from CloudTestUser.pdf shows as two pages.
        assertEquals(2, preview.findViewById<RecyclerView>(R.id.imgRecyclerView)!!.adapter!!.itemCount)
        assertEquals("plan.pdf", preview.findViewById<TextView>(R.id.preview_filename_tv)!!.text.toString())

        // a pinch zooms the pages, and a tap on a page brings them back to their size
        val pages = preview.findViewById<RecyclerView>(R.id.imgRecyclerView)!!
        pinch(pages)
        // A pinch must scale the page list above 1, and a tap on a page must reset it to exactly
        // 1.
        assertTrue(pages.scaleX > 1f)
        pages.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(1f, pages.scaleX)

        // The preview takes the document into a meeting: the join screen carries it.
        preview.findViewById<View>(R.id.joinButton)!!.performClick()
        val join = shadowOf(preview).nextStartedActivity
        assertEquals(JoinMeetingActivity::class.java.name, join.component!!.className)
        // The document travels to the join screen as a parcelable FileData under the key fileData.
        assertEquals("plan.pdf", join.getParcelableExtra<FileData>("fileData")!!.fileName)
    }

    /** Two fingers move apart across the view. */
    private fun pinch(view: View) {
        val time = SystemClock.uptimeMillis()
        // Builds one event with a pointer for each x value, all at y 100 with the same timestamp.
        // Pointer ids equal their index, so a pointer going down at index 1 has id 1.
        fun touch(action: Int, vararg xs: Float) = MotionEvent.obtain(time, time, action, xs.size,
            Array(xs.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } },
            Array(xs.size) { MotionEvent.PointerCoords().apply { x = xs[it]; y = 100f } }, 0, 0, 1f, 1f, 0, 0, 0, 0)
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100f))
        // The pointer index 1 is shifted into the action's pointer-index bits, which marks the
        // second finger as the one going down.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f, 200f))
        // Five moves take the second finger from 240 to 400 while the first stays at 100, so the
        // span between the fingers grows from 100 to 300 pixels.
        for (step in 1..5) view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100f, 200f + step * 40f))
    }

    /** Uploads the file, then lists it as the server gives it, once every earlier load is in. */
    private fun uploadAndList(vararg names: String) {
        // Each step waits for the previous one. The uploads go first and settle lets pending loads
        // finish. The refresh from offset 0 must then return exactly these names, each with a
        // presigned URL, before the screen's rows are compared.
        names.forEach { CloudTestUser.upload(CloudTestUser.pdf(it)) }
        CloudTestUser.settle()
        presenter.refreshData(false, 0)
        waitFor { presenter.getData()?.map { it.fileName }?.toSet() == names.toSet() && presenter.getData()!!.all { it.metaData?.presign_url != null } }
        CloudTestUser.settle()
        waitFor { listed().toSet() == names.toSet() }
    }

    private fun longPressFirst() {
        val list = activity.findViewById<RecyclerView>(R.id.doc_recyclerView)!!
        // A long press on the first row opens the selection actions that the rename and delete
        // tests press next.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.item_root)!!.performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aSelectedFileIsRenamedInTheRenameDialog() {
        uploadAndList("plan.pdf")
        longPressFirst()
        activity.findViewById<View>(R.id.rename_tv)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("SmartBrowserRenameDialog") as DialogFragment
        val name = dialog.requireView().findViewById<EditText>(R.id.edittext)!!
        // The rename field holds the name without its extension, and confirming keeps the
        // extension, so "report" is listed as report.pdf.
        assertEquals("plan", name.text.toString())
        name.setText("report")
        dialog.requireView().findViewById<View>(R.id.btn_confirm)!!.performClick()
        waitFor { listed() == listOf("report.pdf") }
    }

    @Test
    fun selectedFilesAreDeletedAfterTheUserConfirms() {
        uploadAndList("plan.pdf")
        longPressFirst()
        activity.findViewById<View>(R.id.delete_tv)!!.performClick()
        val confirm = ShadowDialog.getLatestDialog()
        confirm.findViewById<View>(R.id.sdialog_right)!!.performClick()
        // Success is the empty view appearing; listed must then find no rows.
        waitFor { activity.findViewById<View>(R.id.cloud_empty_springView) != null }
        assertEquals(emptyList<String>(), listed())
    }
}
