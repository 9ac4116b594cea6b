/*
 * Runs two checks of the held WalkingPadDevice against a TreadmillStandIn, moving Robolectric's
 * main looper clock forward. A command left unanswered for 2 s fails its callback once with -9999,
 * and the late answer still reaches the device. The repeating state read keeps a single loop
 * however often it is started, and it stops on cancelLoop. A listener counts every reply the
 * device reads, so late answers and loop reads both show in one counter.
 */
package com.fenvavo.s.walkingpad;

import android.os.Looper;

import com.fenvavo.s.walkingpad.TestSupport.Reply;
import com.fenvavo.sdk.walkingpad.core.BleConnection;
import com.fenvavo.sdk.walkingpad.core.WalkingPadDevice;
import com.fenvavo.sdk.walkingpad.stub.TreadmillStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static com.fenvavo.s.walkingpad.TestSupport.passSeconds;
import static com.fenvavo.s.walkingpad.TestSupport.settle;
import static com.fenvavo.s.walkingpad.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The held device's rules the screens rest on: one answer per command, one state loop. */
@RunWith(RobolectricTestRunner.class)
public class WalkingPadDeviceRulesTest {

    private TreadmillStandIn treadmill;
    private int reads;
    /** Held here: the device keeps its listeners weakly. */
    private final BleConnection.ConnectionStateListener counter = new BleConnection.ConnectionStateListener() {
        @Override
        public void onReadSuccess(BleConnection connection, byte[] bytes) {
            reads++;
        }

        @Override
        public void onReadFailed(Throwable throwable) {
        }

        @Override
        public void onWriteSuccess(byte[] bytes) {
        }

        @Override
        public void onWriteError(Throwable throwable) {
        }
    };

    @After
    public void dropDevice() {
        TestSupport.forgetDevice();
    }

    /** Connects the treadmill and counts the replies the device reads from then on. */
    private WalkingPadDevice connect() {
        treadmill = new TreadmillStandIn("WalkingPad A1", "C0:FF:EE:00:00:01");
        WalkingPadDevice device = TestSupport.connect(treadmill);
        // Registered after connecting, so reads counts only the replies that come from here on.
        device.addStateChangedListener(counter);
        return device;
    }

    @Test
    public void noReplyInTimeFailsOnceWithTimeout() {
        WalkingPadDevice device = connect();
        Reply reply = new Reply();
        // the treadmill is busy (its answer waits on it) while 2 s pass
        synchronized (treadmill) {
            device.updateProperty(reply);
            // 1.9 s of looper time is just short of the 2 s timeout, so the reply must still be
            // open.
            shadowOf(Looper.getMainLooper()).idleFor(1900, TimeUnit.MILLISECONDS);
            assertFalse(reply.done);
            // The last 100 ms reaches 2 s, and the timeout fails the reply with -9999 while the
            // lock is still held.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            assertTrue(reply.done);
            assertEquals(-9999, reply.failure);
        }
        // its late answer reaches the device, not the callback again (Reply fails on a second call)
        waitUntil(() -> reads == 1);
        // Runs what is left on the looper, so a second call on reply would surface before the test
        // ends.
        settle();
    }

    @Test
    public void loopRestartsRatherThanDoublesAndStopsOnCancel() {
        WalkingPadDevice device = connect();
        device.sendLoopCommandDelay();
        // A second start while one loop runs: with doubled loops, 3 s would give 6 reads rather
        // than 3.
        device.sendLoopCommandDelay();
        passSeconds(3);
        assertEquals(3, reads);
        device.cancelLoop();
        // No read comes after cancelLoop, so the count stays at 3.
        passSeconds(3);
        assertEquals(3, reads);
    }
}
