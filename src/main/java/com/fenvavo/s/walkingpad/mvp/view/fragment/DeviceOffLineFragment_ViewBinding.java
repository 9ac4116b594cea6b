/*
 * Adds the chart field to the bindings of BaseDeviceFragment. The superclass binds its own views
 * first, and unbind clears the chart before handing back to the superclass, throwing if the
 * bindings were already cleared.
 */
package com.fenvavo.s.walkingpad.mvp.view.fragment;

import android.view.View;

import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.BarChart;
import com.fenvavo.s.walkingpadandroid.R;

public class DeviceOffLineFragment_ViewBinding extends BaseDeviceFragment_ViewBinding {
  private DeviceOffLineFragment target;

  public DeviceOffLineFragment_ViewBinding(DeviceOffLineFragment target, View source) {
    super(target, source);

    this.target = target;

    target.chart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'chart'", BarChart.class);
  }

  @Override
  public void unbind() {
    DeviceOffLineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chart = null;

    super.unbind();
  }
}
