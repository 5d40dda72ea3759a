/*
 * Reads a uri made by ShareUrlBuilder back apart. The outer uri gives the host and the outer
 * query, and its decoded path, parsed again as a uri, gives the inner query.
 */
package com.selsarix.miitee.share

import android.net.Uri

/**
 * A shared media's uri, as ShareUrlBuilder makes it: {scheme}://{source}/{src}?{outer params},
 * where src may carry its own (inner) params.
 */
class ShareUri(uri: String?) {
    private val uri: Uri = Uri.parse(uri ?: "")
    private val src: Uri = Uri.parse(this.uri.path?.removePrefix("/") ?: "")

    /** Who serves the media: miitee, dlna, trtc, whiteboard. */
    val source: String?
        get() = uri.host

    /**
     * Outer parameters, such as platform in that example.
     */
    fun getParameter(name: String): String? = uri.getQueryParameter(name)

    fun getQueryParameter(name: String): String? = src.getQueryParameter(name)
}
