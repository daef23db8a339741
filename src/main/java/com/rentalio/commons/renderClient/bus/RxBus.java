package com.rentalio.commons.renderClient.bus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * The event bus from the host to the reader: every object sent reaches the current subscribers.
 */
public class RxBus {

    private static RxBus instance;
    private final PublishSubject<Object> bus = PublishSubject.create();

    public static RxBus getInstance() {
        if (instance == null) {
            instance = new RxBus();
        }
        return instance;
    }

    public void send(Object event) {
        bus.onNext(event);
    }

    public Observable<Object> toObservable() {
        return bus;
    }
}
