/*
 * Event bus singleton: post sends each object to both a serialized PublishSubject and a serialized
 * PublishProcessor, and register subscribes a handler to one of them, filtered by class.
 * Registrations without a BackpressureStrategy listen on the Observable side. Those with one
 * listen on the Flowable side, where the strategy decides what happens when the handler falls
 * behind. Each register returns a Disposable that unRegister disposes, and since both sources only
 * publish, a handler sees only events posted after it registered.
 */
package com.fenvavo.app.walkingpad.util;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.operators.flowable.FlowableOnBackpressureError;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class RxBus {
    private static volatile RxBus instance;

    private Subject<Object> subject;
    private FlowableProcessor<Object> processor;

    private Observable typedSubject(Class cls) {
        return subject.ofType(cls);
    }

    private Flowable typedFlowable(Class cls) {
        return processor.ofType(cls);
    }

    /**
     * Double-checked locking: instance is volatile and is assigned only after rs has both sources
     * set, so another thread never sees a bus whose subject or processor is null.
     */
    public static RxBus getDefault() {
        if (null == instance) {
            synchronized (RxBus.class) {
                if (null == instance) {
                    RxBus rs = new RxBus();
                    // Serializing lets post be called from several threads without overlapping
                    // onNext calls.
                    rs.subject = PublishSubject.create().toSerialized();
                    rs.processor = PublishProcessor.create().toSerialized();
                    instance = rs;
                }
            }
        }

        return instance;
    }

    public boolean hasObservers() {
        return subject.hasObservers();
    }

    public boolean hasSubscribers() {
        return processor.hasSubscribers();
    }

    public void post(Object o) {
        subject.onNext(o);
        processor.onNext(o);
    }

    public Disposable register(Class cls, Consumer handler) {
        return typedSubject(cls)
                .subscribe(handler);
    }

    public Disposable register(Class cls, Consumer handler, BackpressureStrategy strategy) {
        // Passes a null scheduler, so no observeOn step is added.
        return register(cls, handler, null, strategy);
    }

    public Disposable register(Class cls, Consumer handler, Scheduler scheduler) {
        return typedSubject(cls)
                .observeOn(scheduler)
                .subscribe(handler);
    }

    public Disposable register(Class cls, Consumer handler, Scheduler scheduler, BackpressureStrategy strategy) {
        Flowable f = typedFlowable(cls);

        switch (strategy) {
            case DROP:
                f = f.onBackpressureDrop();
                break;
            case LATEST:
                f = f.onBackpressureLatest();
                break;
            // MISSING and ERROR both end the subscription with an error when the handler cannot
            // keep up.
            case MISSING:
            case ERROR:
                f = RxJavaPlugins.onAssembly(new FlowableOnBackpressureError(f));
                break;
            default:
                break;
        }

        // Only the default case (BUFFER) gets an unbounded buffer; after another strategy it
        // would take every event, so nothing would ever be dropped or signalled.
        if (strategy == BackpressureStrategy.BUFFER) f = f.onBackpressureBuffer();

        if (null != scheduler) f = f.observeOn(scheduler);

        return f.subscribe(handler);
    }

    public void unRegister(Disposable disposable) {
        if (null != disposable && !disposable.isDisposed()) disposable.dispose();
    }
}
