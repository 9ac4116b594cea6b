/*
 * Controls a connected treadmill: it shows the device name, lets the user switch between auto,
 * manual and lock modes, and opens RunningActivity once the belt is moving. It listens both to
 * RxBus IntValue events and to the device's connection state. Each successful read re-enables the
 * mode radios, syncs them to the device mode and checks whether a requested mode took effect. A
 * repeating loop on the device starts once sync has finished and is cancelled on pause, on the
 * jump to the running screen or on a read failure. onDestroy disconnects the device unless the
 * last event was value 3.
 */
package com.fenvavo.s.walkingpad.mvp.view.fragment;

import android.content.Intent;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.fenvavo.s.walkingpad.WalkingPadApplication;
import com.fenvavo.app.walkingpad.util.Models;
import com.fenvavo.app.walkingpad.util.RxBus;
import com.fenvavo.s.walkingpad.base.activity.BaseFragmentActivity;
import com.fenvavo.sdk.walkingpad.core.BleConnection;
import com.fenvavo.sdk.walkingpad.core.WalkingPadDevice;
import com.fenvavo.s.walkingpad.mvp.view.activity.RunningActivity;
import com.fenvavo.s.walkingpadandroid.R;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class DeviceOnLineFragment extends BaseDeviceFragment implements
        RadioGroup.OnCheckedChangeListener, BleConnection.ConnectionStateListener {

    private Disposable subscription;
    @BindView(R.id.radio_group_type) RadioGroup radioGroup;
    @BindView(R.id.radio_auto) RadioButton radioAuto;
    @BindView(R.id.radio_manual) RadioButton radioManual;
    @BindView(R.id.radio_lock) RadioButton radioLock;

    /**
     * Mode last sent with setMode, or -1 when no mode is waiting for a read to confirm it.
     */
    private int pendingMode = -1;
    /**
     * Set once the running screen has been opened, so later reads do not open it again and onPause
     * leaves the loop alone after the jump path has cancelled it.
     */
    private boolean jumped = false;
    /**
     * Last relevant bus event: 0 makes onResume restart the loop, 3 keeps onDestroy from
     * disconnecting, and anything else is stored as -1.
     */
    private int lastEventType = -1;

    public DeviceOnLineFragment() {
        Log.e("DeviceOnLineFragment", "创建一次...");
    }

    /**
     * The loop command is sent only after sync has finished, but this fragment registers as a
     * state listener whenever a device exists.
     */
    private void startLoop() {
        //开启定时
        if (WalkingPadDevice.getInstance(null) != null) {
            if (WalkingPadDevice.getInstance(null).isSyncFinish()) {
                WalkingPadDevice.getInstance(null).sendLoopCommandDelay();
                Log.e("DeviceOnLineFragment", "DeviceOnLineFragment.SendLoop()");
            }
            WalkingPadDevice.getInstance(null).addStateChangedListener(this);
        }
    }

    @Override
    protected void registerEvents() {
        super.registerEvents();
        if (WalkingPadDevice.getInstance(null) != null) {
            mTopBar.setTitle(WalkingPadDevice.getInstance(null).getScanResult()
                    .getBleDevice().getName());
        }
        subscription = RxBus.getDefault()
                .register(Models.IntValue.class, new Consumer<Models.IntValue>() {
                    @Override
                    public void accept(Models.IntValue event) throws Exception {
                        // Value 0 refreshes records and starts the loop, value 1 only refreshes
                        // records, and value 3 is remembered for onDestroy.
                        if (event.value == 0) {
                            lastEventType = 0;
                            updateRecordView();
                            startLoop();
                        } else if (event.value == 1) {
                            updateRecordView();
                        } else if (event.value == 3) {
                            lastEventType = 3;
                        } else {
                            lastEventType = -1;
                        }
                    }
                });
        if (WalkingPadDevice.getInstance(null) != null) {
            updateModeRadio(WalkingPadDevice.getInstance(null).getMode());
        } else {
            showOffLineFragment();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_device_online;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The radios stay disabled until the next successful read, so the user cannot send another
        // mode while one is unconfirmed. Any id other than auto or manual sends mode 2.
        setControlsEnabled(false);
        switch (checkedId) {
            case R.id.radio_auto:
                applyMode(0);
                break;
            case R.id.radio_manual:
                applyMode(1);
                break;
            default:
                applyMode(2);
                break;
        }
    }

    /**
     * Running means a positive speed in mode 0 or 1. It assumes a device instance exists, which
     * holds in the read callback that calls it.
     */
    private boolean isRunning() {
        return WalkingPadDevice.getInstance(null).getSpeed() > 0 &&
                (WalkingPadDevice.getInstance(null).getMode() == 0 ||
                        WalkingPadDevice.getInstance(null).getMode() == 1);
    }

    private void setControlsEnabled(boolean enabled) {
        radioGroup.setEnabled(enabled);
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(enabled);
        }
    }

    private void updateModeRadio(int mode) {
        // Skipped while the controls are disabled for a pending mode change. The checked-change
        // listener is detached during the update so a programmatic check does not reach applyMode
        // and resend the mode. An unknown mode clears the selection.
        if (radioGroup.isEnabled()) {
            radioGroup.setOnCheckedChangeListener(null);
            if (1 == mode) {
                radioGroup.check(R.id.radio_manual);
            } else if (0 == mode) {
                radioGroup.check(R.id.radio_auto);
            } else if (2 == mode) {
                radioGroup.check(R.id.radio_lock);
            } else {
                radioGroup.clearCheck();
            }
            radioGroup.setOnCheckedChangeListener(this);
            Log.e("DeviceOnLineFragment", "mode: " + mode);
        }
    }
    private void applyMode(int mode) {
        pendingMode = mode;
        WalkingPadDevice.getInstance(null).setMode(mode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unRegister(subscription);
        // Only when the last event was not 3 is the device disconnected and its shared instance
        // reset.
        if (lastEventType != 3 && WalkingPadDevice.getInstance(null) != null) {
            WalkingPadDevice.getInstance(null).triggerDisconnect();
            WalkingPadDevice.reset();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (WalkingPadDevice.getInstance(null) != null) {
            WalkingPadDevice.getInstance(null).removeStateChangedListener(this);
            if (WalkingPadDevice.getInstance(null).isSyncFinish() && !jumped) {
                WalkingPadDevice.getInstance(null).cancelLoop();
                Log.e("DeviceOnLineFragment", "DeviceOnLineFragment.cancelLoop()");
            }
        }
    }

    @Override public void onWriteSuccess(byte[] data) {

    }

    @Override public void onWriteError(Throwable ex) {

    }

    @Override public void onReadSuccess(BleConnection connection, byte[] data) {
        setControlsEnabled(true);
        updateModeRadio(WalkingPadDevice.getInstance(null).getMode());
        // A read that reports the requested mode confirms it, for example request 1 and read mode
        // 1; properties are then refreshed and pendingMode is cleared.
        if (pendingMode == WalkingPadDevice.getInstance(null).getMode()) {
            WalkingPadDevice.getInstance(null).updateProperty();
            pendingMode = -1;
        }

        // The listener is removed and the loop cancelled before RunningActivity starts, so no
        // further reads reach this fragment after the jump.
        if (isRunning() && !jumped) {
            jumped = true;
            WalkingPadDevice.getInstance(null).removeStateChangedListener(this);
            WalkingPadDevice.getInstance(null).cancelLoop();
            Log.e("DeviceOnLineFragment", "Jump.DeviceOnLineFragment.cancelLoop()");
            startActivity(new Intent(activity, RunningActivity.class));
        }
    }

    /**
     * Any read failure is treated as a lost connection: the loop stops and the offline screen is
     * shown.
     */
    @Override public void onReadFailed(Throwable e) {
        WalkingPadDevice.getInstance(null).cancelLoop();
        showOffLineFragment();
        WalkingPadApplication.showToast("The bluetooth has been disconnected,Please reconnect.");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every resume, so returning from the running screen allows a new jump.
        jumped = false;
        if (WalkingPadDevice.getInstance(null) == null) {
            showOffLineFragment();
        } else {
            QMUIStatusBarHelper.setStatusBarLightMode(activity);
            ((BaseFragmentActivity) activity).getLayout()
                    .setBackgroundResource(R.color.app_color_green);
            if (lastEventType == 0) {
                startLoop();
            }
        }
    }
}
