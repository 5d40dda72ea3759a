/*
 * Keeps what TVTerminalActivity gives a page and returns it through plain getters. Each value
 * stays null, or 0 for the selected item, until its setter is called.
 */
package com.selsarix.miitee.advance.terminal

import androidx.fragment.app.Fragment

/**
 * A page of TVTerminalActivity. The activity hands each page the screen it talks to (its Miitee ID
 * and IM uid), the item chosen on the select page, and the callback that leaves the page.
 */
abstract class BaseTVTerminalFragment : Fragment() {
    private var targetImUid: String? = null
    private var miteeId: String? = null
    private var selectViewId = 0
    private var callback: ((BaseTVTerminalFragment) -> Unit)? = null

    fun setTargetImUid(imUid: String) {
        targetImUid = imUid
    }

    fun setMiteeId(miteeId: String) {
        this.miteeId = miteeId
    }

    fun setSelectViewId(viewId: Int) {
        selectViewId = viewId
    }

    fun setCallback(callback: ((BaseTVTerminalFragment) -> Unit)?) {
        this.callback = callback
    }

    /**
     * Null until setCallback runs; a page passes itself when it calls it.
     */
    fun closeCallback() = callback

    fun miiteeId() = miteeId

    fun selectedItemId() = selectViewId

    fun logTag() = "MiteeTerminal"

    /**
     * Open for pages to reset their views; the base version does nothing.
     */
    open fun clearViews() {
    }
}
