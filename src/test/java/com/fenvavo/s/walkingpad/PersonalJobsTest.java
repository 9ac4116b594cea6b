/*
 * Checks the profile screen, its value editors and the units screen against an account held in the
 * simulated cloud. Each test asserts both what a screen shows and what the account stores. profile
 * seeds a signed-up account with a fixed gender, birth, height and weight in the chosen units.
 * edit carries one editor round trip by hand, from the tap that asks for it to the result handed
 * back. onAccount reads a field straight from the cloud's _User record. networkDropsOnceShown
 * steps the main thread one task at a time to show that a change appears on screen before the
 * saves still on their way are made to fail. Each test builds its activities after seeding, so
 * they start from the stored profile.
 */
package com.fenvavo.s.walkingpad;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.fenvavo.s.walkingpad.data.RecordManager;
import com.fenvavo.s.walkingpad.data.TimeUtil;
import com.fenvavo.s.walkingpad.mvp.entity.Record;
import com.fenvavo.s.walkingpad.mvp.view.activity.HomeActivity;
import com.fenvavo.s.walkingpad.mvp.view.activity.InfoChangeActivity;
import com.fenvavo.s.walkingpad.mvp.view.activity.PersonalActivity;
import com.fenvavo.s.walkingpad.mvp.view.activity.ResetUnitsActivity;
import com.fenvavo.s.walkingpadandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;
import java.util.function.BooleanSupplier;

