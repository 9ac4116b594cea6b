package com.fenvavo.s.walkingpad.mvp.view.fragment;

import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvavo.s.walkingpad.WalkingPadApplication;
import com.fenvavo.s.walkingpad.base.fragment.BaseFragment;
import com.fenvavo.s.walkingpad.data.DistanceUnitUtils;
import com.fenvavo.walkingpad.mvp.view.ChooseView;
import com.fenvavo.s.walkingpad.mvp.view.activity.ChooseGoalActivity;
import com.fenvavo.s.walkingpadandroid.R;

/**
 * Distance goal picker. chosen() returns the goal in hundredths of a kilometre, the same scale as
 * the stored "dist_<n>" target.
 */
public class ChooseDistFragment extends BaseFragment implements ChooseGoalActivity.Chooser {
    @BindView(R.id.chooseView) ChooseView chooseView;

    @Override protected View createContentView() {
        ChooseView root = (ChooseView) LayoutInflater.from(getActivity()).inflate(R.layout.f_choose_distance, null);
        ButterKnife.bind(this, root);
        // The stored target has the form "<type>_<value>". A non-"dist" target falls back to 5 km
        // or 3.0 mi. A non-numeric value throws from Integer.valueOf.
        String target = WalkingPadApplication.get("target", "dist_500");
        String[] split = target.split("_");
        boolean isDistTarget = "dist".equals(split[0]);
        if (DistanceUnitUtils.isKm()) {
            int defValue = isDistTarget? Integer.valueOf(split[1]) / 100 : 5;
            chooseView.init(1, 10, defValue, 1, null);
        } else {
            // The miles picker counts tenths of a mile, 6 to 60 in steps of 6. The target in
            // hundredths of a kilometre is rounded to tenths of a mile: 500 * 0.06213712 = 31.07
            // gives 31, so the picker starts at 3.00 mi; a goal chosen here reopens on its own row.
            int defValue = isDistTarget? Math.round(Integer.valueOf(split[1]) * 0.06213712f) : 30;
            chooseView.init(6, 60, defValue, 6, null);
            chooseView.setNumberType(6);
        }
        chooseView.setIndicatorText(DistanceUnitUtils.isKm() ? getString(R.string.km) : getString(R.string.mi));
        return root;
    }

    @Override public int chosen() {
        // Kilometres are scaled by 100. Tenths of a mile go through 1.609344 and are scaled by 10;
        // for example, 6 (0.6 mi) gives 96.56, truncated to 96.
        return DistanceUnitUtils.isKm()? chooseView.getSelectedValue() * 100 : (int)(chooseView.getSelectedValue() * 1.609344f * 10);
    }
}
