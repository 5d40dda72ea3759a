/*
 * Checks MiteeBaseResp's success rule and how getExceptionType turns a thrown exception into one
 * of the class's local error codes. Only code 0 counts as success, so any other server code, such
 * as 470002, is a failure.
 */
package com.selsarix.mitee.http.data.base

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ConnectException
import java.net.UnknownHostException

@RunWith(RobolectricTestRunner::class)
class MiteeBaseRespTest {

    @Test
    fun onlyCodeZeroIsSuccess() {
        assertTrue(MiteeBaseResp<Any>().apply { code = 0 }.isSuccess)
        assertFalse(MiteeBaseResp<Any>().apply { code = 470002 }.isSuccess)
    }

    @Test
    fun failuresMapToTheirLocalCodesInOrder() {
        // a ConnectException is a SocketException, a fastjson error a RuntimeException
        assertEquals(MiteeBaseResp.Miitee_ConnectException, MiteeBaseResp.getExceptionType(ConnectException()))
        // A fastjson JSONException is also a RuntimeException, yet the parse code is expected
        // here, so the parse case must win over the general runtime case that
        // IllegalStateException gets.
        assertEquals(MiteeBaseResp.Miitee_ParseException,
            MiteeBaseResp.getExceptionType(com.alibaba.fastjson.JSONException("bad")))
        assertEquals(MiteeBaseResp.Miitee_RuntimeException, MiteeBaseResp.getExceptionType(IllegalStateException()))
        assertEquals(MiteeBaseResp.Miitee_UnknownHostException, MiteeBaseResp.getExceptionType(UnknownHostException()))
    }
}
