package com.fenvavo.s.walkingpad;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SignUpCallback;
import com.fenvavo.s.walkingpad.mvp.view.activity.ScanActivity;
import com.fenvavo.s.walkingpadandroid.R;
import com.fenvavo.sdk.walkingpad.core.KsDeviceState;
import com.fenvavo.sdk.walkingpad.core.ResultCallback;
import com.fenvavo.sdk.walkingpad.core.WalkingPadDevice;
import com.fenvavo.sdk.walkingpad.stub.TreadmillStandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: waiting on the app's threads, a signed-in account, a connected treadmill. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Lets the app's Bluetooth thread and the main looper hand work back and forth. */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            sleep();
        }
        fail("timed out waiting");
    }

    /** Gives the threads a few rounds to deliver whatever is still on its way. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Signs up and signs in an account through the cloud stand-in, as the sign-up screen does
     * (the account and its "email" entry), and opens that user's database.
     */
    public static AVUser signUp(String email, String password) {
        AVUser user = new AVUser();
        user.setUsername(email);
        user.setPassword(password);
        user.setEmail(email);
        final boolean[] done = new boolean[1];
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(AVException e) {
                assertTrue(String.valueOf(e), e == null);
                done[0] = true;
            }
        });
        waitUntil(() -> done[0]);
        AVObject entry = new AVObject("email");
        entry.put("email", email);
        entry.saveInBackground();
        settle();
        WalkingPadApplication.getInstance().initDBHelper();
        return AVUser.getCurrentUser();
    }

    /**
     * Connects the app to the treadmill as a user does on ScanActivity: the treadmill advertises,
     * its row is tapped, and the screen closes once the state has synced.
     */
    public static WalkingPadDevice connect(TreadmillStandIn treadmill) {
        TreadmillStandIn.powerOnPhone();
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        ScanActivity activity = controller.get();
        waitUntil(treadmill::advertise);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        layout(list);
        list.getChildAt(0).findViewById(R.id.item_join).performClick();
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        controller.pause().stop().destroy();
        return WalkingPadDevice.getInstance(null);
    }

    /** Drops the held device, as the app does before it forgets one. */
    public static void forgetDevice() {
        if (WalkingPadDevice.getInstance(null) != null) {
            WalkingPadDevice.getInstance(null).triggerDisconnect();
            WalkingPadDevice.reset();
        }
    }

    /** Lays a view out on a phone-sized screen, so that its children exist and can be tapped. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Records the one answer a device command gets. */
    public static class Reply implements ResultCallback<KsDeviceState> {
        public volatile boolean done;
        public int failure;

        @Override
        public void onSuccess(KsDeviceState state) {
            assertTrue("answered twice", !done);
            done = true;
        }

        @Override
        public void onFailure(int code, String message) {
            assertTrue("answered twice", !done);
            failure = code;
            done = true;
        }
    }
}
