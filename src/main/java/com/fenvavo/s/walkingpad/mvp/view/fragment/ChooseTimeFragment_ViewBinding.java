/*
 * Attaches ChooseTimeFragment's two wheel fields to views by id and clears them on unbind. The
 * constructor fails at once if either id is absent or holds a view of another type, and a second
 * unbind throws.
 */
package com.fenvavo.s.walkingpad.mvp.view.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvavo.walkingpad.mvp.view.ChooseView;
import com.fenvavo.s.walkingpadandroid.R;

public class ChooseTimeFragment_ViewBinding implements Unbinder {
  private ChooseTimeFragment target;

  public ChooseTimeFragment_ViewBinding(ChooseTimeFragment target, View source) {
    this.target = target;

    target.chooseHour = Utils.findRequiredViewAsType(source, R.id.chooseHour, "field 'chooseHour'", ChooseView.class);
    target.chooseMin = Utils.findRequiredViewAsType(source, R.id.chooseMin, "field 'chooseMin'", ChooseView.class);
  }

  @Override
  public void unbind() {
    ChooseTimeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chooseHour = null;
    target.chooseMin = null;
  }
}
