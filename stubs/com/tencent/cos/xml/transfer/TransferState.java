// Stand-in for Tencent Cloud's COS XML SDK (not served): where a transfer task stands.
package com.tencent.cos.xml.transfer;

public enum TransferState {
    WAITING, IN_PROGRESS, PAUSED, COMPLETED, FAILED, CANCELED
}
