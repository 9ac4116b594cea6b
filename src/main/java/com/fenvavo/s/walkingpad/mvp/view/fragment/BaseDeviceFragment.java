/*
 * Shared base for the device fragments that show today's walking totals and swap between an online
 * and an offline variant. createContentView inflates the subclass layout, binds the views, sets up
 * the top bar and subscribes to session events. After that, each SessionInfo event re-reads
 * today's record and refreshes distance, time and calories. Returning from the scan screen with
 * RESULT_OK picks the online or offline variant from the current connection state, and leaving the
 * online variant also disconnects and resets the device. The subscription is released in
 * onDestroy.
 */
package com.fenvavo.s.walkingpad.mvp.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvavo.s.walkingpad.base.fragment.BaseFragment;
import com.fenvavo.sdk.walkingpad.core.WalkingPadDevice;
import com.fenvavo.s.walkingpad.data.DistanceUnitUtils;
import com.fenvavo.s.walkingpad.data.RecordManager;
import com.fenvavo.s.walkingpad.data.TextStyleUtils;
import com.fenvavo.s.walkingpad.data.TimeUtil;
import com.fenvavo.s.walkingpad.mvp.entity.Record;
import com.fenvavo.s.walkingpad.mvp.view.activity.ScanActivity;
import com.fenvavo.s.walkingpad.mvp.view.activity.SettingActivity;
import com.fenvavo.app.walkingpad.util.Models;
import com.fenvavo.app.walkingpad.util.RxBus;
import com.fenvavo.s.walkingpadandroid.R;
import com.polidea.rxandroidble.RxBleConnection;
import com.qmuiteam.qmui.widget.QMUITopBar;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Locale;

public abstract class BaseDeviceFragment extends BaseFragment {
    @BindView(R.id.distance) TextView mDistanceView;
    @BindView(R.id.km) TextView mDistanceUnit;
    @BindView(R.id.time) TextView mTime;
    @BindView(R.id.calorie) TextView mCalorie;
    @BindView(R.id.topbar) QMUITopBar mTopBar;
    @BindView(R.id.btn_device_guide) Button mDeviceGuide;

    protected abstract int getLayoutId();

    /**
     * Only the offline variant swaps to online, so a call from the online variant does nothing.
     */
    protected void showOnLineFragment() {
        if (this instanceof DeviceOffLineFragment) {   //防止重复替换
            replaceFragment(R.id.walkingpad, new DeviceOnLineFragment());
        }
    }

    protected void showOffLineFragment() {
        // Only an online fragment with a non-null activity goes offline. It disconnects and resets
        // the shared device first, so the offline screen starts without a live connection.
        if (this instanceof DeviceOnLineFragment && activity != null) {
            Log.e("BaseDeviceFragment", "setDark");
            if(WalkingPadDevice.getInstance(null) != null){
                WalkingPadDevice.getInstance(null).triggerDisconnect();
                WalkingPadDevice.reset();
            }
            replaceFragment(R.id.walkingpad, new DeviceOffLineFragment());
        }
    }


    @OnClick(R.id.distance)
    public void testLineChange() {
    }

    /**
     * Session-event subscription, kept so onDestroy can unregister it.
     */
    private Disposable disposable;

    protected void registerEvents() {
        // 监听跑步状态
        disposable = RxBus.getDefault().register(Models.SessionInfo.class, new Consumer<Models.SessionInfo>() {
            @Override
            public void accept(Models.SessionInfo sessionInfo) throws Exception {
                updateRecordView();
            }
        });

        // Fills the views right away, so they are not blank before the first event arrives.
        updateRecordView();
    }

    protected void updateRecordView() {
        RecordManager recordManager = RecordManager.getInstance(activity);
        Record record = recordManager.queryRecord(TimeUtil.getTodayTimeStamp());
        mDistanceUnit.setText(DistanceUnitUtils.isKm() ? R.string.km : R.string.mi);
        // With no record for today, all three values show zero, and distance reads 0.00 in the
        // current unit.
        if (record != null) {
            // The stored distance is divided by 100 for kilometres and also multiplied by
            // 0.6213712 for miles: a stored 250 shows as 2.50 km or 1.55 mi.
            float distance = DistanceUnitUtils.isKm()
                    ? record.getDistance() * 0.01f
                    : record.getDistance() * 0.01f * 0.6213712f;
            mDistanceView.setText(TextStyleUtils.shrinkPoint(String.format(Locale.getDefault(), "%.2f", distance)));
            mTime.setText(getResources().getString(R.string.time_with_unit, record.getDur() / 60));
            mCalorie.setText(getResources().getString(R.string.calorie_with_unit, record.getCal()));
        } else {
            mDistanceView.setText(TextStyleUtils.shrinkPoint("0.00"));
            mTime.setText(getResources().getString(R.string.time_with_unit, 0));
            mCalorie.setText(getResources().getString(R.string.calorie_with_unit, 0));
        }
    }

    @OnClick(R.id.btn_device_guide)
    public void goToDeviceScan() {
        Intent intent = new Intent(getActivity(), ScanActivity.class);
        // onActivityResult checks request code 1 to recognise the scan screen's result.
        startActivityForResult(intent, 1);
    }

    @OnClick(R.id.rl_history)
    public void goToHistory() {
        addFragment(R.id.walkingpad, new HistoryFragment());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 连接成功的话, goto DeviceOnLineFragment;
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // Only RESULT_OK for request 1 reaches here. A device that exists and reports
            // CONNECTED leads to the online variant; anything else falls back to offline.
            if(WalkingPadDevice.getInstance(null) != null && WalkingPadDevice.getInstance(null).getBleDevice().getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED){
                showOnLineFragment();
            }else {
                showOffLineFragment();
            }

        }
    }

    public void initTopBar() {
    // The online variant gets the dark title colour and dark more-icon, the offline variant the
    // light ones; the right button opens the settings screen.
    mTopBar.getTitleView(false)
        .setTextColor(
            getResources().getColor(this instanceof DeviceOnLineFragment
                ? R.color.text_color_title_dark
                : R.color.text_color_title_light));

    mTopBar.addRightImageButton(this instanceof DeviceOnLineFragment
        ? R.drawable.std_tittlebar_main_device_more
        : R.drawable.std_tittlebar_main_device_more_white, R.id.topbar_right_more_button)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
          }
        });
    mTopBar.setTitle(getString(R.string.home_title));

  }

    @Override
    protected View createContentView() {
        // The layout root must be a LinearLayout, or the cast throws ClassCastException. Binding
        // has to come before initTopBar and registerEvents, because both use the bound views.
        LinearLayout v = (LinearLayout) LayoutInflater.from(getActivity()).inflate(getLayoutId(),null);
        ButterKnife.bind(this, v);
        initTopBar();
        registerEvents();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the session subscription, so later events no longer reach this fragment's views.
        RxBus.getDefault().unRegister(disposable);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
