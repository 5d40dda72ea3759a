/*
 * Declares the callback that receives one TRTC speed test result, which may be null.
 */
package com.selsarix.mitee.p

import com.tencent.trtc.TRTCCloudDef

/** The result of one TRTC network speed test. */
interface SpeedTestCallback {
    fun onSpeedTestResult(checkRes: TRTCCloudDef.TRTCSpeedTestResult?)
}
