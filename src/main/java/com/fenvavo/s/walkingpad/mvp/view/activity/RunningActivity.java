/*
 * Shows a live treadmill session and turns user choices into device commands. In onResume the
 * activity registers itself as the device's state listener and starts polling; each successful
 * read calls updateUi, which pulls distance, steps, time, calories, speed and mode from the
 * WalkingPadDevice singleton into the views. Four RxBus subscriptions, for mode, speed, stop and
 * goal-marker events, call setMode/setSpeed or play a particle effect. The currentMode/pendingMode
 * pair links a mode request to the later refresh in updateUi. onPause removes the listener and
 * cancels polling, and onDestroy unregisters the subscriptions.
 */
package com.fenvavo.s.walkingpad.mvp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenvavo.s.walkingpad.WalkingPadApplication;
import com.fenvavo.walkingpad.anim.DepthLayout;
import com.fenvavo.walkingpad.anim.MiAnimView;
import com.fenvavo.walkingpad.anim.RunningView;
import com.fenvavo.s.walkingpad.base.activity.BaseActivity;
import com.fenvavo.sdk.walkingpad.core.BleConnection;
import com.fenvavo.sdk.walkingpad.core.KsDeviceState;
import com.fenvavo.sdk.walkingpad.core.ResultCallback;
import com.fenvavo.sdk.walkingpad.core.WalkingPadDevice;
import com.fenvavo.s.walkingpad.data.DensityUtil;
import com.fenvavo.s.walkingpad.data.DeviceInfo;
import com.fenvavo.s.walkingpad.data.DistanceUnitUtils;
import com.fenvavo.s.walkingpad.mvp.view.fragment.ChooseModeFragment;
import com.fenvavo.s.walkingpad.mvp.view.fragment.ChooseSpeedFragment;
import com.fenvavo.app.walkingpad.util.RxBus;
import com.fenvavo.app.walkingpad.util.Models;
import com.fenvavo.s.walkingpadandroid.R;
import com.plattysoft.leonids.ParticleSystem;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Locale;

/**
 * Listens to the BLE connection. onReadSuccess refreshes the screen, onReadFailed tears the
 * connection down, and both write callbacks are empty.
 */
public class RunningActivity extends BaseActivity implements BleConnection.ConnectionStateListener {

