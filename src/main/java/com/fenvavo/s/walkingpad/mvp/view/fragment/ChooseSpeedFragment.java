/*
 * Lets the user pick a belt speed on a step control, shows it in km/h or mph, and reports the
 * choice by posting an event on the RxBus before closing. newInstance packs the starting speed and
 * mode into the arguments, and setupViews reads them, seeds the step control and text, and wires
 * the listeners. Releasing a step, the OK id or the quick-stop button each post one event and then
 * dismiss. Speed is kept as an integer scaled by 30, so 60 means 2.0 km/h.
 */
package com.fenvavo.s.walkingpad.mvp.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.fenvavo.app.walkingpad.util.Models;
import com.fenvavo.app.walkingpad.util.RxBus;
import com.fenvavo.s.walkingpad.data.DistanceUnitUtils;
import com.fenvavo.walkingpad.mvp.view.StepView;
import com.fenvavo.s.walkingpadandroid.R;

import java.util.Locale;

public class ChooseSpeedFragment extends ChooseFragment implements View.OnClickListener {

    @BindView(R.id.text) TextView text;
    @BindView(R.id.stepView) StepView stepView;
    @BindView(R.id.speedContainer) RelativeLayout speedContainer;
    @BindView(R.id.btn_quick_stop) Button btnQuickStop;
    @BindView(R.id.delete) ImageView delete;
    @BindView(R.id.textView3) TextView speedUnit;

    /**
     * Speed in thirtieths of a km/h, the value carried by the TimedValue event; for example, 75
     * stands for 2.5 km/h.
     */
    private int speed;
    /**
     * When 0, setupViews hides the step control and the speed container.
     */
    private int mode;

    private void quickStop() {
        RxBus.getDefault().post(new Models.Flags());
        dismiss();
    }

    /**
     * Posts a TimedValue with the scaled speed and true, then dismisses; the OK id and a step
     * release both end here.
     */
    private void startWithSpeed(int speed) {
        RxBus.getDefault().post(new Models.TimedValue(speed, true));
        dismiss();
    }

    public static ChooseSpeedFragment newInstance(int speed, int mode) {
        ChooseSpeedFragment fragment = new ChooseSpeedFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("speed", speed);
        bundle.putInt("mode", mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Routes clicks by view id, and every branch ends in dismiss, either directly or through the
     * helpers.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                startWithSpeed(this.speed);
                break;
            case R.id.delete:
                dismiss();
                break;
            case R.id.btn_quick_stop:
                quickStop();
                break;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.f_choose_speed;
    }

    @Override
    protected void setupViews() {
        if (getArguments() != null) {
            speed = getArguments().getInt("speed", 0);
            mode = getArguments().getInt("mode", 0);
        } else {
            speed = 0;
            mode = 1;
        }

        speedUnit.setText(DistanceUnitUtils.isKm() ?
                R.string.km_h : R.string.mi_h);
        // Inverts the step mapping used below, speed = 60 + 15 * (idx - 1), so a stored 90 gives
        // (90 - 60) / 15 = 2, which is idx - 1 for idx 3.
        stepView.setProgressCount((speed - 60) / 15);
        stepView.setListener(new StepView.OnStepChangeListener() {
            @Override public void onValueChange(int idx) {
                // Each step adds 0.5 km/h from 2.0 at idx 1, so idx 3 gives 30 * 3.0 = 90; when
                // the unit is not km, the text shows the same value times the km-to-mile factor.
                speed = (int) (30f * (2f + (idx - 1) * .5f));
                text.setText(String.format(Locale.getDefault(),
                        "%.1f", DistanceUnitUtils.isKm() ?
                                2f + .5f * (idx - 1) :
                                (2f + (idx - 1) * .5f) * 0.6213712f
                ));
            }

            // Releasing on a step recomputes the speed the same way and starts at once, without
            // waiting for OK.
            @Override public void onValueChosen(int idx) {
                speed = (int) (30f * (2f + (idx - 1) * .5f));
                startWithSpeed(speed);
            }
        });
        stepView.setVisibility(mode == 0 ? View.INVISIBLE : View.VISIBLE);
        speedContainer.setVisibility(mode == 0 ? View.INVISIBLE : View.VISIBLE);
        // 0.0333 is about 1/30 and undoes the scale: 60 * 0.0333 = 1.998, shown as "2.0".
        text.setText(String.format(Locale.getDefault(), "%.1f", DistanceUnitUtils.isKm() ?
                              speed * 0.0333f :
                              speed * 0.0333f * 0.6213712f
                ));
        btnQuickStop.setOnClickListener(this);
        delete.setOnClickListener(this);
    }
}
