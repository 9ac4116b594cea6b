/*
 * Shows the signed-in user's gender, birth date, height and weight, read from
 * AVUser.getCurrentUser(), and lets the user change them. onCreate calls loadProfile, which styles
 * the top bar and fills the rows only when a user is signed in. Gender is edited here through a
 * checkable dialog that saves to the server and then redraws its row. Birth, height and weight are
 * edited in InfoChangeActivity, started for a result with request codes 3, 2 and 1, and
 * onActivityResult redraws only the row whose code came back. Every show method rereads the
 * current user rather than keeping a local copy.
 */
package com.fenvavo.s.walkingpad.mvp.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.fenvavo.s.walkingpad.base.activity.BaseActivity;
import com.fenvavo.s.walkingpadandroid.R;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.text.DecimalFormat;

public class PersonalActivity extends BaseActivity {
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;

    @BindView(R.id.tv_gender)
    TextView mTvGender;
    @BindView(R.id.tv_birth)
    TextView mTvBirth;
    @BindView(R.id.tv_height)
    TextView mTvHeight;
    @BindView(R.id.tv_weight)
    TextView mTvWeight;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadProfile();
    }

    private void loadProfile() {
        initTopBar(mTopBar, "",
                TopBarStyle.TRANSLATE_WITH_DIVIDER, R.drawable.std_tittlebar_main_device_back_normal1);
        // With no signed-in user every row keeps its layout default; the show methods call
        // getCurrentUser() without their own null check, so they depend on this guard.
        if (AVUser.getCurrentUser() != null) {
            showGender();
            showHeight();
            showWeight();
            showBirth();
        }
    }

    private void showGender() {
        // "1" is male, "0" is female
        if (AVUser.getCurrentUser().get("gender") != null && !TextUtils.isEmpty(AVUser.getCurrentUser().getString("gender"))) {
            // Only "1" and "0" set text; any other stored value leaves the row as it was.
            if (AVUser.getCurrentUser().get("gender").equals("1")) {
                mTvGender.setText(getString(R.string.setting_sex_male));
            } else if (AVUser.getCurrentUser().get("gender").equals("0")) {
                mTvGender.setText(getString(R.string.setting_sex_female));
            }
        }
    }

    private void showWeight() {
        if (AVUser.getCurrentUser().get("weight") != null && !TextUtils.isEmpty(AVUser.getCurrentUser().getString("weight"))) {
            if (AVUser.getCurrentUser().get("weight_unit") != null && !TextUtils.isEmpty((String) AVUser.getCurrentUser().get("weight_unit"))) {
                // With a unit stored, the weight is parsed as a whole number and the unit text is
                // appended directly after it.
                int weight = Integer.valueOf(AVUser.getCurrentUser().getString("weight"));
                // stored in kilograms, converted for display when the unit is "lb"
                if (AVUser.getCurrentUser().getString("weight_unit").equals("lb")) {
                    float pounds = weight * 2.2046225f;
                    // The cast truncates rather than rounds: 70 kg times 2.2046225 is 154.32,
                    // shown as "154lb".
                    weight = (int) pounds;
                }
                mTvWeight.setText(weight + AVUser.getCurrentUser().getString("weight_unit"));
            } else {
                // No unit stored: the raw weight string is shown with no suffix.
                mTvWeight.setText((String) AVUser.getCurrentUser().get("weight"));
            }
        }
    }

    private void showHeight() {
        if (AVUser.getCurrentUser().get("height") != null && !TextUtils.isEmpty(AVUser.getCurrentUser().getString("height"))) {
            if (AVUser.getCurrentUser().get("height_unit") != null && !TextUtils.isEmpty(AVUser.getCurrentUser().getString("height_unit"))) {
                float height = Float.valueOf(AVUser.getCurrentUser().getString("height"));
                // stored in meters, converted for display when the unit is "ft"
                if (AVUser.getCurrentUser().getString("height_unit").equals("ft")) {
                    height = height * 3.28084f;
                }
                // Both units get exactly two decimals: 1.75 with "ft" becomes 5.74147 and is shown
                // as "5.74ft"; with any other unit it is shown as "1.75" followed by that unit.
                DecimalFormat df = new DecimalFormat("0.00");
                mTvHeight.setText(df.format(height) + AVUser.getCurrentUser().getString("height_unit"));
            } else {
                mTvHeight.setText((String) AVUser.getCurrentUser().get("height"));
            }
        }
    }

    private void showBirth() {
        if (AVUser.getCurrentUser().get("birth") != null && !TextUtils.isEmpty(AVUser.getCurrentUser().getString("birth"))) {
            // The birth value is shown exactly as stored, with no parsing or formatting.
            mTvBirth.setText((String) AVUser.getCurrentUser().get("birth"));
        }
    }

    @OnClick(R.id.rl_gender)
    public void gender(View view) {
        if (AVUser.getCurrentUser() != null) {
            String[] genders = {getResources().getString(R.string.setting_sex_male),
                    getString(R.string.setting_sex_female)};
            // Preselects the current value: index 1 (female) when gender is "0", otherwise index
            // 0, which also covers a user with no gender stored.
            int checkedIndex = 0;
            if (AVUser.getCurrentUser().get("gender") != null && !TextUtils.isEmpty((String) AVUser.getCurrentUser().get("gender"))) {
                if (AVUser.getCurrentUser().getString("gender").equals("0")) {
                    checkedIndex = 1;
                } else {
                    checkedIndex = 0;
                }
            }
            final QMUIDialog.CheckableDialogBuilder dialog = new QMUIDialog.CheckableDialogBuilder(this)
                    .setCheckedIndex(checkedIndex)
                    .addItems(genders, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            final String genderCode;
                            // Maps the dialog index back to the stored code: item 0 (male) saves
                            // "1", item 1 (female) saves "0".
                            if (which == 0) {
                                genderCode = "1";
                            } else {
                                genderCode = "0";
                            }
                            // The value is put on the cached user before the save, so it stays
                            // changed locally even when the save fails and doWithException handles
                            // the error.
                            AVUser.getCurrentUser().put("gender", genderCode);
                            AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e == null) {
                                        showGender();
                                    } else {
                                        doWithException(e);
                                    }
                                }
                            });
                        }
                    });
            dialog.show();
        }

    }

    @OnClick(R.id.rl_birth)
    public void birth(View view) {
        // onActivityResult matches request code 3 to redraw the birth row; height uses 2 and
        // weight uses 1.
        startActivityForResult(new Intent(this, InfoChangeActivity.class)
                .putExtra("type", "birth"), 3);
    }

    @OnClick(R.id.rl_height)
    public void height(View view) {
        startActivityForResult(new Intent(this, InfoChangeActivity.class)
                .putExtra("type", "height"), 2);
    }

    @OnClick(R.id.rl_weight)
    public void weight(View view) {
        startActivityForResult(new Intent(this, InfoChangeActivity.class)
                .putExtra("type", "weight"), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply redraws a row. The show methods reread the current user, so the
        // row displays whatever InfoChangeActivity left on it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    showWeight();
                    break;
                case 2:
                    showHeight();
                    break;
                case 3:
                    showBirth();
                    break;
                default:
                    break;
            }
        }
    }
}
