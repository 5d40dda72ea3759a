/*
 * Robolectric tests of DLNARendererService, which runs a named media renderer. MediaRenderer.find
 * looks the running renderer up by name, and control plays the part of a remote controller.
 * Setting a transport URI and stopping reach the meeting as DmrAVOpenEvent and DmrAVCloseEvent on
 * the default EventBus. Playback actions go to the registered DmrControlListener, here screen,
 * which records its calls and reports fixed times.
 */
package com.selsarix.mitee.dlna.dmr

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.upnp.MediaRenderer

@RunWith(RobolectricTestRunner::class)
class DLNARendererServiceTest {
    private val events = mutableListOf<Any>()
    private val calls = mutableListOf<String>()

    /**
     * events collects both event kinds in the order they arrive.
     */
    @Subscribe
    fun onOpen(event: DmrAVOpenEvent) {
        events.add(event)
    }

    @Subscribe
    fun onClose(event: DmrAVCloseEvent) {
        events.add(event)
    }

    private val screen = object : DmrControlListener {
        override fun play() { calls.add("play") }
        override fun pause() { calls.add("pause") }
        override fun stop() { calls.add("stop") }
        override fun seek(position: Long) { calls.add("seek $position") }
        // Fixed position and duration, so GetPositionInfo answers 12000/60000.
        override fun getPosition(): Long = 12_000
        override fun getDuration(): Long = 60_000
    }

    @After
    fun tearDown() {
        // Unregistering after each test stops this instance from hearing events posted later.
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun aCastOpensInTheMeetingAndThePhoneControlsIt() {
        EventBus.getDefault().register(this)
        val service = Robolectric.buildService(DLNARendererService::class.java).create().get()
        // The service is reached through its LocalBinder, as a bound client would reach it.
        val bound = (service.onBind(null) as DLNARendererService.LocalBinder).getService()
        bound.addCallback(screen)
        // start takes an ID and the name the renderer is later found by.
        bound.start("did-1", "Miitee-1001")

        val renderer = MediaRenderer.find("Miitee-1001")!!
        // Setting a URI posts only an open event; the listener gets no call for it.
        renderer.control("SetAVTransportURI", "http://127.0.0.1:18470/cast.mp4")
        renderer.control("Pause", null)
        // The seek target travels as a string and reaches the listener as the Long 5000.
        renderer.control("Seek", "5000")
        assertEquals("12000/60000", renderer.control("GetPositionInfo", null))
        // Stop both calls the listener and posts a DmrAVCloseEvent.
        renderer.control("Stop", null)

        val open = events[0] as DmrAVOpenEvent
        assertEquals("http://127.0.0.1:18470/cast.mp4", open.uri)
        assertTrue(open.isDmrOwner)
        assertTrue(events[1] is DmrAVCloseEvent)
        assertEquals(listOf("pause", "seek 5000", "stop"), calls)
    }

    @Test
    fun aStoppedRendererIsGoneAndARemovedScreenHearsNothing() {
        val service = Robolectric.buildService(DLNARendererService::class.java).create().get()
        service.addCallback(screen)
        service.start("did-2", "Miitee-1002")
        val renderer = MediaRenderer.find("Miitee-1002")!!
        // After removal, the Play below reaches no listener.
        service.removeCallback(screen)
        renderer.control("Play", null)
        assertTrue(calls.isEmpty())

        // stopRenderer takes the renderer down, so find no longer sees its name.
        service.stopRenderer()
        assertNull(MediaRenderer.find("Miitee-1002"))
    }
}
