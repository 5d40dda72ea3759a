package com.selsarix.miitee.log.log;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One destination for analytics events. Work handed to submit runs in order on one background
 * thread shared by all destinations.
 */
abstract class BaseLogSubmit {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    protected final Context context;

    BaseLogSubmit(Context context) {
        this.context = context;
    }

    public abstract void event(String eventId, Map<String, String> eventData);

    /** Destinations without their own tags send the event as untagged. */
    public void event(String tag, String eventId, Map<String, String> eventData) {
        event(eventId, eventData);
    }

    protected void submit(Runnable runnable) {
        executor.execute(runnable);
    }
}
