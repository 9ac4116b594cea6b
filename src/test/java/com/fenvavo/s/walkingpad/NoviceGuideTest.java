package com.fenvavo.s.walkingpad;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.fenvavo.s.walkingpad.mvp.view.activity.NewerGuideActivity;
import com.fenvavo.s.walkingpadandroid.R;
import com.fenvavo.sdk.walkingpad.core.WalkingPadDevice;
import com.fenvavo.sdk.walkingpad.stub.TreadmillStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static com.fenvavo.s.walkingpad.TestSupport.text;
import static com.fenvavo.s.walkingpad.TestSupport.dialogShows;
import static com.fenvavo.s.walkingpad.TestSupport.passSeconds;
import static com.fenvavo.s.walkingpad.TestSupport.settle;
import static com.fenvavo.s.walkingpad.TestSupport.tapInDialog;
import static com.fenvavo.s.walkingpad.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The novice guide on the treadmill stand-in, opened as Home and Settings open it. The test plays
 * the walker (TreadmillStandIn.walkAt) and lets the looper clock run instead of waiting.
 */
@RunWith(RobolectricTestRunner.class)
public class NoviceGuideTest {

    /**
     * Filled by openGuide; close relies on screen being set, so every test must open the guide
     * before anything else.
     */
    private TreadmillStandIn treadmill;
    private ActivityController<NewerGuideActivity> screen;
    private NewerGuideActivity guide;

    @After
    public void close() {
        // Destroys whichever controller is current; the lost-link test replaces screen with a
        // rebuilt guide, so that one is the guide torn down here.
        screen.pause().stop().destroy();
        TestSupport.forgetDevice();
    }

    @Test
    public void guideTakesWalkerThroughAndRemovesSpeedLimit() {
        openGuide();
        // In the treadmill's units 90 is the 3 km/h of part 1, as 120 is 4 km/h and 30 is 1 km/h.
        treadmill.walkAt(90);
        tapContinue();
        assertEquals(3, treadmill.getMode());

        // part 1: 3 km/h held for 60 s, part 2: 4 km/h held for 60 s
        long start = SystemClock.uptimeMillis();
        tapContinueAfterPart(1);
        // The elapsed looper time shows the part was held for its full 60 s and the button did not
        // come early.
        assertTrue(SystemClock.uptimeMillis() - start >= 60000);
        treadmill.walkAt(120);
        start = SystemClock.uptimeMillis();
        tapContinueAfterPart(2);
        assertTrue(SystemClock.uptimeMillis() - start >= 60000);
        // part 3: the auto-mode description, then three rounds up to 4 and down to 1 km/h
        tapContinue();
        tapContinue();
        // One bar per half-round: even indexes climb at 120 (4 km/h) and odd ones come down at 30
        // (1 km/h), so six bars make three rounds.
        int[] bars = {R.id.progress1, R.id.progress2, R.id.progress3, R.id.progress4, R.id.progress5, R.id.progress6};
        for (int i = 0; i < bars.length; i++) {
            treadmill.walkAt(i % 2 == 0 ? 120 : 30);
            ProgressBar bar = guide.findViewById(bars[i]);
            // Gives each bar at most ten simulated seconds and stops once it is full, so a bar
            // that never reaches 100 fails the assertion instead of looping.
            for (int s = 0; s < 10 && bar.getProgress() < 100; s++) passSeconds(1);
            assertEquals(100, bar.getProgress());
        }
        // part 4: the walker stops, the belt with him, and he steps off
        tapContinueAfterPart(3);
        // Speed 0 lets the belt stop with the walker, after which the guide asks him to step off.
        treadmill.walkAt(0);
        tapContinue();
        assertEquals(guide.getString(R.string.please_down_walkingpad), text(guide, R.id.begin_tip));
        assertEquals(0, treadmill.getSpeed());

        // Ticking the speed check turns the Continue button into Confirm.
        guide.findViewById(R.id.check_speed).performClick();
        assertEquals(guide.getString(R.string.confirm), text(guide, R.id.btn_continue));
        tapContinue();
        waitFramesUntil(guide::isFinishing);
        // The finished guide leaves a limit of 180 on the treadmill, marks the account with guide
        // "1" and toasts success.
        assertEquals(180, treadmill.getLimitSpeed());
        assertEquals("1", AVUser.getCurrentUser().getString("guide"));
        assertEquals(guide.getString(R.string.guide_set_up_success), TestSupport.lastToast());
    }

