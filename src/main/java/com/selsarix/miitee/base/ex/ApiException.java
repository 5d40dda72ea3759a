/*
 * Unchecked, so callers need not declare it; getMessage returns the server's message.
 */
package com.selsarix.miitee.base.ex;

/**
 * A server answer with a non-zero code, carrying that code and the server's message.
 */
public class ApiException extends RuntimeException {

    private final int code;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
