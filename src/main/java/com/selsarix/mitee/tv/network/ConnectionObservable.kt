/*
 * Sends connection changes to the registered ConnectionListener set. Each notifyConnectionChanged
 * call launches an IO coroutine that first waits for the previous call's coroutine, so deliveries
 * run in call order. After 2000 ms it rechecks reachability through DeviceTypeChecker. Listeners
 * hear onConnected only when both the reported state and the recheck agree; otherwise they hear
 * onDisconnected. OneShotListener instances are removed after their first onConnected.
 */
package com.selsarix.mitee.tv.network

import android.util.Log
import com.selsarix.mitee.tv.MiteeTVApp
import com.selsarix.mitee.tv.utils.DeviceTypeChecker
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object ConnectionObservable {
    /**
     * Copy-on-write, so a one-shot listener can be removed during the loop below without breaking
     * iteration.
     */
    private val listeners =
        CopyOnWriteArraySet<ConnectionListener>()

    /**
     * The most recent notification job; it is read and replaced only under the object's lock.
     */
    private var notifyJob: Job? = null

    fun removeListener(l: ConnectionListener) {
        synchronized(
            listeners
        ) { listeners.remove(l) }
    }

    fun addListener(l: ConnectionListener) {
        synchronized(
            listeners
        ) { listeners.add(l) }
    }

    /**
     * The lock makes reading and replacing notifyJob one step, so two calls cannot both chain onto
     * the same previous job.
     */
    @Synchronized
    fun notifyConnectionChanged(isConnected:Boolean, isEthernet:Boolean) {
        Log.d("unNet","notify isConnected = $isConnected, isEthernet= $isEthernet")
        val previousJob = notifyJob
        notifyJob = GlobalScope.launch(Dispatchers.IO) {
            // 1. 检查之前的任务是否还在运行
            previousJob?.let {
                // A parent job finishes only after its child launch does, so this join also waits
                // until the previous listeners were notified.
                if (it.isActive) {
                    // 2. 等待它完成
                    it.join()
                }
            }
            // 4. 启动当前的通知任务
            launch(Dispatchers.IO) {

                delay(2000)
                synchronized(
                    listeners
                ) {
                    // Example: the broadcast says connected but this returns false, so every
                    // listener gets onDisconnected instead.
                    var connectInNet = DeviceTypeChecker.isNetworkAvailable(MiteeTVApp.appContext)
                    Log.d("unNet","isConnected = $isConnected, isEthernet= $isEthernet connectInNet=$connectInNet")
                    for (listener in listeners) {

                        if(isConnected && connectInNet){
                            listener.onConnected(isEthernet)
                            // Removal happens only on connect; a disconnect keeps one-shot
                            // listeners registered.
                            if(listener is ConnectionListener.OneShotListener){
                                // This takes the same monitor again; JVM monitors are reentrant,
                                // so the call does not block.
                                removeListener(listener)
                            }
                        }else{
                            listener.onDisconnected()
                        }
                    }
                }
            }

        }
    }
}