import static com.fenvavo.s.walkingpad.TestSupport.cloudFind;
import static com.fenvavo.s.walkingpad.TestSupport.text;
import static com.fenvavo.s.walkingpad.TestSupport.dragPicker;
import static com.fenvavo.s.walkingpad.TestSupport.findText;
import static com.fenvavo.s.walkingpad.TestSupport.layout;
import static com.fenvavo.s.walkingpad.TestSupport.settle;
import static com.fenvavo.s.walkingpad.TestSupport.tap;
import static com.fenvavo.s.walkingpad.TestSupport.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal-info screen with its editors, and the units screen. */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {

    /**
     * profile signs up under this username and onAccount looks it up, so the two always meet the
     * same record.
     */
    private static final String EMAIL = "walker@example.com";

    @Test
    public void personalShowsTheProfileAndItsEditorsSaveIt() {
        // Metres and kilograms, so the stored 1.75 and 70 show as they are.
        profile("m", "kg");
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // Stored gender "1" shows as Male.
        assertEquals("Male", text(personal, R.id.tv_gender));
        assertEquals("1985-03", text(personal, R.id.tv_birth));
        assertEquals("1.75m", text(personal, R.id.tv_height));
        assertEquals("70kg", text(personal, R.id.tv_weight));

        tap(personal.findViewById(R.id.rl_gender));
        tapInDialog("Female");
        assertEquals("Female", text(personal, R.id.tv_gender));
        // Picking Female stores "0" on the account.
        assertEquals("0", onAccount("gender"));

        // height: two rows up the wheel is 2 cm more
        edit(personal, R.id.rl_height, R.id.choose_height, true);
        assertEquals("1.77m", text(personal, R.id.tv_height));
        assertEquals("1.77", onAccount("height"));

        // Two rows up the month wheel moves March to May.
        edit(personal, R.id.rl_birth, R.id.choose_month, true);
        assertEquals("1985-05", text(personal, R.id.tv_birth));
        assertEquals("1985-05", onAccount("birth"));

        // a harmless mistake: the weight editor moved, then left with Back
        edit(personal, R.id.rl_weight, R.id.choose_weight, false);
        // Back leaves both the label and the stored weight at 70.
        assertEquals("70kg", text(personal, R.id.tv_weight));
        assertEquals("70", onAccount("weight"));
    }

    @Test
    public void heightAndWeightConvertBetweenUnits() {
        profile("ft", "lb");
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // 1.75 m is 5.74 ft; 70 kg is 154.3 lb, cut to 154
        assertEquals("5.74ft", text(personal, R.id.tv_height));
        assertEquals("154lb", text(personal, R.id.tv_weight));

        // the editors open at 5.74 ft and 154 lb and store metres and whole kilograms
        InfoChangeActivity height = Robolectric.buildActivity(InfoChangeActivity.class,
                new Intent().putExtra("type", "height")).setup().get();
        tap(height.findViewById(R.id.finish));
        settle();
        // 1.75 m went out as 5.74 ft and came back as 5.74 × 0.3048 = 1.7496, rounded to 1.75, so
        // nothing is lost at two places.
        assertEquals("1.75", onAccount("height"));
        InfoChangeActivity weight = Robolectric.buildActivity(InfoChangeActivity.class,
                new Intent().putExtra("type", "weight")).setup().get();
        tap(weight.findViewById(R.id.finish));
        settle();
        // 154 lb is 69.85 kg, rounded to 70, which shows again as 154 lb
        assertEquals("70", onAccount("weight"));
        // A fresh personal screen reads the stored values again, showing the round trip is stable.
        PersonalActivity again = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        assertEquals("154lb", text(again, R.id.tv_weight));
        assertEquals("5.74ft", text(again, R.id.tv_height));
    }

    @Test
    public void unitsAreSavedOnTheAccountAndHomeFollowsTheDistanceUnit() {
        String uid = TestSupport.signUp(EMAIL, "walk1234").getObjectId();
        // The 150 in this record is what Home shows as 1.50 km.
        RecordManager.getInstance(WalkingPadApplication.getInstance())
                .saveRecord(new Record(uid, TimeUtil.getTodayTimeStamp(), 1800, 150, 2000, 60));
        // Home stays alive through the unit changes, so its distance text shows that it follows
        // each choice without being rebuilt.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals("1.50", text(home.get(), R.id.distance));
        assertEquals("km", text(home.get(), R.id.km));

        ResetUnitsActivity units = Robolectric.buildActivity(ResetUnitsActivity.class).setup().get();
        assertEquals("Kilometres (km)", text(units, R.id.tv_distance));
        assertEquals("Metres (m)", text(units, R.id.tv_height));
        assertEquals("Kilograms (kg)", text(units, R.id.tv_weight));

        // a harmless mistake: picking the unit already shown
        tap(units.findViewById(R.id.rl_distance));
        tapInDialog("Kilometres (km)");
        assertEquals("Kilometres (km)", text(units, R.id.tv_distance));
        // Home's figure is unchanged too.
        assertEquals("1.50", text(home.get(), R.id.distance));

        tap(units.findViewById(R.id.rl_distance));
        tapInDialog("Miles (mi)");
        assertEquals("Miles (mi)", text(units, R.id.tv_distance));
        // The account stores the unit code "mi", not the label.
        assertEquals("mi", onAccount("distance_unit"));
        // 1.50 km is 0.93 mi
        assertEquals("0.93", text(home.get(), R.id.distance));
        assertEquals("mi", text(home.get(), R.id.km));

        tap(units.findViewById(R.id.rl_height));
        tapInDialog("Feet (ft)");
        assertEquals("Feet (ft)", text(units, R.id.tv_height));
        assertEquals("ft", onAccount("height_unit"));
        tap(units.findViewById(R.id.rl_weight));
        tapInDialog("Pounds (lb)");
        assertEquals("Pounds (lb)", text(units, R.id.tv_weight));
        assertEquals("lb", onAccount("weight_unit"));
        // Only Home is torn down; the other activities are left to the test's end.
        home.pause().stop().destroy();
    }

    /** Signs up an account with the profile the wizard would have saved, in the given units. */
    private static void profile(String heightUnit, String weightUnit) {
        // signUp returns the signed-in user; the profile fields are saved to the cloud, and settle
        // lets that save finish before any screen reads them.
        AVUser user = TestSupport.signUp(EMAIL, "walk1234");
        user.put("gender", "1");
        user.put("birth", "1985-03");
        user.put("height", "1.75");
        user.put("height_unit", heightUnit);
        user.put("weight", "70");
        user.put("weight_unit", weightUnit);
        user.saveInBackground();
        settle();
    }

    /**
     * Taps a row of the personal screen, drags the editor's wheel two rows up (100 px at the default
     * density), and either taps Finish or goes Back; the personal screen then gets the result.
     */
    private static void edit(PersonalActivity personal, int row, int wheel, boolean finish) {
        tap(personal.findViewById(row));
        // The row starts the editor for a result; Robolectric records the request instead of
        // launching it, so the test builds the editor from that same Intent.
        Intent request = shadowOf(personal).getNextStartedActivityForResult().intent;
        InfoChangeActivity editor = Robolectric.buildActivity(InfoChangeActivity.class, request).setup().get();
        // The editor's views are laid out first, so the wheel has measured sizes to drag against.
        layout(editor.getWindow().getDecorView());
        dragPicker(editor.findViewById(wheel), -100);
        if (finish) {
            tap(editor.findViewById(R.id.finish));
        } else {
            editor.onBackPressed();
        }
        settle();
        assertTrue(editor.isFinishing());
        // Finish must give RESULT_OK and Back must give RESULT_CANCELED.
        assertEquals(finish ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        // Delivers the editor's result and data to the personal screen against the original
        // request, as the system would on return.
        shadowOf(personal).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** A field of the account as the cloud holds it. */
    private static String onAccount(String key) {
        // Takes the first _User record with this username; with one sign-up per test there is
        // exactly one.
        return cloudFind("_User", "username", EMAIL).get(0).getString(key);
    }

    @Test
    public void genderAndBirthShowAsSavedOnlyOnceTheAccountHoldsThem() {
        profile("m", "kg");
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        tap(personal.findViewById(R.id.rl_gender));
        // A plain performClick leaves the work it posts unrun, for networkDropsOnceShown to step
        // through.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Female").performClick();
        networkDropsOnceShown(() -> "Female".equals(text(personal, R.id.tv_gender)));
        // The choice was saved before the network dropped, so the account still holds "0".
        assertEquals("0", onAccount("gender"));

        // the birth editor, two rows up to May, closes once the choice is saved
        tap(personal.findViewById(R.id.rl_birth));
        InfoChangeActivity editor = Robolectric.buildActivity(InfoChangeActivity.class,
                shadowOf(personal).getNextStartedActivityForResult().intent).setup().get();
        layout(editor.getWindow().getDecorView());
        dragPicker(editor.findViewById(R.id.choose_month), -100);
        // Same as the gender case: the Finish tap's work is left queued for the stepping below.
        editor.findViewById(R.id.finish).performClick();
        networkDropsOnceShown(editor::isFinishing);
        assertEquals("1985-05", onAccount("birth"));
    }

    @Test
    public void unitRowsDoNothingWhileNobodyIsSignedIn() {
        // No account is signed in, so none of the three rows may open a choice dialog.
        ResetUnitsActivity units = Robolectric.buildActivity(ResetUnitsActivity.class).setup().get();
        tap(units.findViewById(R.id.rl_distance));
        tap(units.findViewById(R.id.rl_height));
        tap(units.findViewById(R.id.rl_weight));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void heightInFeetUnderADecimalCommaIsStoredWithAPoint() {
        Locale before = Locale.getDefault();
        // German gives a decimal comma; the old default is put back in finally so later tests keep
        // theirs.
        Locale.setDefault(Locale.GERMANY);
        try {
            profile("ft", "kg");
            InfoChangeActivity height = Robolectric.buildActivity(InfoChangeActivity.class,
                    new Intent().putExtra("type", "height")).setup().get();
            tap(height.findViewById(R.id.finish));
            settle();
            // The stored height keeps a point while the display follows the locale and shows
            // 5,74ft.
            assertEquals("1.75", onAccount("height"));
            PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
            assertEquals("5,74ft", text(personal, R.id.tv_height));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void poundsKeepTheirValueOverRepeatedSaves() {
        profile("m", "lb");
        // Three untouched saves in pounds: each goes 70 kg → 154 lb → 69.85 kg → 70, so the value
        // must not drift.
        for (int i = 0; i < 3; i++) {
            InfoChangeActivity weight = Robolectric.buildActivity(InfoChangeActivity.class,
                    new Intent().putExtra("type", "weight")).setup().get();
            tap(weight.findViewById(R.id.finish));
            settle();
        }
        assertEquals("70", onAccount("weight"));
        assertEquals("154lb", text(Robolectric.buildActivity(PersonalActivity.class).setup().get(), R.id.tv_weight));
    }

    /**
     * Runs the main thread's work one task at a time until the screen shows the change as saved,
     * then drops the network for whatever is still on its way.
     */
    private static void networkDropsOnceShown(BooleanSupplier shown) {
        // At most 50 single tasks; stepping stops as soon as the screen shows the change, leaving
        // any later work queued.
        for (int i = 0; i < 50 && !shown.getAsBoolean(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(shown.getAsBoolean());
        // Setting saveError is how the test drops the network: settle runs the queued work with
        // saves failing, then it is cleared so later saves go through.
        AVObject.saveError = new AVException(100, "network");
        settle();
        AVObject.saveError = null;
    }
}
