/*
 * Finds the distance picker in the fragment's inflated view and stores it in chooseView, failing
 * if the id is missing or the view is not a ChooseView. unbind nulls it and throws if called
 * twice.
 */
package com.fenvavo.s.walkingpad.mvp.view.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvavo.walkingpad.mvp.view.ChooseView;
import com.fenvavo.s.walkingpadandroid.R;

public class ChooseDistFragment_ViewBinding implements Unbinder {
  private ChooseDistFragment target;

  public ChooseDistFragment_ViewBinding(ChooseDistFragment target, View source) {
    this.target = target;

    target.chooseView = Utils.findRequiredViewAsType(source, R.id.chooseView, "field 'chooseView'", ChooseView.class);
  }

  @Override
  public void unbind() {
    ChooseDistFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chooseView = null;
  }
}
