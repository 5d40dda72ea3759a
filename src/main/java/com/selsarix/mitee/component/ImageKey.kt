package com.selsarix.mitee.component

/**
 * The key an image's zoom state is kept under: its address without the query and fragment, which
 * change each time the address is signed again.
 */
class ImageKey(url: String?) {
    val key: String = url.orEmpty().substringBefore('#').substringBefore('?')
}
