/*
 * Settings screen that routes taps on its rows to other screens, confirms sign-out, and syncs
 * workout records with the cloud table wp_data in either direction. A two-item menu in sync picks
 * pushToCloud or pullFromCloud after showing the loading dialog, and every path through both
 * methods hides that dialog again. Both directions store the time of a successful sync as a
 * millisecond string under synchronize_time, which initView turns into a relative label through
 * formatTimeAgo; right after a sync the label is set straight to the just-now text. Record fields
 * travel to the cloud as strings and are parsed back into numbers on pull.
 */
package com.fenvavo.s.walkingpad.mvp.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.vise.log.ViseLog;
import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.fenvavo.s.walkingpad.WalkingPadApplication;
import com.fenvavo.s.walkingpad.base.activity.BaseActivity;
import com.fenvavo.sdk.walkingpad.core.WalkingPadDevice;
import com.fenvavo.s.walkingpad.data.RecordManager;
import com.fenvavo.s.walkingpad.mvp.entity.Record;
import com.fenvavo.app.walkingpad.util.Models;
import com.fenvavo.app.walkingpad.util.RxBus;
import com.fenvavo.s.walkingpadandroid.R;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity {

    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.log_out)
    Button mBtnLogOut;
    @BindView(R.id.tv_synchronize_time)
    TextView mTvSyncTime;
    /**
     * Labels for the sync menu in the order push, then pull; the index handled in sync depends on
     * this order.
     */
    private String[] mSyncItems;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    /**
     * Turns an elapsed time in milliseconds into a coarse label by truncating division through
     * seconds, minutes, hours, days, 30-day months and 360-day years. It takes the first unit
     * whose count is below that unit's limit and uses the singular string when the count is
     * exactly one. The count is put directly in front of the resource string with no separator.
     * Anything under 60 seconds, negative values included, gives the just-now text, and a null
     * argument fails on unboxing.
     */
    private String formatTimeAgo(Long elapsedMillis) {
        String str = "";
        Long s = elapsedMillis / 1000;
        if (s < 60) {
            str = getString(R.string.setting_just_now);
        } else {
            Long m = s / 60;
            // For 90,000 ms, s is 90 and m is 1, so the result is 1 followed by the singular
            // minute string; 7,200,000 ms gives m = 120, which falls through to h = 2 and the
            // plural hour string.
            if (m < 60) {
                if (m == 1) {
                    str = m + getString(R.string.setting_minute_ago);
                } else {
                    str = m + getString(R.string.setting_minutes_ago);
                }
            } else {
                Long h = s / 3600;
                if (h < 24) {
                    if (h == 1) {
                        str = h + getString(R.string.setting_hour_ago);
                    } else {
                        str = h + getString(R.string.setting_hours_ago);
                    }
                } else {
                    Long d = s / 3600 / 24;
                    if (d < 30) {
                        if (d == 1) {
                            str = d + getString(R.string.setting_day_ago);
                        } else {
                            str = d + getString(R.string.setting_days_ago);
                        }
                    } else {
                        // Months are counted as 30 days, so 45 days gives d = 45, which fails the
                        // 30 test, and then mo = 1 selects the singular month string.
                        Long mo = s / 3600 / 24 / 30;
                        if (mo < 12) {
                            if (mo == 1) {
                                str = mo + getString(R.string.setting_month_ago);
                            } else {
                                str = mo + getString(R.string.setting_months_ago);
                            }
                        } else {
                            // Years are counted as twelve 30-day months. For 400 days, d = 400 and
                            // mo = 13 both fail their tests, and y = 400 / 30 / 12 = 1 selects the
                            // singular year string.
                            Long y = s / 3600 / 24 / 30 / 12;
                            if (y == 1) {
                                str = y + getString(R.string.setting_year_ago);
                            } else {
                                str = y + getString(R.string.setting_years_ago);
                            }
                        }
                    }
                }
            }
        }
        return str;
    }

    private void initView() {
        initTopBar(mTopBar, getString(R.string.setting), TopBarStyle.TRANSLATE_WITH_DIVIDER, R.drawable.std_tittlebar_main_device_back_normal1);
        mTopBar.getTitleView(false).setTextColor(getResources().getColor(R.color.text_color2));

        // The stored value is a millisecond timestamp kept as a string. The empty default means no
        // sync has happened yet, and in that case the label keeps its layout text.
        String lastSyncTime = WalkingPadApplication.get("synchronize_time", "");
        if (!lastSyncTime.isEmpty()) {
            mTvSyncTime.setText(formatTimeAgo(System.currentTimeMillis() - Long.valueOf(lastSyncTime)));
        }
    }

    @OnClick(R.id.rl_change)
    public void changePass(View view) {
        startActivity(new Intent(this, ResetPasswordActivity.class));
    }

    @Override
    public void initDialog() {
        // Replaces the inherited loadingDialog with a spinner that carries the sync-loading text;
        // on this screen showLoading is called only around syncing.
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getResources().getString(R.string.setting_sync_loading))
                .create();

    }

    @OnClick(R.id.log_out)
    public void logOut(View view) {
        new QMUIDialog.MessageDialogBuilder(this)
                .setMessage(getString(R.string.setting_log_out_tip))
                .addAction(getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(0, getString(R.string.exit), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        // Teardown runs only when a user is signed in, and the database session is
                        // closed before the cloud user is logged out. The sign-in screen opens in
                        // either case.
                        if (AVUser.getCurrentUser() != null) {
                            WalkingPadApplication.getInstance().closeDBSession();
                            AVUser.logOut();
                        }
                        // Clearing the task removes this screen and everything beneath it, so Back
                        // cannot return to screens that need a signed-in user.
                        startActivity(new Intent(SettingActivity.this, SignInActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                })
                .show();
    }

    @OnClick(R.id.rl_language)
    public void language(View view) {
        startActivity(new Intent(this, LanguageActivity.class));

    }

    @OnClick(R.id.rl_novice)
    public void novice(View view) {
        // A null device instance is treated as no connected pad, so the user is offered the scan
        // screen instead of the guide.
        if (WalkingPadDevice.getInstance(null) == null) {
            new QMUIDialog.MessageDialogBuilder(this)
                    .setMessage(getString(R.string.setting_connect_device))
                    .addAction(getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    })
                    .addAction(0, getString(R.string.confirm), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            startActivity(new Intent(SettingActivity.this, ScanActivity.class));
                        }
                    })
                    .show();
        } else {
            startActivity(new Intent(this, NewerGuideActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView dereferences mTopBar and mTvSyncTime, so it has to run after super.onCreate, by
        // which time the views are expected to be bound.
        initView();
    }

    @OnClick(R.id.rl_personal)
    public void personal(View view) {
        startActivity(new Intent(this, PersonalActivity.class));
    }

    /*cloud sync method*/
    private void pullFromCloud() {
        // Without a signed-in user nothing is fetched, and the loading dialog shown by sync is
        // hidden at the end of the method.
        if (AVUser.getCurrentUser() != null) {
            // Reads at most 1000 rows of wp_data whose uid equals the current user's object id.
            AVQuery<AVObject> avQuery = new AVQuery<AVObject>("wp_data");
            avQuery.whereEqualTo("uid", AVUser.getCurrentUser().getObjectId());
            avQuery.limit(1000);
            showLoading();
            avQuery.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    // The dialog is hidden before the result is checked, so every outcome below
                    // leaves it closed.
                    hideLoading();
                    if (e == null) {
                        if (list != null && list.size() > 0) {
                            ArrayList<Record> records = new ArrayList<>();
                            try {
                                for (AVObject item : list) {
                                    Record r = new Record();
                                    // Each field is stored as a string. A missing or empty field
                                    // leaves the Record default, and a non-numeric one throws into
                                    // the catch below, which fails the whole pull.
                                    if (item.get("uid") != null && !item.getString("uid").isEmpty()) {
                                        r.setUid(item.getString("uid"));
                                    }
                                    if (item.get("time") != null && !item.getString("time").isEmpty()) {
                                        r.setTime(Long.valueOf(item.getString("time")));
                                    }
                                    if (item.get("dur") != null && !item.getString("dur").isEmpty()) {
                                        r.setDur(Integer.valueOf(item.getString("dur")));
                                    }
                                    if (item.get("distance") != null && !item.getString("distance").isEmpty()) {
                                        r.setDistance(Integer.valueOf(item.getString("distance")));
                                    }
                                    if (item.get("step") != null && !item.getString("step").isEmpty()) {
                                        r.setStep(Integer.valueOf(item.getString("step")));
                                    }
                                    if (item.get("cal") != null && !item.getString("cal").isEmpty()) {
                                        r.setCal(Integer.valueOf(item.getString("cal")));
                                    }
                                    records.add(r);
                                }
                                ViseLog.i(JSON.toJSONString(records));
                                // Local records are replaced only after every row has parsed, so a
                                // bad row leaves the local database untouched. The old rows are
                                // deleted first so the pulled rows do not sit beside them.
                                if (records.size() > 0) {
                                    /*记录入库*/
                                    RecordManager.getInstance(getApplicationContext()).deleteAllRecord();
                                    RecordManager.getInstance(getApplicationContext()).saveRecordList(records);
                                    /*永久存储*/
                                    WalkingPadApplication.set("synchronize_time", String.valueOf(System.currentTimeMillis()));
                                    WalkingPadApplication.showToast(getString(R.string.setting_sync_success));
                                    // Notifies RxBus subscribers, with an IntValue of 1, that the
                                    // local records have changed.
                                    RxBus.getDefault().post(new Models.IntValue(1));
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The binding's unbind nulls mTvSyncTime, so this check
                                        // stops a late callback from touching a destroyed screen.
                                        if (mTvSyncTime != null) {
                                            mTvSyncTime.setText(getString(R.string.setting_just_now));
                                        }
                                    }
                                });
                                /*更新本地UI显示*/
                            } catch (Exception e1) {
                                WalkingPadApplication.showToast(getString(R.string.setting_sync_failed));
                            }
                        } else {
                            // An empty cloud result leaves the local records as they are.
                            WalkingPadApplication.showToast(getString(R.string.setting_sync_cloud_no_data));
                        }
                    } else {
                        doWithException(e);
                        WalkingPadApplication.showToast(getString(R.string.setting_sync_failed));
                    }
                }
            });
        } else {
            hideLoading();
        }
    }

    /**
     * Replaces this user's cloud rows with the full local record list. The cloud delete must
     * complete before the upload starts. With no signed-in user nothing is sent and, as in
     * pullFromCloud, the loading dialog the caller showed is hidden.
     */
    private void pushToCloud() {
        if (AVUser.getCurrentUser() == null) {
            hideLoading();
            return;
        }
        List<Record> records = RecordManager.getInstance(getApplicationContext()).loadAllRecordList();
        // An empty local list never reaches the cloud delete, so it cannot wipe the cloud copy.
        if (records != null && records.size() > 0) {
            AVQuery<AVObject> avQuery = new AVQuery<AVObject>("wp_data");
            avQuery.whereEqualTo("uid", AVUser.getCurrentUser().getObjectId());
            avQuery.limit(1000);
            // Deletes the user's cloud rows, using the same uid filter and 1000 limit as the pull,
            // before uploading, so the uploaded rows do not sit beside the old ones.
            avQuery.deleteAllInBackground(new DeleteCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        // The list is loaded again once the delete finishes, so it reflects the
                        // local data as it stands at upload time.
                        List<Record> records = RecordManager.getInstance(getApplicationContext()).loadAllRecordList();
                        ViseLog.i(JSON.toJSONString(records));
                        List<AVObject> avObjects = new ArrayList<>();
                        for (Record item : records) {
                            AVObject avObject = new AVObject("wp_data");
                            avObject.put("uid", item.getUid());
                            // Numbers are sent as strings, the form that pullFromCloud parses back
                            // with Long.valueOf and Integer.valueOf.
                            avObject.put("time", String.valueOf(item.getTime()));
                            avObject.put("dur", String.valueOf(item.getDur()));
                            avObject.put("distance", String.valueOf(item.getDistance()));
                            avObject.put("step", String.valueOf(item.getStep()));
                            avObject.put("cal", String.valueOf(item.getCal()));
                            avObjects.add(avObject);
                        }
                        AVObject.saveAllInBackground(avObjects, new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                // The dialog is hidden on the UI thread whether the save succeeds
                                // or fails; the delete-failure branch below does the same.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                    }
                                });
                                if (e == null) {
                                    WalkingPadApplication.showToast(getString(R.string.setting_sync_success));
                                    // The sync time is recorded only after the batch save reports
                                    // no error.
                                    WalkingPadApplication.set("synchronize_time", String.valueOf(System.currentTimeMillis()));
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mTvSyncTime != null) {
                                                mTvSyncTime.setText(getString(R.string.setting_just_now));
                                            }
                                        }
                                    });
                                } else {
                                    doWithException(e);
                                    WalkingPadApplication.showToast(getString(R.string.setting_sync_failed));
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                        doWithException(e);
                        WalkingPadApplication.showToast(getString(R.string.setting_sync_failed));
                    }
                }
            });
        } else {
            WalkingPadApplication.showToast(getString(R.string.setting_sync_local_no_data));
            hideLoading();
        }
    }

    @OnClick(R.id.rl_synchronize_date)
    public void sync(final View view) {
        // The labels are rebuilt from string resources on every tap, so the menu follows the
        // current language.
        mSyncItems = new String[]{
                getString(R.string.setting_sync_push),
                getString(R.string.setting_sync_pull)};
        new QMUIDialog.MenuDialogBuilder(this)
                .addItems(mSyncItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Loading is shown once here for both directions. Push and pull each hide
                        // it on every path, including the case with no signed-in user.
                        showLoading();
                        // Index 0 is push and index 1 is pull, matching the order of mSyncItems.
                        if (which == 0) {
                            pushToCloud();
                        } else if (which == 1) {
                            pullFromCloud();
                        }
                    }
                })
                .addAction(getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @OnClick(R.id.rl_units)
    public void units(View view) {
        startActivity(new Intent(this, ResetUnitsActivity.class));

    }
}
