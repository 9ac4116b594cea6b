/*
 * Exercises the walk screen against a simulated treadmill. It covers the figures shown, the mode,
 * speed and quick-stop dialogs, goals in distance or time, the lost-link dialog, and the flat
 * track drawn on EMUI phones. startWalk connects, switches to auto mode, lets the walker cover 90
 * m at speed 120 and opens the screen as the home would; it fills the treadmill and screen fields
 * that close later tears down. Where Robolectric draws nothing, the tests draw: the belt view onto
 * a bitmap canvas, and the track through the TrackSurface shadow, whose holder hands out Frame
 * canvases and keeps every posted one in a shared list for the assertions.
 */
package com.fenvavo.s.walkingpad;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvavo.s.walkingpad.TestSupport.Reply;
import com.fenvavo.s.walkingpad.mvp.view.activity.ChooseGoalActivity;
import com.fenvavo.s.walkingpad.mvp.view.activity.RunningActivity;
import com.fenvavo.s.walkingpadandroid.R;
import com.fenvavo.sdk.walkingpad.core.WalkingPadDevice;
import com.fenvavo.sdk.walkingpad.stub.TreadmillStandIn;
import com.fenvavo.walkingpad.anim.MiAnimView;
import com.fenvavo.walkingpad.anim.RunningView;
import com.qmuiteam.qmui.widget.QMUITopBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static com.fenvavo.s.walkingpad.TestSupport.text;
import static com.fenvavo.s.walkingpad.TestSupport.passSeconds;
import static com.fenvavo.s.walkingpad.TestSupport.settle;
import static com.fenvavo.s.walkingpad.TestSupport.tap;
import static com.fenvavo.s.walkingpad.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Walk and goal jobs on RunningActivity, opened as the online home opens it once the belt runs:
 * auto mode, the walker at 4 km/h for 90 m.
 */
@RunWith(RobolectricTestRunner.class)
public class RunningJobsTest {

    private TreadmillStandIn treadmill;
    private ActivityController<RunningActivity> screen;
    /**
     * Set only by startTrack; close destroys its surface when set.
     */
    private RunningView track;

    @After
    public void close() {
        // The track's surface was created by hand, so it is destroyed by hand too, before the
        // activity goes.
        if (track != null) track.surfaceDestroyed(track.getHolder());
        if (screen != null) screen.pause().stop().destroy();
        TestSupport.forgetDevice();
    }

    @Test
    public void walkFollowsTreadmillAndDialogsReachIt() {
        TestSupport.signUp("walker@example.com", "secret1");
        RunningActivity walk = startWalk();
        assertEquals(walk.getString(R.string.running_title_auto), title(walk));
        // 90 m shows as 0.09 km.
        assertEquals("0.09", text(walk, R.id.distance));
        assertEquals(walk.getString(R.string.km), text(walk, R.id.km));
        assertEquals(treadmill.getSteps() + " steps", text(walk, R.id.steps));
        // 81 s of walking shows as 0 h 1 min.
        assertEquals("0 h 1 min", text(walk, R.id.time));
        assertEquals("5 kcal", text(walk, R.id.calorie));
        // Speed 120 shows as 4.0 km/h.
        assertEquals("4.0", text(walk, R.id.speed));
        MiAnimView belt = walk.findViewById(R.id.mi_paodao);
        assertTrue(belt.isAnimShow());

        // At 100 m the belt's next line carries the mark; stars fly up from the speed button as
        // it passes. Robolectric draws no frames, so the test draws the belt as the display
        // would; its lines move by the wall clock.
        passSeconds(10);
        // Ten more seconds at 4 km/h adds about 11 m, taking 90 m past 100 m.
        assertEquals("0.10", text(walk, R.id.distance));
        ViewGroup container = walk.findViewById(R.id.container);
        int views = container.getChildCount();
        List<View> stars = new ArrayList<>();
        // Records each view added to the container, since the stars are removed again before the
        // test could look for them.
        container.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                stars.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // A canvas over a bitmap the belt's size, for drawing the belt as the display would.
        Canvas frame = new Canvas(Bitmap.createBitmap(belt.getWidth(), belt.getHeight(), Bitmap.Config.ARGB_8888));
        waitUntil(() -> {
            belt.draw(frame);
            // 20 ms of looper time a round; the belt's lines move by wall time, so repeated draws
            // reach the mark.
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            return !stars.isEmpty();
        });
        // 100 a second for 200 ms; Robolectric runs their 1.8 s flight at once
        assertEquals(20, stars.size());
        // Every star was removed after its flight, so the child count is back where it was.
        assertEquals(views, container.getChildCount());

        // mode dialog: auto → manual
        ((QMUITopBar) walk.findViewById(R.id.topbar)).getTitleView(false).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.radio_manual).performClick();
        passSeconds(1);
        // Manual mode is 1 on the treadmill.
        assertEquals(1, treadmill.getMode());
        assertEquals(walk.getString(R.string.running_title_manual), title(walk));

