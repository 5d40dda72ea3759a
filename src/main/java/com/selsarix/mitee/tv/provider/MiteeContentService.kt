/*
 * Returns a bound AIDL binder through which clients register MiteeDataListener callbacks and ask
 * for the current MiteeData. Updates arrive as MiteeContentDataChangedEvent on the default
 * EventBus, which is registered in onCreate and unregistered in onDestroy, and each update is
 * pushed to every registered listener. A disconnect reported by ConnectionObservable pushes null
 * instead. The listener set is touched from binder threads, the EventBus background thread and the
 * network callback, so each access to it holds lock.
 */
package com.selsarix.mitee.tv.provider

import android.app.Service
import android.content.Intent
import android.os.DeadObjectException
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import com.selsarix.mitee.api.MiteeData
import com.selsarix.mitee.api.MiteeDataListener
import com.selsarix.mitee.api.MiteeServiceStub
import com.selsarix.mitee.tv.MiteeTVApp
import com.selsarix.mitee.tv.MqttStatus
import com.selsarix.mitee.tv.network.ConnectionListener2
import com.selsarix.mitee.tv.network.ConnectionObservable
import com.selsarix.mitee.user.UserManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MiteeContentService : Service() {
    val logTag = "MiteeAPIService"

    /**
     * Keeps the qrCodeUrl of the latest event and stays null until the first one arrives;
     * getMiteeData hands it out as miiteeUrl.
     */
    var miteeUrl: String? = null
        private set

    /**
     * Guarded by lock, because binder calls, events and the network callback all reach it from
     * different threads.
     */
    private val listeners = hashSetOf<MiteeDataListener>()
    private val lock = Any()

    private val binder = object : MiteeServiceStub.Stub() {

        override fun addListener(listener: MiteeDataListener?) {
            Log.d(logTag, "++ addListener: $listener")
            // A null listener is ignored and nothing is logged beyond the line above.
            listener?.apply {
                synchronized(lock) {
                    listeners.add(listener)
                }
            }
        }

        override fun removeListener(listener: MiteeDataListener?) {
            Log.d(logTag, "++ removeListener: $listener")
            listener?.apply {
                synchronized(lock) {
                    listeners.remove(listener)
                }
            }
        }

        // Returns null unless MQTT is connected and IM initialisation has finished. Otherwise the
        // result pairs the IM user's miitee_id with the stored URL, while pushed events fill
        // miiteeId from showCode instead.
        override fun getMiteeData(): MiteeData? {
            Log.d(logTag, "aidl request getMiteeData")
            var ret: MiteeData? = null
            // Null when there is no IM user info, which leaves miiteeId null in a non-null result.
            val miteeId: String? = UserManager.getImUserInfo()?.miitee_id
            val isMqttConnect = MqttStatus.isConnected()   // 而且 mqtt 是链接成功
            val isImInited = MiteeTVApp.isImInited()         // 而且 初始化成功
            Log.d(
                logTag,
                "miiteeId=$miteeId, isMqttConnect=$isMqttConnect, isImInited=$isImInited, " +
                    "xAtExpireDate=${UserManager.getUserInfo().xAtExpireDate}, miiteeUrl=$miteeUrl"
            )

            if (isMqttConnect && isImInited) {
                ret = MiteeData()
                ret.miiteeId = miteeId
                ret.miiteeUrl = miteeUrl
            }
            Log.d(logTag, "ret : $ret")
            return ret
        }

    }

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    private val connectionListener = object : ConnectionListener2() {
        override fun onConnected(networkAvailable: Boolean) {
            Log.d("MiteeAPIService", "++++ net onConnected")
        }

        // Every listener gets onDataChanged(null). onConnected sends nothing, so after a reconnect
        // listeners get data only from the next event or by calling getMiteeData.
        override fun onDisconnected() {
            Log.d("MiteeAPIService", "---- net onDisconnected, callback null")
            synchronized(lock) {
                notifyListenersLocked(null)
            }
        }

    }

    override fun onCreate() {
        super.onCreate()
        Log.d(logTag, "MiteeContentService onCreate")
        // The isRegistered check is needed because EventBus throws if the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        ConnectionObservable.addListener(connectionListener)
    }

    override fun onDestroy() {
        Log.d(logTag, "MiteeContentService onDestroy")
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

        ConnectionObservable.removeListener(connectionListener)
    }

    /**
     * BACKGROUND mode runs this on a background thread, never on the main thread, so notifying
     * listeners does not block the UI.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onMiteeContentDataChangedEvent(event: MiteeContentDataChangedEvent) {
        Log.d(logTag, "onMiteeContentDataChangedEvent: $event")
        // Stored before notifying, so getMiteeData calls from now on return this URL.
        miteeUrl = event.qrCodeUrl
        synchronized(lock) {
            val data = MiteeData().apply {
                miiteeId = event.showCode
                miiteeUrl = event.qrCodeUrl
            }
            notifyListenersLocked(data)
        }
    }

    // Caller holds lock. A listener whose process has died is dropped from the set.
    private fun notifyListenersLocked(data: MiteeData?) {
        // An explicit iterator lets a dead listener be removed during the loop without a
        // ConcurrentModificationException. Other RemoteExceptions are only logged, and the
        // listener stays registered.
        val iterator = listeners.iterator()
        while (iterator.hasNext()) {
            val listener = iterator.next()
            try {
                listener.onDataChanged(data)
            } catch (e: RemoteException) {
                Log.w(logTag, "onDataChanged failed for $listener", e)
                if (e is DeadObjectException) iterator.remove()
            }
        }
    }
}
