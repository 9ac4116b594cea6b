/*
 * Connects SignUpActivity's view fields to views found by ID in a given root view, and routes
 * clicks on the sign-up button through a debouncing listener to submit. The one-argument
 * constructor uses the window's decor view as that root. unbind nulls every bound field, removes
 * the click listener and can run only once.
 */
package com.fenvavo.s.walkingpad.mvp.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvavo.s.walkingpadandroid.R;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class SignUpActivity_ViewBinding implements Unbinder {
  private SignUpActivity target;

  /**
   * Kept so unbind can detach the click listener after the target's fields have been cleared.
   */
  private View signUpView;

  public SignUpActivity_ViewBinding(SignUpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SignUpActivity_ViewBinding(final SignUpActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails at bind time when the ID is missing or the view has another type,
    // rather than leaving a null field.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.mEdEmail = Utils.findRequiredViewAsType(source, R.id.email_address, "field 'mEdEmail'", EditText.class);
    target.mEdPass = Utils.findRequiredViewAsType(source, R.id.password, "field 'mEdPass'", EditText.class);
    target.mEdPassConfirm = Utils.findRequiredViewAsType(source, R.id.confirm_password, "field 'mEdPassConfirm'", EditText.class);
    // The button is fetched once as a plain View, so the same instance is cast into mBtnSignUp and
    // given the click listener.
    view = Utils.findRequiredView(source, R.id.sign_up, "field 'mBtnSignUp' and method 'submit'");
    target.mBtnSignUp = Utils.castView(view, R.id.sign_up, "field 'mBtnSignUp'", Button.class);
    signUpView = view;
    // The debouncing listener drops rapid repeat clicks before they reach submit.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.submit(clicked);
      }
    });
    target.mTvUnableEmail = Utils.findRequiredViewAsType(source, R.id.unable_email, "field 'mTvUnableEmail'", TextView.class);
    target.mTvUnablePass = Utils.findRequiredViewAsType(source, R.id.unable_pass, "field 'mTvUnablePass'", TextView.class);
    target.mTvUnablePassConfirm = Utils.findRequiredViewAsType(source, R.id.unable_pass_confirm, "field 'mTvUnablePassConfirm'", TextView.class);
    target.mTvUserAgreement = Utils.findRequiredViewAsType(source, R.id.user_agreement, "field 'mTvUserAgreement'", TextView.class);
  }

  @Override
  public void unbind() {
    SignUpActivity target = this.target;
    // A second unbind finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mEdEmail = null;
    target.mEdPass = null;
    target.mEdPassConfirm = null;
    target.mBtnSignUp = null;
    target.mTvUnableEmail = null;
    target.mTvUnablePass = null;
    target.mTvUnablePassConfirm = null;
    target.mTvUserAgreement = null;

    // Clearing the listener drops its reference to the activity.
    signUpView.setOnClickListener(null);
    signUpView = null;
  }
}
