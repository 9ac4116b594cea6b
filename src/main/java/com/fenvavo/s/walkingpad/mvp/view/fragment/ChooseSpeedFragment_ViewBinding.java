/*
 * Connects ChooseSpeedFragment's @BindView fields to views in an inflated layout and releases them
 * afterwards. The constructor looks up each id in the source view, checks its type and stores it
 * in the matching field. unbind nulls those fields and the stored target, so each binding can be
 * unbound only once.
 */
package com.fenvavo.s.walkingpad.mvp.view.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvavo.s.walkingpadandroid.R;
import com.fenvavo.walkingpad.mvp.view.StepView;

public class ChooseSpeedFragment_ViewBinding implements Unbinder {
  private ChooseSpeedFragment target;

  public ChooseSpeedFragment_ViewBinding(ChooseSpeedFragment target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a view of another type fails here with a message
    // naming the field, not later as a null field.
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.stepView = Utils.findRequiredViewAsType(source, com.fenvavo.s.walkingpadandroid.R.id.stepView, "field 'stepView'", StepView.class);
    target.speedContainer = Utils.findRequiredViewAsType(source, com.fenvavo.s.walkingpadandroid.R.id.speedContainer, "field 'speedContainer'", RelativeLayout.class);
    target.btnQuickStop = Utils.findRequiredViewAsType(source, com.fenvavo.s.walkingpadandroid.R.id.btn_quick_stop, "field 'btnQuickStop'", Button.class);
    target.delete = Utils.findRequiredViewAsType(source, com.fenvavo.s.walkingpadandroid.R.id.delete, "field 'delete'", ImageView.class);
    target.speedUnit = Utils.findRequiredViewAsType(source, com.fenvavo.s.walkingpadandroid.R.id.textView3, "field 'speedUnit'", TextView.class);
  }

  @Override
  public void unbind() {
    ChooseSpeedFragment target = this.target;
    // A second unbind finds the target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.stepView = null;
    target.speedContainer = null;
    target.btnQuickStop = null;
    target.delete = null;
    target.speedUnit = null;
  }
}
