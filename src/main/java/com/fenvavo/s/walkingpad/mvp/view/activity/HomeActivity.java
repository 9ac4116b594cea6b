/*
 * Main screen. It hosts the device fragments in R.id.walkingpad and pulls stored workout records
 * from the WalkingPad device. onResume either posts 0 on RxBus when syncing is already finished,
 * or starts startSync(255). startSync calls syncRecord again after each success and shows a
 * non-cancelable top-sheet dialog with progress until isSyncFinish is true. onPause posts -1, and
 * the back button exits the app only after a second press within two seconds.
 */
package com.fenvavo.s.walkingpad.mvp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.fenvavo.s.app.ActivityStack;
import com.fenvavo.s.walkingpad.WalkingPadApplication;
import com.fenvavo.s.walkingpad.base.activity.BaseFragmentActivity;
import com.fenvavo.sdk.walkingpad.core.KsDeviceState;
import com.fenvavo.sdk.walkingpad.core.ResultCallback;
import com.fenvavo.sdk.walkingpad.core.TopSheetDialog;
import com.fenvavo.sdk.walkingpad.core.WalkingPadDevice;
import com.fenvavo.app.walkingpad.util.Models;
import com.fenvavo.app.walkingpad.util.RxBus;
import com.fenvavo.s.walkingpad.mvp.view.fragment.BaseDeviceFragment;
import com.fenvavo.s.walkingpad.mvp.view.fragment.DeviceOffLineFragment;
import com.fenvavo.s.walkingpad.mvp.view.fragment.DeviceOnLineFragment;
import com.fenvavo.s.walkingpad.mvp.view.fragment.HistoryFragment;
import com.fenvavo.s.walkingpadandroid.R;

import java.util.Locale;

public class HomeActivity extends BaseFragmentActivity {
    /**
     * Counts failures with code -9999; startSync stops retrying once it exceeds 3.
     */
    private int retryCount = 0;
    /**
     * Time in ms of the back press that showed the exit toast; it stays 0 until that first press.
     */
    private long lastBackPressTime;

    // 同步数据对话框
    private TopSheetDialog syncDialog;
    private ProgressBar syncProgressBar;
    private TextView progressPercentText;
    private TextView titleText;
    private TextView messageText;
    private Button closeButton;

