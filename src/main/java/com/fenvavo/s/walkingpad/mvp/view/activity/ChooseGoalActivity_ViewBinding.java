/*
 * Binds ChooseGoalActivity's views with Butter Knife. The constructor finds topbar and btn_ok in
 * the given root view and assigns them to the activity's fields. It also routes debounced clicks
 * on the button to onViewClicked. unbind clears those fields and the listener and may run only
 * once; a second call throws IllegalStateException.
 */
package com.fenvavo.s.walkingpad.mvp.view.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvavo.s.walkingpadandroid.R;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class ChooseGoalActivity_ViewBinding implements Unbinder {
  private ChooseGoalActivity target;

  private View btnOkView;

  public ChooseGoalActivity_ViewBinding(ChooseGoalActivity target) {
    // When no root is given, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public ChooseGoalActivity_ViewBinding(final ChooseGoalActivity target, View source) {
    this.target = target;

    View view;
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBar.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onViewClicked'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", Button.class);
    // Kept so that unbind can detach the click listener.
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ChooseGoalActivity target = this.target;
    // target is nulled on the first unbind, so this check makes a second call fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbar = null;
    target.btnOk = null;

    btnOkView.setOnClickListener(null);
    btnOkView = null;
  }
}
