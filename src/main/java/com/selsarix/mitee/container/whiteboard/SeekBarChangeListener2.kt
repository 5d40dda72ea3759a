/*
 * A stateless function object taking a nullable SeekBar and doing nothing.
 */
package com.selsarix.mitee.container.whiteboard

import android.widget.SeekBar

object SeekBarChangeListener2 : (SeekBar?) -> Unit {
    override fun invoke(seekBar: SeekBar?) {
        // 默认空实现
    }

}
