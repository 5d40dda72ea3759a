/*
 * Checks the IMiteeMsg factory methods by the fields they set. A command serialised with toString
 * and parsed back by fastjson keeps its type, cmd, key, subKey and content, and the video commands
 * differ from one another only in subKey.
 */
package com.selsarix.mitee.imlib

import com.alibaba.fastjson.JSON
import org.junit.Assert.assertEquals
import org.junit.Test

class IMiteeMsgTest {

    @Test
    fun aCommandReadsBackAsASignalingSendWithItsKeys() {
        // the text that goes out in an invite, parsed the way the receivers parse it
        val sent = IMiteeMsg.docChangePage("{\"page\":3}").toString()
        val got = JSON.parseObject(sent, IMiteeMsg::class.java)
        assertEquals("SIGNALING", got.type)
        assertEquals("SEND", got.cmd)
        assertEquals("doc_preview", got.key)
        assertEquals("change_page", got.subKey)
        // The content survives the round trip as a JSON string, not as a nested object.
        assertEquals("{\"page\":3}", got.content)
    }

    @Test
    fun videoPlayAndPauseAreStateChangesAndSeekIsNot() {
        // the receivers read every subKey but "seek" as a play state in the content
        assertEquals("seek", IMiteeMsg.videoSeek("{}").subKey)
        assertEquals("change_state", IMiteeMsg.videoPlay("{}").subKey)
        assertEquals("change_state", IMiteeMsg.videoPause("{}").subKey)
    }
}
