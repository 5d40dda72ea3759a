/*
 * Robolectric test of FileSearchActivity. Two documents are uploaded for a signed-in user, the
 * activity is started on the document category, and a typed query is submitted through the
 * keyboard's search action. The result list fills asynchronously, so the test polls its adapter
 * with waitFor before reading the first row and the result header.
 */
package com.selsarix.mitee.cloud

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.miitee.R
import com.selsarix.miitee.cloud.FileDBManager
import com.selsarix.miitee.search.FileSearchActivity
import com.selsarix.mitee.cloud.CloudTestUser.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FileSearchActivityTest {

    /**
     * Closing the FileDBManager singleton keeps table state from carrying into the next test.
     */
    @After
    fun closeTable() = FileDBManager.getInstance().close()

    @Test
    fun searchFindsTheUsersFilesByName() {
        CloudTestUser.signIn()
        CloudTestUser.upload(CloudTestUser.pdf("plan.pdf"))
        CloudTestUser.upload(CloudTestUser.pdf("budget.pdf"))
        val activity = Robolectric.buildActivity(FileSearchActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), FileSearchActivity::class.java).putExtra("category_name", "document")).setup().get()

        val input = activity.findViewById<EditText>(R.id.file_search_et)!!
        input.setText("budget")
        // Submitting with IME_ACTION_SEARCH is what starts the query in this test.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = activity.findViewById<RecyclerView>(R.id.file_search_result_recyclerview)!!
        waitFor { (results.adapter?.itemCount ?: 0) > 0 }
        // Without a measure and layout pass the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would return null.
        results.measure(0, 0)
        results.layout(0, 0, 1000, 2000)
        assertEquals("budget.pdf", results.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.item_doc_title)!!.text.toString())
        // The header echoes the query and the hit count, which is one because only budget.pdf
        // matches.
        assertEquals("“budget”的搜索结果（1）", activity.findViewById<TextView>(R.id.file_search_content_tv)!!.text.toString())
    }
}
