/*
 * Looks up the top bar and the recycler view in a LanguageActivity's view tree and stores them
 * into its fields. It also sends debounced clicks on the done view to done(View). The done view is
 * kept so that unbind can remove its listener, and unbind then nulls both fields.
 */
package com.fenvavo.s.walkingpad.mvp.view.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvavo.s.walkingpadandroid.R;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class LanguageActivity_ViewBinding implements Unbinder {
  private LanguageActivity target;

  private View doneView;

  public LanguageActivity_ViewBinding(LanguageActivity target) {
    // Uses the decor view, so the activity's layout must be set before binding or the required
    // lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public LanguageActivity_ViewBinding(final LanguageActivity target, View source) {
    this.target = target;

    View view;
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.done, "method 'done'");
    doneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.done(v);
      }
    });
  }

  @Override
  public void unbind() {
    LanguageActivity target = this.target;
    // Clearing target first makes a repeated unbind throw rather than touch the already nulled
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.recyclerView = null;

    doneView.setOnClickListener(null);
    doneView = null;
  }
}
