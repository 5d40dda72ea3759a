/*
 * Holds one scanned screen device: its miteeId, signal strength, last update time, nickName and
 * avatar. isSame matches records by miteeId, with two null ids counting as equal. refresh copies
 * only rssi and stamps the current time. compareTo orders stronger signals first, and toString
 * writes the record as JSON through fastjson.
 */
package com.selsarix.miitee.ble

import android.text.TextUtils

import com.alibaba.fastjson.JSON

import java.io.Serializable

class BleScreenDeviceData : Serializable, Comparable<BleScreenDeviceData> {

    var miteeId: String?= null
    var rssi = 0 // 接收信号强度 (received signal strength indication)
    var lastUpdateTime: Long = System.currentTimeMillis()
    var nickName: String?= null
    var avatar: String?= null

    /**
     * 判断当前的扫描设备和对比设备是不是同一个设备
     *
     * @param other 对比的设备数据
     * @return true相同的设备；false，不同设备
     */
    fun isSame(other: BleScreenDeviceData): Boolean {
        return TextUtils.equals(miteeId, other.miteeId)
    }

    fun refresh(data: BleScreenDeviceData) {
        rssi = data.rssi
        lastUpdateTime = System.currentTimeMillis()
    }

    override fun toString(): String {
        return JSON.toJSONString(this)
    }

    override fun compareTo(other: BleScreenDeviceData): Int {
        // The arguments are reversed to sort in descending order: rssi -40 against -70 gives
        // compare(-70, -40) = -1, so -40 sorts first.
        return java.lang.Integer.compare(other.rssi, rssi)
    }
}
