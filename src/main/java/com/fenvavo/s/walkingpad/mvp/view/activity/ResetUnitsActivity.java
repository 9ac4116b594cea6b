/*
 * Shows and changes the signed-in user's distance, height and weight units, which are stored as
 * the fields distance_unit, height_unit and weight_unit on the current AVUser. onCreate fills the
 * three labels through the show methods. Each row click opens a two-item checkable dialog, puts
 * the chosen unit on the user and saves it in the background. A successful save redraws that row's
 * label, and a failed save puts the previous value back and passes the error to doWithException.
 * The initial fill and the click handlers do nothing while no user is signed in.
 */
package com.fenvavo.s.walkingpad.mvp.view.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.fenvavo.app.walkingpad.util.Models;
import com.fenvavo.app.walkingpad.util.RxBus;
import com.fenvavo.s.walkingpad.base.activity.BaseActivity;
import com.fenvavo.s.walkingpadandroid.R;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

/**
 * Views are injected by ResetUnitsActivity_ViewBinding, which assigns these fields directly, so
 * they must stay non-private and are null again after unbind.
 */
public class ResetUnitsActivity extends BaseActivity {

    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.tv_distance)
    TextView mTvDistance;
    @BindView(R.id.tv_height)
    TextView mTvHeight;
    @BindView(R.id.tv_weight)
    TextView mTvWeight;

    /**
     * The show methods read the current user without a null check, so this guard is what keeps a
     * signed-out start from dereferencing null.
     */
    private void initUnitViews() {
        initTopBar(mTopBar, getString(R.string.units), TopBarStyle.TRANSLATE_WITH_DIVIDER,
                R.drawable.std_tittlebar_main_device_back_normal1);
        mTopBar.getTitleView(false).setTextColor(getResources().getColor(R.color.text_color2));

        if (AVUser.getCurrentUser() != null) {
            showDistanceUnit();
            showWeightUnit();
            showHeightUnit();
        }

    }

    /**
     * Maps the stored height_unit to a label: a missing or empty value or "m" gives units_m, and
     * any other value gives units_ft. For example, a stored "ft" passes the null and empty checks,
     * fails the "m" test and ends on units_ft. Callers must make sure a user is signed in.
     */
    private void showHeightUnit() {
        if (AVUser.getCurrentUser().get("height_unit") == null) {
            mTvHeight.setText(getString(R.string.units_m));
        } else {
            mTvHeight.setText(AVUser.getCurrentUser().getString("height_unit").isEmpty() ?
                    getString(R.string.units_m) :
                    (AVUser.getCurrentUser().getString("height_unit").equals("m") ?
                            getString(R.string.units_m) :
                            getString(R.string.units_ft)));
        }
    }

    /**
     * Same mapping for weight_unit: null, empty or "kg" gives units_kg, and any other value gives
     * units_lb.
     */
    private void showWeightUnit() {
        if (AVUser.getCurrentUser().get("weight_unit") == null) {
            mTvWeight.setText(getString(R.string.units_kg));
        } else {
            mTvWeight.setText(AVUser.getCurrentUser().getString("weight_unit").isEmpty() ?
                    getString(R.string.units_kg) :
                    (AVUser.getCurrentUser().getString("weight_unit").equals("kg") ?
                            getString(R.string.units_kg) :
                            getString(R.string.units_lb)));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_units;
    }

    @OnClick(R.id.rl_distance)
    public void distance(View view) {
        // Like the labels, the rows do nothing while nobody is signed in.
        if (AVUser.getCurrentUser() == null) {
            return;
        }
        // Item order fixes the mapping used below: index 0 is km and index 1 is mi.
        final String[] items = new String[]{getResources().getString(R.string.units_km),
                getString(R.string.units_mi)};

        // Preselects km when the field is missing or exactly "km". Any other stored value
        // preselects mi, so a stored "mi" gives index 1.
        int checkedIndex = (AVUser.getCurrentUser().get("distance_unit") == null ||
                AVUser.getCurrentUser().getString("distance_unit").
                        equals("km")) ? 0 : 1;

        new QMUIDialog.CheckableDialogBuilder(ResetUnitsActivity.this)
                .setCheckedIndex(checkedIndex)
                .addItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes before the save starts, so the result only shows up
                        // later through the label or doWithException.
                        dialog.dismiss();
                        // The user is read again because the user may have signed out while the
                        // dialog was open.
                        if (AVUser.getCurrentUser() != null) {
                            String unit = which == 0 ? "km" : "mi";
                            // Picking the unit that is already stored skips the save and the label
                            // refresh entirely.
                            if (AVUser.getCurrentUser().get("distance_unit") == null ||
                                    !AVUser.getCurrentUser().get("distance_unit").equals(unit)) {
                                // put changes the local user at once; if the save fails, the
                                // old unit is put back, doWithException gets the error and the
                                // label keeps the old unit, so a retry of the same choice is sent.
                                final Object oldUnit = AVUser.getCurrentUser().get("distance_unit");
                                AVUser.getCurrentUser().put("distance_unit", unit);
                                // done runs once the save finishes. Only success calls
                                // showDistanceUnit, which also notifies other screens.
                                AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if (e == null) {
                                            showDistanceUnit();
                                        } else {
                                            AVUser.getCurrentUser().put("distance_unit", oldUnit);
                                            doWithException(e);
                                        }
                                    }
                                });
                            }
                        }
                    }
                })
                .show();

    }

    /**
     * Works like distance, but the save is sent even when the chosen unit equals the stored one.
     */
    @OnClick(R.id.rl_height)
    public void height(View view) {
        if (AVUser.getCurrentUser() == null) {
            return;
        }
        final String[] items = new String[]{getResources().getString(R.string.units_m),
                getString(R.string.units_ft)};

        int checkedIndex = (AVUser.getCurrentUser().get("height_unit") == null ||
                AVUser.getCurrentUser().getString("height_unit").
                        equals("m")) ? 0 : 1;

        new QMUIDialog.CheckableDialogBuilder(ResetUnitsActivity.this)
                .setCheckedIndex(checkedIndex)
                .addItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (AVUser.getCurrentUser() != null) {
                            // Index 0 is m and index 1 is ft, matching the order of the items
                            // array.
                            String unit = which == 0 ? "m" : "ft";
                            // Keeps the previous value, possibly null, so a failed save can
                            // restore it on the local user.
                            final Object oldUnit = AVUser.getCurrentUser().get("height_unit");
                            AVUser.getCurrentUser().put("height_unit", unit);
                            AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e == null) {
                                        // Unlike showDistanceUnit, this refresh posts no bus
                                        // event.
                                        showHeightUnit();
                                    } else {
                                        AVUser.getCurrentUser().put("height_unit", oldUnit);
                                        doWithException(e);
                                    }
                                }
                            });
                        }
                    }
                })
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initUnitViews();

    }

    /**
     * Public, and unlike the height and weight versions it posts a SessionInfo event on the
     * default RxBus after every refresh, including the first one from initUnitViews. It requires a
     * signed-in user.
     */
    public void showDistanceUnit() {
        if (AVUser.getCurrentUser().get("distance_unit") == null) {
            mTvDistance.setText(getString(R.string.units_km));
        } else {
            mTvDistance.setText(AVUser.getCurrentUser().getString("distance_unit").isEmpty() ?
                    getString(R.string.units_km) :
                    (AVUser.getCurrentUser().getString("distance_unit").equals("km") ?
                            getString(R.string.units_km) :
                            getString(R.string.units_mi)));
        }
        // let other screens refresh with the new distance unit
        RxBus.getDefault().post(new Models.SessionInfo());
    }

    /**
     * Same flow as height: the items are kg then lb, kg is preselected when the field is missing
     * or "kg", and a save is sent on every pick.
     */
    @OnClick(R.id.rl_weight)
    public void weight(View view) {
        if (AVUser.getCurrentUser() == null) {
            return;
        }
        final String[] items = new String[]{getResources().getString(R.string.units_kg),
                getString(R.string.units_lb)};

        int checkedIndex = (AVUser.getCurrentUser().get("weight_unit") == null ||
                AVUser.getCurrentUser().getString("weight_unit").
                        equals("kg")) ? 0 : 1;

        new QMUIDialog.CheckableDialogBuilder(ResetUnitsActivity.this)
                .setCheckedIndex(checkedIndex)
                .addItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (AVUser.getCurrentUser() != null) {
                            String unit = which == 0 ? "kg" : "lb";
                            final Object oldUnit = AVUser.getCurrentUser().get("weight_unit");
                            AVUser.getCurrentUser().put("weight_unit", unit);
                            AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e == null) {
                                        showWeightUnit();
                                    } else {
                                        // Puts back the value read before put, so the local user
                                        // again holds what it held before this choice.
                                        AVUser.getCurrentUser().put("weight_unit", oldUnit);
                                        doWithException(e);
                                    }
                                }
                            });
                        }
                    }
                })
                .show();
    }


}
