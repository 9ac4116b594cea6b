/*
 * Drives the scan-and-connect flow on ScanActivity against two TreadmillStandIn devices, then
 * commands the held WalkingPadDevice directly once the screen is destroyed. Every step that waits
 * on the Bluetooth thread goes through waitUntil or settle, which idle the main looper between
 * short real sleeps.
 */
package com.fenvavo.s.walkingpad;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvavo.s.walkingpad.mvp.view.activity.ScanActivity;
import com.fenvavo.s.walkingpadandroid.R;
import com.fenvavo.s.walkingpad.TestSupport.Reply;
import com.fenvavo.sdk.walkingpad.core.WalkingPadDevice;
import com.fenvavo.sdk.walkingpad.stub.TreadmillStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;
import static org.junit.Assert.assertEquals;
import static com.fenvavo.s.walkingpad.TestSupport.layout;
import static com.fenvavo.s.walkingpad.TestSupport.settle;
import static com.fenvavo.s.walkingpad.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

/**
 * Connect job on the treadmill stand-in: ScanActivity lists it, a tap connects and syncs the state,
 * the screen closes with RESULT_OK, and the held device then follows the treadmill.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanConnectTest {

    @After
    public void dropDevice() {
        // Runs even when an assertion fails, so a half-made connection never reaches the next
        // test.
        TestSupport.forgetDevice();
    }

    @Test
    public void scanConnectAndSyncState() {
        TreadmillStandIn.powerOnPhone();
        TreadmillStandIn treadmill = new TreadmillStandIn("WalkingPad A1", "C0:FF:EE:00:00:01");
        TreadmillStandIn other = new TreadmillStandIn("Kitchen Scale", "C0:FF:EE:00:00:02");

        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        ScanActivity activity = controller.get();
        // advertise is repeated every round until it reports true; the other device goes first, so
        // a list that took any advertiser would hold it.
        waitUntil(other::advertise);
        // Advertised twice, so the count of one below also shows that a repeated advertisement
        // adds no second row.
        treadmill.advertise();
        treadmill.advertise();
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // Extra rounds let late scan results arrive before the exact count is checked.
        settle();
        assertEquals(1, list.getAdapter().getItemCount());

        // Without a layout pass the RecyclerView has no child rows and getChildAt(0) would be
        // null.
        layout(list);
        View row = list.getChildAt(0);
        assertEquals("WalkingPad A1", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
        row.findViewById(R.id.item_join).performClick();

        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        controller.pause().stop().destroy();

        WalkingPadDevice device = WalkingPadDevice.getInstance(null);
        assertEquals("WalkingPad A1", device.getScanResult().getBleDevice().getName());
        assertEquals(treadmill.getMode(), device.getMode());
        assertEquals(2, device.getMode());
        assertEquals(treadmill.getSpeed(), device.getSpeed());
        assertEquals(120, device.getLimitedSpeed());

        // manual mode, 3 km/h: the belt runs and the app reads the new speed back
        Reply mode = new Reply();
        // The mode is answered before the speed command is sent, so the speed applies under the
        // new mode.
        device.setMode(1, mode);
        waitUntil(() -> mode.done);
        Reply speed = new Reply();
        device.setSpeed(90, speed);
        waitUntil(() -> speed.done);
        assertEquals(0, speed.failure);
        assertEquals(1, device.getMode());
        assertEquals(90, device.getSpeed());
        assertEquals(90, treadmill.getSpeed());

        // a minute on the belt: 50 m, read back after the screen that connected is gone
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        // A fresh state read after the looper clock moved 60 s: time is 60 s, and distance 5 is in
        // 0.01 km.
        Reply state = new Reply();
        device.updateProperty(state);
        waitUntil(() -> state.done);
        assertEquals(60, device.getTime());
        assertEquals(5, device.getDistance());
        assertEquals(treadmill.getSteps(), device.getSteps());
        assertEquals(3, device.getCalorie());
    }
}