    @Test
    public void exitDialogAndLostLink() {
        openGuide();
        // a first-timer may not leave: the dialog only closes
        guide.onBackPressed();
        assertTrue(dialogShows(guide.getString(R.string.guide_first_dialog_content)));
        tapInDialog(guide.getString(R.string.confirm));
        // Confirming the first-timer dialog only dismisses it; the activity keeps running.
        assertFalse(guide.isFinishing());

        // once the account has done the guide, leaving mid-way ends the treadmill's tutorial
        AVUser.getCurrentUser().put("guide", "1");
        // One Continue moves past the opening step, so the back press comes mid-way through the
        // guide.
        tapContinue();
        guide.onBackPressed();
        assertTrue(dialogShows(guide.getString(R.string.guide_quit_dialog_content)));
        tapInDialog(guide.getString(R.string.confirm));
        waitFramesUntil(guide::isFinishing);
        // The finished guide is destroyed before a second one is built for the lost-link case.
        screen.pause().stop().destroy();

        screen = Robolectric.buildActivity(NewerGuideActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewerGuideActivity.class)).setup();
        guide = screen.get();
        // The link drops after the guide is fully set up, so the disconnect dialog comes from a
        // running screen.
        treadmill.dropLink();
        waitFramesUntil(() -> dialogShows(guide.getString(R.string.ble_disconnect_running)));
        // Once the link is gone the device singleton is cleared, so getInstance(null) gives null.
        assertNull(WalkingPadDevice.getInstance(null));
        tapInDialog(guide.getString(R.string.confirm));
        // Unlike the quit dialog, this confirmation finishes the screen with no frames run.
        assertTrue(guide.isFinishing());
    }

    /** Signs in, connects the treadmill and opens the guide as Home and Settings do. */
    private void openGuide() {
        TestSupport.signUp("newbie@example.com", "secret1");
        treadmill = new TreadmillStandIn("WalkingPad A1", "C0:FF:EE:00:00:01");
        TestSupport.connect(treadmill);
        // The guide's belt picture repeats for ever: its frames then come only as the clock runs,
        // or Robolectric would run them without end on each idle.
        ShadowChoreographer.setPaused(true);
        screen = Robolectric.buildActivity(NewerGuideActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewerGuideActivity.class)).setup();
        guide = screen.get();
    }

    /** Lets the walker go on a second at a time until the guide offers Continue, then taps it. */
    private void tapContinue() {
        // settle runs the work the tap posted before the next step is checked.
        awaitContinue().performClick();
        settle();
    }

    /** As tapContinue, checking first that the guide shows this part as complete. */
    private void tapContinueAfterPart(int part) {
        awaitContinue();
        // The label must read guide_d_complete formatted with this part number; for example, part
        // 2 fills the string with 2.
        assertEquals(guide.getString(R.string.guide_d_complete, part), text(guide, R.id.finish_progress));
        tapContinue();
    }

    private TextView awaitContinue() {
        TextView next = guide.findViewById(R.id.btn_continue);
        // Polls for at most 90 simulated seconds; Continue counts only when it is both shown with
        // its parents and enabled.
        for (int s = 0; s < 90 && !(next.isShown() && next.isEnabled()); s++) passSeconds(1);
        assertTrue(next.isShown() && next.isEnabled());
        return next;
    }

    /**
     * As waitUntil, letting the clock run a frame each round: a screen change holds the main
     * thread's other messages until its layout frame has run.
     */
    private static void waitFramesUntil(BooleanSupplier condition) {
        waitUntil(() -> {
            // 16 ms a round is about one frame at 60 Hz; the clock moves first and the condition
            // is checked after.
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }
}
