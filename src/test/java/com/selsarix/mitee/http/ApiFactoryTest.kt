/*
 * Robolectric tests of the HTTP layer against a local MockWebServer. setUp points
 * Constant.MITEE_BASE_URL and the ROOM module of HttpEngine.default at the server, and tearDown
 * restores the URL. The tests cover the request signature and the code, msg and data envelope.
 * They also cover the local Miitee_ConnectException code for a refused connection on the sync,
 * ApiFactory and callback paths, host rewriting in Constant.url, and an environment switch that
 * sends ApiFactory calls to the beta URL.
 */
package com.selsarix.mitee.http

import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.http.okhttp.DeviceType
import com.selsarix.mitee.http.okhttp.HttpSubscribe
import com.selsarix.mitee.http.okhttp.HttpThrowable
import com.selsarix.mitee.http.okhttp.MiteHttpApiConfig
import com.selsarix.mitee.http.utils.Constant
import com.selsarix.mitee.http.utils.HttpConfig as HttpEnv
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.math.BigInteger
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ApiFactoryTest {

    companion object {
        const val KEY = "test-key"
        const val SECRET = "test-secret"
        /**
         * One key, secret and device ID shared by every test, so the signature checks can be
         * recomputed from KEY and SECRET.
         */
        private val config = MiteHttpApiConfig(KEY, SECRET, "did-1", DeviceType.MOBILE)
    }

    private val server = MockWebServer()
    /**
     * Saved before any test changes it, so tearDown can put it back.
     */
    private val baseUrl = Constant.MITEE_BASE_URL

    /**
     * Lowercase hex MD5, padded to 32 digits because BigInteger drops leading zeros.
     */
    private fun md5(text: String) =
        String.format("%032x", BigInteger(1, MessageDigest.getInstance("MD5").digest(text.toByteArray())))

    /**
     * A server reply in the envelope shape, with msg derived from the code, so 470002 gives
     * m470002; data defaults to JSON null.
     */
    private fun envelope(code: Int, data: String = "null") =
        MockResponse().setBody("""{"code":$code,"msg":"m$code","data":$data}""")

    @Before
    fun setUp() {
        // The server has to be started before server.url can give its address.
        server.start()
        HttpEnv.appContext = RuntimeEnvironment.getApplication()
        // The trailing slash of the server URL is removed before it becomes the base URL.
        Constant.MITEE_BASE_URL = server.url("/").toString().removeSuffix("/")
        HttpEngine.default.init(RuntimeEnvironment.getApplication(), config)
        // The ROOM module is given the server as its base URL explicitly, after init.
        HttpEngine.default.setBaseUrl(HttpModule.ROOM, Constant.MITEE_BASE_URL!!)
    }

    @After
    fun tearDown() {
        server.shutdown()
        Constant.MITEE_BASE_URL = baseUrl
    }

    @Test
    fun signIsMd5OfSortedPairsThenSecret() {
        val params = mapOf("time" to "1700000000", "appkey" to KEY, "access_token" to "tok", "Z" to "1")
        // Keys sort in String order with uppercase first: Z, access_token, appkey, time. Each key
        // is followed by its value and the secret comes last, giving
        // Z1access_tokentokappkeytest-keytime1700000000test-secret, which is then hashed.
        assertEquals(md5("Z1access_tokentokappkey${KEY}time1700000000$SECRET"), ApiFactory.sign(params, SECRET))
    }

    @Test
    fun apiCallCarriesSignedQueryAndReadsTheEnvelope() {
        server.enqueue(envelope(0, """{"im_uid":"im7","uid":"u7"}"""))
        val resp = ApiFactory.create(HttpConfig2.ACCOUNT).getImUidByMiteeId("tok", "123456")
        assertTrue(resp!!.isSuccess)
        assertEquals("im7", resp.data.im_uid)

        val url = server.takeRequest().requestUrl
        assertEquals("/mitee/account/get-imuid-by-miitee-id", url.encodedPath())
        assertEquals(KEY, url.queryParameter("appkey"))
        val time = url.queryParameter("time")!!.toLong()
        // time is in seconds and must lie within a minute of the test's own clock.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - time) < 60)
        val pairs = url.queryParameterNames().filter { it != "sign" }.sorted()
            .joinToString("") { it + url.queryParameter(it) }
        // The signature is rebuilt from every query parameter except sign itself, in sorted name
        // order, with the secret appended.
        assertEquals(md5(pairs + SECRET), url.queryParameter("sign"))
    }

    @Test
    fun serverErrorCodeReachesTheCaller() {
        server.enqueue(envelope(470002))
        val resp = HttpApi.get(HttpModule.ROOM).getMiteeDetailRoomSyn("tok", "r1")
        // A nonzero envelope code is not a success, and its code and msg come through as the
        // server sent them.
        assertFalse(resp.isSuccess)
        assertEquals(470002, resp.code)
        assertEquals("m470002", resp.msg)
    }

    @Test
    fun failedRequestGivesLocalCode() {
        // With the server down, every request fails to connect.
        server.shutdown()
        val sync = HttpApi.get(HttpModule.ROOM).getMiteeDetailRoomSyn("tok", "r1")
        assertEquals(MiteeBaseResp.Miitee_ConnectException, sync.code)
        val api = ApiFactory.create(HttpConfig2.SHARE_FILE).deleteShareMedia("tok", "m1")
        assertEquals(MiteeBaseResp.Miitee_ConnectException, api!!.code)

        val latch = CountDownLatch(1)
        var error: HttpThrowable? = null
        HttpApi.get(HttpModule.ROOM).joinMiteeRoom("tok", "123", "r1", object : HttpSubscribe<MiteeBaseResp<MiteeRoom>> {
            // Success also releases the latch, so a wrong success fails on the missing error below
            // instead of timing out.
            override fun onSuccess(t: MiteeBaseResp<MiteeRoom>) = latch.countDown()
            override fun onError(e: HttpThrowable) {
                error = e
                latch.countDown()
            }
        })
        // Waits up to 10 seconds for either callback.
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        assertEquals(MiteeBaseResp.Miitee_ConnectException, error!!.code)
    }

    @Test
    fun namedHostsMoveOntoTheLocalServer() {
        val setting = System.setProperty("mitee.base.url", "http://127.0.0.1:9")
        try {
            // With the property set, scheme and host are replaced by the property's URL while the
            // path and query stay.
            assertEquals("http://127.0.0.1:9/app/u.json?a=1", Constant.url("https://downloads.example/app/u.json?a=1"))
            // A URL with no path keeps its query directly after the new host.
            assertEquals("http://127.0.0.1:9?x", Constant.url("https://service.example?x"))
            // A URL with nothing after its host maps to the bare base.
            assertEquals("http://127.0.0.1:9", Constant.url("http://www.so.com"))
        } finally {
            System.setProperty("mitee.base.url", setting)
        }
    }

    @Test
    fun switchedEnvironmentTakesApiFactoryToItsBackend() {
        // switchEntry must report success, and the current entry must then be beta.
        assertTrue(HttpEnv.switchEntry(HttpEnv.betaEntry))
        assertEquals(HttpEnv.beta, HttpEnv.getCurrent())
        val before = Constant.MITEE_BETA_URL
        // The beta URL is pointed at the server under /beta, so the request path shows which
        // backend was used.
        Constant.MITEE_BETA_URL = server.url("/beta").toString()
        try {
            server.enqueue(envelope(0))
            assertTrue(ApiFactory.create(HttpConfig2.DEVICE).quitWelcomeMode("tok")!!.isSuccess)
            assertEquals("/beta/mitee/device/quit-welcome", server.takeRequest().requestUrl.encodedPath())
        } finally {
            // The beta URL and the release entry are restored even when an assertion fails, so
            // later tests run against release.
            Constant.MITEE_BETA_URL = before
            HttpEnv.switchEntry(HttpEnv.release)
        }
    }
}
