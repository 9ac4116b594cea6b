/*
 * Drives the sign-in screen: text watchers copy the email and password inputs into fields and
 * recolour the sign-in button, and leaving the email box checks its format and then asks the cloud
 * whether the address is registered. A sign-in click repeats those checks, shows the loading
 * dialog and logs in in the background. On success it saves or clears the remembered email and
 * opens the local database. It then goes straight home when records already exist, or first
 * downloads the user's records from the cloud and stores them before going home.
 */
package com.fenvavo.s.walkingpad.mvp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.avos.avoscloud.LogInCallback;
import com.fenvavo.s.app.ActivityStack;
import com.fenvavo.s.walkingpad.WalkingPadApplication;
import com.fenvavo.s.walkingpad.data.RecordManager;
import com.fenvavo.s.walkingpad.base.activity.BaseActivity;
import com.fenvavo.s.walkingpad.mvp.entity.Record;
import com.fenvavo.s.walkingpadandroid.R;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SignInActivity extends BaseActivity {

    @BindView(R.id.email_address)
    EditText   mEdEmail;
    @BindView(R.id.password)
    EditText   mEdPass;
    @BindView(R.id.remember_me)
    CheckBox   mCkRemember;
    @BindView(R.id.sign_in)
    Button     mBtnSignIn;
    @BindView(R.id.unable_email)
    LinearLayout mLLUnableEmail;
    @BindView(R.id.email_tip)
    TextView   mTvEmailTip;
    @BindView(R.id.sign_up)
    TextView   mTvSignUp;

    /**
     * Latest email text, seeded from the remembered value and then rewritten by the text watcher;
     * only updateSignInButton reads it, while signIn and validateEmail read the view directly.
     */
    private String email = "";
    /**
     * Same role for the password, empty until the first edit.
     */
    private String password="";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_in;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initListeners();
    }

    private void initListeners() {

        mEdEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus clears any error styling and hides the tip row; losing focus runs
                // the full check, including the network registration lookup.
                if(hasFocus){
                    mEdEmail.setBackgroundResource(R.drawable.s_radius_edittext_bg);
                    mLLUnableEmail.setVisibility(View.GONE);
                }else{
                    validateEmail();
                }
            }
        });

        // The remembered address is written into the box before the text watcher below is
        // attached, so this setText does not reach updateSignInButton and the button keeps its
        // layout colour until a field is edited.
        email = WalkingPadApplication.getNoClearString("remember","");
        mEdEmail.setText(email);

        mEdPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        // Each edit copies the text into the field and recolours the button; the button is never
        // disabled, so signIn has to re-check everything itself.
        mEdEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                email = s.toString();
                updateSignInButton();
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
                updateSignInButton();
            }
        });
    }

    private void updateSignInButton() {

        boolean emailLegal = !TextUtils.isEmpty(email) && (Pattern.matches("^[a-z0-9A-Z](?:[a-z0-9A-Z]|[-|.](?=[a-z0-9A-Z]))*[a-z0-9A-Z]@(?!.*-[a-z0-9A-Z]*-)[a-z0-9A-Z](?:[a-z0-9A-Z]|[-.](?=[a-z0-9A-Z]))*\\.[a-zA-Z]{2,}$", email));
        if(!emailLegal)
        {
            mBtnSignIn.setBackgroundResource(R.drawable.radius_gray_bg);
            return;
        }

        // Both length bounds are inclusive.
        boolean passLegal = !TextUtils.isEmpty(password) && password.length()>=4 && password.length()<=10;
        if(!passLegal)
        {
            mBtnSignIn.setBackgroundResource(R.drawable.radius_gray_bg);
            return;
        }

        mBtnSignIn.setBackgroundResource(R.drawable.radius_green_bg);
    }

    /**
     * Opens the language picker without finishing this screen.
     */
    @OnClick(R.id.tv_language)
    public  void  setLanguage(View view) {

        this.startActivity(new Intent(this, LanguageActivity.class));
    }

    @OnClick(R.id.sign_in)
    public void signIn(View view) {
        // Reads both boxes fresh, and the login callback captures these locals rather than the
        // watcher fields.
        final String email = mEdEmail.getText().toString();
        final String password = mEdPass.getText().toString();
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password))
            return;

        // Besides updating the error row, a well-formed address starts another registration lookup
        // that runs alongside the login.
        if(!validateEmail())
            return;

        // An empty, short or long password returns without any message.
        if(!isPasswordValid())
            return;

        // The dialog stays up until a branch below hides it; on the download path it is hidden
        // inside syncRecordsFromCloud's callback.
        showLoading();

        AVUser.logInInBackground(email, password, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser avUser, AVException e) {
                if (e == null) {
                    // With remember checked, the email goes to the store read back by
                    // getNoClearString and the user id is written only when it differs; unchecked,
                    // the remembered email is blanked and the id is left as it was.
                    if (mCkRemember.isChecked()) {
                        WalkingPadApplication.setNoClearString("remember",email);
                        if(!WalkingPadApplication.get("id","").equals(avUser.getObjectId()))
                            WalkingPadApplication.set("id",avUser.getObjectId());
                    } else {
                        WalkingPadApplication.setNoClearString("remember","");
                    }

                    // The database helper is initialised before RecordManager reads from it.
                    WalkingPadApplication.getInstance().initDBHelper();
                    List<Record> records = RecordManager.getInstance(getApplicationContext()).loadAllRecordList();

                    // Any locally stored record skips the cloud download; a null or empty list
                    // triggers it.
                    if(null!=records && records.size()!=0){
                        hideLoading();
                        WalkingPadApplication.showToast(R.string.toast_sign_in_success);
                        SignInActivity.this.startActivity(new Intent(SignInActivity.this, HomeActivity.class));
                        ActivityStack.getInstance().finishActivity(SignInActivity.this);

                    }else{
                        syncRecordsFromCloud();
                    }
                } else {
                    hideLoading();
                    // A failed login hides the dialog and hands the exception to doWithException.
                    doWithException(e);
                }
            }
        });
    }

    /**
     * An empty box returns false with neutral styling; a malformed address shows the invalid-email
     * tip and hides the sign-up link. A well-formed address returns true before the registration
     * lookup finishes, so an unregistered address still passes here.
     */
    private boolean validateEmail() {

        final String email = mEdEmail.getText().toString();
        if(email.isEmpty()){
            mEdEmail.setBackgroundResource(R.drawable.s_radius_edittext_bg);
            mLLUnableEmail.setVisibility(View.GONE);
            return false;
        }

        if(!Pattern.matches("^[a-z0-9A-Z](?:[a-z0-9A-Z]|[-|.](?=[a-z0-9A-Z]))*[a-z0-9A-Z]@(?!.*-[a-z0-9A-Z]*-)[a-z0-9A-Z](?:[a-z0-9A-Z]|[-.](?=[a-z0-9A-Z]))*\\.[a-zA-Z]{2,}$", email)){
            mEdEmail.setBackgroundResource(R.drawable.radius_edittext_wrong_bg);
            mLLUnableEmail.setVisibility(View.VISIBLE);
            mTvEmailTip.setVisibility(View.VISIBLE);
            mTvEmailTip.setText(getString(R.string.invalid_email));
            mTvSignUp.setVisibility(View.GONE);
            return false;
        }

        mEdEmail.setBackgroundResource(R.drawable.s_radius_edittext_bg);
        mLLUnableEmail.setVisibility(View.GONE);

        checkEmailRegistered();
        return true;
    }

    /**
     * Repeats the empty and format guards, so a direct call with bad input makes no query.
     * Otherwise it looks for a row in the cloud "email" class whose email equals the input: a
     * match leaves the screen unchanged, no match shows the unable-email tip with the sign-up
     * link, and a query error goes to doWithException.
     */
    private void checkEmailRegistered() {

        final String email = mEdEmail.getText().toString();
        if (email.isEmpty()) {
            return;
        }

        if (!Pattern.matches("^[a-z0-9A-Z](?:[a-z0-9A-Z]|[-|.](?=[a-z0-9A-Z]))*[a-z0-9A-Z]@(?!.*-[a-z0-9A-Z]*-)[a-z0-9A-Z](?:[a-z0-9A-Z]|[-.](?=[a-z0-9A-Z]))*\\.[a-zA-Z]{2,}$", email)) {
            return;
        }

        AVQuery query = new AVQuery("email");
        query.whereEqualTo("email", email);
        // One row is enough to show the address exists.
        query.limit(1);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> results, AVException e) {
                if (null == e) {
                    if (results != null && results.size() > 0) {
                        return;
                    }else{
                        mEdEmail.setBackgroundResource(R.drawable.radius_edittext_wrong_bg);
                        mLLUnableEmail.setVisibility(View.VISIBLE);
                        mTvEmailTip.setVisibility(View.VISIBLE);
                        mTvEmailTip.setText(getString(R.string.unable_email));
                        mTvSignUp.setVisibility(View.VISIBLE);
                    }
                } else {
                    doWithException(e);
                }
            }
        });
    }

    /**
     * Same 4-to-10 length rule as updateSignInButton, but read from the view.
     */
    private boolean isPasswordValid() {

        String password = mEdPass.getText().toString();
        if(TextUtils.isEmpty(password) || password.length()<4 || password.length()>10)
        {
            return false;
        }
        return true;
    }

    @OnClick(R.id.forgot_password)
    public void forgotPassword(View view) {
        this.startActivity(new Intent(this, ResetPasswordActivity.class));
    }

    @OnClick(R.id.sign_up)
    public void signUp(View view) {
        this.startActivity(new Intent(this, SignUpActivity.class));
    }

    /**
     * Same destination as signUp; this link is never hidden by this class, while the sign-up link
     * is shown or hidden by the email checks.
     */
    @OnClick(R.id.new_here)
    public void newHere(View view) {
        this.startActivity(new Intent(this, SignUpActivity.class));
    }

    @Override
    public void initDialog() {
        loadingDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord(getResources().getString
                (R.string.loading_sign_in)).create();
    }

    // Downloads the signed-in user's records when none are stored locally.
    private void syncRecordsFromCloud() {
        if(null!=AVUser.getCurrentUser()) {

            AVQuery query = new AVQuery<AVObject>("wp_data");
            query.whereEqualTo("uid", AVUser.getCurrentUser().getObjectId());
            // Fetches at most 1000 of the user's rows in one request.
            query.limit(1000);

            query.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    // Hidden first, whatever the query outcome.
                    hideLoading();

                    if (null == e) {
                        if (null != list && list.size() > 0) {
                            ArrayList<Record> records = new ArrayList<Record>();
                            for (AVObject record : list) {
                                Record r = new Record();
                                // Each column is read as text; a missing or empty one is skipped,
                                // leaving Record's default, and the rest are parsed to long or
                                // int, e.g. a "dur" of "1500" becomes 1500.
                                if(null!=record.get("uid")&&!record.getString("uid").isEmpty())
                                    r.setUid(record.getString("uid"));

                                if(null!=record.get("time")&&!record.getString("time").isEmpty())
                                    r.setTime(Long.valueOf(record.getString("time")));

                                if(null!=record.get("dur")&&!record.getString("dur").isEmpty())
                                    r.setDur(Integer.valueOf(record.getString("dur")));

                                if(null!=record.get("distance")&&!record.getString("distance").isEmpty())
                                    r.setDistance(Integer.valueOf(record.getString("distance")));

                                if(null!=record.get("step")&&!record.getString("step").isEmpty())
                                    r.setStep(Integer.valueOf(record.getString("step")));

                                if(null!=record.get("cal")&&!record.getString("cal").isEmpty())
                                    r.setCal(Integer.valueOf(record.getString("cal")));

                                records.add(r);
                            }

                            // synchronize_time is stamped with the current millis only when
                            // something was saved.
                            if (records.size() > 0) {
                                RecordManager.getInstance(SignInActivity.this.getApplicationContext()).saveRecordList(records);
                                WalkingPadApplication.set("synchronize_time",String.valueOf(System.currentTimeMillis()));
                            }
                        }

                        // Navigation happens for both a filled and an empty cloud result; only a
                        // query error keeps the user on this screen.
                        WalkingPadApplication.showToast(R.string.toast_sign_in_success);
                        SignInActivity.this.startActivity(new Intent(SignInActivity.this, HomeActivity.class));
                        ActivityStack.getInstance().finishActivity(SignInActivity.this);

                    } else {
                        doWithException(e);
                    }
                }
            });
        }
    }

}
