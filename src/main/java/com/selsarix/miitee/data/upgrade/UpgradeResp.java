/*
 * Response envelope pairing a code and message with an UpgradeData payload.
 */
package com.selsarix.miitee.data.upgrade;

import java.io.Serializable;

public class UpgradeResp implements Serializable {

    public int code;
    public String msg;
    public UpgradeData data;


}
