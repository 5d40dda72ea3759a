/*
 * Shows a selection screen of six tappable views and forwards each tap to one optional listener as
 * the tapped view's id. Listeners are attached in onViewCreated after the layout is inflated, and
 * viewCache is emptied when the view is destroyed.
 */
package com.selsarix.miitee.advance.terminal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selsarix.miitee.R

class TVTerminalSelectFragment : BaseTVTerminalFragment() {
    /**
     * Set by setClickListener. While it is null, taps are dropped without effect, and a later call
     * replaces any earlier listener.
     */
    private var clickListener: ((p1: Int) -> Unit)? = null

    private fun onClick(view: View) {
        // Passes the clicked view's id, so callers tell the choices apart by comparing against
        // R.id.small_tv, big_tv, pj, wearable, other or miitee_log.
        clickListener?.invoke(view.id)
    }

    fun setClickListener(listener: ((p1: Int) -> Unit)?) {
        clickListener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_tv_terminal_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe calls mean that a layout lacking any of these ids skips that view instead of
        // failing.
        view.findViewById<View>(R.id.small_tv)?.setOnClickListener(::onClick)
        view.findViewById<View>(R.id.big_tv)?.setOnClickListener(::onClick)
        view.findViewById<View>(R.id.pj)?.setOnClickListener(::onClick)
        view.findViewById<View>(R.id.wearable)?.setOnClickListener(::onClick)
        view.findViewById<View>(R.id.other)?.setOnClickListener(::onClick)
        view.findViewById<View>(R.id.miitee_log)?.setOnClickListener(::onClick)
    }

    var viewCache = mutableMapOf<Int, View>()
    override fun clearViews() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
