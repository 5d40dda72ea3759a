/*
 * Serializable response envelope pairing a string code and message with a RegisterLogin payload.
 */
package com.selsarix.miitee.data;

import com.selsarix.miitee.data.devices.RegisterLogin;

import java.io.Serializable;

public class RegisterLoginResp implements Serializable {
    public String code;
    public String msg;
    public RegisterLogin data;
}
