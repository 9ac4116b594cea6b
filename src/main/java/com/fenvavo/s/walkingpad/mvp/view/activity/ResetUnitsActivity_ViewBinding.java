/*
 * Connects ResetUnitsActivity to its layout. It looks up the top bar, the three unit labels and
 * the three clickable rows, stores the views into the activity's fields, and routes each row click
 * to distance, height or weight. unbind undoes this once by clearing the activity fields and
 * detaching the row listeners.
 */
package com.fenvavo.s.walkingpad.mvp.view.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvavo.s.walkingpadandroid.R;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class ResetUnitsActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and a null value marks the binding as already cleared.
   */
  private ResetUnitsActivity activity;

  /**
   * The row views are kept only so unbind can remove their click listeners.
   */
  private View distanceRow;
  private View heightRow;
  private View weightRow;

  public ResetUnitsActivity_ViewBinding(ResetUnitsActivity activity) {
    // Binds against the window's decor view, so the content view must already be set when this
    // runs.
    this(activity, activity.getWindow().getDecorView());
  }

  public ResetUnitsActivity_ViewBinding(final ResetUnitsActivity activity, View source) {
    this.activity = activity;

    // These are required lookups. A missing id or a view of another type fails here, with the
    // quoted field name in the message.
    activity.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    activity.mTvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'mTvDistance'", TextView.class);
    activity.mTvHeight = Utils.findRequiredViewAsType(source, R.id.tv_height, "field 'mTvHeight'", TextView.class);
    activity.mTvWeight = Utils.findRequiredViewAsType(source, R.id.tv_weight, "field 'mTvWeight'", TextView.class);

    distanceRow = Utils.findRequiredView(source, R.id.rl_distance, "method 'distance'");
    // The debouncing listener drops a second click that arrives right after the first, so a quick
    // double tap opens only one dialog.
    distanceRow.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.distance(v);
      }
    });

    heightRow = Utils.findRequiredView(source, R.id.rl_height, "method 'height'");
    heightRow.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.height(v);
      }
    });

    weightRow = Utils.findRequiredView(source, R.id.rl_weight, "method 'weight'");
    weightRow.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.weight(v);
      }
    });
  }

  @Override
  public void unbind() {
    ResetUnitsActivity activity = this.activity;
    // A second unbind call throws instead of doing nothing.
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.activity = null;

    activity.mTopBar = null;
    activity.mTvDistance = null;
    activity.mTvHeight = null;
    activity.mTvWeight = null;

    distanceRow.setOnClickListener(null);
    distanceRow = null;
    heightRow.setOnClickListener(null);
    heightRow = null;
    weightRow.setOnClickListener(null);
    weightRow = null;
  }
}
