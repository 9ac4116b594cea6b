/*
 * Launches the app through the activity the package manager resolves for MAIN/LAUNCHER. It then
 * advances the splash's main looper three seconds so its timed hand-off fires, and checks the
 * destination. With nobody signed in that is sign-in; with a signed-in account it is Home, and the
 * account's database is reopened. printScreen walks each reached screen's visible views and prints
 * their non-empty texts, indented by depth. The last test ties a stream to the splash's lifecycle
 * and checks that it ends only on destroy.
 */
package com.fenvavo.s.walkingpad;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvavo.s.walkingpad.mvp.view.activity.HomeActivity;
import com.fenvavo.s.walkingpad.mvp.view.activity.LauncherActivity;
import com.fenvavo.s.walkingpad.mvp.view.activity.SignInActivity;

import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.PublishSubject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher would: the activity that the manifest marks MAIN/LAUNCHER, found
 * through the package manager. Prints each screen it shows (the README's start command runs this).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashLeadsToSignInWhenNobodyIsSignedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Resolving the intent exercises the manifest entry; setting the class name then makes the
        // intent exactly what the launcher activity is started with.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, launcher.activityInfo.name);
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        printScreen(splash);

        // Three seconds of looper time run the splash's delayed navigation without real waiting.
        shadowOf(splash.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        printScreen(Robolectric.buildActivity(SignInActivity.class, next).setup().get());
    }

    @Test
    public void splashLeadsToHomeWithTheSignedInUsersOwnDatabase() {
        String uid = TestSupport.signUp("walker@example.com", "1234").getObjectId();
        // a fresh start: the account is still signed in, its database not open and not yet on disk
        WalkingPadApplication.getInstance().closeDBSession();
        Application app = RuntimeEnvironment.getApplication();
        app.deleteDatabase(uid);

        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(splash.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The database file named by the user id exists again once the splash has moved on.
        assertTrue(app.getDatabasePath(uid).exists());
        printScreen(Robolectric.buildActivity(HomeActivity.class, next).setup().get());
    }

    static void printScreen(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + " ==\n");
        describe(activity.getWindow().getDecorView(), "", out);
        System.out.println(out);
    }

    private static void describe(View view, String indent, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Any TextView with text is printed, so buttons and other TextView subclasses appear too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(view.getClass().getSimpleName()).append(": ")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of nesting adds two spaces of indent.
                describe(group.getChildAt(i), indent + "  ", out);
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aStreamBoundToTheSplashUntilItsDestroyEndsWithIt() {
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        // The subject never emits, so the only way the observer can complete is through the
        // ON_DESTROY binding.
        TestObserver<Object> bound = PublishSubject.create()
                .compose(controller.get().bindUntilEvent(Lifecycle.Event.ON_DESTROY)).test();
        shadowOf(controller.get().getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        controller.pause().stop();
        // Pause and stop must not end a stream bound to destroy.
        bound.assertNotComplete();

        controller.destroy();
        // Destroy completes it.
        bound.assertComplete();
    }
}
