/*
 * Checks file name and extension parsing, document-format matching, size formatting and log-folder
 * clearing.
 */
package com.selsarix.miitee.util.doc

import com.selsarix.miitee.advance.dump.FileUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DocumentUtilTest {

    @Test
    fun fileTypeIsTheLastSegmentsExtension() {
        // Only the last path segment is searched for a dot, so the v1.2 folder gives no type, and
        // the extension keeps its case.
        assertEquals("PDF", DocumentUtil.getFileType("/sdcard/v1.2/report.PDF"))
        assertEquals("", DocumentUtil.getFileType("/sdcard/v1.2/readme"))
        assertEquals("", FileExtUtils.getExtension(null))
        assertEquals("a.pdf", FileUtils.getFileName("space/doc/a.pdf"))
    }

    @Test
    fun formatsMatchExtensionsInAnyCaseAndUnknownIsNoDocument() {
        assertEquals(FormatEnum.WORD, FormatEnum.getFormat("DocX"))
        assertEquals(FormatEnum.UNKNOWN, FormatEnum.getFormat("png"))
        assertTrue(FileUtils.isDoc("plan.pptx"))
        assertFalse(FileUtils.isDoc("photo.jpg"))
        // UNKNOWN's type is not counted among the document formats.
        assertFalse(FormatEnum.contains(FormatEnum.UNKNOWN.type))
    }

    @Test
    fun sizesUseTheLargestFittingUnit() {
        assertEquals("1023 B", FileSizeFormatter.format(1023))
        // 1536 / 1024 is 1.5 KB, and 2 shl 30 is 2 × 1024³ bytes, shown as 2.0 GB with one
        // decimal.
        assertEquals("1.5 KB", DocumentUtil.formetFileSize(1536))
        assertEquals("2.0 GB", DocumentUtil.formetFileSize(2L shl 30))
        assertEquals(12.3, DocumentUtil.matchNumber("12.3 MB"), 0.0)
        // A string with no number yields 0.0.
        assertEquals(0.0, DocumentUtil.matchNumber("MB"), 0.0)
    }

    @Test
    fun clearingALogFolderKeepsTheFolder() {
        val dir = FileUtil.getFilePath(RuntimeEnvironment.getApplication(), "log")
        File(dir, "sub").mkdirs()
        File(dir, "sub/a.log").writeText("x")
        File(dir, "b.log").writeText("y")
        // The files and subfolders inside are removed, but the log folder itself stays, empty.
        FileUtil.deleteDirectoryFile(dir)
        assertTrue(File(dir).isDirectory)
        assertEquals(0, File(dir).list()!!.size)
    }
}
