package com.selsarix.mitee.http.device

/**
 * @param1 chip 芯片方案信息
 * @param1 deviceName 设备名称（设备型号）
 * @param1 pattern 图像模式
 * @param1 size 屏幕尺寸
 * @param1 fMode 帧率
 * @param1 sdk selsarix OS SDK版本
 * @param1 brand 品牌
 * @param1 resolution 分辨率
 * @param1 movieSource 源
 * @param1 did 设备识别号
 * @param1 tcVersion 前视版本号
 * @param1 homePageVersion 首页版本号
 * @param1 nickName 昵称
 * */
interface IDeviceInfoHelper {
    /**
     * Every getter returns a non-null type, so a Kotlin implementation cannot return null;
     * getBluetoothSupport is the only one that returns an Int rather than a String.
     */
    fun getChip(): String
    fun getDeviceName(): String
    fun getPattern(): String
    fun getSize(): String
    fun getFMode(): String
    fun getSDK(): String
    fun getBrand(): String
    fun getResolution(): String
    fun getMovieSource(): String
    fun getDID(): String
    fun getTcVersion(): String
    fun getHomePageVersion(): String
    fun getNickName(): String
    fun getModel(): String
    fun getBluetoothSupport(): Int
    fun getEmmcID(): String
    fun getMac(): String
}
