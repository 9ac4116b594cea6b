/*
 * Sign-up screen that collects an email, a password and its confirmation, checks them locally, and
 * registers a new AVUser before opening InfoActivity. Text watchers copy each field into a string
 * field and recolour the sign-up button after every edit. Focus listeners run the validate
 * methods, which style each field and show or hide its error text. A well-formed email also starts
 * an asynchronous lookup in the "email" class, and submit adds a record to that class after a
 * successful signup. submit reruns all three validators and signs up only when they all pass.
 */
package com.fenvavo.s.walkingpad.mvp.view.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SignUpCallback;
import com.fenvavo.s.app.ActivityStack;
import com.fenvavo.s.walkingpad.WalkingPadApplication;
import com.fenvavo.s.walkingpad.base.BaseApplication;
import com.fenvavo.s.walkingpad.base.activity.BaseActivity;
import com.fenvavo.s.walkingpadandroid.R;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.List;
import java.util.regex.Pattern;

public class SignUpActivity extends BaseActivity {
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.email_address)
    EditText mEdEmail;
    @BindView(R.id.password)
    EditText mEdPass;
    @BindView(R.id.confirm_password)
    EditText mEdPassConfirm;
    @BindView(R.id.sign_up)
    Button mBtnSignUp;
    @BindView(R.id.unable_email)
    TextView mTvUnableEmail;
    @BindView(R.id.unable_pass)
    TextView mTvUnablePass;
    @BindView(R.id.unable_pass_confirm)
    TextView mTvUnablePassConfirm;
    @BindView(R.id.user_agreement)
    TextView mTvUserAgreement;

    /**
     * Copies of the three inputs kept by the text watchers and read only by updateSignUpButton;
     * the validate methods and submit read the EditTexts directly instead.
     */
    private String email = "";
    private String password = "";
    private String passwordConfirm = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_up;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar(mTopBar,"", TopBarStyle.TRANSLATE, R.drawable.std_tittlebar_main_device_back_normal1);
        initListeners();
    }

    /**
     * Builds the loading tip dialog shown by showLoading in submit while the signup request is
     * pending.
     */
    @Override
    public void initDialog() {
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getResources().getString(R.string.loading_sign_up))
                .create();
    }

    private void initListeners() {
        //设置下划线
        String str = getString(R.string.sign_up_user_agreement);
        SpannableString sp = new SpannableString(str);
        // Both an UnderlineSpan over the whole string and the paint's underline flag are applied,
        // so the text is underlined either way.
        sp.setSpan(new UnderlineSpan(), 0,str.length(), 0);
        mTvUserAgreement.setText(sp);
        mTvUserAgreement.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG);
        mTvUserAgreement.getPaint().setAntiAlias(true);

        // Gaining focus clears the field's error styling; losing it on the email field revalidates
        // all three fields, not just the email.
        mEdEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    mEdEmail.setBackgroundResource(R.drawable.s_radius_edittext_bg);
                    mTvUnableEmail.setVisibility(View.GONE);
                }else{
                    validateEmail();
                    validatePassword();
                    validatePasswordConfirm();
                }
            }
        });

        // Leaving either password field revalidates both, because the confirmation's result
        // depends on the password as well.
        mEdPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    mEdPass.setBackgroundResource(R.drawable.s_radius_edittext_bg);
                    mTvUnablePass.setVisibility(View.GONE);
                }else{
                    validatePassword();
                    validatePasswordConfirm();
                }
            }
        });

        mEdPassConfirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    mEdPassConfirm.setBackgroundResource(R.drawable.s_radius_edittext_bg);
                    mTvUnablePassConfirm.setVisibility(View.GONE);
                }else{
                    validatePassword();
                    validatePasswordConfirm();
                }
            }
        });

        mEdEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit refreshes the button colour, so it tracks the input on each keystroke
                // rather than on focus changes.
                email = s.toString();
                updateSignUpButton();
            }
        });

        mEdPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                password = s.toString();
                updateSignUpButton();
            }
        });

        mEdPassConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordConfirm = s.toString();
                updateSignUpButton();
            }
        });
    }

    /**
     * Only changes the button background (grey or green) and never disables it, so a tap on a grey
     * button still reaches submit, which applies its own checks. The checks run in order and stop
     * at the first failure.
     */
    private void updateSignUpButton() {
        if(TextUtils.isEmpty(email) || !Pattern.matches("^[a-z0-9A-Z](?:[a-z0-9A-Z]|[-|.](?=[a-z0-9A-Z]))*[a-z0-9A-Z]@(?!.*-[a-z0-9A-Z]*-)[a-z0-9A-Z](?:[a-z0-9A-Z]|[-.](?=[a-z0-9A-Z]))*\\.[a-zA-Z]{2,}$", email)){
            mBtnSignUp.setBackgroundResource(R.drawable.radius_gray_bg);
            return;
        }
        // The length must be 4 to 10 inclusive: "abc" (3) fails, "abcd" (4) and "abcdefghij" (10)
        // pass, and 11 characters fail.
        if(TextUtils.isEmpty(password) || password.length() < 4 || password.length() > 10){
            mBtnSignUp.setBackgroundResource(R.drawable.radius_gray_bg);
            return;
        }
        if(TextUtils.isEmpty(passwordConfirm)|| passwordConfirm.length() < 4  || passwordConfirm.length() > 10){
            mBtnSignUp.setBackgroundResource(R.drawable.radius_gray_bg);
            return;
        }
        // Green only when both passwords are valid and identical; "abcd" against "abce" stays
        // grey.
        if(!passwordConfirm.equals(password)){
            mBtnSignUp.setBackgroundResource(R.drawable.radius_gray_bg);
            return;
        }
        mBtnSignUp.setBackgroundResource(R.drawable.radius_green_bg);
    }

    /**
     * Asynchronously looks up the typed email in the "email" class, which submit writes after each
     * successful signup, and marks the field as taken when a match exists. Nothing waits for this
     * result, so it only affects the display.
     */
    private void checkEmailExists() {
        String email = mEdEmail.getText().toString();
        // Empty and malformed addresses are skipped, so no query is sent for them.
        if(email.isEmpty()){
            return;
        }
        if(!Pattern.matches("^[a-z0-9A-Z](?:[a-z0-9A-Z]|[-|.](?=[a-z0-9A-Z]))*[a-z0-9A-Z]@(?!.*-[a-z0-9A-Z]*-)[a-z0-9A-Z](?:[a-z0-9A-Z]|[-.](?=[a-z0-9A-Z]))*\\.[a-zA-Z]{2,}$",email)){
            return;
        }
        AVQuery<AVObject> query = new AVQuery<>("email");
        query.whereEqualTo("email",email);
        // One match is enough to know the address exists.
        query.limit(1);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if(null == e){
                    // An empty or null result leaves the field as validateEmail left it.
                    if(list != null && list.size() > 0){
                        mEdEmail.setBackgroundResource(R.drawable.radius_edittext_wrong_bg);
                        mTvUnableEmail.setVisibility(View.VISIBLE);
                        mTvUnableEmail.setText(getString(R.string.exist_email));
                    }
                }else {
                    doWithException(e);
                }
            }
        });
    }

    /**
     * Returns true only for a non-empty address that matches the email pattern, and styles the
     * field to match. An empty field is reset to neutral styling but still returns false.
     */
    private boolean validateEmail(){
        String email = mEdEmail.getText().toString();
        if(email.isEmpty()){
            mEdEmail.setBackgroundResource(R.drawable.s_radius_edittext_bg);
            mTvUnableEmail.setVisibility(View.GONE);
            return false;
        }
        if(!Pattern.matches("^[a-z0-9A-Z](?:[a-z0-9A-Z]|[-|.](?=[a-z0-9A-Z]))*[a-z0-9A-Z]@(?!.*-[a-z0-9A-Z]*-)[a-z0-9A-Z](?:[a-z0-9A-Z]|[-.](?=[a-z0-9A-Z]))*\\.[a-zA-Z]{2,}$", email)){
            mEdEmail.setBackgroundResource(R.drawable.radius_edittext_wrong_bg);
            mTvUnableEmail.setVisibility(View.VISIBLE);
            mTvUnableEmail.setText(getString(R.string.invalid_email));
            return false;
        }
        mEdEmail.setBackgroundResource(R.drawable.s_radius_edittext_bg);
        mTvUnableEmail.setVisibility(View.GONE);
        // Runs only after the format check passes; the possible "exists" error is applied later,
        // when the query finishes.
        checkEmailExists();
        return true;
    }

    /**
     * Returns true only for 4 to 10 characters. An empty field shows no error but still counts as
     * failing.
     */
    private boolean validatePassword(){
        String password = mEdPass.getText().toString();
        if(password.isEmpty()){
            mEdPass.setBackgroundResource(R.drawable.s_radius_edittext_bg);
            mTvUnablePass.setVisibility(View.GONE);
            return false;
        }
        if(TextUtils.isEmpty(password) || password.length() < 4 || password.length() > 10){
            mEdPass.setBackgroundResource(R.drawable.radius_edittext_wrong_bg);
            mTvUnablePass.setVisibility(View.VISIBLE);
            return false;
        }
        mEdPass.setBackgroundResource(R.drawable.s_radius_edittext_bg);
        mTvUnablePass.setVisibility(View.GONE);
        return true;
    }

    /**
     * Reads both EditTexts afresh, so the result reflects the current password even when only the
     * confirmation changed.
     */
    private boolean validatePasswordConfirm(){
        String password = mEdPass.getText().toString();
        String passwordConfirm = mEdPassConfirm.getText().toString();
        if(passwordConfirm.isEmpty()){
            mEdPassConfirm.setBackgroundResource(R.drawable.s_radius_edittext_bg);
            mTvUnablePassConfirm.setVisibility(View.GONE);
            return false;
        }
        // One error state covers a wrong length and a mismatch alike, e.g. "abcd" confirmed as
        // "abcde" is flagged.
        if(TextUtils.isEmpty(passwordConfirm)|| passwordConfirm.length() < 4  || passwordConfirm.length() > 10 || !password.equals(passwordConfirm)){
            mEdPassConfirm.setBackgroundResource(R.drawable.radius_edittext_wrong_bg);
            mTvUnablePassConfirm.setVisibility(View.VISIBLE);
            return false;
        }
        mEdPassConfirm.setBackgroundResource(R.drawable.s_radius_edittext_bg);
        mTvUnablePassConfirm.setVisibility(View.GONE);
        return true;
    }

    /**
     * Bound to the sign-up button through the view binding's debounced click listener.
     */
    @OnClick(R.id.sign_up)
    public void submit(View view) {
        String email = mEdEmail.getText().toString();
        String pass = mEdPass.getText().toString();
        String passConfirm = mEdPassConfirm.getText().toString();
        // Empty fields abort quietly without running the validators, so no error text appears.
        if(TextUtils.isEmpty(email) || TextUtils.isEmpty(pass) || TextUtils.isEmpty(passConfirm)){
            return;
        }
        // The validators short-circuit, so when the email fails, the password fields are not
        // restyled on this tap.
        if(!validateEmail() || !validatePassword() || !validatePasswordConfirm()){
            return;
        }
        showLoading();
        // The email serves as both username and email of the new account.
        AVUser user = new AVUser();
        user.setUsername(email);
        user.setPassword(pass);
        user.setEmail(email);
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(AVException e) {
                // The dialog is hidden before branching, so it closes on success and on error
                // alike.
                hideLoading();
                if (null == e) {
                    // Records the address in the "email" class that checkEmailExists queries, so
                    // later sign-ups with this address are flagged; the save runs without a
                    // callback.
                    AVObject avObject = new AVObject("email");
                    avObject.put("email", email);
                    avObject.saveInBackground();
                    BaseApplication.showToast(getString(R.string.sign_up_success));
                    // The stored username and id are updated only when the SDK reports a current
                    // user after signup.
                    if(AVUser.getCurrentUser() != null) {
                        //注册成功后保存登录的用户名
                        WalkingPadApplication.setNoClearString("remember", email);
                        // The "id" value is written only when it differs from the new user's
                        // object id.
                        if (!WalkingPadApplication.get("id", "").equals(AVUser.getCurrentUser().getObjectId())) {
                            WalkingPadApplication.set("id", AVUser.getCurrentUser().getObjectId());
                        }
                    }
                    // InfoActivity is started before this screen is finished through
                    // ActivityStack.
                    startActivity(new Intent(SignUpActivity.this, InfoActivity.class));
                    ActivityStack.getInstance().finishActivity(SignUpActivity.this);
                }else {
                    doWithException(e);
                }
            }
        });
    }
}
