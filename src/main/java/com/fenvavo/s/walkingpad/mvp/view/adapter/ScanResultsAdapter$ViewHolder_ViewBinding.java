/*
 * Looks up the name label and the connect button in a scan row's inflated view and stores them on
 * the row holder, failing if either id is absent or has another type; unbind later nulls both
 * fields.
 */
package com.fenvavo.s.walkingpad.mvp.view.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvavo.s.walkingpadandroid.R;

public class ScanResultsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ScanResultsAdapter.ViewHolder target;

  public ScanResultsAdapter$ViewHolder_ViewBinding(ScanResultsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.deviceName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'deviceName'", TextView.class);
    target.connectButton = Utils.findRequiredViewAsType(source, R.id.item_join, "field 'connectButton'", Button.class);
  }

  @Override
  public void unbind() {
    ScanResultsAdapter.ViewHolder target = this.target;
    // A second unbind throws here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceName = null;
    target.connectButton = null;
  }
}
