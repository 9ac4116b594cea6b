/*
 * Keeps a screen in step with the shared WalkingPadDevice while it is in the foreground. onResume
 * starts a 500 ms property poll and registers the screen as a state listener, but only when
 * getInstance(null) returns a device. onPause removes both, so no device callbacks or polls reach
 * a paused screen.
 */
package com.fenvavo.s.walkingpad.mvp.view.activity;

import android.os.Bundle;
import android.os.Handler;

import com.fenvavo.s.walkingpad.base.activity.BaseActivity;
import com.fenvavo.sdk.walkingpad.core.BleConnection;
import com.fenvavo.sdk.walkingpad.core.WalkingPadDevice;

public abstract class BaseDeviceActivity extends BaseActivity implements BleConnection.ConnectionStateListener{
    protected Handler handler = new Handler();

    /**
     * Re-posts itself after every run, so the one post from onResume keeps it going until the
     * handler's callbacks are cleared.
     */
    Runnable statusPoller = new Runnable() {
        @Override
        public void run() {
            WalkingPadDevice.getInstance(null).updateProperty();
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if(null!= WalkingPadDevice.getInstance(null)) {
            WalkingPadDevice.getInstance(null).removeStateChangedListener(this);
            // Passing null removes every pending callback and message on this handler, which ends
            // the statusPoller chain.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(null!= WalkingPadDevice.getInstance(null)) {
            handler.post(statusPoller);
            WalkingPadDevice.getInstance(null).addStateChangedListener(this);
        }
    }
}
