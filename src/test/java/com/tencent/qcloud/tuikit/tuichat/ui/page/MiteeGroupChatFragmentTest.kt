package com.tencent.qcloud.tuikit.tuichat.ui.page

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.tencent.imsdk.v2.V2TIMCloud
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MiteeGroupChatFragmentTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun login(client: V2TIMManager, user: String) {
        client.initSDK(RuntimeEnvironment.getApplication(), 1, null)
        client.login(user, "sig", null)
        idle()
    }

    private fun open(vararg args: Pair<String, Any>): MiteeGroupChatFragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The chatId matches the group the test creates; extra pairs go after the fixed ones, so a
        // repeated key would replace them.
        val fragment = MiteeGroupChatFragment.newInstance(bundleOf("chatType" to 2, "chatId" to "room", *args))
        // commitNow() adds the fragment at once, so requireView() works on the returned fragment.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /**
     * Depth first in child order; an EditText counts too, being a TextView.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else if (view is TextView) listOf(view.text.toString()) else emptyList()

    @Before
    fun setUp() {
        V2TIMCloud.reset()
        login(V2TIMManager.getInstance(), "alice")
    }

    @Test
    fun groupChatShowsWhatMembersSendAndSendsToThem() {
        val bob = V2TIMCloud.newClient()
        login(bob, "bob")
        V2TIMCloud.createGroup("Public", "room", "chat", "bob")
        V2TIMManager.getInstance().joinGroup("room", "", null)
        val received = mutableListOf<String>()
        bob.addSimpleMsgListener(object : V2TIMSimpleMsgListener() {
            override fun onRecvGroupCustomMessage(msgID: String?, groupID: String?, sender: V2TIMGroupMemberInfo?, customData: ByteArray?) {
                received += String(customData!!)
            }
        })
        val chat = open()

        bob.sendGroupTextMessage("hello", "room", 0, null)
        idle()
        assertTrue(texts(chat.requireView()).contains("bob: hello"))

        chat.sendCustomMessage("ping")
        idle()
        // Compared as a list, so a second or duplicated delivery also fails.
        assertEquals(listOf("ping"), received)
    }

    @Test
    fun onTheLargeScreenTheInputIsHidden() {
        // The root view is cast to ChatView, and each open() builds its own activity, so the two
        // checks do not share a screen.
        assertEquals(View.GONE, (open("TV" to "TV").requireView() as ChatView).inputLayout.visibility)
        assertEquals(View.VISIBLE, (open().requireView() as ChatView).inputLayout.visibility)
    }
}
