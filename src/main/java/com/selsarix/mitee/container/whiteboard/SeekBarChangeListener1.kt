/*
 * A stateless, do-nothing function object of type (SeekBar?, Int, Boolean) -> Unit.
 */
package com.selsarix.mitee.container.whiteboard

import android.widget.SeekBar

object SeekBarChangeListener1 : (SeekBar?, Int, Boolean) -> Unit {
    override fun invoke(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // 默认空实现
    }

}
