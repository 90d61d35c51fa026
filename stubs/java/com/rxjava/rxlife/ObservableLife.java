// Stand-in for RxLife's ObservableLife (the RxLife library is not served by the registries): a
// subscription that is disposed when its LifecycleOwner is destroyed.
package com.rxjava.rxlife;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;

/** An Observable bound to a lifecycle; see {@link RxLife#toMain}. */
public final class ObservableLife<T> {
    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    /** Subscribes the observer (on the main thread); the subscription ends at the owner's ON_DESTROY. */
    public void subscribe(Observer<? super T> observer) {
        Lifecycle lifecycle = owner.getLifecycle();
        upstream.doOnSubscribe(subscription -> {
            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                subscription.dispose();
            } else {
                lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        subscription.dispose();
                    }
                });
            }
        }).subscribe(observer);
    }
}
