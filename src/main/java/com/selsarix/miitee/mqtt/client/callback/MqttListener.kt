/*
 * The callbacks return nothing, so listeners only react. The property map and the message may be
 * null, and each implementer must allow for that.
 */
package com.selsarix.miitee.mqtt.client.callback

import com.selsarix.miitee.mqtt.data.MqttMiteeCommonMsg

/**
 * What the large screen hears from MQTTService through MqttStatus: the service bound, unbound or
 * died, the connection state, the shadow properties and the messages of its topics.
 */
interface MqttListener {
    fun onBindMqttService()

    fun onUnBindMqttService()

    fun onMqttServiceDied()

    fun onMqttConnectStateChanged(isConnect: Boolean)

    fun onMqttPropertyReady()

    fun onMqttPropertyUpdate(mqttProperties: Map<String, String>?)

    fun onMqttMsgReceived(message: MqttMiteeCommonMsg?)
}
