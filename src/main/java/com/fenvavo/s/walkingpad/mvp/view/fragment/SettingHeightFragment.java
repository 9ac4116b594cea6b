/*
 * Inflates the height layout and calls init on its single ChooseView with 120, 220, 175, 1 and
 * null. It sets number type 5 after init, while the month picker sets its type before init.
 */
package com.fenvavo.s.walkingpad.mvp.view.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.fenvavo.s.walkingpad.base.fragment.BaseFragment;
import com.fenvavo.walkingpad.mvp.view.ChooseView;
import com.fenvavo.s.walkingpadandroid.R;

public class SettingHeightFragment extends BaseFragment {

    @Override
    protected View createContentView() {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.f_height, null);
        ChooseView chooseHeight = layout.findViewById(R.id.choose_height);

        chooseHeight.init(120, 220, 175, 1, null);
        chooseHeight.setNumberType(5);

        return layout;
    }
}
