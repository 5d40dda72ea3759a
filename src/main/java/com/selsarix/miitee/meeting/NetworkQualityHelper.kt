/*
 * Maps the local network quality reported by TRTC callbacks to one of four background drawables on
 * a view. It implements MiteeRTCListener with empty room, user and error callbacks, so only
 * onNetworkQuality has any effect. The four handle methods are open so that subclasses can replace
 * the drawable change. view is a var that can be swapped or set to null, and the safe calls then
 * skip the update.
 */
package com.selsarix.miitee.meeting

import android.os.Bundle
import android.util.Log
import android.view.View
import com.selsarix.miitee.R
import com.selsarix.miitee.rtc.MiteeRTCListener
import com.tencent.trtc.TRTCCloudDef
import java.util.ArrayList

open class NetworkQualityHelper(var view: View?): MiteeRTCListener {

    override fun onEnterRoom(result: Long) {

    }
    override fun onExitRoom(reason: Int) {

    }
    override fun onRemoteUserEnterRoom(userId: String?) {

    }
    override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {

    }
    override fun onRoomDismiss(roomId: String?, rtcRoomId: String?) {

    }
    override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {

    }

    override fun onNetworkQuality(
        localQuality: TRTCCloudDef.TRTCQuality,
        remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>
    ){
        Log.e("test", "localQuality = ${localQuality.quality} | view = $view")
        // Only the local quality drives the icon and remoteQuality is ignored. Bad, Vbad and Down
        // all map to the bad icon, and any other value falls through to else, leaving the icon
        // unchanged.
        when (localQuality.quality) {
            TRTCCloudDef.TRTC_QUALITY_Excellent -> { //极好
                handleExcellentNetwork()
            }
            TRTCCloudDef.TRTC_QUALITY_Good -> { //很好
                handleGoodNetwork()
            }
            TRTCCloudDef.TRTC_QUALITY_Poor -> { //一般
                handlePoorNetwork()
            }
            TRTCCloudDef.TRTC_QUALITY_Bad -> { //差
                handleBadNetwork()
            }
            TRTCCloudDef.TRTC_QUALITY_Vbad -> { //很差
                handleBadNetwork()
            }
            TRTCCloudDef.TRTC_QUALITY_Down -> { //不可用
                handleBadNetwork()
            }
            else -> {

            }
        }

    }

    /**
     * Shared by three quality levels, so overriding it changes how Bad, Vbad and Down are all
     * shown.
     */
    open fun handleBadNetwork(){
        view?.setBackgroundResource(R.drawable.icon_net_bad)
    }

    open fun handlePoorNetwork(){
        view?.setBackgroundResource(R.drawable.icon_net_poor)
    }
    open fun handleGoodNetwork(){
        view?.setBackgroundResource(R.drawable.icon_net_good)
    }
    open fun handleExcellentNetwork(){
        view?.setBackgroundResource(R.drawable.icon_net_excellent)
    }
}
