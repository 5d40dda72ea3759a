/*
 * Holds the icon, title, title colour and click action for one row shown by DeveloperAdapter. Zero
 * in iconResId or titleColor means "not set", and the adapter checks for that before applying
 * either value.
 */
package com.selsarix.miitee.advance.dev

import java.io.Serializable

class DeveloperItemData : Serializable {
    var iconResId: Int = 0
    var iconUrl: String? = null
    var title: String? = null
    var titleColor: Int = 0
    var runnable: Runnable? = null

    constructor()

    constructor(iconResId: Int, title: String, runnable: Runnable?) {
        this.iconResId = iconResId
        this.title = title
        this.runnable = runnable
    }

    constructor(iconResId: Int, title: String, titleColor: Int, runnable: Runnable?) {
        this.iconResId = iconResId
        this.title = title
        this.titleColor = titleColor
        this.runnable = runnable
    }
}
