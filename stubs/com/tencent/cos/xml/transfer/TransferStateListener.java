// Stand-in for Tencent Cloud's COS XML SDK (not served): told each state a transfer task enters.
package com.tencent.cos.xml.transfer;

public interface TransferStateListener {
    void onStateChanged(TransferState state);
}
