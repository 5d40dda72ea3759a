package com.selsarix.mitee.container.whiteboard

import android.content.Context

/**
 * The eraser choice on phones and large screens, on the phone layout.
 */
class BasicEraserPopWindow(
    context: Context?,
    callback: (type: Int, WhiteBoardSettingsLayout.BoardData?) -> Unit
) : EraserPopWindow(context, callback)
