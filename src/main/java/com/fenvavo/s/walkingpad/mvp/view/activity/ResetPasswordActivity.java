/*
 * Lets a user request a password-reset email, checking the address on screen before contacting the
 * server. When the email field loses focus, validateEmail runs: it shows a tip for an empty or
 * malformed address, or, for a well-formed one, starts checkEmailExists. That method queries the
 * "email" class and offers sign-up when no row matches. Gaining focus or any edit hides the tip
 * again. The reset button repeats the validation, queries the same class under a loading dialog
 * and calls AVUser.requestPasswordResetInBackground only when a match exists. On success it signs
 * out any current user and restarts at SignInActivity in a cleared task.
 */
package com.fenvavo.s.walkingpad.mvp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.RequestPasswordResetCallback;
import com.fenvavo.s.walkingpad.WalkingPadApplication;
import com.fenvavo.s.walkingpad.base.BaseApplication;
import com.fenvavo.s.walkingpad.base.activity.BaseActivity;
import com.fenvavo.s.walkingpadandroid.R;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.List;
import java.util.regex.Pattern;

public class ResetPasswordActivity extends BaseActivity {

    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.email_address)
    EditText mEdEmail;
    @BindView(R.id.unable_email)
    LinearLayout mLLUnableEmail;
    @BindView(R.id.email_tip)
    TextView mTvEmailTip;
    @BindView(R.id.sign_up)
    TextView mTvSignUp;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar(mTopBar, "",
                TopBarStyle.TRANSLATE, R.drawable.std_tittlebar_main_device_back_normal1);
        bindListeners();
    }

    private void bindListeners() {
        // Gaining focus resets the field's look and hides the tip; losing focus validates the
        // address.
        mEdEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mEdEmail.setBackgroundResource(R.drawable.s_radius_edittext_bg);
                    mLLUnableEmail.setVisibility(View.GONE);
                } else {
                    validateEmail();
                }
            }
        });

        // Only afterTextChanged acts: each edit clears the error look so that a stale tip does not
        // stay on screen while the user types.
        mEdEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mEdEmail.setBackgroundResource(R.drawable.s_radius_edittext_bg);
                mLLUnableEmail.setVisibility(View.GONE);
            }
        });
    }

    private boolean validateEmail() {
        String email = mEdEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            // An empty field keeps the normal background but shows the empty-address tip and hides
            // the sign-up link.
            mEdEmail.setBackgroundResource(R.drawable.s_radius_edittext_bg);
            mLLUnableEmail.setVisibility(View.VISIBLE);
            mTvEmailTip.setVisibility(View.VISIBLE);
            mTvEmailTip.setText(getString(R.string.empty_email));
            mTvSignUp.setVisibility(View.GONE);
            return false;
        } else if (!Pattern.matches("^[a-z0-9A-Z](?:[a-z0-9A-Z]|[-|.](?=[a-z0-9A-Z]))*[a-z0-9A-Z]@(?!.*-[a-z0-9A-Z]*-)[a-z0-9A-Z](?:[a-z0-9A-Z]|[-.](?=[a-z0-9A-Z]))*\\.[a-zA-Z]{2,}$", email)) {
            mEdEmail.setBackgroundResource(R.drawable.radius_edittext_wrong_bg);
            mLLUnableEmail.setVisibility(View.VISIBLE);
            mTvEmailTip.setVisibility(View.VISIBLE);
            mTvEmailTip.setText(getString(R.string.invalid_email));
            mTvSignUp.setVisibility(View.GONE);
            return false;
        } else {
            mEdEmail.setBackgroundResource(R.drawable.s_radius_edittext_bg);
            mLLUnableEmail.setVisibility(View.GONE);
            // A well-formed address also starts the asynchronous existence check, and the method
            // returns true without waiting for it. resetPass calls this first, so it sends that
            // query as well as its own.
            checkEmailExists();
        }
        return true;
    }

    private void checkEmailExists() {
        final String email = mEdEmail.getText().toString();
        // Repeats the empty and format checks, so this method is safe to call on its own.
        if (!email.isEmpty() && Pattern.matches("^[a-z0-9A-Z](?:[a-z0-9A-Z]|[-|.](?=[a-z0-9A-Z]))*[a-z0-9A-Z]@(?!.*-[a-z0-9A-Z]*-)[a-z0-9A-Z](?:[a-z0-9A-Z]|[-.](?=[a-z0-9A-Z]))*\\.[a-zA-Z]{2,}$", email)) {
            AVQuery<AVObject> query = new AVQuery<AVObject>("email");
            query.whereEqualTo("email", email);
            // Only existence matters, so at most one row is fetched.
            query.limit(1);
            query.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    if (e == null) {
                        // no account registered with this address
                        if (list == null || list.size() <= 0) {
                            mEdEmail.setBackgroundResource(R.drawable.radius_edittext_wrong_bg);
                            mLLUnableEmail.setVisibility(View.VISIBLE);
                            mTvEmailTip.setVisibility(View.VISIBLE);
                            mTvEmailTip.setText(getString(R.string.unable_email));
                            mTvSignUp.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Query failures go to the shared handler and leave the tip as it was.
                        doWithException(e);
                    }
                }
            });
        }
    }

    @OnClick(R.id.sign_up)
    public void signUp(View view) {
        startActivity(new Intent(this, SignUpActivity.class));
    }

    @OnClick(R.id.btn_reset_password)
    public void resetPass() {
        final String email = mEdEmail.getText().toString();
        // validateEmail returns false for empty or malformed input; nothing is then sent and no
        // loading dialog appears.
        if (validateEmail()) {
            // The loading dialog is hidden on every path below: the not-registered branch, the
            // query failure and inside the reset callback.
            showLoading();
            AVQuery<AVObject> query = new AVQuery<AVObject>("email");
            query.whereEqualTo("email", email);
            query.limit(1);
            query.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    if (e == null) {
                        // A reset is requested only for an address found in the "email" class;
                        // otherwise the same not-registered tip as checkEmailExists is shown.
                        if (list != null && list.size() > 0) {
                            AVUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
                                @Override
                                public void done(final AVException e) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoading();
                                            if (e == null) {
                                                BaseApplication.showToast(getString(R.string.reset_password_tip));
                                                // Any signed-in session is ended, after the database
                                                // session is closed, before going to sign-in.
                                                if (AVUser.getCurrentUser() != null) {
                                                    WalkingPadApplication.getInstance().closeDBSession();
                                                    AVUser.logOut();
                                                }
                                                // NEW_TASK combined with CLEAR_TASK removes this
                                                // activity and everything under it, so Back cannot
                                                // return here.
                                                startActivity(new Intent(ResetPasswordActivity.this, SignInActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                        Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                            } else if (e.getCode() == 1) {
                                                // Error code 1 gets the reset_password_times_tip
                                                // toast; all other codes go to doWithException.
                                                BaseApplication.showToast(getString(R.string.reset_password_times_tip));
                                            } else {
                                                doWithException(e);
                                            }
                                        }
                                    });

                                }
                            });
                        } else {
                            hideLoading();
                            mEdEmail.setBackgroundResource(R.drawable.radius_edittext_wrong_bg);
                            mLLUnableEmail.setVisibility(View.VISIBLE);
                            mTvEmailTip.setVisibility(View.VISIBLE);
                            mTvEmailTip.setText(getString(R.string.unable_email));
                            mTvSignUp.setVisibility(View.VISIBLE);
                        }
                    } else {

                        // Only the hiding of the dialog is posted to the UI thread;
                        // doWithException is called directly from the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                        doWithException(e);
                    }
                }
            });

        }
    }

    @Override
    public void initDialog() {
        // Builds the loadingDialog field as a loading spinner with the loading_wait text.
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getResources().getString(R.string.loading_wait))
                .create();
    }

}
