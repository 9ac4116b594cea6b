/*
 * Collects the user's gender, birth month, height and weight on four pages that cannot be swiped.
 * Each press of next reads the page being left into the string fields, advances, and rewires the
 * unit toggle for the page ahead. The last page converts weight to kilograms and saves all six
 * fields to the current AVUser, opening HomeActivity on success. Skip and the top bar back button
 * save whatever the fields hold at that moment, and the system back button does nothing.
 */
package com.fenvavo.s.walkingpad.mvp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.fenvavo.s.ui.PointIndicator;
import com.fenvavo.app.ui.click.ThrottledClickListener;
import com.fenvavo.s.walkingpad.base.activity.BaseActivity;
import com.fenvavo.walkingpad.mvp.view.ChooseView;
import com.fenvavo.walkingpad.mvp.view.NoScrollViewPager;
import com.fenvavo.s.walkingpad.mvp.view.fragment.SettingAgeFragment;
import com.fenvavo.s.walkingpad.mvp.view.fragment.SettingHeightFragment;
import com.fenvavo.s.walkingpad.mvp.view.fragment.SettingSexFragment;
import com.fenvavo.s.walkingpad.mvp.view.fragment.SettingWeightFragment;
import com.fenvavo.s.walkingpadandroid.R;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class InfoActivity extends BaseActivity {

    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.viewPager)
    NoScrollViewPager mViewPager;
    @BindView(R.id.indicator)
    LinearLayout indicatorLl;
    @BindView(R.id.check_unit)
    TextView mTvCheckUnit;

    private ArrayList<Fragment> fragments;
    private PagerAdapter adapter;
    //记录用户基本信息的变量
    private String gender = "1";//0：female 1:male
    /**
     * Kept as year, dash, zero-padded month. The default stays if the age page is never passed.
     */
    private String birthday = "1985-01";
    /**
     * Saved in whole kilograms; a pound reading is converted only on the last page.
     */
    private String weight = "70";
    /**
     * Saved in metres whatever heightUnit says.
     */
    private String height = "1.75";
    /**
     * Records the unit the user chose. It is saved alongside values that stay metric.
     */
    private String heightUnit = "m";
    private String weightUnit = "kg";
    private ChooseView monthView;
    private ChooseView yearView;
    private ChooseView heightView;
    private ChooseView weightView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTopBar();
        setupPager();
    }

    private void setupTopBar() {
        initTopBar(mTopBar, "", TopBarStyle.GREEN);
        mTopBar.addLeftImageButton(R.drawable.std_tittlebar_main_device_back_normal1, R.id.topbar_left_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top bar back button saves and moves on exactly as skip does.
                skip(findViewById(R.id.skip));
            }
        });
    }

    private void setupPager() {
        fragments = new ArrayList<>();
        fragments.add(new SettingSexFragment());
        fragments.add(new SettingAgeFragment());
        fragments.add(new SettingHeightFragment());
        fragments.add(new SettingWeightFragment());
        // getCount and getItem read the fragments list, so the list is filled before the adapter
        // is set.
        adapter = new FragmentPageAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // The indicator is sized from the adapter count, which is four here.
        mViewPager.addOnPageChangeListener(new PointIndicator(this, mViewPager, indicatorLl, mViewPager.getAdapter().getCount()));
        // With swiping off, pages change only through next().
        mViewPager.setNoScroll(true);
        // Keeps all four page views attached. next() finds controls through
        // mViewPager.getChildAt(page index), including on the height page before it is shown.
        mViewPager.setOffscreenPageLimit(4);
    }


    @OnClick(R.id.skip)
    public void skip(View v) {

        // Without a signed-in user, nothing is saved and the screen stays put.
        if (AVUser.getCurrentUser() != null) {
            AVUser.getCurrentUser().put("gender", gender);
            AVUser.getCurrentUser().put("weight", weight);
            AVUser.getCurrentUser().put("height", height);
            AVUser.getCurrentUser().put("birth", birthday);
            AVUser.getCurrentUser().put("weight_unit", weightUnit);
            AVUser.getCurrentUser().put("height_unit", heightUnit);
            // HomeActivity opens once the save completes; e is not checked, so this happens after
            // a failed save too.
            AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {

                    startActivity(new Intent(InfoActivity.this, HomeActivity.class));

                }
            });
        }
    }

    @OnClick(R.id.next)
    public void next(View v) {
        // Each case reads the page being left and then advances; case 3 saves instead of
        // advancing.
        switch (mViewPager.getCurrentItem()) {
            case 0:
                // The male button checked gives "1"; any other state, including nothing checked,
                // gives "0".
                gender = ((RadioGroup) mViewPager.getChildAt(0).findViewById(R.id.radiogroup)).getCheckedRadioButtonId() == R.id.male ? "1" : "0";

                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, false);

                break;
            case 1:
                yearView = mViewPager.getChildAt(1).findViewById(R.id.choose_year);
                monthView = mViewPager.getChildAt(1).findViewById(R.id.choose_month);
                // Pads single-digit months, so year 1990 and month 3 give "1990-03".
                if (monthView.getSelectedValue() < 10) {
                    birthday = yearView.getSelectedValue() + "-" + "0" + monthView.getSelectedValue();
                } else {
                    birthday = yearView.getSelectedValue() + "-" + monthView.getSelectedValue();
                }
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, false);
                //默认身高单位为m
                mTvCheckUnit.setVisibility(View.VISIBLE);
                // Entering the height page resets the unit to metres. The toggle's text names the
                // unit a tap switches to.
                heightUnit = "m";
                mTvCheckUnit.setText(R.string.personal_ft);
                // setOnClickListener replaces any earlier listener, so the weight page later
                // installs its own toggle on the same view.
                mTvCheckUnit.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    protected void onThrottledClick(View v) {
                        //单位为m 点击切换为ft
                        if (heightUnit.equals("m")) {
                            heightUnit = "ft";
                            mTvCheckUnit.setText(R.string.personal_m);
                            heightView = mViewPager.getChildAt(2).findViewById(R.id.choose_height);
                            heightView.init(394, 721, 574, 3, null);
                            heightView.setNumberType(5);
                            heightView.setIndicatorText("  " + getString(R.string.personal_unit_ft));
                            heightView.postInvalidate();
                        }//单位为ft 点击切换为m
                        else {
                            heightUnit = "m";
                            mTvCheckUnit.setText(R.string.personal_ft);
                            heightView = mViewPager.getChildAt(2).findViewById(R.id.choose_height);
                            // 1.75f * 100 is 175, which case 2 divides by 100 back to the default
                            // height of "1.75".
                            heightView.init(120, 220, 1.75f * 100, 1, null);
                            heightView.setNumberType(5);
                            heightView.setIndicatorText("  " + getString(R.string.personal_unit_m));
                            heightView.postInvalidate();
                        }

                    }
                });


                break;
            // Leaving the height page: v is the next button, restyled here as the finish button
            // for the last page.
            case 2:
                ((Button) v).setText(getString(R.string.finish));
                ((Button) v).setTextColor(getResources().getColor(R.color.text_color6));
                v.setBackground(getResources().getDrawable(R.drawable.radius_green_stroke_bg));
                //存储height
                heightView = mViewPager.getChildAt(2).findViewById(R.id.choose_height);
                if (heightUnit.equals("ft")) {
                    // Height is always stored in metres. A feet value 574 reads as 5.74 ft, and
                    // 5.74 / 3.28084 gives "1.75", with a point in every locale.
                    height = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(heightView.getSelectedValue() / 100f / 3.28084f);
                } else {
                    // Metre mode divides by 100, so 175 becomes "1.75".
                    height = String.valueOf(heightView.getSelectedValue() / 100f);
                }

                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, false);
                // Entering the weight page resets the unit to kilograms, with the toggle offering
                // pounds.
                weightUnit = "kg";
                mTvCheckUnit.setText(R.string.personal_lb);
                mTvCheckUnit.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    protected void onThrottledClick(View v) {
                        //单位为kg，点击切换到lb
                        if (weightUnit.equals( "kg")) {
                            weightUnit = "lb";
                            mTvCheckUnit.setText(R.string.personal_kg);
                            weightView = mViewPager.getChildAt(3).findViewById(R.id.choose_weight);
                            // Converted by case 3, the 154 here rounds to 70 kg, the same as the
                            // 70 in the kg branch.
                            weightView.init(44, 242, 154, 2, null);
                            weightView.setNumberType(1);
                            weightView.setIndicatorText("  " + getString(R.string.personal_unit_lb));
                            weightView.postInvalidate();
                        }
                        //单位为lb，点击切换到kg
                        else {
                            weightUnit = "kg";
                            mTvCheckUnit.setText(R.string.personal_lb);
                            weightView = mViewPager.getChildAt(3).findViewById(R.id.choose_weight);
                            weightView.init(20, 110, 70, 1, null);
                            weightView.setNumberType(1);
                            weightView.setIndicatorText("  " + getString(R.string.personal_unit_kg));
                            weightView.postInvalidate();
                        }


                    }
                });
                break;
            case 3:
                // Weight is read and the save attempted only with a signed-in user; otherwise the
                // press does nothing.
                weightView = mViewPager.getChildAt(3).findViewById(R.id.choose_weight);
                if (AVUser.getCurrentUser() != null) {
                    //若用户上次单位为lb，存储时默认转换为kg
                    if (weightUnit.equals("lb")) {
                        // Weight is always stored in whole kilograms, rounded. For example, 154
                        // lb / 2.2046225 = 69.85, which is stored as "70".
                        weight = String.valueOf(Math.round(weightView.getSelectedValue() / 2.2046225f));
                    } else {
                        // Kilogram mode saves the chooser value unchanged.
                        weight = String.valueOf(weightView.getSelectedValue());
                    }

                    AVUser.getCurrentUser().put("gender", gender);
                    AVUser.getCurrentUser().put("weight", weight);
                    AVUser.getCurrentUser().put("height", height);
                    AVUser.getCurrentUser().put("birth", birthday);
                    AVUser.getCurrentUser().put("weight_unit", weightUnit);
                    AVUser.getCurrentUser().put("height_unit", heightUnit);
                    // Loading stays visible until the save callback hides it. On an error
                    // doWithException gets e, and the screen stays open.
                    showLoading();
                    AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            hideLoading();
                            if (e == null) {
                                startActivity(new Intent(InfoActivity.this, HomeActivity.class));
                            } else {
                                doWithException(e);
                            }
                        }
                    });
                }
                break;
        }

    }


    /**
     * Serves pages straight from the fragments list built in setupPager.
     */
    private class FragmentPageAdapter extends FragmentPagerAdapter {

        public FragmentPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * Left empty, so the system back button cannot leave the wizard; the top bar back button saves
     * and continues instead.
     */
    @Override
    public void onBackPressed() {
    }
}
