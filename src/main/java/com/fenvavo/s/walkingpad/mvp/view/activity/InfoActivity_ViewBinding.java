/*
 * Looks up the top bar, the no-scroll view pager, the unit text and the indicator layout in a view
 * tree and stores them into an InfoActivity's fields. It then sends clicks on the skip and next
 * views to the activity's skip and next methods. The binder keeps both clicked views so that
 * unbind can detach their listeners and null every field it set.
 */
package com.fenvavo.s.walkingpad.mvp.view.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvavo.walkingpad.mvp.view.NoScrollViewPager;
import com.fenvavo.s.walkingpadandroid.R;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class InfoActivity_ViewBinding implements Unbinder {
  private InfoActivity target;

  private View skipView;

  private View nextView;

  public InfoActivity_ViewBinding(InfoActivity target) {
    // Binding against the window's decor view searches the whole activity layout, so the content
    // view must already be set or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public InfoActivity_ViewBinding(final InfoActivity target, View source) {
    this.target = target;

    View view;
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", NoScrollViewPager.class);
    target.mTvCheckUnit = Utils.findRequiredViewAsType(source, R.id.check_unit, "field 'mTvCheckUnit'", TextView.class);
    target.indicatorLl = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicatorLl'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.skip, "method 'skip'");
    skipView = view;
    // The debouncing listener passes the click on as doClick, which forwards the clicked view to
    // the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.skip(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "method 'next'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next(v);
      }
    });
  }

  @Override
  public void unbind() {
    InfoActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mViewPager = null;
    target.mTvCheckUnit = null;
    target.indicatorLl = null;

    skipView.setOnClickListener(null);
    skipView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
