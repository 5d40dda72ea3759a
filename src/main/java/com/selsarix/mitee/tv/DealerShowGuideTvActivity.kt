/*
 * Guide activity variant that starts BLE-code generation in the background, skips to a status-7
 * screen and opens the Css page when the network is already connected, and otherwise defers to
 * GuideTvActivity. DealerShowEvent posts arrive on the main thread, and their jump value (1 to 4)
 * picks a new status for the network layout, a channel-based exit, or a SpecialEvent broadcast
 * that closes the guide. Arrow keys are forwarded to DealerShowTvNetFragment while it is the
 * current fragment.
 */
package com.selsarix.mitee.tv

import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import com.selsarix.miitee.bleserver.base.SpecialEvent
import com.selsarix.mitee.http.utils.ThreadUtils
import com.selsarix.mitee.tv.data.ConnectStatus
import com.selsarix.mitee.tv.event.DealerShowEvent
import com.selsarix.mitee.tv.main.NetWorkLayout
import com.selsarix.mitee.tv.main.scene.DealerShowTvNetFragment
import com.selsarix.mitee.tv.utils.NetworkUtils2
import com.shuyu.gsyvideoplayer.utils.NetworkUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DealerShowGuideTvActivity : GuideTvActivity(){

    companion object{
        /**
         * Runs on a worker thread; the code is only logged here, and jump 2 later reads it back
         * through BleCodeHelper.currentCode().
         */
        private fun generateBleCode(activity: DealerShowGuideTvActivity) {
            val bleCode: String? = BleCodeHelper.createBleCode(
                activity.getApplicationContext(),
                true,
                activity.deviceInfo()
            )
            if (!TextUtils.isEmpty(bleCode)){
                Log.d("lena","create bleCode:"+bleCode)
            }
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.layout_dealer_show_layout
    }
    override fun initBle() {
        // init finishes on the calling thread before the generation task is queued, so it always
        // runs before generateBleCode.
        BleCodeHelper.init(applicationContext)
        val activity = this
        ThreadUtils.submit({ generateBleCode(activity) })
    }
    override fun showConnectedState(){
        // With no connection, the parent's connected-state handling runs instead.
        if (NetworkUtils.isConnected(this.applicationContext)){
            val loadingView: ImageView = findViewById(R.id.guide_logo)
            loadingView.visibility = View.GONE
            val connectStatus: ConnectStatus = ConnectStatus()
            // The same value 7 goes to the layout and into statusCode, so both agree on the
            // current status.
            connectStatus.status = 7
            val sceneManager: NetWorkLayout? = netWorkLayout()
            if (sceneManager != null) {
                sceneManager.switchToStatus(connectStatus)
            }
            statusCode = 7
            setNetworkFlag(NetworkUtils2.isAvailable(this.baseContext))
            Log.d("lena","has NetWork show startCssPage")
            startCssPage(connectStatus.bleCode)
        }else{
            super.showConnectedState()
        }
    }
    /**
     * Null events and jump values other than 1 to 4 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDealerShowEvent(event: DealerShowEvent?) {
        if (event != null) {
            Log.d("LENA1","onDealerShowEvent ="+event.jump)

            when (event.jump) {
                1 -> {
                    val connectStatus: ConnectStatus = ConnectStatus()
                    connectStatus.status = 6
                    val sceneManager: NetWorkLayout? = this.netWorkLayout()
                    if (sceneManager != null) {
                        sceneManager.switchToStatus(connectStatus)
                    }
                }
                2 -> {
                    val connectStatus: ConnectStatus = ConnectStatus()
                    connectStatus.status = -2
                    // Jump 2 is the only case that attaches the current BLE code to the status.
                    connectStatus.bleCode = BleCodeHelper.currentCode()
                    val sceneManager: NetWorkLayout? = this.netWorkLayout()
                    if (sceneManager != null) {
                        sceneManager.switchToStatus(connectStatus)
                    }
                }
                3 -> {
                    // Jump 3 tries to connect when no network is available, opens MiteeTVActivity
                    // only on the "CC" channel, and finishes the activity in every case.
                    if (!NetworkUtils2.isAvailable(applicationContext)) {
                        NetworkUtils2.connect(applicationContext)
                    }
                    if (TextUtils.equals(channel(), "CC")) {
                        MiteeTVActivity.start(this.baseContext)
                    }
                    finish()
                }
                4 -> {
                    // This local event shadows the parameter. The SpecialEvent with key 1 is
                    // posted before closeGuide runs.
                    val event = SpecialEvent()
                    event.key = 1
                    EventBus.getDefault().post(event)
                    this.closeGuide()
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when(keyCode){
            // The key is forwarded only while DealerShowTvNetFragment is showing, and
            // super.onKeyDown still runs for every key, so nothing is consumed here.
            KeyEvent.KEYCODE_DPAD_LEFT,KeyEvent.KEYCODE_DPAD_RIGHT,KeyEvent.KEYCODE_DPAD_UP,KeyEvent.KEYCODE_DPAD_DOWN-> {
                if(netWorkLayout()?.getCurrentFragment() is DealerShowTvNetFragment){
                    Log.d("LENA1","onKeyDown---"+keyCode)
                    (netWorkLayout()?.getCurrentFragment() as DealerShowTvNetFragment).focusJumpGuide()
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
