/*
 * Dialog for switching between auto and manual mode. newInstance passes the current mode in the
 * arguments, and setupViews checks the matching radio button. Any change in the group posts a
 * CountValue with the other mode on RxBus and closes the dialog; the delete icon closes it without
 * posting.
 */
package com.fenvavo.s.walkingpad.mvp.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.fenvavo.app.walkingpad.util.Models;
import com.fenvavo.app.walkingpad.util.RxBus;
import com.fenvavo.s.walkingpadandroid.R;

public class ChooseModeFragment extends ChooseFragment {
    @BindView(R.id.radio_auto)  RadioButton radioAuto;
    @BindView(R.id.radio_manual) RadioButton radioManual;
    @BindView(R.id.radio_group_type) RadioGroup radioGroup;
    @BindView(R.id.delete) ImageView delete;
    int mode;

    public static ChooseModeFragment newInstance(int mode) {
        ChooseModeFragment f = new ChooseModeFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        f.setArguments(args);
        return f;
    }

    @Override protected int getLayoutRes() {
        return R.layout.f_choose_mode;
    }

    @Override protected void setupViews() {
        Bundle args = getArguments();
        if (args != null) {
            mode = args.getInt("mode", 0);
        }
        // Mode 0 checks auto and any other value checks manual; with no arguments, mode keeps its
        // default of 0.
        if(mode == 0){
            radioAuto.setChecked(true);
        }else {
            radioManual.setChecked(true);
        }
        // The listener is set after the initial setChecked, so setting the starting state neither
        // posts an event nor dismisses.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The posted value flips the starting mode rather than reading checkedId: (0 + 1)
                // % 2 = 1 and (1 + 1) % 2 = 0.
                RxBus.getDefault().post(new Models.CountValue((mode + 1) % 2));
                dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
