// Stand-in for Tencent Cloud's COS XML SDK (not served): the settings of a TransferManager. Objects
// go in one piece here, so there is nothing to set.
package com.tencent.cos.xml.transfer;

public class TransferConfig {
    private TransferConfig() {
    }

    public static class Builder {
        public TransferConfig build() {
            return new TransferConfig();
        }
    }
}
