package com.selsarix.mitee.tv.net

import java.io.Serializable

/**
 * Both loss rates start at -1 rather than 0, so a value that was never set can be told apart from
 * a measured 0% loss.
 */
class NetQualityInfo : Serializable {

    /**
     * 下行网速
     */
    var downBandWidth = 0

    /**
     * 上行网速
     */
    var upBandWidth = 0

    /**
     * udp rtt
     */
    var udpRtt = 0

    /**
     * dns rtt
     */
    var dnsRtt = 0

    /**
     * mtr rtt
     */
    var mtrRtt = 0

    /**
     * mtr 丢包率
     */
    var mtrLoss = 0f

    /**
     * 质量
     */
    var quality = 0

    /**
     * 本地网络延迟
     */
    var localRtt = 0

    /**
     * 下载丢包率
     */
    var downLoss: Float = -1f

    /**
     * 上传丢包率
     */
    var upLoss: Float = -1f
}
