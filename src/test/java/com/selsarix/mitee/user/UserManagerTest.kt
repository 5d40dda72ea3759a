/*
 * Tests that UserManager keeps the login in shared preferences and that its accessors agree with
 * each other. Also tests that the three preference helpers write to separate stores, so one key
 * can hold different types in each.
 */
package com.selsarix.mitee.user

import com.alibaba.fastjson.JSON
import com.selsarix.miitee.util.sp.FileSpUtil
import com.selsarix.miitee.util.sp.SuperSpUtil
import com.selsarix.mitee.user.utils.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class UserManagerTest {

    @Before
    fun setUp() {
        // Set before any UserManager or preference call, because those calls read their context
        // from UserGlobal.
        UserGlobal.appContext = RuntimeEnvironment.getApplication()
    }

    @Test
    fun loginIsKeptInSharedPreferencesAndReadBackUnderEveryName() {
        // The instant ends in 000 milliseconds. It therefore survives a round trip through sdf as
        // long as the pattern keeps whole seconds and the time zone does not change between format
        // and parse.
        val expireAt = Date(1_700_000_000_000L)
        UserManager.saveUserInfo(MiteeUserInfo().apply {
            access_token = "at-1"
            refresh_token = "rt-1"
            xAtExpireDate = MiteeUserInfo.sdf.format(expireAt)
        })
        UserManager.updateAccessToken("at-2")

        // what the next start reads
        val stored = JSON.parseObject(
            SpUtil.getString(UserGlobal.appContext, UserGlobal.server + "_mitee_user_info"), MiteeUserInfo::class.java)
        assertEquals("at-2", stored.access_token)
        assertEquals("rt-1", stored.refresh_token)
        assertEquals(expireAt, MiteeUserInfo.sdf.parse(stored.xAtExpireDate))
        assertSame(UserManager.getUserInfo(), UserManager.getCurrentUser())
        assertEquals("at-2", UserManager.currentUser().access_token)
    }

    @Test
    fun settingFilesAreKeptApart() {
        val context = UserGlobal.appContext
        // the agreement flag is a boolean in one file and a string in the other, as SplashActivity reads it
        SpUtil.putBoolean(context, "is_agree", true)
        SuperSpUtil.putString(context, "is_agree", "true")
        FileSpUtil.putLong(context, "sync_time", 5L)
        // Clearing FileSpUtil's store must leave both is_agree entries in place. Its own sync_time
        // must fall back to the default 0.
        FileSpUtil.clear(context)

        assertTrue(SpUtil.getBoolean(context, "is_agree", false) && "true" == SuperSpUtil.getString(context, "is_agree"))
        assertEquals(0L, FileSpUtil.getLong(context, "sync_time", 0L))
    }
}
