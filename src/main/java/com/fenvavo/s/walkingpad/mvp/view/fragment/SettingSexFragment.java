/*
 * Inflates the gender layout and checks the first child of its radio group, so that a choice is
 * selected from the start. The cast assumes that child is a RadioButton. onStart only calls super.
 */
package com.fenvavo.s.walkingpad.mvp.view.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenvavo.s.walkingpad.base.fragment.BaseFragment;
import com.fenvavo.s.walkingpadandroid.R;

public class SettingSexFragment extends BaseFragment {


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    protected View createContentView() {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.f_gender, null);

        RadioGroup group = layout.findViewById(R.id.radiogroup);
        RadioButton rb = (RadioButton) group.getChildAt(0);
        rb.setChecked(true);


        return layout;
    }
}
