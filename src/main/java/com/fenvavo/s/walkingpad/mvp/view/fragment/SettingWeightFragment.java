/*
 * Inflates the weight layout and calls init on its ChooseView with 20, 110, 70, 1 and null, then
 * sets number type 1.
 */
package com.fenvavo.s.walkingpad.mvp.view.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.fenvavo.s.walkingpad.base.fragment.BaseFragment;
import com.fenvavo.walkingpad.mvp.view.ChooseView;
import com.fenvavo.s.walkingpadandroid.R;

public class SettingWeightFragment extends BaseFragment {

    @Override
    protected View createContentView() {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.f_weight, null);
        ChooseView weightView = layout.findViewById(R.id.choose_weight);

        weightView.init(20, 110, 70, 1, null);
        weightView.setNumberType(1);

        return layout;
    }
}
