/*
 * Checks MiteeIdTextView.formatId, which splits an ID into groups of three counted from the left
 * and maps null to an empty string. It also checks ImageKey, whose key ignores a URL's query and
 * fragment.
 */
package com.selsarix.mitee.component

import org.junit.Assert.assertEquals
import org.junit.Test

class MiteeIdTextViewTest {

    @Test
    fun idsShowInGroupsOfThreeAndImageKeysDropTheSignature() {
        assertEquals("123 456 789", MiteeIdTextView.formatId("123456789"))
        // A short last group stays as it is: 12345 gives 123 45.
        assertEquals("123 45", MiteeIdTextView.formatId("12345"))
        assertEquals("", MiteeIdTextView.formatId(null))

        assertEquals(
            ImageKey("https://cos.example/a/1.png").key,
            ImageKey("https://cos.example/a/1.png?sign=abc&t=1#p2").key,
        )
    }
}
