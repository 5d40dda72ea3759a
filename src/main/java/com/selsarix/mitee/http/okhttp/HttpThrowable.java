/*
 * Carries a failed request's code beside its message and cause; for code 404, toString gives
 * HttpThrowable{code=404, msg=...}.
 */
package com.selsarix.mitee.http.okhttp;

/**
 * A failed request. code is one of the local MiteeBaseResp codes, or the HTTP status when the
 * server answered without a body.
 */
public class HttpThrowable extends Exception {
    public final int code;

    public HttpThrowable(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    @Override
    public String toString() {
        return "HttpThrowable{code=" + code + ", msg=" + getMessage() + "}";
    }
}
