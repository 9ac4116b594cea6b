package com.fenvavo.s.walkingpad;

import android.app.Activity;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.fenvavo.s.walkingpad.mvp.view.activity.ResetPasswordActivity;
import com.fenvavo.s.walkingpad.mvp.view.activity.SignInActivity;
import com.fenvavo.s.walkingpad.mvp.view.activity.SignUpActivity;
import com.fenvavo.s.walkingpadandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.fenvavo.s.walkingpad.TestSupport.isGreen;
import static com.fenvavo.s.walkingpad.TestSupport.lastToast;
import static com.fenvavo.s.walkingpad.TestSupport.tap;
import static com.fenvavo.s.walkingpad.TestSupport.text;
import static org.junit.Assert.assertEquals;

/** The rules under the account forms: the email and password checks, and the cloud's error messages. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    private static final String[] GOOD_EMAILS = {
            "walker@example.com", "first.last@mail.example.co", "x-y@my-host.org", "AB12@EXAMPLE.IO"};
    private static final String[] BAD_EMAILS = {
            "", "walker@example", "walker@example.c", "@example.com", "walker@.com", "wal ker@example.com",
            "walker@@example.com", ".walker@example.com", "walker.@example.com", "walker@example.c0m"};

    @Test
    public void formButtonsTurnGreenOnlyForAWellFormedEmailAndPasswordsOf4To10Characters() {
        Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        for (String email : GOOD_EMAILS) {
            assertEquals(email, true, signUpReady(signUp, email, "abcd", "abcd"));
            assertEquals(email, true, signInReady(signIn, email, "abcd"));
        }
        for (String email : BAD_EMAILS) {
            assertEquals(email, false, signUpReady(signUp, email, "abcd", "abcd"));
            assertEquals(email, false, signInReady(signIn, email, "abcd"));
        }
        String[] passwords = {"", "abc", "abcd", "abcdefghij", "abcdefghijk"};
        boolean[] allowed = {false, false, true, true, false};
        for (int i = 0; i < passwords.length; i++) {
            String password = passwords[i];
            assertEquals(password, allowed[i], signUpReady(signUp, "walker@example.com", password, password));
            assertEquals(password, allowed[i], signInReady(signIn, "walker@example.com", password));
        }
        assertEquals(false, signUpReady(signUp, "walker@example.com", "abcd", "abce"));
        assertEquals(false, signUpReady(signUp, "walker@example.com", "abcd", "ABCD"));
        assertEquals(false, signUpReady(signUp, "walker@example.com", "abcd", ""));
    }

    @Test
    public void cloudErrorCodesShowTheirOwnMessages() {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        activity.doWithException(new AVException(0, "network"));
        assertEquals("Please check your network connection", lastToast());

        int[] accountCodes = {202, 203, 205, 210, 211};
        String[] accountMessages = {"This user name is taken", "This email is already registered",
                "This email is not registered", "Wrong email or password", "This user does not exist"};
        for (int i = 0; i < accountCodes.length; i++) {
            activity.doWithException(new AVException(accountCodes[i], "cloud message"));
            assertEquals(accountMessages[i], lastToast());
        }
        int[] otherCodes = {1, 100, 101, 107, 124, 125, 126, 139, 140, 200, 201, 204, 216, 217, 218, 219,
                301, 303, 304, 305, 401, 403, 429, 430, 502, 511, 529, 700};
        for (int code : otherCodes) {
            activity.doWithException(new AVException(code, "cloud message"));
            int message = activity.getResources().getIdentifier("toast_error_code_" + code, "string",
                    activity.getPackageName());
            assertEquals(String.valueOf(code), activity.getString(message), lastToast());
        }
        activity.doWithException(new AVException(999, "cloud message"));
        assertEquals("ErrorCode:999", lastToast());
    }

    /** Fills the sign-up form as typed and tells whether its button turned green. */
    private static boolean signUpReady(Activity activity, String email, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.email_address)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((EditText) activity.findViewById(R.id.confirm_password)).setText(confirm);
        return isGreen(activity.findViewById(R.id.sign_up));
    }

    private static boolean signInReady(Activity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.email_address)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        return isGreen(activity.findViewById(R.id.sign_in));
    }

    @Test(timeout = 10000)
    public void aLongNameTypedWithoutAtSignIsCheckedAtOnce() throws InterruptedException {
        String name = "walkerwalkerwalkerwalkerwalkerwalkerwalk";
        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(signIn, name);
        assertEquals(false, isGreen(signIn.findViewById(R.id.sign_in)));
        Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, name);
        assertEquals(false, isGreen(signUp.findViewById(R.id.sign_up)));
        Activity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, name);
        tap(reset.findViewById(R.id.btn_reset_password));
        assertEquals("Invalid email address", text(reset, R.id.email_tip));
    }

    /**
     * Types into the email field one letter at a time; the pause between keys also lets a test
     * past its time limit end.
     */
    private static void type(Activity activity, String letters) throws InterruptedException {
        EditText email = activity.findViewById(R.id.email_address);
        for (char letter : letters.toCharArray()) {
            email.append(String.valueOf(letter));
            Thread.sleep(1);
        }
    }
}
