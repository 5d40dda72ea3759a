/*
 * Names the two situations a scan can serve: a scan made inside a meeting, and adding a large
 * screen.
 */
package com.selsarix.miitee.newscan

enum class ScanMode {

    // 会议中扫码
    MEETING,

    // 添加大屏
    ADD_SCREEN
}
