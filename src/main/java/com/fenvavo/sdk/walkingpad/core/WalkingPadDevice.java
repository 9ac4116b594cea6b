/*
 * Talks to one treadmill over Bluetooth LE through RxAndroidBle. read() subscribes to the notify
 * characteristic and feeds each packet to the parser; each command becomes a Pending entry, is
 * written once notifications are live, and ends when a matching reply frame arrives, when it times
 * out, when the write fails or when the link is lost. The parser's device state is what the
 * getters report and what success callbacks receive. read() must run before any command can go
 * out, and once the device is closed every later write fails at once.
 */
package com.fenvavo.sdk.walkingpad.core;

import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.scan.ScanResult;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

/**
 * The treadmill the app holds, one at a time. Commands are CommandBuilder frames written to the
 * write characteristic; replies arrive on the notify characteristic once read() has run.
 */
public class WalkingPadDevice extends BleConnection {

    public static final UUID SERVICE_UUID = UUID.fromString("0000fe00-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("0000fe01-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000fe02-0000-1000-8000-00805f9b34fb");

    /**
     * Reply kinds: the byte right after a frame's start marker, which complete() matches against
     * Pending.reply.
     */
    private static final int STATE_REPLY = 0xa2;
    private static final int RECORD_REPLY = 0xa7;
    /**
     * Codes passed to onFailure: -9999 when no reply comes within REPLY_TIMEOUT_MS, -1 when the
     * write fails, and -2 when the device is closed or the link drops.
     */
    private static final int ERROR_TIMEOUT = -9999;
    private static final int ERROR_WRITE = -1;
    private static final int ERROR_DISCONNECTED = -2;
    /**
     * Counted from the moment a command is queued, not from the moment it is written, so time
     * spent waiting for notifications counts too.
     */
    private static final long REPLY_TIMEOUT_MS = 2000;
    private static final long LOOP_PERIOD_MS = 1000;

    /**
     * Read and written only under the class lock, through getInstance and reset.
     */
    private static WalkingPadDevice instance;

    private final ScanResult scanResult;
    /**
     * Commands waiting for their reply, oldest first. The device answers in order, so a reply
     * completes the oldest command that expects its kind of frame.
     */
    private final ArrayList<Pending> pending = new ArrayList<>();
    /**
     * Emits the connection once notifications are set up, so no command goes out before its reply
     * can come back.
     */
    private final BehaviorSubject<RxBleConnection> notifying = BehaviorSubject.create();
    private Subscription readSubscription;
    private Subscription loopSubscription;
    /**
     * Set by triggerDisconnect or a read error and never cleared in this class, so a closed device
     * refuses every later command; talking to the treadmill again takes reset() and a new
     * getInstance.
     */
    private boolean closed;

    private WalkingPadDevice(ScanResult scanResult) {
        super(scanResult.getBleDevice());
        this.scanResult = scanResult;
    }

    /**
     * With null, returns the held device or null. With a result, creates the device if none is held.
     */
    public static synchronized WalkingPadDevice getInstance(ScanResult scanResult) {
        // A held device wins: any other scanResult is ignored until reset() drops it.
        if (instance == null && scanResult != null) {
            instance = new WalkingPadDevice(scanResult);
        }
        return instance;
    }

    /**
     * Drops the held device. Callers call triggerDisconnect() first.
     */
    public static synchronized void reset() {
        instance = null;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public Observable<RxBleConnection> getConnectionObservable() {
        return connection;
    }

    /**
     * Ends the link. Pending callbacks and the loop are dropped, and the read ends without reporting
     * a failure.
     */
    public void triggerDisconnect() {
        // Set first, so any command issued from here on fails at once instead of being queued.
        closed = true;
        cancelLoop();
        for (Pending p : pending) {
            // Cancelled so that no timer keeps running once the link ends.
            p.timeout.unsubscribe();
        }
        pending.clear();
        if (readSubscription != null) {
            // Ending the read releases the connection it was holding.
            readSubscription.unsubscribe();
            readSubscription = null;
        }
        disconnectSignal.onNext(null);
    }

    /**
     * Subscribes the notify characteristic. The subscription holds the connection, so the link
     * outlives the screen that opened it.
     */
    public void read() {
        // Later calls are ignored while a read subscription exists, so notifications are set up
        // only once.
        if (readSubscription != null) return;
        readSubscription = connection
                .flatMap(new Func1<RxBleConnection, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> call(final RxBleConnection rxBleConnection) {
                        // setupNotification emits a packet stream once the notification is
                        // enabled, and the inner flatMap passes those packets on.
                        return rxBleConnection.setupNotification(NOTIFY_CHARACTERISTIC_UUID)
                                .flatMap(new Func1<Observable<byte[]>, Observable<byte[]>>() {
                                    @Override
                                    public Observable<byte[]> call(Observable<byte[]> notifications) {
                                        // Commands are let out only once the notifications are
                                        // subscribed, so no reply is missed.
                                        return notifications.mergeWith(Observable.<byte[]>empty()
                                                .doOnCompleted(new Action0() {
                                                    @Override
                                                    public void call() {
                                                        notifying.onNext(rxBleConnection);
                                                    }
                                                }));
                                    }
                                });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<byte[]>() {
                    @Override
                    public void call(byte[] bytes) {
                        // Parsing comes first so that a callback completed below already sees this
                        // packet's state.
                        parser.parseBytes(bytes, 0);
                        if (parser.hasFrameMarkers(bytes)) {
                            // A packet may join replies at 0xFD 0xF8, as the parser splits it:
                            // each frame completes one waiting command.
                            for (int i = 0; i + 1 < bytes.length; i++) {
                                // i == 0 treats the start of the packet as a frame start; in each
                                // frame the byte after the start marker is the reply kind. So a
                                // packet F8 A2 … FD F8 A7 … FD completes one STATE_REPLY entry and
                                // then one RECORD_REPLY entry.
                                if (i == 0 || ((bytes[i - 1] & 0xff) == 0xfd && (bytes[i] & 0xff) == 0xf8)) {
                                    // A kind with no waiting entry is ignored by complete.
                                    complete(bytes[i + 1] & 0xff);
                                }
                            }
                        }
                        onReadSuccess(bytes);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A read error means the link is gone: closed stops new commands, and
                        // every waiting entry fails with ERROR_DISCONNECTED, oldest first.
                        closed = true;
                        while (!pending.isEmpty()) {
                            // fail removes the entry, so taking index 0 each time drains the list.
                            fail(pending.get(0), ERROR_DISCONNECTED, "link lost");
                        }
                        onReadFailed(throwable);
                    }
                });
    }

    public void updateProperty() {
        // Even without a callback the query gets a Pending entry, so its reply is used up in order
        // and cannot complete a later caller's command.
        write(commandBuilder.query(), STATE_REPLY, null);
    }

    public void updateProperty(ResultCallback<KsDeviceState> callback) {
        write(commandBuilder.query(), STATE_REPLY, callback);
    }

    public void setMode(int mode) {
        write(commandBuilder.setMode(mode), STATE_REPLY, null);
    }

    public void setMode(int mode, ResultCallback<KsDeviceState> callback) {
        write(commandBuilder.setMode(mode), STATE_REPLY, callback);
    }

    public void setSpeed(int speed) {
        write(commandBuilder.setSpeed(speed), STATE_REPLY, null);
    }

    public void setSpeed(int speed, ResultCallback<KsDeviceState> callback) {
        write(commandBuilder.setSpeed(speed), STATE_REPLY, callback);
    }

    public void setMaxSpeed(int max, ResultCallback<KsDeviceState> callback) {
        write(commandBuilder.setMax(max), STATE_REPLY, callback);
    }

    public void tutorial(int stage, ResultCallback<KsDeviceState> callback) {
        write(commandBuilder.tutorial(stage), STATE_REPLY, callback);
    }

    public void syncRecord(int record, ResultCallback<KsDeviceState> callback) {
        // Record sync waits for a RECORD_REPLY frame rather than a state frame.
        write(commandBuilder.syncRecord(record), RECORD_REPLY, callback);
    }

    /**
     * Queries the state every second. Calling it again restarts the loop.
     */
    public void sendLoopCommandDelay() {
        // Cancelling first keeps at most one loop running.
        cancelLoop();
        // The timer fires once after a second and repeat subscribes to it again, giving one query
        // per second, the first a second after this call; on a closed device each tick's write
        // ends at once with no report.
        loopSubscription = Observable.timer(LOOP_PERIOD_MS, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .repeat()
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long tick) {
                        updateProperty();
                    }
                });
    }

    public void cancelLoop() {
        if (loopSubscription != null) {
            loopSubscription.unsubscribe();
            loopSubscription = null;
        }
    }

    public int getSpeed() {
        return parser.getKsDevice().getSpeed();
    }

    public int getMode() {
        return parser.getKsDevice().getMode();
    }

    public int getTime() {
        return parser.getKsDevice().getTime();
    }

    public int getDistance() {
        return parser.getKsDevice().getDistance();
    }

    public int getSteps() {
        return parser.getKsDevice().getSteps();
    }

    public int getLimitedSpeed() {
        return parser.getKsDevice().getLimitSpeed();
    }

    public int getRestRecordCount() {
        return parser.getKsDevice().getRestRecordCount();
    }

    public boolean isSyncFinish() {
        return parser.isSyncFinish();
    }

    /**
     * kcal from the distance, as ResponseParser counts it for records.
     */
    public int getCalorie() {
        // Worked out from the current distance rather than read from the device.
        return ResponseParser.kcalForDistance(getDistance());
    }

    private void write(final byte[] frame, int reply, ResultCallback<KsDeviceState> callback) {
        final Pending p = new Pending(reply, callback);
        // A closed device reports the failure at once, inside this call, and the entry is never
        // queued.
        if (closed) {
            if (callback != null) callback.onFailure(ERROR_DISCONNECTED, "not connected");
            return;
        }
        // Queued before the write so that a reply arriving quickly still finds it.
        pending.add(p);
        // complete or fail cancels this timer; if neither runs first, it fails the entry with
        // ERROR_TIMEOUT after 2000 ms.
        p.timeout = Observable.timer(REPLY_TIMEOUT_MS, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long tick) {
                        fail(p, ERROR_TIMEOUT, "no reply");
                    }
                });
        // take(1) waits until notifications are live, or uses the connection at once if notifying
        // has already emitted; before read() runs, the write waits while its timeout keeps
        // counting.
        notifying.take(1)
                .flatMap(new Func1<RxBleConnection, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> call(RxBleConnection rxBleConnection) {
                        return rxBleConnection.writeCharacteristic(WRITE_CHARACTERISTIC_UUID, frame);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<byte[]>() {
                    @Override
                    public void call(byte[] bytes) {
                        onWriteSuccess(bytes);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Removing the entry keeps a later reply from completing it;
                        // String.valueOf turns a missing message into "null".
                        fail(p, ERROR_WRITE, String.valueOf(throwable.getMessage()));
                        onWriteError(throwable);
                    }
                });
    }

    private void complete(int reply) {
        for (Pending p : pending) {
            if (p.reply == reply) {
                // Removing inside the loop is safe only because return follows at once, so the
                // iteration never continues over the changed list.
                pending.remove(p);
                p.timeout.unsubscribe();
                // Success hands over the parser's current device state, the same source the
                // getters read.
                if (p.callback != null) p.callback.onSuccess(parser.getKsDevice());
                return;
            }
        }
    }

    private void fail(Pending p, int code, String message) {
        // remove returning false means the entry has already been completed or failed, so each
        // entry reports only once; for example, a timeout that fires after the reply does nothing.
        if (pending.remove(p)) {
            p.timeout.unsubscribe();
            if (p.callback != null) p.callback.onFailure(code, message);
        }
    }

    /**
     * One waiting command: the reply kind it needs, its optional callback, and its timeout timer.
     */
    private static class Pending {
        final int reply;
        final ResultCallback<KsDeviceState> callback;
        /**
         * Assigned in write right after the entry is queued; complete and fail unsubscribe it.
         */
        Subscription timeout;

        Pending(int reply, ResultCallback<KsDeviceState> callback) {
            this.reply = reply;
            this.callback = callback;
        }
    }
}
