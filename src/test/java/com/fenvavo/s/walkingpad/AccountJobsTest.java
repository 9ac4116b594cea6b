/*
 * Robolectric tests that drive each account screen as a user would. They fill fields and tap
 * through TestSupport helpers, then check tips, toasts, the signed-in user, the fields stored in
 * the cloud and the next activity started. Each test first creates its account with
 * TestSupport.signUp. Following that with signOut leaves the email registered with nobody signed
 * in, which the sign-up and sign-in cases rely on. The wizard tests read the saved profile back
 * from the cloud's _User object, found by email.
 */
package com.fenvavo.s.walkingpad;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.fenvavo.s.walkingpad.data.RecordManager;
import com.fenvavo.s.walkingpad.mvp.entity.Record;
import com.fenvavo.s.walkingpad.mvp.view.activity.HomeActivity;
import com.fenvavo.s.walkingpad.mvp.view.activity.InfoActivity;
import com.fenvavo.s.walkingpad.mvp.view.activity.ResetPasswordActivity;
import com.fenvavo.s.walkingpad.mvp.view.activity.SignInActivity;
import com.fenvavo.s.walkingpad.mvp.view.activity.SignUpActivity;
import com.fenvavo.s.walkingpadandroid.R;
import com.fenvavo.walkingpad.mvp.view.ChooseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.fenvavo.s.walkingpad.TestSupport.cloudFind;
import static com.fenvavo.s.walkingpad.TestSupport.cloudWalk;
import static com.fenvavo.s.walkingpad.TestSupport.lastToast;
import static com.fenvavo.s.walkingpad.TestSupport.settle;
import static com.fenvavo.s.walkingpad.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs from their screens: sign up, the personal-info wizard, sign in, reset password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Test
    public void signUpShowsATakenEmailThenOpensTheWizard() {
        TestSupport.signUp("taken@example.com", "1234");
        TestSupport.signOut();
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.email_address);
        EditText password = activity.findViewById(R.id.password);
        Button signUp = activity.findViewById(R.id.sign_up);
        TextView emailTip = activity.findViewById(R.id.unable_email);

        // Moving focus from the email field to the password field is what brings up the
        // taken-email tip; nothing is tapped here.
        email.requestFocus();
        email.setText("taken@example.com");
        password.requestFocus();
        settle();
        assertEquals("This email is already registered", shown(emailTip));

        // The passwords match but the domain has no dot, so the button stays grey; a tap anyway
        // shows the email tip and creates no user.
        email.setText("new@example");
        password.setText("abcd");
        ((EditText) activity.findViewById(R.id.confirm_password)).setText("abcd");
        assertTrue(!TestSupport.isGreen(signUp));
        tap(signUp);
        assertEquals("Invalid email address", shown(emailTip));
        assertNull(AVUser.getCurrentUser());

        // Only the email changes and the passwords set above still match, so the button turns
        // green and the tap leaves the new account signed in.
        email.setText("new@example.com");
        assertTrue(TestSupport.isGreen(signUp));
        tap(signUp);
        assertEquals("Account created", lastToast());
        assertEquals("new@example.com", AVUser.getCurrentUser().getString("email"));
        assertEquals(InfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The sign-up screen finishes itself as it opens the wizard, so it is not left on the back
        // stack.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wizardFinishSavesTheChosenProfileAndUnitsAndOpensHome() {
        TestSupport.signUp("walker@example.com", "1234");
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        ViewPager pages = activity.findViewById(R.id.viewPager);
        Button next = activity.findViewById(R.id.next);
        TextView unit = activity.findViewById(R.id.check_unit);

        // Page 0 holds the gender choice; female is saved as "0".
        tap(pages.getChildAt(0).findViewById(R.id.female));
        tap(next);
        ChooseView year = pages.getChildAt(1).findViewById(R.id.choose_year);
        // Dragging up by half the picker's height must move past 1985, the year saved when this
        // page is skipped.
        TestSupport.dragPicker(year, -year.getHeight() / 2f);
        int chosenYear = year.getSelectedValue();
        assertTrue(chosenYear > 1985);
        tap(next);
        // The unit button names the unit it would switch to, so "Use ft" means metres are current.
        // One tap makes feet current and the label "Use m", and feet is what gets saved.
        assertEquals("Use ft", unit.getText().toString());
        tap(unit);
        assertEquals("Use m", unit.getText().toString());
        tap(next);
        // On the last page the next button reads Finish, and the unit label now offers the weight
        // unit.
        assertEquals("Finish", next.getText().toString());
        assertEquals("Use lb", unit.getText().toString());
        tap(unit);
        tap(next);

        // The birth is saved as the chosen year plus "-01". Height and weight keep their starting
        // values, 1.75 and 70; only their units changed.
        AVObject account = cloudFind("_User", "email", "walker@example.com").get(0);
        assertEquals("0", account.get("gender"));
        assertEquals(chosenYear + "-01", account.get("birth"));
        assertEquals("1.75", account.get("height"));
        assertEquals("ft", account.get("height_unit"));
        assertEquals("70", account.get("weight"));
        assertEquals("lb", account.get("weight_unit"));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wizardSkipSavesWhatWasChosenSoFar() {
        TestSupport.signUp("walker@example.com", "1234");
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        ViewPager pages = activity.findViewById(R.id.viewPager);
        tap(pages.getChildAt(0).findViewById(R.id.female));
        tap(activity.findViewById(R.id.next));
        // Skip on the second page saves the gender already chosen along with every default, then
        // opens home just as Finish does.
        tap(activity.findViewById(R.id.skip));

        AVObject account = cloudFind("_User", "email", "walker@example.com").get(0);
        assertEquals("0", account.get("gender"));
        assertEquals("1985-01", account.get("birth"));
        assertEquals("1.75", account.get("height"));
        assertEquals("m", account.get("height_unit"));
        assertEquals("70", account.get("weight"));
        assertEquals("kg", account.get("weight_unit"));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInShowsEmailMistakesAndWrongPasswordThenPullsCloudRecordsAndRemembersTheEmail() {
        String uid = TestSupport.signUp("walker@example.com", "1234").getObjectId();
        // Two cloud walks one day apart (86,400,000 ms); the second walk's fields come back below
        // as distance 2000 and step 2600.
        cloudWalk(uid, "1500000000000", "600", "1200", "1500", "60");
        cloudWalk(uid, "1500086400000", "900", "2000", "2600", "95");
        TestSupport.signOut();
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.email_address);
        EditText password = activity.findViewById(R.id.password);
        TextView emailTip = activity.findViewById(R.id.email_tip);
        View signUpLink = activity.findViewById(R.id.sign_up);
        View signIn = activity.findViewById(R.id.sign_in);

        email.setText("walker@example");
        password.setText("1234");
        tap(signIn);
        assertEquals("Invalid email address", shown(emailTip));
        // A malformed address shows the tip but keeps the sign-up link hidden; only an
        // unregistered address reveals the link.
        assertEquals(View.GONE, signUpLink.getVisibility());

        email.setText("stranger@example.com");
        tap(signIn);
        assertEquals("This email is not registered", shown(emailTip));
        assertEquals(View.VISIBLE, signUpLink.getVisibility());
        assertEquals("This user does not exist", lastToast());

        email.setText("walker@example.com");
        password.setText("4321");
        tap(signIn);
        // A registered email with the wrong password gives only a toast and leaves nobody signed
        // in.
        assertEquals("Wrong email or password", lastToast());
        assertNull(AVUser.getCurrentUser());

        password.setText("1234");
        // Remember me is ticked before the successful sign-in, and that is what makes the next
        // sign-in screen prefill the email.
        tap(activity.findViewById(R.id.remember_me));
        tap(signIn);
        assertEquals(uid, AVUser.getCurrentUser().getObjectId());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Signing in pulls the cloud walks into local records, oldest first, kept in a database
        // file named after the user's object id.
        List<Record> records = RecordManager.getInstance(activity).loadAllRecordList();
        assertEquals(2, records.size());
        assertEquals(1500086400000L, (long) records.get(1).getTime());
        assertEquals(2000, records.get(1).getDistance());
        assertEquals(2600, records.get(1).getStep());
        assertTrue(activity.getDatabasePath(uid).exists());

        TestSupport.signOut();
        SignInActivity nextStart = Robolectric.buildActivity(SignInActivity.class).setup().get();
        assertEquals("walker@example.com",
                ((EditText) nextStart.findViewById(R.id.email_address)).getText().toString());
    }

    @Test
    public void resetPasswordShowsEmailMistakesThenSendsTheResetAndSignsOut() {
        TestSupport.signUp("walker@example.com", "1234");
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.email_address);
        View reset = activity.findViewById(R.id.btn_reset_password);
        TextView emailTip = activity.findViewById(R.id.email_tip);
        View signUpLink = activity.findViewById(R.id.sign_up);

        // Each tap checks the email in turn: empty, then malformed, then unregistered, with the
        // sign-up link shown only for the last. The user from signUp stays signed in throughout.
        tap(reset);
        assertEquals("Please enter your email", shown(emailTip));
        email.setText("walker@");
        tap(reset);
        assertEquals("Invalid email address", shown(emailTip));
        assertEquals(View.GONE, signUpLink.getVisibility());
        email.setText("stranger@example.com");
        tap(reset);
        assertEquals("This email is not registered", shown(emailTip));
        assertEquals(View.VISIBLE, signUpLink.getVisibility());
        assertTrue(AVUser.getCurrentUser() != null);

        email.setText("walker@example.com");
        tap(reset);
        assertEquals("A reset link has been sent to your email", lastToast());
        // A sent reset signs the user out and restarts at the sign-in screen with
        // FLAG_ACTIVITY_CLEAR_TASK, so no earlier screen stays in the task.
        assertNull(AVUser.getCurrentUser());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** The text of a tip, or null while the tip (or the row holding it) is hidden. */
    private static String shown(TextView tip) {
        // isShown also needs the view attached to a window and every ancestor visible, not just
        // the tip itself.
        return tip.isShown() ? tip.getText().toString() : null;
    }

    @Test
    public void wizardYearRunsOnAfterAFlickAndComesToRest() {
        TestSupport.signUp("walker@example.com", "1234");
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        ViewPager pages = activity.findViewById(R.id.viewPager);
        tap(pages.getChildAt(0).findViewById(R.id.female));
        tap(activity.findViewById(R.id.next));
        ChooseView year = pages.getChildAt(1).findViewById(R.id.choose_year);

        // a quick flick down by 60 px (about a row and a half) from 1985, then let go
        long t = SystemClock.uptimeMillis();
        // Events start at the picker's centre. Moves are 10 ms apart at 30 px each, so the finger
        // lifts moving about 3 px per ms.
        float x = year.getWidth() / 2f;
        float y = year.getHeight() / 2f;
        year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + 30, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + 60, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + 90, 0));
        // about three seconds of display frames: the wheel runs on, slows down and settles on a row
        for (int frame = 0; frame < 180; frame++) {
            // computeScroll is called by hand each step to advance the wheel. idleFor then moves
            // the main looper's clock on by 16 ms and runs whatever comes due, so 180 steps make
            // 2880 ms.
            year.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
        }
        // One draw into an offscreen bitmap the size of the picker runs its drawing code once more
        // before the year is read.
        year.draw(new Canvas(Bitmap.createBitmap(year.getWidth(), year.getHeight(), Bitmap.Config.ARGB_8888)));
        // it ran on past the drag's row and a half, but not to the list's first year
        assertTrue(String.valueOf(year.getSelectedValue()), year.getSelectedValue() < 1983);
        assertTrue(String.valueOf(year.getSelectedValue()), year.getSelectedValue() > 1930);
    }
}
