/*
 * Runs a first-use walking pad tutorial as a step machine. The integer step picks what advanceStep
 * does on each Continue click, and each device state read calls updateStepProgress, which moves
 * the speed-driven steps forward. The first two phases are timed by a self-reposting Handler
 * message that counts seconds only while the pad holds one exact speed. The third phase makes the
 * user speed up and slow down three times, and the fourth waits for the belt to stop. Phase
 * boundaries send tutorial stages to the device; after the last one is handled, the code may raise
 * the maximum speed, then saves the user's guide flag and closes. Timers and the read listener are
 * released on destroy or after a read failure.
 */
package com.fenvavo.s.walkingpad.mvp.view.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.fenvavo.s.walkingpad.WalkingPadApplication;
import com.fenvavo.s.walkingpad.base.activity.BaseActivity;
import com.fenvavo.sdk.walkingpad.core.BleConnection;
import com.fenvavo.sdk.walkingpad.core.KsDeviceState;
import com.fenvavo.sdk.walkingpad.core.ResultCallback;
import com.fenvavo.sdk.walkingpad.core.WalkingPadDevice;
import com.fenvavo.s.walkingpad.data.DensityUtil;
import com.fenvavo.s.walkingpad.data.DistanceUnitUtils;
import com.fenvavo.s.walkingpad.data.TextStyleUtils;
import com.fenvavo.walkingpad.mvp.view.OffsetDrawable;
import com.fenvavo.s.walkingpadandroid.R;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 新手引导
 */
public class NewerGuideActivity extends BaseActivity implements View.OnClickListener, BleConnection.ConnectionStateListener {

    QMUITopBar    topBar;
    private TextView      modeTitle;
    private TextView      descriptionTitle;
    private TextView      tip;
    private TextView      beginTip;
    private TextView      finishProgressText;
    private TextView      nextTip;
    private TextView      tipFinish;
    private TextView      message1;
    private TextView      message2;
    private TextView      message3;
    private TextView      speedText;
    private ImageView     deviceImage;
    private ImageView     squareAccImage;
    private ImageView     squareDecImage;
    private ImageView     topArrow;
    private ImageView     bottomArrow;
    private ImageView     topFoot;
    private ImageView     bottomFoot;
    private ImageView     footstep;
    private ImageView     track1;
    private ImageView     track2;
    private LinearLayout  accDescriptionContainer;
    private LinearLayout  decDescriptionContainer;
    private LinearLayout  arrowProgressContainer;
    private RelativeLayout finishProgressContainer;
    private RelativeLayout deviceContainer;
    private RelativeLayout autoDescriptionContainer;
    private RelativeLayout stopProgressContainer;
    private RelativeLayout checkContainer;
    private Button         continueButton;
    private CheckBox       checkSpeed;
    /**
     * Six arc bars, two per acceleration round: progress1, 3 and 5 fill while speeding up, and 2,
     * 4 and 6 while slowing down. progressStop fills during the final stop step.
     */
    private ProgressBar progress1;
    private ProgressBar progress2;
    private ProgressBar progress3;
    private ProgressBar progress4;
    private ProgressBar progress5;
    private ProgressBar progress6;
    private ProgressBar progressStop;
    private TextView            progressText;
    private ProgressBar         progressBar;
    private TextView            targetText;
    private TextView            speedLimitText;
    private TextView            speedLimitHint;

    /**
     * Speed read when step 14 starts. The step 15 bar measures the drop from this value, and step
     * 15 is only entered when it is non-zero.
     */
    private int             initialSpeed;
    private OffsetDrawable  pointDrawable;

    private AnimationDrawable  topIndicatorAnim;
    private AnimationDrawable  centerFootAnim;
    private TranslateAnimation trackAnim1;
    private TranslateAnimation trackAnim2;

    /**
     * Acceleration round counter, raised on every entry to step 12. Values 1 and 2 select the
     * first two bar pairs, and any other value selects the third pair, which ends the phase.
     */
    private int phaseIndex;
    /**
     * Failed setMode attempts. It is reset to 0 only in step 5, just before the request.
     */
    private int retryCount;
    /**
     * Device time captured when a tutorial stage is acknowledged while step is 8.
     */
    private int startTime;

    /**
     * Becomes true once the tutorial starts in step 5. From then on, a confirmed exit sends stage
     * 7 to the device through forceQuit instead of just finishing.
     */
    private boolean forceQuitEnabled = false;
    /**
     * Seconds the pad must hold the target speed in each timed phase. Both handler timers compare
     * against it.
     */
    private int targetSeconds = 60;

