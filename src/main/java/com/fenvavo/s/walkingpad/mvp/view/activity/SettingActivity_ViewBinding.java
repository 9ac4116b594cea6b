/*
 * Connects SettingActivity's three view fields and seven click handlers to views found by id under
 * a root view, using ButterKnife helpers. Each handler is wrapped in a DebouncingOnClickListener,
 * which ignores further clicks until the main thread has handled the current one. The clicked
 * views are kept in fields so that unbind can detach their listeners and null the activity's
 * fields. Because of this, SettingActivity checks mTvSyncTime for null before using it.
 */
package com.fenvavo.s.walkingpad.mvp.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvavo.s.walkingpadandroid.R;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  private View changePassView;

  private View logOutView;

  private View personalView;

  private View languageView;

  private View syncView;

  private View noviceView;

  private View unitsView;

  public SettingActivity_ViewBinding(SettingActivity target) {
    // Uses the window's decor view as the root, so any id in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // The required-view helpers throw when an id is absent, and the quoted text names the field or
    // method in that error.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    // log_out is both a field and a click target, so the view is looked up once and reused for
    // both.
    view = Utils.findRequiredView(source, R.id.log_out, "field 'mBtnLogOut' and method 'logOut'");
    target.mBtnLogOut = Utils.castView(view, R.id.log_out, "field 'mBtnLogOut'", Button.class);
    logOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logOut(p0);
      }
    });
    target.mTvSyncTime = Utils.findRequiredViewAsType(source, R.id.tv_synchronize_time, "field 'mTvSyncTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_personal, "method 'personal'");
    personalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.personal(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_language, "method 'language'");
    languageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.language(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_synchronize_date, "method 'sync'");
    syncView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sync(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_novice, "method 'novice'");
    noviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.novice(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_units, "method 'units'");
    unitsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.units(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_change, "method 'changePass'");
    changePassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePass(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // A second unbind call is rejected rather than ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before anything else, so a repeated call reaches the check above.
    this.target = null;

    target.mTopBar = null;
    target.mBtnLogOut = null;
    target.mTvSyncTime = null;

    // Listeners are removed so the views stop holding references back to the activity through
    // their handlers.
    logOutView.setOnClickListener(null);
    logOutView = null;
    personalView.setOnClickListener(null);
    personalView = null;
    languageView.setOnClickListener(null);
    languageView = null;
    syncView.setOnClickListener(null);
    syncView = null;
    noviceView.setOnClickListener(null);
    noviceView = null;
    unitsView.setOnClickListener(null);
    unitsView = null;
    changePassView.setOnClickListener(null);
    changePassView = null;
  }
}
