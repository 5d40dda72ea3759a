/*
 * isSuccess reads code alone, so only 0 counts as success and msg plays no part.
 */
package com.selsarix.mitee.http.data.base;

import java.io.Serializable;

/**
 * Envelope without data, for responses that declare their own data field.
 */
public class BaseResp implements Serializable {
    public int code;
    public String msg;

    public boolean isSuccess() {
        return code == 0;
    }
}
