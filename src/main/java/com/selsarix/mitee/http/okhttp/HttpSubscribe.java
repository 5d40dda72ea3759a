/*
 * Receives one request's outcome: a parsed body or an HttpThrowable.
 */
package com.selsarix.mitee.http.okhttp;

/**
 * Result of an asynchronous request: the parsed body, whatever its code, or the failure.
 */
public interface HttpSubscribe<T> {
    void onSuccess(T t);

    void onError(HttpThrowable e);
}
