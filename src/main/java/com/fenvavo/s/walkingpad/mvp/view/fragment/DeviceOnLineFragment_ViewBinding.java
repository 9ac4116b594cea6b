/*
 * Attaches the lock, auto and manual radio buttons and their radio group from the given view to a
 * DeviceOnLineFragment, after the base class binding has set its own fields. unbind nulls these
 * four fields and clears target before calling the base unbind, so a second call throws
 * IllegalStateException.
 */
package com.fenvavo.s.walkingpad.mvp.view.fragment;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.internal.Utils;

import com.fenvavo.s.walkingpadandroid.R;

public class DeviceOnLineFragment_ViewBinding extends BaseDeviceFragment_ViewBinding {
  private DeviceOnLineFragment target;

  public DeviceOnLineFragment_ViewBinding(DeviceOnLineFragment target, View source) {
    super(target, source);
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another class, and the
    // quoted field name appears in that error.
    target.radioLock = Utils.findRequiredViewAsType(source, R.id.radio_lock, "field 'radioLock'", RadioButton.class);
    target.radioAuto = Utils.findRequiredViewAsType(source, R.id.radio_auto, "field 'radioAuto'", RadioButton.class);
    target.radioManual = Utils.findRequiredViewAsType(source, R.id.radio_manual, "field 'radioManual'", RadioButton.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group_type, "field 'radioGroup'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    DeviceOnLineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioLock = null;
    target.radioAuto = null;
    target.radioManual = null;
    target.radioGroup = null;

    super.unbind();
  }
}
