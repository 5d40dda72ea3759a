package com.selsarix.mitee.container.whiteboard

import android.content.Context

/** Saving the board on a pad: the picture also goes to the gallery. */
class PadSavePopWindow(context: Context, onSave: () -> Unit) : SavePopWindow(context, onSave)
