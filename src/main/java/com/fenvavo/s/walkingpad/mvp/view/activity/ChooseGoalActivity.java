/*
 * Lets the user pick a workout goal, either a distance or a time, by hosting one of two chooser
 * fragments in frag_container. The starting mode comes from the stored "target" value, whose
 * prefix before the underscore selects distance only when it is "dist". The top bar's right button
 * swaps the fragment and title and flips isDistanceMode. OK reads the current fragment's value
 * through Chooser, stores it back, returns it with result code 9527 and finishes.
 */
package com.fenvavo.s.walkingpad.mvp.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenvavo.s.walkingpad.WalkingPadApplication;
import com.fenvavo.s.walkingpad.base.activity.BaseActivity;
import com.fenvavo.s.walkingpad.base.fragment.BaseFragment;
import com.fenvavo.s.walkingpad.mvp.view.fragment.ChooseDistFragment;
import com.fenvavo.s.walkingpad.mvp.view.fragment.ChooseTimeFragment;
import com.fenvavo.s.walkingpadandroid.R;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class ChooseGoalActivity extends BaseActivity {


    /**
     * onViewClicked casts currentFragment to this type, so every fragment placed in the container
     * has to implement it.
     */
    public interface Chooser {
        int chosen();
    }
    @BindView(R.id.topbar)
    QMUITopBar topbar;
    @BindView(R.id.btn_ok)
    Button btnOk;
    private BaseFragment currentFragment;

    /**
     * The right-button handler reads this flag to pick the other mode before flipping it, so it
     * must match the fragment that is showing.
     */
    private boolean isDistanceMode = true;



    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_goal;
    }

    public void initTopBar() {
        topbar.addLeftImageButton(R.drawable.std_tittlebar_main_device_back_white, R.id.topbar_left_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseGoalActivity.this.finish();
            }
        });
        topbar.addRightImageButton(R.drawable.std_tittlebar_main_device_more_white, R.id.topbar_right_more_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDistanceMode) {
                    topbar.setTitle(ChooseGoalActivity.this.getString(R.string.choose_target_title_time));
                    currentFragment = new ChooseTimeFragment();
                    replaceFragment(R.id.frag_container, currentFragment, false);
                } else {
                    topbar.setTitle(ChooseGoalActivity.this.getString(R.string.choose_target_title_distance));
                    currentFragment = new ChooseDistFragment();
                    replaceFragment(R.id.frag_container, currentFragment, false);
                }
                isDistanceMode = !isDistanceMode;
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String targetInfo = WalkingPadApplication.get("target", "dist_500");
        // Takes the text before the first underscore, so "dist_500" selects distance and "time_30"
        // selects time. Any prefix other than "dist" falls back to time mode.
        isDistanceMode ="dist".equals(targetInfo.split("_")[0]) ;
        initTopBar();
        if (isDistanceMode) {
            topbar.setTitle(ChooseGoalActivity.this.getString(R.string.choose_target_title_distance));
            currentFragment = new ChooseDistFragment();
        } else {
            topbar.setTitle(ChooseGoalActivity.this.getString(R.string.choose_target_title_time));
            currentFragment = new ChooseTimeFragment();
        }

        replaceFragment(R.id.frag_container, currentFragment, false);
        // This is the default result, so leaving without pressing OK reports a cancel to the
        // caller.
        setResult(Activity.RESULT_CANCELED);
    }


    @OnClick(R.id.btn_ok)
    public void onViewClicked() {
        int chosen = ((Chooser) currentFragment).chosen();
        Intent result = new Intent();
        // The extra's key names the mode, so the caller learns both the mode and the number from
        // one entry.
        result.putExtra(currentFragment instanceof ChooseDistFragment ? "dist" : "time", chosen);

        // Uses the same "<mode>_<value>" form that onCreate splits. For example, distance mode
        // with 1000 chosen stores "dist_1000".
        WalkingPadApplication.set("target",((currentFragment instanceof ChooseDistFragment ? "dist" : "time") + "_" + chosen ));

        setResult(9527, result);
        finish();

    }
}
