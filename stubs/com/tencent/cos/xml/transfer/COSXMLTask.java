// Stand-in for Tencent Cloud's COS XML SDK (not served): a transfer that runs on its own thread
// from the moment it is made. A listener set after an event still gets the latest one, so none is
// lost to a transfer quicker than its caller. pause and cancel stop the running transfer; resume
// starts it again from the beginning.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public abstract class COSXMLTask {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "cos-transfer");
        thread.setDaemon(true);
        return thread;
    });

    protected final CosXmlService service;
    protected final CosXmlRequest request;
    private TransferState state = TransferState.WAITING;
    /** Counts the starts, so that a stopped run's late events are dropped. */
    private int run;

    private CosXmlProgressListener progressListener;
    private long[] pendingProgress;
    private TransferStateListener stateListener;
    private TransferState pendingState;
    private CosXmlResultListener resultListener;
    private Consumer<CosXmlResultListener> pendingResult;

    protected COSXMLTask(CosXmlService service, CosXmlRequest request) {
        this.service = service;
        this.request = request;
    }

    /** Moves the object and returns its size in bytes. */
    protected abstract long execute(CosXmlService.Progress progress, CosXmlResult result)
            throws CosXmlClientException, CosXmlServiceException;

    protected abstract CosXmlResult newResult();

    protected void onCanceled() {
    }

    void start() {
        final int id;
        synchronized (this) {
            id = ++run;
        }
        EXECUTOR.execute(() -> runOnce(id));
    }

    private void runOnce(int id) {
        if (!changeState(id, TransferState.WAITING, TransferState.IN_PROGRESS)) {
            return;
        }
        CosXmlResult result = newResult();
        try {
            long size = execute((complete, target) -> isRunning(id) && progress(complete, target), result);
            if (isRunning(id)) {
                progress(size, size);
            }
            if (changeState(id, TransferState.IN_PROGRESS, TransferState.COMPLETED)) {
                result(listener -> listener.onSuccess(request, result));
            }
        } catch (CosXmlClientException e) {
            fail(id, e, null);
        } catch (CosXmlServiceException e) {
            fail(id, null, e);
        }
    }

    private void fail(int id, CosXmlClientException clientException, CosXmlServiceException serviceException) {
        if (changeState(id, TransferState.IN_PROGRESS, TransferState.FAILED)) {
            result(listener -> listener.onFail(request, clientException, serviceException));
        }
    }

    private synchronized boolean isRunning(int id) {
        return id == run && state == TransferState.IN_PROGRESS;
    }

    /** Enters to when this run is current and the task stands at from. */
    private boolean changeState(int id, TransferState from, TransferState to) {
        synchronized (this) {
            if (id != run || state != from) {
                return false;
            }
            state = to;
        }
        notifyState(to);
        return true;
    }

    public void pause() {
        synchronized (this) {
            if (state != TransferState.WAITING && state != TransferState.IN_PROGRESS) {
                return;
            }
            run++;
            state = TransferState.PAUSED;
        }
        notifyState(TransferState.PAUSED);
    }

    public void resume() {
        synchronized (this) {
            if (state != TransferState.PAUSED) {
                return;
            }
            // Resuming goes back to WAITING in this stub, whereas the SDK reports a
            // RESUMED_WAITING state at this point, which this stub's TransferState does not have.
            state = TransferState.WAITING;
        }
        notifyState(TransferState.WAITING);
        start();
    }

    public void cancel() {
        synchronized (this) {
            if (state == TransferState.COMPLETED || state == TransferState.CANCELED) {
                return;
            }
            run++;
            state = TransferState.CANCELED;
        }
        onCanceled();
        notifyState(TransferState.CANCELED);
    }

    public synchronized TransferState getTaskState() {
        return state;
    }

    private boolean progress(long complete, long target) {
        CosXmlProgressListener listener;
        synchronized (this) {
            listener = progressListener;
            if (listener == null) {
                pendingProgress = new long[]{complete, target};
            }
        }
        if (listener != null) {
            listener.onProgress(complete, target);
        }
        return true;
    }

    private void notifyState(TransferState to) {
        TransferStateListener listener;
        synchronized (this) {
            listener = stateListener;
            if (listener == null) {
                pendingState = to;
            }
        }
        if (listener != null) {
            listener.onStateChanged(to);
        }
    }

    private void result(Consumer<CosXmlResultListener> call) {
        CosXmlResultListener listener;
        synchronized (this) {
            listener = resultListener;
            if (listener == null) {
                pendingResult = call;
            }
        }
        if (listener != null) {
            call.accept(listener);
        }
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        long[] pending;
        synchronized (this) {
            progressListener = listener;
            pending = pendingProgress;
            pendingProgress = null;
        }
        if (listener != null && pending != null) {
            listener.onProgress(pending[0], pending[1]);
        }
    }

    public void setTransferStateListener(TransferStateListener listener) {
        TransferState pending;
        synchronized (this) {
            stateListener = listener;
            pending = pendingState;
            pendingState = null;
        }
        if (listener != null && pending != null) {
            listener.onStateChanged(pending);
        }
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        Consumer<CosXmlResultListener> pending;
        synchronized (this) {
            resultListener = listener;
            pending = pendingResult;
            pendingResult = null;
        }
        if (listener != null && pending != null) {
            pending.accept(listener);
        }
    }
}
