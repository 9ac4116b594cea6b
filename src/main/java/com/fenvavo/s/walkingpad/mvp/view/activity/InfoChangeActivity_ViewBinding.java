/*
 * Looks up the top bar and the container in an InfoChangeActivity's view tree and stores them into
 * its fields. It also sends debounced clicks on the finish view to finish(View). The finish view
 * is kept so that unbind can remove its listener, and unbind then nulls both fields.
 */
package com.fenvavo.s.walkingpad.mvp.view.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvavo.s.walkingpadandroid.R;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class InfoChangeActivity_ViewBinding implements Unbinder {
  private InfoChangeActivity target;

  private View finishView;

  public InfoChangeActivity_ViewBinding(InfoChangeActivity target) {
    // Uses the decor view, so the activity's layout must be set before binding or the required
    // lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public InfoChangeActivity_ViewBinding(final InfoChangeActivity target, View source) {
    this.target = target;

    View view;
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.finish, "method 'finish'");
    finishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.finish(v);
      }
    });
  }

  @Override
  public void unbind() {
    InfoChangeActivity target = this.target;
    // Clearing target first makes a repeated unbind throw rather than touch the already nulled
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.container = null;

    finishView.setOnClickListener(null);
    finishView = null;
  }
}
