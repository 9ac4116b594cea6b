/*
 * Wires the sign-in screen's views: the constructor looks up each required view in source, casts
 * it, stores it in the activity's fields, and gives the five clickable views debouncing listeners
 * that call the matching activity methods. It keeps its own references to those five views so
 * unbind can detach their listeners, and unbind nulls every field it set.
 */
package com.fenvavo.s.walkingpad.mvp.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvavo.s.walkingpadandroid.R;

public class SignInActivity_ViewBinding implements Unbinder {
  private SignInActivity target;

  /**
   * Kept only so unbind can remove the listener; null after unbind.
   */
  private View forgotPasswordView;

  private View signInView;

  private View languageView;

  private View signUpView;

  private View newHereView;

  /**
   * Binds against the window's decor view, so the activity's content must already be set or the
   * lookups fail.
   */
  public SignInActivity_ViewBinding(SignInActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SignInActivity_ViewBinding(final SignInActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted description if the id is absent or the view has another
    // type, so a layout change surfaces here.
    target.mEdEmail = Utils.findRequiredViewAsType(source, R.id.email_address, "field 'mEdEmail'", EditText.class);
    target.mEdPass = Utils.findRequiredViewAsType(source, R.id.password, "field 'mEdPass'", EditText.class);
    target.mCkRemember = Utils.findRequiredViewAsType(source, R.id.remember_me, "field 'mCkRemember'", CheckBox.class);
    // The sign_in view is looked up once and serves as both the button field and the click source.
    view = Utils.findRequiredView(source, R.id.sign_in, "field 'mBtnSignIn' and method 'signIn'");
    target.mBtnSignIn = Utils.castView(view, R.id.sign_in, "field 'mBtnSignIn'", Button.class);
    signInView = view;
    // The debouncing listener drops further clicks until a posted re-enable runs on the main
    // thread, which limits repeated signIn calls from a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.signIn(v);
      }
    });
    target.mLLUnableEmail = Utils.findRequiredViewAsType(source, R.id.unable_email, "field 'mLLUnableEmail'", LinearLayout.class);
    target.mTvEmailTip = Utils.findRequiredViewAsType(source, R.id.email_tip, "field 'mTvEmailTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sign_up, "field 'mTvSignUp' and method 'signUp'");
    target.mTvSignUp = Utils.castView(view, R.id.sign_up, "field 'mTvSignUp'", TextView.class);
    signUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.signUp(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_language, "method 'setLanguage'");
    languageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setLanguage(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.forgot_password, "method 'forgotPassword'");
    forgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.forgotPassword(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.new_here, "method 'newHere'");
    newHereView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.newHere(v);
      }
    });
  }

  @Override
  public void unbind() {
    SignInActivity target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the fields so the activity stops holding views after unbind.
    target.mEdEmail = null;
    target.mEdPass = null;
    target.mCkRemember = null;
    target.mBtnSignIn = null;
    target.mLLUnableEmail = null;
    target.mTvEmailTip = null;
    target.mTvSignUp = null;

    // Detaching the listeners breaks the views' references to the activity held by the anonymous
    // classes.
    signInView.setOnClickListener(null);
    signInView = null;
    signUpView.setOnClickListener(null);
    signUpView = null;
    languageView.setOnClickListener(null);
    languageView = null;
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;
    newHereView.setOnClickListener(null);
    newHereView = null;
  }
}
