/*
 * Checks that `AttachedCheck.reader` keeps the last text it read successfully under each local
 * name and returns it when the address gives nothing. A name never read successfully yields an
 * empty string.
 */
package com.selsarix.mitee.tv.privacy

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AttachedCheckTest {

    @Test
    fun theLastGoodTextStandsInWhenTheAddressGivesNothing() {
        val context = RuntimeEnvironment.getApplication()
        val source = File.createTempFile("agreement", ".txt").apply { writeText("terms v2") }

        // The first read finds the file's text.
        assertEquals("terms v2", AttachedCheck.reader.read(context, source.toURI().toString(), "tv_user_agreement.txt"))
        source.delete()
        // With the file deleted, the same name still returns the text kept from before.
        assertEquals("terms v2", AttachedCheck.reader.read(context, source.toURI().toString(), "tv_user_agreement.txt"))
        // Another local name has no text kept for it, so the result is empty.
        assertEquals("", AttachedCheck.reader.read(context, source.toURI().toString(), "tv_user_privacy.txt"))
    }
}
