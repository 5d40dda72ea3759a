/*
 * Subscribes upstream on the IO pool and delivers each event through a scheduler that posts to the
 * main looper.
 */
package com.selsarix.miitee.network;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs a request off the main thread and hands its result, taken as it is, to the main thread.
 */
public class ResponseTransformer {

    /**
     * Wraps an executor that posts to the main Looper, making a new Handler for each command; all
     * of them run on the same main thread.
     */
    private static final Scheduler MAIN = Schedulers.from(command -> new Handler(Looper.getMainLooper()).post(command));

    public static <T> ObservableTransformer<T, T> handResultWithNoBaserResp() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(MAIN);
    }
}
