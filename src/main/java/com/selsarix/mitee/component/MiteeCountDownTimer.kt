/*
 * Wraps CountDownTimer so that both events go through one callback: code 1 with the remaining
 * milliseconds on each tick, and code 2 with -1 on finish.
 */
package com.selsarix.mitee.component

import android.os.CountDownTimer

class MiteeCountDownTimer(
    millisInFuture: Long,
    countDownInterval: Long,
) : CountDownTimer(
    millisInFuture,
    countDownInterval,
) {

    // 回调1 每次计时，2 完成
    var callback: (Int, Long) -> Any = { _, _ ->
    }

    override fun onFinish() {
        callback.invoke(2, -1)
    }

    override fun onTick(millisUntilFinished: Long) {
        callback.invoke(1, millisUntilFinished)
    }

}
