/*
 * Finds the auto and manual radio buttons, their group and the close icon in the dialog's view and
 * assigns them to the fragment's fields, failing if any id is missing or has another type.
 * ChooseFragment's onCreateView calls ButterKnife.bind, which builds this binding before
 * setupViews reads the fields; unbind nulls them again.
 */
package com.fenvavo.s.walkingpad.mvp.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvavo.s.walkingpadandroid.R;

public class ChooseModeFragment_ViewBinding implements Unbinder {
  private ChooseModeFragment target;

  public ChooseModeFragment_ViewBinding(ChooseModeFragment target, View source) {
    this.target = target;

    target.radioAuto = Utils.findRequiredViewAsType(source, R.id.radio_auto, "field 'radioAuto'", RadioButton.class);
    target.radioManual = Utils.findRequiredViewAsType(source, R.id.radio_manual, "field 'radioManual'", RadioButton.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group_type, "field 'radioGroup'", RadioGroup.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", ImageView.class);
  }

  @Override
  public void unbind() {
    ChooseModeFragment target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioAuto = null;
    target.radioManual = null;
    target.radioGroup = null;
    target.delete = null;
  }
}
