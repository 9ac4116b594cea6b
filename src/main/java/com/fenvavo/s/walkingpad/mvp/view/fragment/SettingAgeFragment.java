/*
 * Inflates the birth layout and sets up its year and month ChooseView pickers. The year picker
 * gets init with 1930, 2017, 1985 and 1. The month picker gets number type 1 and then init with 1,
 * 12, 1 and 1. Both get null as the last argument.
 */
package com.fenvavo.s.walkingpad.mvp.view.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.fenvavo.s.walkingpad.base.fragment.BaseFragment;
import com.fenvavo.walkingpad.mvp.view.ChooseView;
import com.fenvavo.s.walkingpadandroid.R;

public class SettingAgeFragment extends BaseFragment {

    @Override
    protected View createContentView() {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.f_birth, null);
        ChooseView yearView = layout.findViewById(R.id.choose_year);
        ChooseView monthView = layout.findViewById(R.id.choose_month);

        yearView.init(1930, 2017, 1985, 1, null);
        monthView.setNumberType(1);
        monthView.init(1, 12, 1, 1, null);

        return layout;
    }
}
