/*
 * Keeps the binding in object state: bind records the application context, start binds MQTTService
 * once, and the ServiceConnection fills or clears service as the binding comes and goes. Calls
 * made while service is null (connect, init, updateProperties) do nothing, so callers start the
 * service and wait for onBindMqttService first. The AIDL listener passes each service callback on
 * to the single MqttListener from setListener, and a later setListener replaces it.
 */
package com.selsarix.mitee.tv

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.selsarix.miitee.mqtt.client.callback.MqttListener
import com.selsarix.miitee.mqtt.data.MqttMiteeCommonMsg
import com.selsarix.miitee.mqtt.service.MQTTService
import com.selsarix.miitee.tv.aidl.IMqttListener
import com.selsarix.miitee.tv.aidl.IMqttService
import com.selsarix.mitee.tv.control.AudioControl

/**
 * The large screen's side of MQTTService: binds it, asks it to connect with the device's MQTT
 * identity, reports shadow properties through it and hands what it hears to one MqttListener.
 */
object MqttStatus {
    private const val TAG = "MiteeTV"

    val instance: MqttStatus
        get() = this

    private var context: Context? = null
    private var listener: MqttListener? = null
    private var service: IMqttService? = null
    /**
     * True from a successful bindService until onServiceConnected or onBindingDied; it keeps start
     * from binding twice.
     */
    private var binding = false

    private val serviceListener = object : IMqttListener.Stub() {
        override fun onMqttMsgReceived(message: MqttMiteeCommonMsg?) {
            listener?.onMqttMsgReceived(message)
        }

        override fun onMqttConnectStateChanged(isConnect: Boolean, isConnecting: Boolean) {
            // isConnecting is dropped; only the connected flag goes on.
            listener?.onMqttConnectStateChanged(isConnect)
        }

        @Suppress("UNCHECKED_CAST")
        override fun onMqttPropertyUpdate(properties: MutableMap<Any?, Any?>?) {
            // The AIDL map is cast to String keys and values without checking its entries.
            listener?.onMqttPropertyUpdate(properties as Map<String, String>?)
        }

        override fun onMqttPropertyReady() {
            listener?.onMqttPropertyReady()
        }
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            Log.d(TAG, "MqttStatus onServiceConnected : $name")
            // Once connected, start refuses because service is set, not because of this flag.
            binding = false
            service = IMqttService.Stub.asInterface(binder)
            service?.addMqttListener(serviceListener)
            listener?.onBindMqttService()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Log.d(TAG, "MqttStatus onServiceDisconnected : $name")
            // The connection stays registered, so Android can bring the same service back and call
            // onServiceConnected again.
            service = null
            listener?.onMqttServiceDied()
        }

        override fun onBindingDied(name: ComponentName?) {
            // After a binding dies Android does not reconnect it; unbinding here lets the next
            // start bind afresh.
            service = null
            binding = false
            context?.unbindService(this)
            listener?.onUnBindMqttService()
        }
    }

    /**
     * The service is bound from this context; one bound from another is forgotten.
     */
    fun bind(context: Context) {
        // Application contexts are compared; a different one drops the service reference and the
        // binding flag, so start binds again from the new context.
        if (this.context != context.applicationContext) {
            service = null
            binding = false
        }
        this.context = context.applicationContext
    }

    fun setListener(listener: MqttListener) {
        this.listener = listener
    }

    /**
     * Starts the service and binds it, unless it is bound or being bound.
     */
    fun start() {
        // Does nothing before bind.
        val ctx = context ?: return
        if (service != null || binding) return
        val intent = Intent(ctx, MQTTService::class.java)
        // Started as well as bound, so the service keeps running beyond this binding.
        ctx.startService(intent)
        // bindService returns false when no binding can be made, which leaves binding false so a
        // later start can try again.
        binding = ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    fun connect(productId: String?, deviceName: String?, psk: String?) {
        // The last argument is always 0 here.
        service?.connectMqtt(productId, deviceName, psk, 0)
    }

    /**
     * Any exception from the remote call, such as one from a dead service, reads as not connected.
     */
    fun isConnectSuccess(): Boolean = try {
        service?.isMqttConnected == true
    } catch (e: Exception) {
        false
    }

    fun isConnected(): Boolean = isConnectSuccess()

    /**
     * The shadow is ready: report the screen's volumes.
     */
    fun init() {
        // Each volume is sent as a string with a fixed minimum of 0; a current voice volume of 7
        // out of 15 gives voice_vol=7 and voice_vol_max=15.
        updateProperties(
            mapOf(
                "voice_vol" to AudioControl.getVolume().toString(),
                "voice_vol_min" to "0",
                "voice_vol_max" to AudioControl.getMaxVolume().toString(),
                "media_vol" to AudioControl.getMediaVolume().toString(),
                "media_vol_min" to "0",
                "media_vol_max" to AudioControl.getMaxMediaVolume().toString()
            )
        )
    }

    fun updateProperties(properties: Map<String, String>) {
        try {
            // Failures are only logged, so the caller never learns that an update was lost.
            service?.registerProperty(properties)
        } catch (e: Exception) {
            Log.d(TAG, "updateProperties $properties : $e")
        }
    }
}
