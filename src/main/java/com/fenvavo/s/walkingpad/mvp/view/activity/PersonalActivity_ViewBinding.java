/*
 * Connects PersonalActivity's annotated fields and click handlers to its layout. The constructor
 * looks up the top bar and four text views and assigns them to the activity. It then attaches
 * debounced click listeners to the gender, weight, height and birth rows, each forwarding to the
 * matching activity method. It keeps the target and the four row views so that unbind can clear
 * the fields and detach the listeners; unbind may run only once.
 */
package com.fenvavo.s.walkingpad.mvp.view.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvavo.s.walkingpadandroid.R;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class PersonalActivity_ViewBinding implements Unbinder {
  private PersonalActivity target;

  private View genderView;

  private View weightView;

  private View heightView;

  private View birthView;

  public PersonalActivity_ViewBinding(PersonalActivity target) {
    // The one-argument form searches the activity's whole window, starting from its decor view.
    this(target, target.getWindow().getDecorView());
  }

  public PersonalActivity_ViewBinding(final PersonalActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view has a different type, so the layout must
    // contain every one of these ids.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.mTvGender = Utils.findRequiredViewAsType(source, R.id.tv_gender, "field 'mTvGender'", TextView.class);
    target.mTvBirth = Utils.findRequiredViewAsType(source, R.id.tv_birth, "field 'mTvBirth'", TextView.class);
    target.mTvHeight = Utils.findRequiredViewAsType(source, R.id.tv_height, "field 'mTvHeight'", TextView.class);
    target.mTvWeight = Utils.findRequiredViewAsType(source, R.id.tv_weight, "field 'mTvWeight'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_gender, "method 'gender'");
    // Row views are kept only so that unbind can remove their listeners.
    genderView = view;
    // A debouncing listener swallows rapid repeat clicks, so one tap cannot open two gender
    // dialogs or start two editors.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gender(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_weight, "method 'weight'");
    weightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.weight(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_height, "method 'height'");
    heightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.height(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_birth, "method 'birth'");
    birthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.birth(v);
      }
    });
  }

  @Override
  public void unbind() {
    PersonalActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing things twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mTvGender = null;
    target.mTvBirth = null;
    target.mTvHeight = null;
    target.mTvWeight = null;

    genderView.setOnClickListener(null);
    genderView = null;
    weightView.setOnClickListener(null);
    weightView = null;
    heightView.setOnClickListener(null);
    heightView = null;
    birthView.setOnClickListener(null);
    birthView = null;
  }
}