    /**
     * Bound to the creating thread's looper by the no-argument constructor, so messages run on the
     * UI thread. Codes 0 to 3 form a one-second loop that alternates the acceleration and
     * deceleration pictures of the automatic-mode description. Codes 4 and 5 are the one-second
     * timers of the first and second manual phases. Each code posts itself or its successor, so a
     * loop keeps running until its messages are removed.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                /*加速*/
                case 0:
                    squareDecImage.setVisibility(View.INVISIBLE);
                    decDescriptionContainer.setVisibility(View.INVISIBLE);
                    squareAccImage.setVisibility(View.VISIBLE);
                    // Each step of the 0, 1, 2, 3 cycle is one second apart, so a full cycle takes
                    // four seconds before code 3 restarts it at 0.
                    handler.sendEmptyMessageDelayed(1, 1000);
                    break;
                case 1:
                    accDescriptionContainer.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(2, 1000);
                    break;
                case 2:
                    squareAccImage.setVisibility(View.INVISIBLE);
                    accDescriptionContainer.setVisibility(View.INVISIBLE);
                    squareDecImage.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(3, 1000);
                    break;
                case 3:
                    decDescriptionContainer.setVisibility(View.VISIBLE);
                    // The Continue button shown in step 9 starts disabled. It only becomes usable
                    // after one full pass through both pictures.
                    continueButton.setEnabled(true);
                    handler.sendEmptyMessageDelayed(0, 1000);
                    break;
                case 4:
                    // Re-posted before the speed check, so the timer keeps ticking while the pad
                    // is off speed. Off-speed ticks simply don't count, and the count is not reset
                    // by them.
                    handler.sendEmptyMessageDelayed(4, 1000);
                    // Counts a second only at raw speed 0x5A (90) and while still in step 6. The
                    // step check keeps a stray tick from counting once the phase has moved on.
                    if (WalkingPadDevice.getInstance(null).getSpeed() == 0x5A && step == 6) {
                        elapsedSeconds++;
                        Log.e("TAG", "time: " + elapsedSeconds + "," + "speed: " + WalkingPadDevice.getInstance(null).getSpeed());
                        // The flag is true when the phase opens, so the arrow, foot and track
                        // animations start on the first counted second only. Later ticks skip
                        // this.
                        if (topArrowReady.compareAndSet(true, false)) {
                            playTopIndicateArrowAnim(600);
                            playCenterFootAnim(600);
                            playDeviceTrackAnim();
                        }
                        tip.setVisibility(View.VISIBLE);
                        tip.setText(R.string.guide_step1_msg);
                        tipFinish.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressText.setVisibility(View.VISIBLE);
                        targetText.setVisibility(View.VISIBLE);
                        progressText.setText(getString(R.string.step1_d_msg1, elapsedSeconds));
                        // elapsedSeconds gains one per 1000 ms tick, so the bar shows seconds out
                        // of 60: 30 ticks give 50. Completion is checked against targetSeconds,
                        // which starts at 60.
                        progressBar.setProgress(elapsedSeconds * 100 / 60);
                        // On completion: stop the timer, send stage 2, zero the counters, re-arm
                        // the animation flag for the second phase and set step 7. The next
                        // Continue click then leads into the second phase.
                        if (elapsedSeconds >= targetSeconds){
                            handler.removeMessages(4);
                            tutorial(2);
                            stepDone.compareAndSet(false, true);
                            elapsedSeconds = 0;
                            lastStepCount = 0;
                            step = 7;
                            topArrowReady.compareAndSet(false, true);
                            continueButton.setVisibility(View.VISIBLE);
                            modeTitle.setVisibility(View.INVISIBLE);
                            finishProgressContainer.setVisibility(View.VISIBLE);
                            finishProgressText.setText(getString(R.string.guide_d_complete, 1));
                            deviceContainer.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                            progressBar.setProgress(0);
                            progressText.setVisibility(View.INVISIBLE);
                            speedText.setVisibility(View.INVISIBLE);
                            tip.setVisibility(View.INVISIBLE);
                            beginTip.setVisibility(View.INVISIBLE);
                            targetText.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                case 5:
                    // Same timer scheme as code 4, but it counts only at raw speed 0x78 (120)
                    // while step is 8. The animation frames here last 400 ms instead of 600.
                    handler.sendEmptyMessageDelayed(5, 1000);
                    if (WalkingPadDevice.getInstance(null).getSpeed() == 0x78 && step == 8) {
                        elapsedSeconds++;
                        if (topArrowReady.compareAndSet(true, false)) {
                            playTopIndicateArrowAnim(400);
                            playCenterFootAnim(400);
                        }
                        tip.setText(R.string.guide_step1_msg);
                        progressText.setText(getString(R.string.step1_d_msg1, elapsedSeconds));
                        progressBar.setProgress((elapsedSeconds) * 100 / 60);
                        // On completion, stage 4 is sent and step becomes 9. The animations can be
                        // stopped here because the first counted second of this phase started
                        // them.
                        if (elapsedSeconds >= targetSeconds) {
                            handler.removeMessages(5);
                            tutorial(4);
                            step = 9;
                            topIndicatorAnim.stop();
                            topArrow.setVisibility(View.INVISIBLE);
                            centerFootAnim.stop();
                            footstep.setVisibility(View.INVISIBLE);
                            continueButton.setVisibility(View.VISIBLE);
                            modeTitle.setVisibility(View.INVISIBLE);
                            finishProgressContainer.setVisibility(View.VISIBLE);
                            deviceContainer.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                            progressBar.setProgress(0);
                            progressText.setVisibility(View.INVISIBLE);
                            speedText.setVisibility(View.INVISIBLE);
                            tip.setVisibility(View.INVISIBLE);
                            targetText.setVisibility(View.INVISIBLE);
                            finishProgressText.setText(getString(R.string.guide_d_complete, 2));
                            nextTip.setText(R.string.guide_guide2_msg);
                        }
                    }
                    break;
            }
        }
    };

    private int     step = 5;
    private boolean canProceed = true;
    private int     elapsedSeconds = 0;
    private AtomicBoolean topArrowReady = new AtomicBoolean(true);
    private AtomicBoolean stepDone = new AtomicBoolean(true);

    private int lastStepCount = 0;
    private int counterX = 0;
    private int counterY = 0;

    /**
     * Asks the device for a mode and retries on failure. With retryCount set to 0 beforehand,
     * failures 1 and 2 retry and the third gives up, so at most three attempts are made. The
     * disconnect toast after the last failure is skipped when the error code is 0. Success only
     * matters for mode 0, which jumps to step 13; other modes, such as the 3 sent in step 5, need
     * nothing more.
     */
    private void setModeWithRetry(final int mode) {
        Log.e("TAG", "setMode........");
        WalkingPadDevice.getInstance(null).setMode(mode, new ResultCallback<KsDeviceState>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                ++retryCount;
                if (retryCount < 3) {
                    Log.i("set_mode", "try again " + mode);
                    // Retries straight from the failure callback, with no delay between attempts.
                    setModeWithRetry(mode);
                } else {
                    if (errorCode != 0) {
                        WalkingPadApplication.showToast(getString(R.string.toast_ble_disconnect));
                    }
                }
            }

            @Override
            public void onSuccess(KsDeviceState result) {
                Log.e("TAG", "写入成功啦，有回调啦");
                if (mode != 0) return;
                step = 13;
                advanceStep();
            }
        });
    }

    /**
     * Binds every view, fills the unit-dependent texts and styles the bars and message bullets. It
     * must run before anything touches the view fields, which is why onCreate calls it first.
     */
    private void initViews() {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        topBar = findViewById(R.id.topbar);
        modeTitle = findViewById(R.id.mode_title);
        descriptionTitle = findViewById(R.id.description_title);
        tip = findViewById(R.id.tip);
        beginTip = findViewById(R.id.begin_tip);
        finishProgressText = findViewById(R.id.finish_progress);
        nextTip = findViewById(R.id.next_tip);
        tipFinish = findViewById(R.id.tip_finish);
        message1 = findViewById(R.id.message1);
        message2 = findViewById(R.id.message2);
        message3 = findViewById(R.id.message3);
        speedText = findViewById(R.id.tv_speed);
        deviceImage = findViewById(R.id.iv_device);
        squareAccImage = findViewById(R.id.square_acc);
        squareDecImage = findViewById(R.id.square_dec);
        topArrow = findViewById(R.id.top_arrow);
        bottomArrow = findViewById(R.id.bottom_arrow);
        topFoot = findViewById(R.id.top_foot);
        bottomFoot = findViewById(R.id.bottom_foot);
        footstep = findViewById(R.id.footstep);
        track1 = findViewById(R.id.track1);
        track2 = findViewById(R.id.track2);
        continueButton = findViewById(R.id.btn_continue);
        checkSpeed = findViewById(R.id.check_speed);
        progressText = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.progressBar);
        targetText = findViewById(R.id.tv_target);
        speedLimitText = findViewById(R.id.text);
        speedLimitHint = findViewById(R.id.unlock2);
        accDescriptionContainer = findViewById(R.id.acc_description_container);
        decDescriptionContainer = findViewById(R.id.dec_description_container);
        arrowProgressContainer = findViewById(R.id.arrow_progress_container);
        finishProgressContainer = findViewById(R.id.finish_progress_container);
        deviceContainer = findViewById(R.id.device_container);
        autoDescriptionContainer = findViewById(R.id.auto_description_container);
        stopProgressContainer = findViewById(R.id.stop_progress_container);
        checkContainer = findViewById(R.id.check_container);
        // Kilometre and mile wordings come from separate string resources, picked once here from
        // DistanceUnitUtils.isKm().
        nextTip.setText(DistanceUnitUtils.isKm() ? R.string.guide_complete1_msg : R.string.guide_complete1_msg_mi);
        message1.setText(DistanceUnitUtils.isKm() ? R.string.guide_step3_msg1 : R.string.guide_step3_msg1_mi);
        message2.setText(DistanceUnitUtils.isKm() ? R.string.guide_step3_msg2 : R.string.guide_step3_msg2_mi);
        speedLimitText.setText(DistanceUnitUtils.isKm() ? R.string.guide_remove_speed_limit : R.string.guide_remove_speed_limit_mi);
        speedLimitHint.setText(DistanceUnitUtils.isKm() ? R.string.guide_remove_speed_limit_hint : R.string.guide_remove_speed_limit_hint_mi);
        progress1 = findViewById(R.id.progress1);
        progress2 = findViewById(R.id.progress2);
        progress3 = findViewById(R.id.progress3);
        progress4 = findViewById(R.id.progress4);
        progress5 = findViewById(R.id.progress5);
        progress6 = findViewById(R.id.progress6);
        progressStop = findViewById(R.id.progress_stop);
        // Each bar is rotated about a point 19.5 dp in from its top-left corner. Odd-numbered bars
        // turn -90 degrees, while even-numbered ones and the stop bar turn +90. The acceleration
        // and deceleration bars of a round therefore turn in opposite directions.
        progress1.setPivotX(DensityUtil.dip2px(this, 19.5f));
        progress1.setPivotY(DensityUtil.dip2px(this, 19.5f));
        progress1.setRotation(-90);
        progress2.setPivotX(DensityUtil.dip2px(this, 19.5f));
        progress2.setPivotY(DensityUtil.dip2px(this, 19.5f));
        progress2.setRotation(90);
        progress3.setPivotX(DensityUtil.dip2px(this, 19.5f));
        progress3.setPivotY(DensityUtil.dip2px(this, 19.5f));
        progress3.setRotation(-90);
        progress4.setPivotX(DensityUtil.dip2px(this, 19.5f));
        progress4.setPivotY(DensityUtil.dip2px(this, 19.5f));
        progress4.setRotation(90);
        progress5.setPivotX(DensityUtil.dip2px(this, 19.5f));
        progress5.setPivotY(DensityUtil.dip2px(this, 19.5f));
        progress5.setRotation(-90);
        progress6.setPivotX(DensityUtil.dip2px(this, 19.5f));
        progress6.setPivotY(DensityUtil.dip2px(this, 19.5f));
        progress6.setRotation(90);
        progressStop.setPivotX(DensityUtil.dip2px(this, 19.5f));
        progressStop.setPivotY(DensityUtil.dip2px(this, 19.5f));
        progressStop.setRotation(90);
        // One OffsetDrawable wraps the bullet and is shared by all three messages. Both it and the
        // wrapped drawable get explicit intrinsic bounds, because setCompoundDrawables, unlike its
        // WithIntrinsicBounds variant, draws with whatever bounds are already set.
        Drawable d = getResources().getDrawable(R.drawable.bg_plan_list_point);
        pointDrawable = new OffsetDrawable(d);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        pointDrawable.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        message1.setCompoundDrawables(pointDrawable, null, null, null);
        // Both values are raw pixels: 12 px between bullet and text, and 16 px added to each line
        // with a multiplier of 1.
        message1.setCompoundDrawablePadding(12);
        message1.setLineSpacing(16, 1);
        message2.setCompoundDrawables(pointDrawable, null, null, null);
        message2.setCompoundDrawablePadding(12);
        message2.setLineSpacing(16, 1);
        message3.setCompoundDrawables(pointDrawable, null, null, null);
        message3.setCompoundDrawablePadding(12);
        message3.setLineSpacing(16, 1);
        continueButton.setOnClickListener(this);
        // Starts the belt track animation as soon as the views exist, before the tutorial begins.
        playDeviceTrackAnim();
    }

    /**
     * A user whose record has no guide field yet gets a single Confirm that only dismisses, so
     * this dialog offers no way out before the field is set. Otherwise, Cancel dismisses and
     * Confirm leaves, through forceQuit once the tutorial has started.
     */
    private void showExitDialog() {
        /*判断是否已经完成引导*/
        int guide;
        // Requires a logged-in current user. Only the field's presence is tested, not its value.
        if (AVUser.getCurrentUser().get("guide") != null) {
            guide = 1;
        } else {
            guide = 0;
        }

        String msg = guide == 0 ? getString(R.string.guide_first_dialog_content) : getString(R.string.guide_quit_dialog_content);
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this).setMessage(msg);
        if (guide == 0) {
            builder.addAction(getString(R.string.confirm), new QMUIDialogAction.ActionListener() {
                @Override
                public void onClick(QMUIDialog dialog, int index) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.addAction(getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                @Override
                public void onClick(QMUIDialog dialog, int index) {
                    dialog.dismiss();
                }
            }).addAction(getString(R.string.confirm), new QMUIDialogAction.ActionListener() {
                @Override
                public void onClick(QMUIDialog dialog, int index) {
                    dialog.dismiss();
                    if (forceQuitEnabled) {
                        forceQuit();
                    } else {
                        finish();
                    }
                }
            });
        }
        builder.show();
    }

    /**
     * Performs the entry work of the current step. Some steps set the next step and call this
     * method again, so two steps run in one click: 5 into 6, 7 into 8, 11 into 12, 14 into 15, and
     * 17 into 16. Steps 6 and 8 start timers, 12, 13 and 15 wait for speed reads, and the rest
     * wait for the next Continue click. Steps 12 and 13 are also entered from updateStepProgress.
     */
    private void advanceStep() {
        switch (step) {
            // step1：设置模式，更新 UI，发送 TUTORIAL[0x01]
            case 5:
                // Step is set before the recursive call so that call runs case 6. The mode request
                // is asynchronous and does not hold up the UI change.
                step = 6;
                retryCount = 0;
                forceQuitEnabled = true;
                setModeWithRetry(3);
                advanceStep();
                break;
            case 6:
                tutorial(1);
                // Titles number the four phases through the guide_step_d_title format: 1 here,
                // then 2, 3 and 4 in steps 8, 9 and 14.
                setTitle(TextStyleUtils.tintText(getString(R.string.guide_step_d_title, 1)));
                // Starts the first-phase timer, which runs until code 4 reaches targetSeconds.
                handler.sendEmptyMessageDelayed(4, 1000);
                continueButton.setVisibility(View.INVISIBLE);
                modeTitle.setVisibility(View.VISIBLE);
                modeTitle.setText(getString(R.string.running_title_manual));
                topArrow.setVisibility(View.VISIBLE);
                footstep.setVisibility(View.VISIBLE);
                tip.setVisibility(View.VISIBLE);
                speedText.setVisibility(View.VISIBLE);
                beginTip.setVisibility(View.INVISIBLE);
                tipFinish.setVisibility(View.VISIBLE);
                tipFinish.setText(R.string.guide_begin_tip);
                progressBar.setVisibility(View.INVISIBLE);
                progressText.setVisibility(View.INVISIBLE);
                targetText.setVisibility(View.INVISIBLE);
                tip.setText(R.string.guide_device_ready);
                if (DistanceUnitUtils.isKm()) {
                    // The raw speed is shown with the 0.0333 factor of the later reads, so 90
                    // shows as "3.0". The miles branch also multiplies by 0.6213712: "1.9".
                    speedText.setText(TextStyleUtils.boldText(getResources().getString(
                            R.string.current_speed_tip, String.format(Locale.getDefault(), "%.1f", WalkingPadDevice.getInstance(null).getSpeed() * 0.0333f))));
                } else {
                    speedText.setText(TextStyleUtils.boldText(getResources().getString(
                            R.string.current_speed_tip_mi, String.format(Locale.getDefault(), "%.1f", WalkingPadDevice.getInstance(null).getSpeed() * 0.0333f * 0.6213712f))));
                }
                break;
            case 7:
                // Stage 3 is sent with step already 8, so the success callback of tutorial records
                // startTime.
                step = 8;
                tutorial(3);
                advanceStep();
                break;
            case 8:
                setTitle(TextStyleUtils.tintText(getString(R.string.guide_step_d_title, 2)));
                // Starts the second-phase timer (code 5), which only counts while step is 8.
                handler.sendEmptyMessageDelayed(5, 1000);

                modeTitle.setVisibility(View.VISIBLE);
                modeTitle.setText(getString(R.string.running_title_manual));
                deviceContainer.setVisibility(View.VISIBLE);
                finishProgressContainer.setVisibility(View.INVISIBLE);
                speedText.setVisibility(View.VISIBLE);
                tip.setVisibility(View.VISIBLE);
                if (DistanceUnitUtils.isKm()) {
                    speedText.setText(TextStyleUtils.boldText(getResources().getString(R.string.current_speed_tip,
                            String.format(Locale.getDefault(), "%.1f", WalkingPadDevice.getInstance(null).getSpeed() * 0.0333f))));
                } else {
                    speedText.setText(TextStyleUtils.boldText(getResources().getString(R.string.current_speed_tip_mi,
                            String.format(Locale.getDefault(), "%.1f", WalkingPadDevice.getInstance(null).getSpeed() * 0.0333f * 0.6213712f))));
                }
                continueButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(getString(R.string.step1_d_msg1, 0));
                targetText.setVisibility(View.VISIBLE);
                targetText.setText(getString(R.string.step1_msg2));
                break;
            // Shows the automatic-mode picture loop. Continue stays disabled until code 3 enables
            // it, and the next click only swaps in the text description (step 10).
            case 9:
                step = 10;
                setTitle(TextStyleUtils.tintText(getString(R.string.guide_step_d_title, 3)));
                modeTitle.setVisibility(View.VISIBLE);
                modeTitle.setText(getString(R.string.running_title_auto));
                finishProgressContainer.setVisibility(View.INVISIBLE);
                deviceContainer.setVisibility(View.VISIBLE);
                track1.setVisibility(View.INVISIBLE);
                continueButton.setVisibility(View.VISIBLE);
                continueButton.setEnabled(false);
                speedText.setVisibility(View.INVISIBLE);
                tip.setVisibility(View.INVISIBLE);
                squareAccImage.setVisibility(View.INVISIBLE);
                accDescriptionContainer.setVisibility(View.INVISIBLE);
                squareDecImage.setVisibility(View.INVISIBLE);
                decDescriptionContainer.setVisibility(View.INVISIBLE);
                playAutoDescriptionAnim();
                break;
            case 10:
                modeTitle.setVisibility(View.INVISIBLE);
                deviceContainer.setVisibility(View.INVISIBLE);
                autoDescriptionContainer.setVisibility(View.VISIBLE);
                footstep.setVisibility(View.INVISIBLE);
                // Step 11 makes the following click start the active acceleration rounds.
                step = 11;
                break;
            // 点击「继续」，发送 TUTORIAL[0x05]
            case 11:
                // Removes every pending message, which ends the 0 to 3 picture loop. Timer codes 4
                // and 5 have already removed themselves on completion.
                handler.removeCallbacksAndMessages(null);
                tutorial(5);
                step = 12;
                advanceStep();
                break;
            case 12:
                // Each entry starts a new round: 1 after the click, then 2 and 3 after each
                // deceleration finishes. The bars then follow speed reads in updateStepProgress.
                phaseIndex++;
                modeTitle.setVisibility(View.VISIBLE);
                autoDescriptionContainer.setVisibility(View.INVISIBLE);
                deviceContainer.setVisibility(View.VISIBLE);
                beginTip.setVisibility(View.VISIBLE);
                beginTip.setText(R.string.step3_acc_tip);
                squareAccImage.setVisibility(View.VISIBLE);
                accDescriptionContainer.setVisibility(View.VISIBLE);
                squareDecImage.setVisibility(View.INVISIBLE);
                decDescriptionContainer.setVisibility(View.INVISIBLE);
                continueButton.setVisibility(View.INVISIBLE);
                arrowProgressContainer.setVisibility(View.VISIBLE);
                break;
            // 加速完成
            case 13:
                // Entered when the speed reaches 120 in step 12, or after a successful mode 0
                // request. From now on, reads fill the deceleration bar of the current round.
                squareAccImage.setVisibility(View.INVISIBLE);
                accDescriptionContainer.setVisibility(View.INVISIBLE);
                squareDecImage.setVisibility(View.VISIBLE);
                decDescriptionContainer.setVisibility(View.VISIBLE);
                beginTip.setText(R.string.step3_dec_tip);
                break;
            // 减速到 0
            case 14:
                // The speed at this click decides the path. An already stopped belt goes straight
                // to the step-off screen with step 17. Otherwise, step 15 shows the stop bar and
                // waits for the speed to reach 0.
                initialSpeed = WalkingPadDevice.getInstance(null).getSpeed();
                setTitle(TextStyleUtils.tintText(getString(R.string.guide_step_d_title, 4)));
                if (initialSpeed == 0) {
                    squareDecImage.setVisibility(View.INVISIBLE);
                    deviceContainer.setVisibility(View.VISIBLE);
                    decDescriptionContainer.setVisibility(View.INVISIBLE);
                    stopProgressContainer.setVisibility(View.INVISIBLE);
                    continueButton.setVisibility(View.INVISIBLE);
                    bottomFoot.setVisibility(View.INVISIBLE);
                    bottomArrow.setVisibility(View.INVISIBLE);
                    tip.setVisibility(View.VISIBLE);
                    tip.setText(R.string.guide_step4_tip);
                    beginTip.setVisibility(View.VISIBLE);
                    beginTip.setText(R.string.please_down_walkingpad);
                    continueButton.setVisibility(View.VISIBLE);
                    step = 17;
                } else {
                    step = 15;
                    advanceStep();
                }
                break;
            // 即将停止
            case 15:
                modeTitle.setVisibility(View.INVISIBLE);
                deviceContainer.setVisibility(View.VISIBLE);
                topArrow.setVisibility(View.VISIBLE);
                squareDecImage.setVisibility(View.VISIBLE);
                bottomFoot.setVisibility(View.VISIBLE);
                beginTip.setVisibility(View.VISIBLE);
                arrowProgressContainer.setVisibility(View.INVISIBLE);
                continueButton.setVisibility(View.INVISIBLE);
                // The stop bar is filled by reads in updateStepProgress while step is 15.
                stopProgressContainer.setVisibility(View.VISIBLE);
                beginTip.setText(R.string.guide_step4_msg);
                break;
            case 16:
                // Final screen: the description container is reused with the finish title and a
                // single message. Message1 loses its bullet and is re-laid out centred under the
                // title, and Continue becomes Confirm with the speed checkbox shown.
                modeTitle.setVisibility(View.INVISIBLE);
                deviceContainer.setVisibility(View.INVISIBLE);
                autoDescriptionContainer.setVisibility(View.VISIBLE);
                descriptionTitle.setText(R.string.guide_finish_title);
                // Size 32 is in scaled pixels, the unit setTextSize uses when none is given.
                descriptionTitle.setTextSize(32);
                message1.setVisibility(View.VISIBLE);
                message2.setVisibility(View.INVISIBLE);
                message3.setVisibility(View.INVISIBLE);
                descriptionTitle.setTextColor(getResources().getColor(R.color.colorAccent));
                finishProgressContainer.setVisibility(View.INVISIBLE);
                arrowProgressContainer.setVisibility(View.INVISIBLE);
                stopProgressContainer.setVisibility(View.INVISIBLE);
                speedText.setVisibility(View.INVISIBLE);
                tip.setVisibility(View.INVISIBLE);
                tipFinish.setVisibility(View.INVISIBLE);
                beginTip.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.description_title);
                // The top margin is in raw pixels.
                layoutParams.topMargin = 10;
                message1.setLayoutParams(layoutParams);
                message1.setCompoundDrawables(null, null, null, null);
                message1.setText(R.string.guide_finish_content);
                checkContainer.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.VISIBLE);
                continueButton.setText(getString(R.string.confirm));
                // Step 18 makes every later Confirm click try to finish the guide.
                step = 18;
                break;
            case 17:
                // step4: 下秤，完成，解锁
                step = 16;
                // Reached by Continue from the step-off screen; it only redirects to step 16
                // within the same click.
                advanceStep();
                break;

            case 18:
                // step5: 点击确认解锁按钮
                if (canProceed) {
                    canProceed = false;
                    tutorial(0x07);
                }
                break;
        }
    }

    /**
     * Called on every successful device read. Steps 6 and 8 only refresh the speed text. Steps 12,
     * 13 and 15 turn the latest speed into bar progress and change the step when a speed threshold
     * is crossed. Other steps ignore reads.
     */
    private void updateStepProgress() {
        int progress;
        switch (step) {
            case 6:
                // Keeps the speed line current on each read during the timed phase, using the same
                // conversion advanceStep applies when the phase opens.
                if (DistanceUnitUtils.isKm()) {
                    speedText.setText(TextStyleUtils.boldText(getResources().getString(R.string.current_speed_tip,
                            String.format(Locale.getDefault(), "%.1f", (WalkingPadDevice.getInstance(null).getSpeed() * 0.0333f)))));
                } else {
                    speedText.setText(TextStyleUtils.boldText(getResources().getString(R.string.current_speed_tip_mi,
                            String.format(Locale.getDefault(), "%.1f", (WalkingPadDevice.getInstance(null).getSpeed() * 0.0333f * 0.6213712f)))));
                }
                break;
            case 8:
                if (DistanceUnitUtils.isKm()) {
                    speedText.setText(TextStyleUtils.boldText(getResources().getString(R.string.current_speed_tip,
                            String.format(Locale.getDefault(), "%.1f", WalkingPadDevice.getInstance(null).getSpeed() * 0.0333f))));
                } else {
                    speedText.setText(TextStyleUtils.boldText(getResources().getString(R.string.current_speed_tip_mi,
                            String.format(Locale.getDefault(), "%.1f", WalkingPadDevice.getInstance(null).getSpeed() * 0.0333f * 0.6213712f))));
                }
                break;
            case 12:
                // step3: 自动模式下加速, phaseIndex: 1,2,3
                progress = WalkingPadDevice.getInstance(null).getSpeed() * 100 / 120;
                if (phaseIndex == 1) {
                    progress1.setProgress(progress);
                    if (WalkingPadDevice.getInstance(null).getSpeed() >= 120) {
                        progress1.setProgress(100);
                        step = 13;
                        advanceStep();
                    }
                } else if (phaseIndex == 2) {
                    progress3.setProgress(progress);
                    if (WalkingPadDevice.getInstance(null).getSpeed() >= 120) {
                        progress3.setProgress(100);
                        step = 13;
                        advanceStep();
                    }
                } else {
                    progress5.setProgress(progress);
                    if (WalkingPadDevice.getInstance(null).getSpeed() >= 120) {
                        progress5.setProgress(100);
                        step = 13;
                        advanceStep();
                    }
                }
                break;
            case 13:
                // step3: 自动模式下减速, phaseIndex: 1,2,3
                progress = (120 - WalkingPadDevice.getInstance(null).getSpeed()) * 100 / 90;
                if (phaseIndex == 1) {
                    progress2.setProgress(progress);
                    // Reaching 30 or less ends the round, and step 12 then starts the next one.
                    if (WalkingPadDevice.getInstance(null).getSpeed() <= 0x1e) {
                        progress2.setProgress(100);
                        step = 12;
                        advanceStep();
                    }
                } else if (phaseIndex == 2) {
                    progress4.setProgress(progress);
                    if (WalkingPadDevice.getInstance(null).getSpeed() <= 0x1e) {
                        progress4.setProgress(100);
                        step = 12;
                        advanceStep();
                    }
                } else {
                    progress6.setProgress(progress);
                    // In the third round the phase ends instead: stage 6 is sent and step 14 waits
                    // for Continue.
                    if ( WalkingPadDevice.getInstance(null).getSpeed() <= 0x1e) {
                        progress6.setProgress(100);
                        tutorial(6);
                        modeTitle.setVisibility(View.INVISIBLE);
                        deviceContainer.setVisibility(View.INVISIBLE);
                        finishProgressContainer.setVisibility(View.VISIBLE);
                        tip.setVisibility(View.INVISIBLE);
                        speedText.setVisibility(View.INVISIBLE);
                        arrowProgressContainer.setVisibility(View.INVISIBLE);
                        beginTip.setVisibility(View.INVISIBLE);
                        continueButton.setVisibility(View.VISIBLE);
                        finishProgressText.setText(getString(R.string.guide_d_complete, 3));
                        nextTip.setText(R.string.guide3_content);
                        step = 14;
                    }
                }
                break;
            case 15:
                // step4: 即将自动减速到 0
                progress = (initialSpeed - WalkingPadDevice.getInstance(null).getSpeed()) * 100 / initialSpeed;
                progressStop.setProgress(progress);
                // Only an exact 0 completes the step. It then sends stage 6 and shows the same
                // step-off screen as the already-stopped branch of step 14.
                if ( WalkingPadDevice.getInstance(null).getSpeed() == 0) {
                    tutorial(6);
                    progressStop.setProgress(100);
                    squareDecImage.setVisibility(View.INVISIBLE);
                    deviceContainer.setVisibility(View.VISIBLE);
                    decDescriptionContainer.setVisibility(View.INVISIBLE);
                    stopProgressContainer.setVisibility(View.INVISIBLE);
                    bottomFoot.setVisibility(View.INVISIBLE);
                    bottomArrow.setVisibility(View.INVISIBLE);
                    tip.setVisibility(View.VISIBLE);
                    tip.setText(R.string.guide_step4_tip);
                    beginTip.setVisibility(View.VISIBLE);
                    beginTip.setText(R.string.please_down_walkingpad);
                    continueButton.setVisibility(View.VISIBLE);
                    step = 17;
                }
                break;
        }
    }

    /**
     * Sets the user's guide field to "1", which later makes showExitDialog offer the two-button
     * exit, and saves it in the background. The activity finishes only when the save succeeds. On
     * error, canProceed is restored so Confirm can retry, and the exception goes to
     * doWithException.
     */
    private void saveGuideAndFinish() {
        AVUser.getCurrentUser().put("guide", "1");
        AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    finish();
                } else {
                    canProceed = true;
                    doWithException(e);
                }
            }
        });
    }

    /**
     * Stops all handler timers and loops, detaches this listener and cancels the device's loop
     * command, so no further reads drive this screen. Called from onDestroy and after a read
     * failure, so it may run twice.
     */
    private void releaseTimers() {
        handler.removeCallbacksAndMessages(null);
        if (WalkingPadDevice.getInstance(null) != null) {
            WalkingPadDevice.getInstance(null).removeStateChangedListener(this);
            WalkingPadDevice.getInstance(null).cancelLoop();
        }
    }

    /**
     * The dialog can't be cancelled, so the only way out is Confirm, which closes the guide.
     */
    private void showDisconnectDialog() {
        new QMUIDialog.MessageDialogBuilder(this)
                .setMessage(R.string.ble_disconnect_running)
                .addAction(getString(R.string.confirm), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        finish();
                    }
                }).show().setCancelable(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    /**
     * Sends stage 7 and closes the activity whether or not the device acknowledges it. On failure,
     * a toast is shown first.
     */
    public void forceQuit() {
        WalkingPadDevice.getInstance(null).tutorial(7, new ResultCallback<KsDeviceState>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                WalkingPadApplication.showToast(R.string.guide_force_quit_failed);
                finish();
            }

            @Override
            public void onSuccess(KsDeviceState deviceState) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same exit dialog as the top-bar back button.
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        // Continue is the only registered click target, and each click runs one advanceStep.
        switch (v.getId()) {
            case R.id.btn_continue:
                advanceStep();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews runs before initTopBar because it binds the top bar field. The device's loop
        // command is then scheduled and this activity registers for state reads, which drive
        // updateStepProgress.
        initViews();
        initTopBar(topBar, getString(R.string.setting_novice_guide), TopBarStyle.TRANSLATE);
        topBar.getTitleView(false).setTextColor(getResources().getColor(R.color.text_color2));
        topBar.addLeftImageButton(R.drawable.ic_topbar_back, R.id.topbar_left_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        WalkingPadDevice.getInstance(null).sendLoopCommandDelay();
        WalkingPadDevice.getInstance(null).addStateChangedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseTimers();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onReadFailed(Throwable throwable) {
        // A failed read is handled as a lost connection: timers stop, the device link is
        // disconnected and the singleton reset, then a blocking dialog closes the guide.
        releaseTimers();
        if (WalkingPadDevice.getInstance(null) != null) {
            WalkingPadDevice.getInstance(null).triggerDisconnect();
            WalkingPadDevice.reset();
        }

        showDisconnectDialog();
    }

    @Override
    public void onReadSuccess(BleConnection bleConnection, byte[] bytes) {
        // Each incoming packet only triggers a UI update from the device's state getters; the
        // bytes are not parsed here.
        updateStepProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onWriteError(Throwable throwable) {

    }

    @Override
    public void onWriteSuccess(byte[] bytes) {

    }

    // 自动描述动画
    public void playAutoDescriptionAnim() {
        // Starts the four-second picture loop of codes 0 to 3 one second from now. Only
        // removeCallbacksAndMessages ends it.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    public void playBottomIndicateArrow() {
        // Builds a looping two-frame arrow animation from drawables named ic_arrow_blue_1 and
        // ic_arrow_blue_2, looked up by name at run time, with 200 ms per frame. setOneShot(false)
        // makes the frames repeat until stopped.
        AnimationDrawable animationDrawable = new AnimationDrawable();
        for (int i = 1; i <= 2; i++) {
            int resId = getResources().getIdentifier("ic_arrow_blue_" + i, "drawable", getPackageName());
            Drawable drawable = getResources().getDrawable(resId);
            animationDrawable.addFrame(drawable, 200);
        }
        animationDrawable.setOneShot(false);
        bottomArrow.setImageDrawable(animationDrawable);
        animationDrawable.start();
    }

    public void playCenterFootAnim(int duration) {
        // The previous animation is stopped before a new one replaces it, so repeated calls never
        // leave two running. Frame length comes from the argument: 600 ms in the first phase and
        // 400 ms in the second.
        if (centerFootAnim != null) centerFootAnim.stop();
        centerFootAnim = new AnimationDrawable();
        for (int i = 1; i <= 2; i ++) {
            int resId = getResources().getIdentifier("ic_movingfoot_green_0" + i, "drawable", getPackageName());
            Drawable drawable = getResources().getDrawable(resId);
            centerFootAnim.addFrame(drawable, duration);
        }
        centerFootAnim.setOneShot(false);
        footstep.setImageDrawable(centerFootAnim);
        centerFootAnim.start();
    }

    public void playDeviceTrackAnim() {
        // track1 slides down by 92% of its own height, and track2 comes from one full height above
        // into place. Each runs for 1000 ms and repeats Integer.MAX_VALUE - 1 times; only track1
        // gets a linear interpolator. track2 is only attached with setAnimation, while track1 is
        // explicitly started.
        trackAnim1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0.92f);
        trackAnim1.setDuration(1000);
        trackAnim1.setRepeatCount(Integer.MAX_VALUE - 1);
        trackAnim1.setInterpolator(new LinearInterpolator());
        track1.setAnimation(trackAnim1);
        trackAnim2 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f);
        trackAnim2.setDuration(1000);
        trackAnim2.setRepeatCount(Integer.MAX_VALUE - 1);
        track2.setAnimation(trackAnim2);
        track1.startAnimation(trackAnim1);
    }

    public void playTopIndicateArrowAnim(int duration) {
        // Same stop-then-replace pattern as playCenterFootAnim, using the two blue arrow frames on
        // the top arrow.
        if (topIndicatorAnim != null) topIndicatorAnim.stop();;
        topIndicatorAnim = new AnimationDrawable();
        for (int i = 1; i <= 2; i ++) {
            int resId = getResources().getIdentifier("ic_arrow_blue_" + i, "drawable", getPackageName());
            Drawable drawable = getResources().getDrawable(resId);
            topIndicatorAnim.addFrame(drawable, duration);
        }
        topIndicatorAnim.setOneShot(false);
        topArrow.setImageDrawable(topIndicatorAnim);
        topIndicatorAnim.start();
    }

    /**
     * Called with 180 after the last stage when the checkbox is ticked. Success saves the guide
     * flag and finishes. Failure shows a toast and restores canProceed so Confirm can be pressed
     * again.
     */
    public void setMaxSpeed(int speed) {
        WalkingPadDevice.getInstance(null).setMaxSpeed(speed, new ResultCallback<KsDeviceState>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                canProceed = true;
                WalkingPadApplication.showToast(getString(R.string.guide_set_up_failed));
            }

            @Override
            public void onSuccess(KsDeviceState result) {
                WalkingPadApplication.showToast(getString(R.string.guide_set_up_success));
                saveGuideAndFinish();
            }
        });
    }

    public void setTitle(String string) {
        // Titles go to the QMUI top bar rather than the window.
        topBar.setTitle(string);
    }

    /**
     * Sends a tutorial stage to the device. Outside step 18, a failure only re-enables canProceed
     * and shows the disconnect toast. In step 18, both success and a failure with code -9999 go on
     * to the max-speed setting or straight to saving, while other failure codes re-enable Confirm.
     * Success also clears counterX and counterY and, in step 8, records the device time.
     */
    public void tutorial(final int stage) {
        WalkingPadDevice.getInstance(null).tutorial(stage, new ResultCallback<KsDeviceState>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                if (errorCode != -9999) {
                    canProceed = true;
                    WalkingPadApplication.showToast(R.string.toast_ble_disconnect);
                } else if (step == 18) {
                    if (checkSpeed.isChecked()) {
                        setMaxSpeed(180);
                    } else {
                        saveGuideAndFinish();
                    }
                }
            }

            @Override
            public void onSuccess(KsDeviceState deviceState) {
                counterX = 0;
                counterY = 0;
                if (step == 8) {
                    // 记录当前时间
                    startTime = WalkingPadDevice.getInstance(null).getTime();
                } else if (step == 18) {
                    if (checkSpeed.isChecked()) {
                        setMaxSpeed(180);
                    } else {
                        saveGuideAndFinish();
                    }
                }
            }
        });
    }
}
