/*
 * Robolectric tests of the cloud file layer: the local file table kept by FileDBManager, a
 * server-side delete, and a download offered for a file that exists only remotely. Each test
 * starts signed in through CloudTestUser and ends by closing the FileDBManager singleton. Table
 * and list calls run on a separate thread through onWorker, which blocks the test thread until the
 * block returns. Manager calls that answer through listeners are awaited with waitFor, which keeps
 * the main looper turning.
 */
package com.selsarix.mitee.cloud

import android.net.Uri
import com.selsarix.miitee.base.ex.ApiException
import com.selsarix.miitee.cloud.CloudManagerFactory
import com.selsarix.miitee.cloud.FileDBManager
import com.selsarix.miitee.cloud.FileDataMaker
import com.selsarix.miitee.cloud.FileSyncCallback2
import com.selsarix.miitee.cloud.FileSyncHelper2
import com.selsarix.miitee.cloud.ICloudManager
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.homepage.newcloud.SimpleCloudListenerImpl
import com.selsarix.mitee.cloud.CloudTestUser.waitFor
import com.selsarix.mitee.user.MiteeUserInfo
import com.selsarix.mitee.user.UserInfoHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CloudManagerTest {

    @Before
    fun signIn() = CloudTestUser.signIn()

    @After
    fun closeTable() = FileDBManager.getInstance().close()

    /**
     * Runs block on a fresh thread and joins it, so the caller gets its value synchronously, and
     * the join makes the write to result visible here. The unchecked cast is needed because T
     * itself may be nullable.
     */
    private fun <T> onWorker(block: () -> T): T {
        var result: T? = null
        Thread { result = block() }.apply { start(); join() }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /**
     * Lists the remote document files through FileSyncHelper2 on a worker thread; an onFail answer
     * leaves the list empty.
     */
    private fun cloudFiles(): List<FileData> = onWorker {
        var files = emptyList<FileData>()
        FileSyncHelper2.getInstance().getFileList("document", 0, 50, "", object : FileSyncCallback2 {
            override fun onSuccess(fileList: List<FileData>, finished: Boolean) {
                files = fileList
            }

            override fun onFail(e: Throwable) {}
        })
        // Read right after getFileList returns, so only a callback made before that return is
        // counted.
        files
    }

    @Test
    fun aFileAddedUnderATakenNameTakesOverThatEntry() {
        val first = FileDataMaker.createDocFileData(CloudTestUser.pdf("plan.pdf"), "")
        // A different file on disk whose record is given the name plan.pdf through the second
        // argument, so both records carry the same name.
        val second = FileDataMaker.createDocFileData(File(CloudTestUser.pdf("v2").parentFile, "v2").apply { writeText("v2") }, "plan.pdf")
        // A distinct md5 keeps the two records apart in content, so only the shared name ties them
        // together.
        second.md5 = "other"
        val rows = onWorker {
            FileDBManager.getInstance().addFileData(first)
            FileDBManager.getInstance().addFileData(second)
            FileDBManager.getInstance().getFileDataByCategory("document")
        }
        // Two adds under one name leave one row, holding the first record's fileId and the second
        // record's path.
        assertEquals(1, rows.size)
        assertEquals(first.fileId, rows[0].fileId)
        assertEquals(second.path, rows[0].path)
    }

    @Test
    fun updatingAFileNotInTheTableChangesNoRow() {
        val first = FileDataMaker.createDocFileData(CloudTestUser.pdf("a.pdf"), "")
        val second = FileDataMaker.createDocFileData(CloudTestUser.pdf("b.pdf"), "")
        val rows = onWorker {
            FileDBManager.getInstance().addFileData(first)
            FileDBManager.getInstance().addFileData(second)
            // c.pdf was never added, so this update has no row to touch.
            FileDBManager.getInstance().updateFileData(FileDataMaker.createDocFileData(CloudTestUser.pdf("c.pdf"), ""))
            FileDBManager.getInstance().getFileDataByCategory("document")
        }
        // Compared as sets of (fileId, path) pairs, so row order does not matter; the set must
        // equal exactly the two added records.
        assertEquals(setOf(first.fileId to first.path, second.fileId to second.path), rows.map { it.fileId to it.path }.toSet())
    }

    @Test
    fun aDeleteTheServerRefusesFails() {
        // A stored token the server rejects, so the delete reaches the server and comes back
        // refused.
        UserInfoHelper.saveMiteeUserInfo(MiteeUserInfo().apply { access_token = "expired" })
        var error: Throwable? = null
        CloudManagerFactory.getCloudManager().delFiles(listOf(FileData().apply { file_key = "sp1/a.pdf" }), object : ICloudManager.OnRequestResultListener<String> {
            override fun onSuccess(pData: String?, pUri: Uri?) {}

            override fun onFail(th: Throwable) {
                error = th
            }
        })
        // delFiles answers through its listener, so the main looper is driven until onFail has
        // stored the error.
        waitFor { error != null }
        // The failure must arrive as an ApiException carrying the server's code.
        assertEquals(480001, (error as ApiException).code)
    }

    @Test
    fun offeringADownloadFetchesAFileThatIsOnlyInTheCloud() {
        val pdf = CloudTestUser.pdf("plan.pdf")
        CloudTestUser.upload(pdf)
        val cloudOnly = onWorker {
            // Clearing the local table after the upload leaves the file known only through the
            // remote list, which must then hold exactly one entry.
            FileDBManager.getInstance().deleteAllFileData()
            cloudFiles().single()
        }
        // The record built from the remote list must carry syncState 3 before the download is
        // offered.
        assertEquals(3, cloudOnly.syncState)
        var got: FileData? = null
        CloudManagerFactory.getCloudManager().offerFileDownload(cloudOnly, object : SimpleCloudListenerImpl() {
            override fun downloadFinsh(data: MutableList<FileData>?) {
                got = data?.firstOrNull()
            }
        })
        waitFor { got != null }
        // The downloaded copy lands at a new path but holds the same text as the uploaded PDF.
        assertNotEquals(pdf.absolutePath, got!!.path)
        assertEquals(pdf.readText(), File(got!!.path).readText())
    }
}
