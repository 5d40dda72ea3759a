/*
 * onSubscribe and onComplete are no-ops, so subclasses supply only onNext and onError. The
 * Disposable is dropped, so a subclass cannot cancel through it.
 */
package com.selsarix.miitee.network;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An Observer that needs only onNext and onError.
 */
public abstract class ObserverAdapter<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onComplete() {
    }
}
