package com.selsarix.miitee.advance.receive

import com.tencent.imsdk.v2.V2TIMFileElem

/**
 * Posted on EventBus for each file message that arrives over IM.
 */
data class ReceiveFileMsgEvent(val fileElem: V2TIMFileElem?)
