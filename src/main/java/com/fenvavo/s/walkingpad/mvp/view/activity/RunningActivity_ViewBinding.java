/*
 * Connects RunningActivity's view fields to the views in its layout and wires the speed button.
 * The constructor looks each view up by id and assigns it, and unbind() reverses every assignment
 * and removes the click listener. Every lookup is required, so a layout missing any of these ids
 * throws during binding. The binding keeps the target and the button until unbind, which may run
 * only once.
 */
package com.fenvavo.s.walkingpad.mvp.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvavo.s.walkingpadandroid.R;
import com.fenvavo.walkingpad.anim.DepthLayout;
import com.fenvavo.walkingpad.anim.MiAnimView;
import com.fenvavo.walkingpad.anim.RunningView;
import com.qmuiteam.qmui.widget.QMUITopBar;

/**
 * Binds the walk screen's views, and routes speed button clicks to onViewClicked.
 */
public class RunningActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private RunningActivity target;

  /**
   * Kept apart from target.btnSpeed because unbind nulls that field and still needs this exact
   * view to clear its listener.
   */
  private View btnSpeedView;

  public RunningActivity_ViewBinding(RunningActivity target) {
    // Looks up the views from the whole window.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source is the view tree the ids are searched in.
   */
  public RunningActivity_ViewBinding(final RunningActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent or the view has a different type; the quoted text names the field
    // in that error.
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBar.class);
    target.tvSteps = Utils.findRequiredViewAsType(source, R.id.steps, "field 'tvSteps'", TextView.class);
    target.tvCalorie = Utils.findRequiredViewAsType(source, R.id.calorie, "field 'tvCalorie'", TextView.class);
    target.tvKm = Utils.findRequiredViewAsType(source, R.id.km, "field 'tvKm'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'tvTime'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'tvDistance'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.fragContainer = Utils.findRequiredViewAsType(source, R.id.frag_container, "field 'fragContainer'", LinearLayout.class);
    target.miPaodao = Utils.findRequiredViewAsType(source, R.id.mi_paodao, "field 'miPaodao'", MiAnimView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.depthView = Utils.findRequiredViewAsType(source, R.id.depth_view, "field 'depthView'", DepthLayout.class);
    target.mRunningView = Utils.findRequiredViewAsType(source, R.id.runningview, "field 'mRunningView'", RunningView.class);
    // Fetched untyped first because the same view serves both the field and the click listener.
    view = Utils.findRequiredView(source, R.id.speed, "field 'btnSpeed' and method 'onViewClicked'");
    target.btnSpeed = Utils.castView(view, R.id.speed, "field 'btnSpeed'", Button.class);
    btnSpeedView = view;
    // Debounced, so a rapid double tap does not open the speed dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    // These three are plain Views, so no cast check is made.
    target.splitLeft = Utils.findRequiredView(source, R.id.split_left, "field 'splitLeft'");
    target.splitRight = Utils.findRequiredView(source, R.id.split_right, "field 'splitRight'");
    target.bomb = Utils.findRequiredView(source, R.id.bomb, "field 'bomb'");
  }

  @Override
  public void unbind() {
    RunningActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's fields no longer hold the views, and any later use of one fails at
    // once with a NullPointerException.
    target.topbar = null;
    target.tvSteps = null;
    target.tvCalorie = null;
    target.tvKm = null;
    target.tvTime = null;
    target.tvDistance = null;
    target.progress = null;
    target.fragContainer = null;
    target.miPaodao = null;
    target.container = null;
    target.depthView = null;
    target.mRunningView = null;
    target.btnSpeed = null;
    target.splitLeft = null;
    target.splitRight = null;
    target.bomb = null;

    // Removing the listener stops later clicks from reaching the released activity.
    btnSpeedView.setOnClickListener(null);
    btnSpeedView = null;
  }
}