    /**
     * The first call passes 255 and later calls pass getRestRecordCount(). Each success with
     * records left starts the next request from its callback, so only one request is outstanding
     * at a time.
     */
    private void startSync(final int record) {
        WalkingPadDevice.getInstance(null).syncRecord(record, new ResultCallback<KsDeviceState>() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                // A -9999 failure retries with the same argument. Failures one to three retry, and
                // the fourth puts the dialog into its failed state with the close button shown.
                if (errCode == -9999) {
                    retryCount++;
                    if (retryCount <= 3) {
                        startSync(record);
                    } else {
                        titleText.setText(R.string.device_sync_failed);
                        messageText.setText(R.string.device_sync_failed_msg);
                        closeButton.setVisibility(View.VISIBLE);
                        WalkingPadApplication.showToast(getString(R.string.device_sync_failed));
                    }
                } else {
                    titleText.setText(R.string.device_sync_failed);
                    messageText.setText(R.string.device_sync_failed_msg);
                    closeButton.setVisibility(View.VISIBLE);
                    WalkingPadApplication.showToast(getString(R.string.device_sync_failed));
                    // Any other error code also swaps in the offline fragment.
                    startFragment(new DeviceOffLineFragment());

                }

            }


            @Override
            public void onSuccess(KsDeviceState data) {
                // Once finished, the dialog closes. A user without a "guide" field is sent to
                // NewerGuideActivity; otherwise 0 is posted on RxBus.
                if (WalkingPadDevice.getInstance(null).isSyncFinish()) {
                    syncDialog.dismiss();
                    Log.e("HomeActivity", "发送同步完成信息");
                    if (AVUser.getCurrentUser().get("guide") == null) {
                        startActivity(new Intent(HomeActivity.this, NewerGuideActivity.class));

                    } else {
                        RxBus.getDefault().post(new Models.IntValue(0));
                    }
                } else {
                    Log.e("HomeActivity", "Destroy()");
                    // On the first partial result, the count of records left becomes the bar's
                    // max, so progress then counts records synced since the dialog opened.
                    if(!syncDialog.isShowing()){
                        syncProgressBar.setMax(WalkingPadDevice.getInstance(null).getRestRecordCount());
                        titleText.setText(R.string.device_sync_now);
                        messageText.setText(R.string.device_sync_now_msg);
                        closeButton.setVisibility(View.INVISIBLE);
                        syncDialog.show();
                    } else {
                        // Example: with a max of 40 and 10 records left, progress is set to 30 and
                        // the text reads "75%".
                        syncProgressBar.setProgress(syncProgressBar.getMax() - WalkingPadDevice.getInstance(null).getRestRecordCount());
                        progressPercentText.setText(String.format(Locale.getDefault(), "%d%%", (int) ((syncProgressBar.getMax() - WalkingPadDevice.getInstance(null).getRestRecordCount()) / (double) syncProgressBar.getMax() * 100)));
                    }

                    // Keeps going with the new remaining count. The chain ends only when
                    // isSyncFinish is true or a failure stops it.
                    startSync(WalkingPadDevice.getInstance(null).getRestRecordCount());
                }
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return -1;
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.walkingpad;
    }

    @Override
    public void onBackPressed() {
        // A double press is needed only when the manager holds a single fragment that is not
        // HistoryFragment; otherwise normal back handling runs.
        if (getSupportFragmentManager().getFragments().size() == 1 && !(getCurrentFragment() instanceof HistoryFragment)) {
            exitOnDoubleBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 2秒内连按两次返回键退出应用
     */
    private void exitOnDoubleBack() {
        // If more than 2000 ms have passed, the press shows the toast and restarts the window. A
        // second press within the window exits through ActivityStack.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            WalkingPadApplication.showToastShort(getString(R.string.toast_home_back));
            lastBackPressTime = System.currentTimeMillis();
        } else {
            ActivityStack.getInstance().exitApp();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments are added only on first creation; after a recreation the fragment manager
        // restores the ones it already had.
        if (savedInstanceState == null) {
            BaseDeviceFragment fragment;
            // If getInstance(null) returns null, the offline fragment is chosen.
            if (WalkingPadDevice.getInstance(null) == null) {
                fragment = new DeviceOffLineFragment();
            } else {
                fragment = new DeviceOnLineFragment();
            }
            getSupportFragmentManager().beginTransaction().add(getFragmentContainerId(), fragment).commit();
        }

        // The dialog and its views are built in onCreate, before onResume can call startSync,
        // which updates them.
        syncDialog = new TopSheetDialog(this);
        syncDialog.setContentView(R.layout.topsheet_sync_data);
        // Not cancelable, so the user cannot dismiss it during a sync. closeButton, hidden while
        // syncing and shown on failure, is the only way to close it.
        syncDialog.setCancelable(false);
        syncProgressBar = syncDialog.findViewById(R.id.progress);
        progressPercentText = syncDialog.findViewById(R.id.tv_progress);
        titleText = syncDialog.findViewById(R.id.title);
        messageText = syncDialog.findViewById(R.id.msg);
        closeButton = syncDialog.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts 0, the same signal sent when a sync finishes, so listeners carry on after
                // a failed sync is closed.
                RxBus.getDefault().post(new Models.IntValue(0));
                syncDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        Log.e("TAG","onDestroy..");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Posts -1 while paused; onResume then posts 0 or restarts the sync.
        RxBus.getDefault().post(new Models.IntValue(-1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("TAG","onResume()");
        if (WalkingPadDevice.getInstance(null) != null) {
            if (WalkingPadDevice.getInstance(null).isSyncFinish()) {
                RxBus.getDefault().post(new Models.IntValue(0));
            } else {
                startSync(255);
            }
        }
    }
}
