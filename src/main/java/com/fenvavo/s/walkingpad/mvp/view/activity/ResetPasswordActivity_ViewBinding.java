/*
 * Connects ResetPasswordActivity's fields and click handlers to its layout. The constructor
 * assigns the top bar, the email field, the tip container and the tip text. The sign-up text view
 * is bound both as a field and as a debounced click target that calls signUp, and the reset button
 * forwards to resetPass. unbind clears those fields, detaches both listeners and may run only
 * once.
 */
package com.fenvavo.s.walkingpad.mvp.view.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvavo.s.walkingpadandroid.R;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class ResetPasswordActivity_ViewBinding implements Unbinder {
  private ResetPasswordActivity target;

  private View signUpView;

  private View resetPasswordView;

  public ResetPasswordActivity_ViewBinding(ResetPasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ResetPasswordActivity_ViewBinding(final ResetPasswordActivity target, View source) {
    this.target = target;

    View view;
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.mEdEmail = Utils.findRequiredViewAsType(source, R.id.email_address, "field 'mEdEmail'", EditText.class);
    target.mLLUnableEmail = Utils.findRequiredViewAsType(source, R.id.unable_email, "field 'mLLUnableEmail'", LinearLayout.class);
    target.mTvEmailTip = Utils.findRequiredViewAsType(source, R.id.email_tip, "field 'mTvEmailTip'", TextView.class);
    // One view serves as both a field and a click target: it is looked up once and then cast to
    // TextView, which throws if the type differs.
    view = Utils.findRequiredView(source, R.id.sign_up, "field 'mTvSignUp' and method 'signUp'");
    target.mTvSignUp = Utils.castView(view, R.id.sign_up, "field 'mTvSignUp'", TextView.class);
    signUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.signUp(v);
      }
    });
    // The reset button has no field; it is held only in resetPasswordView so that unbind can
    // detach its listener.
    view = Utils.findRequiredView(source, R.id.btn_reset_password, "method 'resetPass'");
    resetPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.resetPass();
      }
    });
  }

  @Override
  public void unbind() {
    ResetPasswordActivity target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mEdEmail = null;
    target.mLLUnableEmail = null;
    target.mTvEmailTip = null;
    target.mTvSignUp = null;

    signUpView.setOnClickListener(null);
    signUpView = null;
    resetPasswordView.setOnClickListener(null);
    resetPasswordView = null;
  }
}
