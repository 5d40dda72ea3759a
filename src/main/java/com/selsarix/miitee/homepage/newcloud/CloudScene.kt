package com.selsarix.miitee.homepage.newcloud

/**
 * CloudConfig starts in NETDISK unless a caller sets another scene.
 */
enum class CloudScene {
    NORMAL_MEETING, // 常规
    ORDER_MEETING,  // 预约
    NETDISK,   // 网盘
    SPEECH_MODE, // 速记本，即云文件空间
}
