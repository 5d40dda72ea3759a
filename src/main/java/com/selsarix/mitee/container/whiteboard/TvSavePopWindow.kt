package com.selsarix.mitee.container.whiteboard

import android.content.Context

/** Saving the board on a large screen: its picture is taken with the QR code only. */
class TvSavePopWindow(context: Context, onSave: () -> Unit) : SavePopWindow(context, onSave)
