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
        // or 30 mi. A non-numeric value throws from Integer.valueOf.
        String def = WalkingPadApplication.get("target", "dist_500");
        String[] split = def.split("_");
        boolean isDistTarget = "dist".equals(split[0]);
        if (DistanceUnitUtils.isKm()) {
            int defValue = isDistTarget? Integer.valueOf(split[1]) / 100 : 5;
            chooseView.init(1, 10, defValue, 1, null);
        } else {
            // Integer division comes first. Example: 500 / 100 = 5, 5 * 0.6213712 = 3.1, truncated
            // to 3, plus 1 gives 4.
            int defValue = isDistTarget? (int)(Integer.valueOf(split[1]) / 100 * 0.6213712f) + 1 : 30;
            chooseView.init(6, 60, defValue, 6, null);
            chooseView.setNumberType(6);
        }
        chooseView.setIndicatorText(DistanceUnitUtils.isKm() ? getString(R.string.km) : getString(R.string.mi));
        return root;
    }

    @Override public int chosen() {
        // Kilometres are scaled by 100. Miles go through 1.609344 first; for example, 6 gives
        // 965.6, truncated to 965.
        return DistanceUnitUtils.isKm()? chooseView.getCurrentIdx() * 100 : (int)(chooseView.getCurrentIdx() * 1.609344f * 100);
    }
}
