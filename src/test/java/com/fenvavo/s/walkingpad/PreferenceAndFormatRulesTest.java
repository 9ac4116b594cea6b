/*
 * Checks how Settings words the time since the last sync, how preferences split between a
 * per-account store and a shared no-clear store, and that the first toast asked for from a
 * background thread is shown without blocking that thread. syncedAgo writes a sync time the given
 * span in the past and reads the label from a freshly built Settings screen, so it needs a
 * signed-in user for the per-user store. The preference test moves between accounts by signing up,
 * logging out and logging in again, and checks what each state sees.
 */
package com.fenvavo.s.walkingpad;

import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.fenvavo.s.walkingpad.base.BaseApplication;
import com.fenvavo.s.walkingpad.mvp.view.activity.SettingActivity;
import com.fenvavo.s.walkingpadandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The "last synced … ago" wording, and the per-user and shared preference files. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceAndFormatRulesTest {

    /**
     * Millisecond spans used to build the ages passed to syncedAgo.
     */
    private static final long SECOND = 1000;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    @Test
    public void lastSyncedTextCountsWholeUnitsAgo() {
        TestSupport.signUp("walker@example.com", "walk1234");
        // Counts round down to whole units: 59 s is under a minute, 90 s is one minute and 119
        // minutes is one hour.
        assertEquals("Just now", syncedAgo(59 * SECOND));
        assertEquals("1 minute ago", syncedAgo(90 * SECOND));
        assertEquals("59 minutes ago", syncedAgo(59 * MINUTE + 30 * SECOND));
        assertEquals("1 hour ago", syncedAgo(119 * MINUTE));
        assertEquals("23 hours ago", syncedAgo(23 * HOUR + 30 * MINUTE));
        assertEquals("1 day ago", syncedAgo(47 * HOUR));
        assertEquals("29 days ago", syncedAgo(29 * DAY + 12 * HOUR));
        // a month counts as 30 days and a year as 360
        assertEquals("1 month ago", syncedAgo(59 * DAY));
        assertEquals("11 months ago", syncedAgo(359 * DAY));
        assertEquals("1 year ago", syncedAgo(360 * DAY));
        assertEquals("2 years ago", syncedAgo(725 * DAY));
    }

    @Test
    public void preferencesAreKeptPerUserWhileNoClearOnesAreShared() {
        TestSupport.signUp("anna@example.com", "anna1234");
        WalkingPadApplication.set("target", "dist_300");
        WalkingPadApplication.setNoClearString("remember", "anna@example.com");
        WalkingPadApplication.setNoClear("steps", 9000);

        // signed out: the shared file, without Anna's values
        AVUser.logOut();
        // With nobody signed in, the target set for the first account is not seen, so the default
        // comes back.
        assertEquals("dist_500", WalkingPadApplication.get("target", "dist_500"));
        WalkingPadApplication.set("target", "time_900");
        // another account starts empty too
        TestSupport.signUp("ben@example.com", "ben12345");
        // The second account does not see the target written while signed out either.
        assertEquals("dist_500", WalkingPadApplication.get("target", "dist_500"));
        // the no-clear values are the same for everyone
        assertEquals("anna@example.com", WalkingPadApplication.getNoClearString("remember", ""));
        assertEquals(Integer.valueOf(9000), WalkingPadApplication.getNoClear("steps", Integer.class, 0));

        // signed out again the shared file holds its own value; signed in as Anna, hers
        AVUser.logOut();
        assertEquals("time_900", WalkingPadApplication.get("target", "dist_500"));
        // The one-element array lets the callback, which runs later, report success to the test.
        final boolean[] in = new boolean[1];
        AVUser.logInInBackground("anna@example.com", "anna1234", new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
                in[0] = e == null;
            }
        });
        TestSupport.waitUntil(() -> in[0]);
        // Logging back in brings back the target that account saved, not the one written while
        // signed out.
        assertEquals("dist_300", WalkingPadApplication.get("target", "dist_500"));
    }

    /** What Settings shows when the last sync was this long ago. */
    private static String syncedAgo(long ago) {
        // Stored as a string of epoch milliseconds under the signed-in user's preferences.
        WalkingPadApplication.set("synchronize_time", String.valueOf(System.currentTimeMillis() - ago));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        return ((TextView) settings.findViewById(R.id.tv_synchronize_time)).getText().toString();
    }

    @Test
    public void theFirstToastAskedForOffTheMainThreadShowsAndTheThreadGoesOn() throws Exception {
        // as at the app's first toast: none made yet
        Field made = BaseApplication.class.getDeclaredField("toast");
        made.setAccessible(true);
        made.set(null, null);
        Thread worker = new Thread(() -> WalkingPadApplication.showToast("Records saved"));
        // A daemon thread, so a worker that hangs cannot keep the test JVM alive.
        worker.setDaemon(true);
        worker.start();
        // Waits at most 2 s; a worker still alive after that fails the assertion below.
        worker.join(2000);
        assertFalse("the worker hangs", worker.isAlive());
        TestSupport.waitUntil(() -> "Records saved".equals(TestSupport.lastToast()));
    }
}
