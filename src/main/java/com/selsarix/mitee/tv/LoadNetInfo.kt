/*
 * Forwards the network name, connection state and Ethernet flag to the layout.
 */
package com.selsarix.mitee.tv

/**
 * 设置网络信息
 */
internal fun MiteeTVActivity.loadNetInfo(wifiName: String, connect: Boolean, isEthernet: Boolean) {
    miteeLayout?.onDeviceChanged(
        wifiName,
        connect,
        isEthernet
    )
}
