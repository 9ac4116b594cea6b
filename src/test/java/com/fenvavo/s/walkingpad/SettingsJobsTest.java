package com.fenvavo.s.walkingpad;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.fenvavo.s.walkingpad.data.RecordManager;
import com.fenvavo.s.walkingpad.data.TimeUtil;
import com.fenvavo.s.walkingpad.mvp.entity.Record;
import com.fenvavo.s.walkingpad.mvp.view.activity.HomeActivity;
import com.fenvavo.s.walkingpad.mvp.view.activity.LanguageActivity;
import com.fenvavo.s.walkingpad.mvp.view.activity.NewerGuideActivity;
import com.fenvavo.s.walkingpad.mvp.view.activity.PersonalActivity;
import com.fenvavo.s.walkingpad.mvp.view.activity.ResetPasswordActivity;
import com.fenvavo.s.walkingpad.mvp.view.activity.ResetUnitsActivity;
import com.fenvavo.s.walkingpad.mvp.view.activity.SettingActivity;
import com.fenvavo.s.walkingpad.mvp.view.activity.SignInActivity;
import com.fenvavo.s.walkingpadandroid.R;
import com.fenvavo.sdk.walkingpad.stub.TreadmillStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Arrays;
import java.util.Collections;

import static com.fenvavo.s.walkingpad.TestSupport.cloudFind;
import static com.fenvavo.s.walkingpad.TestSupport.cloudWalk;
import static com.fenvavo.s.walkingpad.TestSupport.findText;
import static com.fenvavo.s.walkingpad.TestSupport.lastToast;
import static com.fenvavo.s.walkingpad.TestSupport.layout;
import static com.fenvavo.s.walkingpad.TestSupport.tap;
import static com.fenvavo.s.walkingpad.TestSupport.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: cloud sync both ways, the rows that open other screens, log out, and the language screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * One day in seconds, the unit the record stamps use, so today - DAY stamps the day before.
     */
    private static final long DAY = 24 * 3600;

    @After
    public void dropDevice() {
        // One test connects a treadmill, so the held device is dropped after every test.
        TestSupport.forgetDevice();
    }

    @Test
    public void pullReplacesLocalRecordsAndHomeShowsThemThenPushUploadsThem() {
        String uid = TestSupport.signUp("walker@example.com", "walk1234").getObjectId();
        long today = TimeUtil.getTodayTimeStamp();
        // HomeActivity stays alive behind the settings screen so the test can see it refresh its
        // distance when the records change underneath it.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        TextView homeDistance = home.get().findViewById(R.id.distance);
        assertEquals("0.00", homeDistance.getText().toString());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView synced = settings.findViewById(R.id.tv_synchronize_time);
        // "Never" stays until a sync succeeds; the failed upload below must leave it unchanged.
        assertEquals("Never", synced.getText().toString());

        // a harmless mistake: uploading before anything was walked
        tap(settings.findViewById(R.id.rl_synchronize_date));
        tapInDialog("Upload to cloud");
        // An empty local store ends the upload with a toast and records no sync time.
        assertEquals("No local records to upload", lastToast());
        assertEquals("Never", synced.getText().toString());

        // the cloud holds two walks made on another phone; this phone has one of its own
        cloudWalk(uid, today, 1800, 250, 3000, 90);
        cloudWalk(uid, today - DAY, 1800, 120, 3000, 90);
        RecordManager records = RecordManager.getInstance(settings);
        // A local-only walk three days back; it is absent after the download, which shows the pull
        // replaces local records rather than merging them.
        records.saveRecord(new Record(uid, today - 3 * DAY, 600, 80, 1000, 30));
        tap(settings.findViewById(R.id.rl_synchronize_date));
        tapInDialog("Download from cloud");
        assertEquals("Sync complete", lastToast());
        assertEquals("Just now", synced.getText().toString());
        assertEquals(sorted(today + ":250", today - DAY + ":120"), localWalks());
        // Home shows today's record: 250 hundredths of a km become "2.50".
        assertEquals("2.50", homeDistance.getText().toString());

        // one more walk here, then upload: the cloud ends with exactly the local records
        records.saveRecord(new Record(uid, today - 2 * DAY, 900, 60, 800, 20));
        long beforePush = System.currentTimeMillis();
        tap(settings.findViewById(R.id.rl_synchronize_date));
        tapInDialog("Upload to cloud");
        // Three entries, not five: the upload leaves the cloud equal to the local set, with no
        // copies of the two walks it already held.
        assertEquals(sorted(today + ":250", today - DAY + ":120", today - 2 * DAY + ":60"), cloudWalks(uid));
        // The sync time is stored in milliseconds as text, read with "0" as default, and must be
        // no earlier than the moment before the upload.
        assertTrue(Long.valueOf(WalkingPadApplication.get("synchronize_time", "0")) >= beforePush);
        home.pause().stop().destroy();
    }

    @Test
    public void pullFromAnEmptyCloudKeepsLocalRecords() {
        String uid = TestSupport.signUp("walker@example.com", "walk1234").getObjectId();
        // Saved through the application context, as no screen exists yet.
        RecordManager.getInstance(WalkingPadApplication.getInstance())
                .saveRecord(new Record(uid, TimeUtil.getTodayTimeStamp(), 600, 80, 1000, 30));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings.findViewById(R.id.rl_synchronize_date));
        tapInDialog("Download from cloud");
        // An empty cloud result leaves the local walk and the never-synced label untouched.
        assertEquals("No records in the cloud", lastToast());
        assertEquals(sorted(TimeUtil.getTodayTimeStamp() + ":80"), localWalks());
        assertEquals("Never", ((TextView) settings.findViewById(R.id.tv_synchronize_time)).getText().toString());
    }

    @Test
    public void rowsOpenTheirScreensAndLogOutSignsOut() {
        TestSupport.signUp("walker@example.com", "walk1234");
        // Connected first so log-out runs with a treadmill held.
        TestSupport.connect(new TreadmillStandIn("WalkingPad A1", "C0:FF:EE:00:00:01"));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // rows and screens are paired by index.
        int[] rows = {R.id.rl_personal, R.id.rl_language, R.id.rl_units, R.id.rl_change, R.id.rl_novice};
        Class<?>[] screens = {PersonalActivity.class, LanguageActivity.class, ResetUnitsActivity.class,
                ResetPasswordActivity.class, NewerGuideActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(settings.findViewById(rows[i]));
            // getNextStartedActivity takes the intent off Robolectric's queue, so each round sees
            // only the screen its own tap started.
            assertEquals(screens[i].getName(),
                    shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }

        // a harmless mistake: Log out, then Cancel in its dialog
        tap(settings.findViewById(R.id.log_out));
        tapInDialog("Cancel");
        // Cancel starts nothing and keeps the cloud session.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertTrue(AVUser.getCurrentUser() != null);

        tap(settings.findViewById(R.id.log_out));
        tapInDialog("Log out");
        assertNull(AVUser.getCurrentUser());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK leaves no signed-in screen underneath the sign-in screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void languageDoneAppliesTheLocaleAndRestarts() {
        TestSupport.signUp("walker@example.com", "walk1234");
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        RecyclerView list = language.findViewById(R.id.recyclerView);
        layout(list);
        // a harmless mistake: Chinese first, then German
        tap((View) findText(list, "Chinese").getParent());
        tap((View) findText(list, "German").getParent());
        layout(list);
        // Only the last pick is marked: the list keeps a single choice.
        assertTrue(marked(list, "German") && !marked(list, "Chinese") && !marked(list, "System default"));
        tap(language.findViewById(R.id.done));

        // The application's own resources carry the new locale, so it reaches screens built from
        // that context.
        assertEquals(new Locale("de", "DE"),
                WalkingPadApplication.getInstance().getResources().getConfiguration().getLocales().get(0));
        Intent next = shadowOf(language).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Home starts on a cleared task, so no screen from before the change remains underneath.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // the choice is kept: reopened, German is marked; signed out, Done leads to sign-in
        LanguageActivity again = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        RecyclerView againList = again.findViewById(R.id.recyclerView);
        layout(againList);
        // German is marked in a fresh activity, so the choice was stored rather than held by the
        // first screen.
        assertTrue(marked(againList, "German"));
        AVUser.logOut();
        LanguageActivity signedOut = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // With nobody signed in, Done leads to SignInActivity instead of HomeActivity.
        tap(signedOut.findViewById(R.id.done));
        assertEquals(SignInActivity.class.getName(),
                shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
    }

    /** Whether the language row showing this name carries the selected mark. */
    private static boolean marked(RecyclerView list, String name) {
        // The name's TextView sits directly in the row, which also holds the iv_language mark.
        View row = (View) findText(list, name).getParent();
        return row.findViewById(R.id.iv_language).getVisibility() == View.VISIBLE;
    }

    /** The local walks as "time:distance", sorted. */
    private static List<String> localWalks() {
        List<String> walks = new ArrayList<>();
        // Time and distance alone are enough to tell the walks in these tests apart.
        for (Record r : RecordManager.getInstance(WalkingPadApplication.getInstance()).loadAllRecordList()) {
            walks.add(r.getTime() + ":" + r.getDistance());
        }
        Collections.sort(walks);
        return walks;
    }

    /** The user's cloud walks as "time:distance", sorted. */
    private static List<String> cloudWalks(String uid) {
        List<String> walks = new ArrayList<>();
        // Fields are read as strings, as cloudWalk and the app's push store them, so a walk gives
        // the same text on both sides.
        for (AVObject walk : cloudFind("wp_data", "uid", uid)) walks.add(walk.getString("time") + ":" + walk.getString("distance"));
        Collections.sort(walks);
        return walks;
    }

    /**
     * Sorts expected values the way the actual lists are sorted, so assertEquals compares sets of
     * walks; this string order need not match time order.
     */
    private static List<String> sorted(String... items) {
        List<String> sorted = new ArrayList<>(Arrays.asList(items));
        Collections.sort(sorted);
        return sorted;
    }

    @Test
    public void uploadWithNobodySignedInSendsNothingAndClosesTheLoading() {
        // The uid is kept now because after log-out the current user can no longer supply it.
        String uid = TestSupport.signUp("walker@example.com", "walk1234").getObjectId();
        TestSupport.saveRecord(TimeUtil.getTodayTimeStamp(), 600, 80, 1000, 30);
        // the cloud session ends; the local records stay
        AVUser.logOut();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings.findViewById(R.id.rl_synchronize_date));
        tapInDialog("Upload to cloud");
        // The loading dialog must close even though nothing is sent.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(cloudFind("wp_data", "uid", uid).isEmpty());
    }
}