    @BindView(R.id.topbar)
    QMUITopBar topbar;
    @BindView(R.id.steps)
    TextView tvSteps;
    @BindView(R.id.calorie)
    TextView tvCalorie;
    @BindView(R.id.km)
    TextView tvKm;
    @BindView(R.id.time)
    TextView tvTime;
    @BindView(R.id.distance)
    TextView tvDistance;
    @BindView(R.id.progress)
    ProgressBar progress;
    @BindView(R.id.frag_container)
    LinearLayout fragContainer;
    @BindView(R.id.mi_paodao)
    MiAnimView miPaodao;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.depth_view)
    DepthLayout depthView;
    @BindView(R.id.runningview)
    RunningView mRunningView;
    @BindView(R.id.speed)
    Button btnSpeed;
    @BindView(R.id.split_left)
    View splitLeft;
    @BindView(R.id.split_right)
    View splitRight;
    @BindView(R.id.bomb)
    View bomb;
    /**
     * Set once in initRunningView from DeviceInfo.isEmui(). It picks which of the two track views
     * is shown and is fed speed and distance in updateUi.
     */
    private boolean useRunningView;
    /**
     * Goal values come from the ChooseGoalActivity result, and 0 means no goal. A positive
     * distance takes precedence over time for the progress bar.
     */
    private int targetDistance;
    private int targetTime;
    private int manualStartSpeed;
    /**
     * A value of -1 means no mode has been seen yet, so the first updateUi that reads any other
     * mode sets the title.
     */
    private int currentMode = -1;
    /**
     * Holds the mode last sent by applyMode, or -1 when no request is outstanding.
     */
    private int pendingMode = -1;
    private int currentSpeed;
    private int pendingSpeed = -1;
    private Disposable modeSubscription, speedSubscription, stopSubscription,
            goalSubscription;
    /**
     * These fields are static, so values chosen by initRunningView persist across instances. The
     * defaults equal the 1440x2560 case.
     */
    private static float cameraDistance = 2800.0F;
    private static int cameraRotation = 64;

    /**
     * Sends the new speed and ignores failures. On success, a toast explains the limit when all
     * three hold: the device's reported speed differs from the request, the request exceeds
     * getLimitedSpeed(), and the mode is 1. Example: a limit of 180 units shows 180*0.0333 = 5.994
     * km/h, or about 3.72 mi/h.
     */
    private void applySpeed(int speed) {
        pendingSpeed = speed;
        WalkingPadDevice.getInstance(null).setSpeed(speed, new ResultCallback<KsDeviceState>() {
            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onSuccess(KsDeviceState state) {
                if (speed != WalkingPadDevice.getInstance(null).getSpeed()
                        && speed > WalkingPadDevice.getInstance(null).getLimitedSpeed()
                        && currentMode == 1) {
                    // device speed units are converted to km/h with the 0.0333 factor
                    if (DistanceUnitUtils.isKm()) {
                        WalkingPadApplication.showToast(getString(R.string.info_speed_limit,
                                Float.valueOf(WalkingPadDevice.getInstance(null).getLimitedSpeed() * 0.0333F)));
                    } else {
                        // 0.6213712 converts kilometres to miles.
                        WalkingPadApplication.showToast(getString(R.string.info_speed_limit_mi,
                                Float.valueOf(WalkingPadDevice.getInstance(null).getLimitedSpeed() * 0.0333F
                                        * 0.6213712F)));
                    }
                }
            }
        });
    }

    /**
     * updateUi refreshes the device properties once getMode() reports the mode requested here.
     */
    private void applyMode(int mode) {
        pendingMode = mode;
        WalkingPadDevice.getInstance(null).setMode(mode);
    }

    private void registerGoalEvent() {
        // Passes AndroidSchedulers.mainThread() so that showStarParticles, which adds views, runs
        // on the UI thread.
        goalSubscription = RxBus.getDefault().register(Models.Marker.class, new Consumer() {
            @Override
            public void accept(Object event) throws Exception {
                showStarParticles();
            }
        }, AndroidSchedulers.mainThread());
    }

    /**
     * Leonids burst from the speed button: a pool of 50 stars lives 1800 ms and is emitted at 100
     * per second for 200 ms. The launch angles are 250–295°, roughly upward, and acceleration at
     * 90° pulls the stars back down before a 100 ms fade.
     */
    private void showStarParticles() {
        ParticleSystem particleSystem = new ParticleSystem(this, 50, R.drawable.animated_star, 1800L);
        particleSystem.setScaleRange(0.36F, 0.6F);
        particleSystem.setSpeedModuleAndAngleRange(0.16F, 0.4F, 250, 295);
        particleSystem.setAcceleration(0.00016F, 90);
        particleSystem.setFadeOut(100L, new AccelerateInterpolator());
        particleSystem.setParentViewGroup(findViewById(R.id.container));
        particleSystem.emit(btnSpeed, 100, 200);
    }

    private void registerStopEvent() {
        // This handler only commands speed 0. The screen closes later, when a read reports 0 and
        // updateUi runs.
        stopSubscription = RxBus.getDefault().register(Models.Flags.class, new Consumer<Models.Flags>() {
            @Override
            public void accept(Models.Flags event) throws Exception {
                WalkingPadDevice.getInstance(null).setSpeed(0);
            }
        });
    }

    private void registerSpeedEvent() {
        speedSubscription = RxBus.getDefault().register(Models.TimedValue.class, new Consumer<Models.TimedValue>() {
            @Override
            public void accept(Models.TimedValue event) throws Exception {
                applySpeed(event.value);
            }
        });
    }

    /**
     * A switch to mode 1 also records the device speed at that moment in manualStartSpeed.
     */
    private void registerModeEvent() {
        modeSubscription = RxBus.getDefault().register(Models.CountValue.class, new Consumer<Models.CountValue>() {
            @Override
            public void accept(Models.CountValue event) throws Exception {
                applyMode(event.value);
                if (event.value == 1) {
                    manualStartSpeed = WalkingPadDevice.getInstance(null).getSpeed();
                }
            }
        });
    }

    /**
     * EMUI devices get the flat RunningView. All others get the DepthLayout track, tilted in 3D
     * with a camera distance and X rotation picked from the screen size.
     */
    private void initRunningView() {
        useRunningView = DeviceInfo.isEmui();
        if (useRunningView) {
            this.depthView.setEnabled(false);
            this.depthView.setVisibility(View.INVISIBLE);
            mRunningView.setVisibility(View.VISIBLE);
        } else {
            this.depthView.setEnabled(true);
            mRunningView.setVisibility(View.INVISIBLE);
            this.depthView.setVisibility(View.VISIBLE);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // camera distance and tilt of the 3D track are tuned per screen size
            if (metrics.widthPixels == 1080 && metrics.heightPixels == 1920) {
                cameraDistance = 1920.0F;
                cameraRotation = 70;
            } else if (metrics.widthPixels == 1440 && metrics.heightPixels == 2560) {
                cameraDistance = 2800.0F;
                cameraRotation = 64;
            } else if (metrics.widthPixels == 540 && metrics.heightPixels == 960) {
                cameraDistance = 1120.0F;
                cameraRotation = 68;
            } else if (metrics.widthPixels == 480 && metrics.heightPixels == 800) {
                cameraDistance = 820.0F;
                cameraRotation = 68;
            } else {
                // Fallback for unlisted sizes. Example: 1080x2340 has height ≥ 2000, so the
                // distance becomes 2540 with rotation 65.
                if (metrics.heightPixels >= 2000) {
                    cameraDistance = metrics.heightPixels + 200;
                } else if (metrics.heightPixels >= 1500) {
                    cameraDistance = metrics.heightPixels + 150;
                } else if (metrics.heightPixels >= 1000) {
                    cameraDistance = metrics.heightPixels + 100;
                } else {
                    cameraDistance = metrics.heightPixels + 50;
                }
                cameraRotation = 65;
            }
            // The track is screen-wide and 1.5 times as tall, e.g. 1080 x 1620 px.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(metrics.widthPixels,
                    metrics.widthPixels * 3 / 2);
            // The negative bottom margin pushes the view 20 dp past the parent's bottom edge.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The top margin is also +20 dp, so the view is shifted down as a whole.
            params.setMargins(0, DensityUtil.dip2px(this, 20.0F), 0, -DensityUtil.dip2px(this, 20.0F));
            this.depthView.setLayoutParams(params);
            // The distance is multiplied by density to get pixels, e.g. 2540 * 3.0 = 7620.
            this.depthView.setCameraDistance(metrics.density * cameraDistance);
            this.depthView.setRotationX(cameraRotation);
            // Posted so that the initial speed is applied after the view is attached, not during
            // onCreate.
            miPaodao.post(new Runnable() {
                @Override
                public void run() {
                    miPaodao.setSpeed(WalkingPadDevice.getInstance(null).getSpeed());
                }
            });
        }
    }

    /**
     * Removes this listener before cancelling the poll loop, so that further reads no longer reach
     * updateUi.
     */
    private void stopLoop() {
        if (WalkingPadDevice.getInstance(null) != null) {
            WalkingPadDevice.getInstance(null).removeStateChangedListener(this);
            WalkingPadDevice.getInstance(null).cancelLoop();
        }
    }

    /**
     * The dialog cannot be cancelled, so its confirm action, which finishes the activity, is the
     * only way out.
     */
    private void showDisconnectDialog() {
        new QMUIDialog.MessageDialogBuilder(this).setMessage(R.string.ble_disconnect_running)
                .addAction(getString(R.string.confirm), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        finish();
                    }
                }).show().setCancelable(false);
    }

    private void updateUi() {
        // Properties are refreshed only once the device reports the mode last requested (both -1
        // also counts), and the request is then cleared.
        if (pendingMode == currentMode) {
            WalkingPadDevice.getInstance(null).updateProperty();
            pendingMode = -1;
        }
        // The title and the speed-button colour change only when the reported mode differs from
        // the last one seen. Mode 0 gets the auto title and any other mode gets the manual title.
        int mode = WalkingPadDevice.getInstance(null).getMode();
        if (currentMode != mode) {
            currentMode = mode;
            btnSpeed.setTextColor(getResources().getColor(R.color.black_80_transparent));
            if (currentMode == 0) {
                topbar.setTitle(getString(R.string.running_title_auto));
            } else {
                topbar.setTitle(getString(R.string.running_title_manual));
            }
        }
        // The text size is chosen from the kilometre value even when miles are shown. A value
        // printing as "5.23" (length 4) gets 94, "12.34" (length 5) gets 74, and other lengths
        // keep the current size.
        int length = String.valueOf(WalkingPadDevice.getInstance(null).getDistance() * 0.01F).length();
        if (length == 4) {
            tvDistance.setTextSize(94.0F);
        } else if (length == 5) {
            tvDistance.setTextSize(74.0F);
        }
        // Distance units are hundredths of a kilometre. Example: 523 shows "5.23" km, or "3.25"
        // mi.
        tvDistance.setText(String.format(Locale.getDefault(), "%.2f",
                Float.valueOf(DistanceUnitUtils.isKm() ? WalkingPadDevice.getInstance(null).getDistance() * 0.01F
                        : WalkingPadDevice.getInstance(null).getDistance() * 0.01F * 0.6213712F)));
        tvSteps.setText(String.format(Locale.getDefault(), getString(R.string.running_d_step),
                Integer.valueOf(WalkingPadDevice.getInstance(null).getSteps())));
        // Device time is in seconds. Example: 3725 s gives 62 min, shown as 1 h 2 min, and
        // leftover seconds are dropped.
        int minutes = WalkingPadDevice.getInstance(null).getTime() / 60;
        tvTime.setText(String.format(Locale.getDefault(), getString(R.string.running_2d_h_min),
                Integer.valueOf(minutes / 60), Integer.valueOf(minutes % 60)));
        tvCalorie.setText(String.format(Locale.getDefault(), getString(R.string.running_f_kcal),
                Integer.valueOf(WalkingPadDevice.getInstance(null).getCalorie())));
        currentSpeed = WalkingPadDevice.getInstance(null).getSpeed();
        // Example: a raw speed of 30 shows 0.999 km/h.
        btnSpeed.setText(String.format(Locale.getDefault(), getString(R.string.running_f_speed),
                Float.valueOf(DistanceUnitUtils.isKm() ? currentSpeed * 0.0333F
                        : currentSpeed * 0.0333F * 0.6213712F)));
        // Raw device distance or time is compared against the max set in onActivityResult.
        if (targetDistance > 0) {
            progress.setProgress(WalkingPadDevice.getInstance(null).getDistance());
        } else if (targetTime > 0) {
            progress.setProgress(WalkingPadDevice.getInstance(null).getTime());
        }
        if (useRunningView) {
            mRunningView.setSpeed(currentSpeed);
        } else {
            miPaodao.setSpeed(currentSpeed);
        }
        // The track counter gets distance times 10 and is left untouched while distance is 0.
        if (WalkingPadDevice.getInstance(null).getDistance() != 0) {
            if (useRunningView) {
                mRunningView.setNum(WalkingPadDevice.getInstance(null).getDistance() * 10);
            } else {
                miPaodao.setNum(WalkingPadDevice.getInstance(null).getDistance() * 10);
            }
        }
        // A speed of 0 closes the screen, including on the first updateUi from onCreate and after
        // a Models.Flags sets speed 0.
        if (WalkingPadDevice.getInstance(null).getSpeed() == 0) {
            if (useRunningView) {
                mRunningView.stop();
            } else {
                miPaodao.stop();
            }
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_running;
    }

    /**
     * The right button opens the goal chooser with request code 9527, which onActivityResult
     * handles. Tapping the title opens the mode chooser preset to the device's current mode.
     */
    @Override
    public void initTopBar(QMUITopBar bar, boolean hasBack, boolean hasTitle, String title) {
        bar.addRightImageButton(R.drawable.std_tittlebar_main_device_more_white, R.id.topbar_right_more_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivityForResult(new Intent(RunningActivity.this, ChooseGoalActivity.class), 9527);
                    }
                });
        // Keeps the clickable title centred with its arrow.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        bar.getTitleView(false).setLayoutParams(params);
        bar.getTitleView(false).setCompoundDrawablePadding(8);
        bar.getTitleView(false).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_down, 0);
        bar.getTitleView(false).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChooseModeFragment.newInstance(WalkingPadDevice.getInstance(null).getMode())
                        .show(getSupportFragmentManager(), null);
            }
        });
        tvKm.setText(DistanceUnitUtils.isKm() ? R.string.km : R.string.mi);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // resultCode is ignored; only a missing intent skips the update. If both extras are 0, the
        // progress bar keeps its previous state.
        if (requestCode == 9527 && intent != null) {
            targetDistance = intent.getIntExtra("dist", 0);
            targetTime = intent.getIntExtra("time", 0);
            if (targetDistance > 0) {
                progress.setVisibility(View.VISIBLE);
                progress.setMax(targetDistance);
            } else if (targetTime > 0) {
                progress.setVisibility(View.VISIBLE);
                progress.setMax(targetTime);
            }
        }
    }

    /**
     * Back does nothing. The screen closes only through updateUi seeing speed 0 or through the
     * disconnect dialog.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * initRunningView must run before updateUi, which reads useRunningView. If the device already
     * reports speed 0 here, the first updateUi finishes the activity at once.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initTopBar(topbar, true, true, getString(R.string.running_title_manual));
        initRunningView();
        registerModeEvent();
        registerSpeedEvent();
        registerStopEvent();
        registerGoalEvent();
        updateUi();
    }

    /**
     * The state listener is removed in onPause; only the RxBus subscriptions are released here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unRegister(modeSubscription);
        RxBus.getDefault().unRegister(speedSubscription);
        RxBus.getDefault().unRegister(stopSubscription);
        RxBus.getDefault().unRegister(goalSubscription);
    }

    /**
     * Polling stops immediately, and the track animation stops 100 ms later.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopLoop();
        if (miPaodao != null) {
            miPaodao.postDelayed(new Runnable() {
                @Override
                public void run() {
                    miPaodao.stop();
                }
            }, 100L);
        }
    }

    /**
     * Cancels polling, disconnects and resets the device singleton, then shows the dialog that
     * finishes the activity.
     */
    @Override
    public void onReadFailed(Throwable error) {
        stopLoop();
        if (WalkingPadDevice.getInstance(null) != null) {
            WalkingPadDevice.getInstance(null).triggerDisconnect();
            WalkingPadDevice.reset();
        }
        showDisconnectDialog();
    }

    /**
     * Every successful read refreshes the whole screen.
     */
    @Override
    public void onReadSuccess(BleConnection connection, byte[] data) {
        updateUi();
    }

    /**
     * Restarts polling and re-adds the listener removed in onPause. The animation restarts after
     * the same 100 ms delay onPause uses.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (WalkingPadDevice.getInstance(null) != null) {
            WalkingPadDevice.getInstance(null).sendLoopCommandDelay();
            WalkingPadDevice.getInstance(null).addStateChangedListener(this);
        }
        if (miPaodao != null) {
            miPaodao.postDelayed(new Runnable() {
                @Override
                public void run() {
                    miPaodao.startPlay();
                }
            }, 100L);
        }
    }

    /**
     * Opens the speed chooser with the device's current speed and mode.
     */
    @OnClick(R.id.speed)
    public void onViewClicked() {
        ChooseSpeedFragment.newInstance(WalkingPadDevice.getInstance(null).getSpeed(),
                WalkingPadDevice.getInstance(null).getMode())
                .show(getSupportFragmentManager(), null);
    }

    /**
     * Write results are not acted on here.
     */
    @Override
    public void onWriteError(Throwable error) {
    }

    @Override
    public void onWriteSuccess(byte[] data) {
    }
}
