/*
 * Looks up the distance, unit, time, calorie, top bar and guide views in the fragment's content
 * view and assigns them to its fields, failing if any id is missing. Click listeners on the
 * distance text, the guide button and the history row call the fragment's matching handlers. The
 * three clicked views are kept so unbind can detach their listeners.
 */
package com.fenvavo.s.walkingpad.mvp.view.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvavo.s.walkingpadandroid.R;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class BaseDeviceFragment_ViewBinding implements Unbinder {
  private BaseDeviceFragment target;

  private View distanceView;

  private View deviceGuideView;

  private View historyView;

  public BaseDeviceFragment_ViewBinding(final BaseDeviceFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.distance, "field 'mDistanceView' and method 'testLineChange'");
    target.mDistanceView = Utils.castView(view, R.id.distance, "field 'mDistanceView'", TextView.class);
    distanceView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap runs the
    // handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.testLineChange();
      }
    });
    target.mDistanceUnit = Utils.findRequiredViewAsType(source, R.id.km, "field 'mDistanceUnit'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTime'", TextView.class);
    target.mCalorie = Utils.findRequiredViewAsType(source, R.id.calorie, "field 'mCalorie'", TextView.class);
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    view = Utils.findRequiredView(source, R.id.btn_device_guide, "field 'mDeviceGuide' and method 'goToDeviceScan'");
    target.mDeviceGuide = Utils.castView(view, R.id.btn_device_guide, "field 'mDeviceGuide'", Button.class);
    deviceGuideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToDeviceScan();
      }
    });
    // The history row is bound only for its click, so no field is set on the fragment.
    view = Utils.findRequiredView(source, R.id.rl_history, "method 'goToHistory'");
    historyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToHistory();
      }
    });
  }

  @Override
  public void unbind() {
    BaseDeviceFragment target = this.target;
    // Unbinding twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDistanceView = null;
    target.mDistanceUnit = null;
    target.mTime = null;
    target.mCalorie = null;
    target.mTopBar = null;
    target.mDeviceGuide = null;

    // Listeners are removed from the stored views, so those views no longer reach the fragment.
    distanceView.setOnClickListener(null);
    distanceView = null;
    deviceGuideView.setOnClickListener(null);
    deviceGuideView = null;
    historyView.setOnClickListener(null);
    historyView = null;
  }
}
