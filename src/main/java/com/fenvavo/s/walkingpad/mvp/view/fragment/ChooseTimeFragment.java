/*
 * Shows hour and minute wheels for picking a workout duration and returns the choice in seconds
 * through the Chooser interface. createContentView inflates the layout, binds the wheels and seeds
 * them from the saved "target" setting. It then attaches listeners that keep both wheels from
 * resting at zero, and chosen() later reads both wheels and combines them.
 */
package com.fenvavo.s.walkingpad.mvp.view.fragment;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvavo.s.walkingpad.WalkingPadApplication;
import com.fenvavo.s.walkingpad.base.fragment.BaseFragment;
import com.fenvavo.walkingpad.mvp.view.ChooseView;
import com.fenvavo.s.walkingpad.mvp.view.activity.ChooseGoalActivity;
import com.fenvavo.s.walkingpadandroid.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class ChooseTimeFragment extends BaseFragment implements ChooseGoalActivity.Chooser {

    @BindView(R.id.chooseHour) ChooseView chooseHour;
    @BindView(R.id.chooseMin) ChooseView chooseMin;

    AtomicBoolean firstShow = new AtomicBoolean(true);

    @Override public int chosen() {
        // Hours and minutes become total seconds: 1 h 30 min gives (1 * 60 + 30) * 60 = 5400.
        return (this.chooseHour.getSelectedValue() * 60 + this.chooseMin.getSelectedValue()) * 60;
    }

    @Override protected View createContentView() {
        RelativeLayout view = (RelativeLayout)
                LayoutInflater.from(getActivity()).inflate(R.layout.f_choose_time, null);
        ButterKnife.bind(this, view);
        // The setting has the form kind_value, and with no saved value the "dist_500" fallback
        // takes the distance branch below.
        String target = WalkingPadApplication.get("target", "dist_500");
        String[] strings = target.split("_");

        boolean isDist = "dist".equals(strings[0]);

        // For any kind other than "dist", the value is read as seconds: 5400 gives hour 5400 / 60
        // / 60 = 1 and minute (5400 / 60) % 60 = 30. A distance target starts at 0 h 30 min.
        int hour = isDist ? 0 : Integer.valueOf(strings[1]) / 60 / 60;
        int min = isDist ? 30 : (Integer.valueOf(strings[1]) / 60) % 60;

        chooseHour.init(0, 6, hour, 1, new ChooseView.OnValueChangeListener() {
            @Override public void onValueChange(int value) {
                // If both wheels would read zero, the wheel just changed is moved to index 1
                // instead; the minute listener does the same from its side.
                if (chooseMin.getSelectedValue() == 0 && value == 0) {
                    chooseHour.setCurrentIdx(1);
                }
            }
        });
        chooseHour.setNumberType(2);
        chooseMin.init(0, 59, min, 1, new ChooseView.OnValueChangeListener() {
            @Override public void onValueChange(int value) {
                Log.e("TAG", "value: " + value);
                if (chooseHour.getSelectedValue() == 0 && value == 0) {
                    chooseMin.setCurrentIdx(1);
                }
            }
        });
        chooseMin.setNumberType(2);

        return view;
    }
}