        // speed dialog: 6 km/h is above the 4 km/h limit, then 3 km/h
        tap(walk.findViewById(R.id.speed));
        chooseSpeed("6.0");
        waitUntil(() -> walk.getString(R.string.info_speed_limit, 4.0f).equals(TestSupport.lastToast()));
        // The speed asked for was refused, so the belt stays at 120.
        assertEquals(120, treadmill.getSpeed());
        tap(walk.findViewById(R.id.speed));
        chooseSpeed("3.0");
        passSeconds(1);
        // 90 is 3 km/h.
        assertEquals(90, treadmill.getSpeed());
        assertEquals("3.0", text(walk, R.id.speed));

        // quick stop: the belt stops and the screen closes
        tap(walk.findViewById(R.id.speed));
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_quick_stop).performClick();
        waitUntil(walk::isFinishing);
        // The quick stop leaves the belt at 0 and stops the belt animation.
        assertEquals(0, treadmill.getSpeed());
        assertFalse(belt.isAnimShow());
    }

    @Test
    public void goalInMilesThenTimeDrivesProgress() {
        // The unit is put on the user before the screen is built, so the screen reads miles from
        // the start.
        TestSupport.signUp("walker@example.com", "secret1").put("distance_unit", "mi");
        RunningActivity walk = startWalk();
        assertEquals(walk.getString(R.string.mi), text(walk, R.id.km));
        // 90 m is 0.056 mi, shown as 0.06; 4 km/h is 2.49 mph, shown as 2.5.
        assertEquals("0.06", text(walk, R.id.distance));
        assertEquals("2.5", text(walk, R.id.speed));
        ProgressBar progress = walk.findViewById(R.id.progress);
        WalkingPadDevice device = WalkingPadDevice.getInstance(null);

        // a new user's distance picker starts at 3.0 mi (the default 5 km), kept in hundredths
        // of a km
        Intent goal = chooseGoal(walk, false);
        // 3.0 mi × 1.609 = 4.828 km, kept as 482 hundredths.
        assertEquals(482, goal.getIntExtra("dist", 0));
        assertEquals("dist_482", WalkingPadApplication.get("target", ""));
        passSeconds(1);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(482, progress.getMax());
        assertEquals(device.getDistance(), progress.getProgress());
        // Distance counts tens of metres, so the 90 m already walked gives at least 9.
        assertTrue(progress.getProgress() >= 9);

        // the top bar's button switches to a time goal; 30 min is the picker's start
        goal = chooseGoal(walk, true);
        assertEquals(1800, goal.getIntExtra("time", 0));
        assertEquals("time_1800", WalkingPadApplication.get("target", ""));
        passSeconds(1);
        assertEquals(1800, progress.getMax());
        assertEquals(device.getTime(), progress.getProgress());
        // The walker has been on the belt for more than the 81 s of startWalk.
        assertTrue(progress.getProgress() > 81);
    }

    @Test
    public void lostLinkShowsDisconnectDialog() {
        TestSupport.signUp("walker@example.com", "secret1");
        RunningActivity walk = startWalk();
        treadmill.dropLink();
        waitUntil(() -> TestSupport.dialogShows(walk.getString(R.string.ble_disconnect_running)));
        // The lost link clears the device singleton, so getInstance(null) gives null.
        assertNull(WalkingPadDevice.getInstance(null));
        // The screen stays until the dialog is confirmed.
        assertFalse(walk.isFinishing());
        TestSupport.tapInDialog(walk.getString(R.string.confirm));
        assertTrue(walk.isFinishing());
    }

    /** Connects, lets the walker walk 90 m at 4 km/h in auto mode and opens the walk screen. */
    private RunningActivity startWalk() {
        treadmill = new TreadmillStandIn("WalkingPad A1", "C0:FF:EE:00:00:01");
        WalkingPadDevice device = TestSupport.connect(treadmill);
        Reply auto = new Reply();
        // Mode 0 is auto; the Reply's done flag is set once the command is answered.
        device.setMode(0, auto);
        waitUntil(() -> auto.done);
        treadmill.walkAt(120);
        // 81 s at 4 km/h is 81 × 1.11 m/s = 90 m.
        shadowOf(Looper.getMainLooper()).idleFor(81, TimeUnit.SECONDS);
        // the online home's state read sees the belt run and opens the walk screen
        Reply state = new Reply();
        // The state read has to finish before the screen is built, so the screen starts from a
        // running belt.
        device.updateProperty(state);
        waitUntil(() -> state.done);
        screen = Robolectric.buildActivity(RunningActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RunningActivity.class)).setup();
        return screen.get();
    }

    /**
     * Drags a finger up the speed dialog's arcs until it shows this speed and lifts it there.
     */
    private static void chooseSpeed(String shown) {
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View arcs = dialog.findViewById(R.id.stepView);
        TextView speed = dialog.findViewById(R.id.text);
        long t = SystemClock.uptimeMillis();
        int action = MotionEvent.ACTION_DOWN;
        // Starts at the bottom edge with ACTION_DOWN, then moves up 4 px at a time as ACTION_MOVE,
        // checking the label after each event.
        for (int y = arcs.getHeight(); y >= 0; y -= 4, action = MotionEvent.ACTION_MOVE) {
            arcs.dispatchTouchEvent(MotionEvent.obtain(t, t, action, arcs.getWidth() / 2f, y, 0));
            if (shown.equals(speed.getText().toString())) {
                // Lifts the finger at the same point where the wanted speed showed.
                arcs.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, arcs.getWidth() / 2f, y, 0));
                settle();
                return;
            }
        }
        fail("the dialog never showed " + shown);
    }

    /**
     * Opens the goal screen from the walk screen's "more" button, takes the picker's value (after
     * switching to time if asked) and brings the result back to the walk screen.
     */
    private Intent chooseGoal(RunningActivity walk, boolean time) {
        walk.findViewById(R.id.topbar_right_more_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(walk).getNextStartedActivityForResult();
        // Request code 9527 is expected on the request, on the goal screen's result code and on
        // the result handed back.
        assertEquals(9527, request.requestCode);
        // The walk screen is paused and stopped while the goal screen is in front, and restarted
        // once the result is in.
        screen.pause().stop();
        ActivityController<ChooseGoalActivity> goal =
                Robolectric.buildActivity(ChooseGoalActivity.class, request.intent).setup();
        if (time) {
            // The goal screen's own more button switches its picker from distance to time.
            goal.get().findViewById(R.id.topbar_right_more_button).performClick();
            settle();
        }
        tap(goal.get().findViewById(R.id.btn_ok));
        assertTrue(goal.get().isFinishing());
        assertEquals(9527, shadowOf(goal.get()).getResultCode());
        Intent result = shadowOf(goal.get()).getResultIntent();
        goal.pause().stop().destroy();
        // The result reaches the walk screen with 9527 as its result code, matching what the goal
        // screen set.
        shadowOf(walk).receiveResult(request.intent, 9527, result);
        screen.restart().resume();
        return result;
    }

    private static String title(RunningActivity walk) {
        return ((QMUITopBar) walk.findViewById(R.id.topbar)).getTitleView(false).getText().toString();
    }

    @Test
    @Config(shadows = TrackSurface.class)
    public void emuiTrackRunsAtTheBeltSpeedFromItsFirstFrame() {
        TestSupport.signUp("walker@example.com", "secret1");
        startTrack();
        // At 4 km/h (speed 120) a frame moves the 360 px track an 18th of its height, 20 px, so
        // the distance (90), set before the surface was made, takes 17 frames to come down it.
        waitUntil(() -> TrackSurface.frames.size() > 17);
        for (int i = 0; i < 17; i++) {
            assertTrue("frame " + i, TrackSurface.frames.get(i).texts.contains("90"));
        }
        assertFalse(TrackSurface.frames.get(17).texts.contains("90"));
    }

    @Test
    @Config(shadows = TrackSurface.class)
    public void emuiTrackStopsWithTheBeltAndRunsAgainWithIt() {
        TestSupport.signUp("walker@example.com", "secret1");
        RunningActivity walk = startTrack();
        // The track moves while the belt runs.
        assertTrue(trackMoves());

        // the walker steps off: the belt stops, so do the track and the screen
        treadmill.walkAt(0);
        passSeconds(1);
        // A stopped belt finishes the screen, but it is not yet destroyed, so the track can still
        // be checked.
        assertTrue(walk.isFinishing());
        assertFalse(trackMoves());

        // and steps on again before the screen has gone: the belt and the track run again
        treadmill.walkAt(120);
        passSeconds(1);
        assertEquals(120, treadmill.getSpeed());
        assertTrue(trackMoves());
    }

    /**
     * Opens the walk screen on an EMUI phone, where it shows the flat track, and creates the
     * track's surface as the display would (Robolectric makes none); its frames are then drawn.
     */
    private RunningActivity startTrack() {
        // The EMUI system property makes the walk screen show the flat track.
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_9.1.0");
        // frames is static, so it is emptied before each track test.
        TrackSurface.frames.clear();
        RunningActivity walk = startWalk();
        track = walk.findViewById(R.id.runningview);
        assertEquals(View.VISIBLE, track.getVisibility());
        // Robolectric makes no surface, so creating it by hand is what starts the track's frames.
        track.surfaceCreated(track.getHolder());
        return walk;
    }

    /** Whether the track's next two frames differ. */
    private static boolean trackMoves() {
        int drawn = TrackSurface.frames.size();
        // Waits for three new frames so the last two compared were both drawn after the call.
        waitUntil(() -> TrackSurface.frames.size() >= drawn + 3);
        int last = TrackSurface.frames.size() - 1;
        // Frames are compared by the endpoints of their lines, recorded as text.
        return !TrackSurface.frames.get(last).lines.toString()
                .equals(TrackSurface.frames.get(last - 1).lines.toString());
    }

    /** A surface whose holder keeps every frame posted to it. */
    @Implements(SurfaceView.class)
    public static class TrackSurface extends ShadowSurfaceView {
        /**
         * Static and shared by every shadow instance; a CopyOnWriteArrayList so it can be added to
         * and read from on different threads.
         */
        static final List<Frame> frames = new CopyOnWriteArrayList<>();
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                // Each lockCanvas gives a new Frame, so every posted frame keeps its own record.
                return new Frame();
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                frames.add((Frame) canvas);
            }
        };

        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** One frame of the track: the texts and lines it drew. */
    static class Frame extends Canvas {
        /**
         * Text drawn in this frame, in drawing order.
         */
        final List<String> texts = new ArrayList<>();
        /**
         * Each line's endpoints as "x,y x,y;", so two frames can be compared as strings.
         */
        final StringBuilder lines = new StringBuilder();

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            lines.append(startX).append(',').append(startY).append(' ').append(stopX).append(',').append(stopY).append(';');
        }

        @Override
        public void drawPath(Path path, Paint paint) {
        }

        @Override
        public void drawColor(int color, PorterDuff.Mode mode) {
        }
    }
}
