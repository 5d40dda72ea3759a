/*
 * Data-free event; BleScreenDeviceDialog dismisses itself whenever one is posted.
 */
package com.selsarix.miitee.ble

import java.io.Serializable

class BleScreenDeviceDismissEvent : Serializable {
}
