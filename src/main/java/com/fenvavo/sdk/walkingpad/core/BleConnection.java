/*
 * Wraps one RxAndroidBle device with a single shared connection stream, a CommandBuilder for
 * outgoing frames and a ResponseParser for incoming ones. Callers report read and write outcomes
 * through the four on* methods. Those methods pass each outcome on to the registered listeners,
 * which are held by weak reference.
 */
package com.fenvavo.sdk.walkingpad.core;

import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.utils.ConnectionSharingAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class BleConnection {

    protected RxBleDevice bleDevice;
    protected CommandBuilder commandBuilder;
    /**
     * Weak references, so registering a listener does not keep it alive; cleared entries are
     * skipped when dispatching.
     */
    protected ArrayList<WeakReference<ConnectionStateListener>> listeners = new ArrayList<>();
    protected Observable<RxBleConnection> connection;
    /**
     * Emitting on this subject ends the connection stream through takeUntil.
     */
    protected PublishSubject<Void> disconnectSignal = PublishSubject.create();
    /**
     * Lets every subscriber share one live connection instead of each opening its own.
     */
    private ConnectionSharingAdapter sharingAdapter = new ConnectionSharingAdapter();
    protected ResponseParser parser;

    protected BleConnection(RxBleDevice bleDevice) {
        this.bleDevice = bleDevice;
        this.connection = createConnection();
        commandBuilder = new CommandBuilder();
        parser = new ResponseParser();
    }

    /**
     * No connection is attempted until something subscribes. autoConnect is false, the connect
     * work runs on the io scheduler, and results and unsubscription happen on the main thread.
     */
    private Observable<RxBleConnection> createConnection() {
        return bleDevice
                .establishConnection(false)
                .takeUntil(disconnectSignal)
                .compose(sharingAdapter)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void addStateChangedListener(ConnectionStateListener listener) {
        // Null is ignored, and a listener already registered (the same instance) is not added
        // twice.
        if (listener == null) return;
        for (WeakReference<ConnectionStateListener> l : listeners) {
            if (l.get() == listener) {
                return;
            }
        }
        listeners.add(new WeakReference<>(listener));
    }

    public RxBleDevice getBleDevice() {
        return bleDevice;
    }

    public ResponseParser getParser() {
        return parser;
    }

    public void onReadFailed(Throwable throwable) {
        // Listeners are called in the order they were registered.
        for (int i = 0; i < listeners.size(); i++) {
            ConnectionStateListener l = listeners.get(i).get();
            if (l != null) {
                l.onReadFailed(throwable);
            }
        }
    }

    public void onReadSuccess(byte[] bytes) {
        for (int i = 0; i < listeners.size(); i++) {
            ConnectionStateListener l = listeners.get(i).get();
            if (l != null) {
                l.onReadSuccess(this, bytes);
            }
        }
    }

    public void onWriteError(Throwable throwable) {
        for (int i = 0; i < listeners.size(); i++) {
            ConnectionStateListener l = listeners.get(i).get();
            if (l != null) {
                l.onWriteError(throwable);
            }
        }
    }

    public void onWriteSuccess(byte[] bytes) {
        for (int i = 0; i < listeners.size(); i++) {
            ConnectionStateListener l = listeners.get(i).get();
            if (l != null) {
                l.onWriteSuccess(bytes);
            }
        }
    }


    public void removeStateChangedListener(ConnectionStateListener listener) {
        if (listener == null) return;
        // Removes the first entry that points to this instance; addStateChangedListener keeps at
        // most one such entry.
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i).get() == listener) {
                listeners.remove(i);
                return;
            }
        }
    }


    public interface ConnectionStateListener {
        /**
         * the device  send  information successful
         */
        void onReadSuccess(BleConnection connection, byte[] bytes);

        /**
         * the information sent by the device is exception
         */
        void onReadFailed(Throwable throwable);

        /**
         * Called by onWriteSuccess with the bytes it was given.
         */
        void onWriteSuccess(byte[] bytes);

        /**
         * Called by onWriteError with its error.
         */
        void onWriteError(Throwable throwable);

    }

}
