/*
 * Wraps a fresh KeyboardChangeListener, which starts watching the activity as soon as with()
 * builds it, and adapts a Kotlin function to its KeyboardListener.
 */
package com.selsarix.miitee.meeting

import android.app.Activity

/**
 * KeyboardChangeListener for callers that pass a function: with(activity).setOnKeyboardChangeListener { isShow, height -> }.
 */
class KeyboardObserver private constructor(private val listener: KeyboardChangeListener) {

    fun setOnKeyboardChangeListener(onChange: (Boolean, Int) -> Unit) {
        // Each call replaces the previous function.
        listener.setKeyboardListener { isShow, height -> onChange(isShow, height) }
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity): KeyboardObserver = KeyboardObserver(KeyboardChangeListener.create(activity))
    }
}
