/*
 * Shared helpers for the Robolectric job tests: waits that idle the main looper between short real
 * sleeps so the app's Bluetooth thread can answer, setup of a signed-in user and a connected
 * treadmill, view and dialog lookups, and readers for cloud data and drawn output. Everything is
 * static and keeps no state except Reply and Drawing, which collect the results of one command or
 * one draw pass. signUp must come before saveRecord, since records go into the signed-in user's
 * database, and forgetDevice belongs in each test's teardown so no connection crosses tests.
 */
package com.fenvavo.s.walkingpad;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SignUpCallback;
import com.fenvavo.s.walkingpad.data.RecordManager;
import com.fenvavo.s.walkingpad.mvp.entity.Record;
import com.fenvavo.s.walkingpad.mvp.view.activity.ScanActivity;
import com.fenvavo.s.walkingpadandroid.R;
import com.fenvavo.sdk.walkingpad.core.KsDeviceState;
import com.fenvavo.sdk.walkingpad.core.ResultCallback;
import com.fenvavo.sdk.walkingpad.core.WalkingPadDevice;
import com.fenvavo.sdk.walkingpad.stub.TreadmillStandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: waiting on the app's threads, a signed-in account, a connected treadmill. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Lets the app's Bluetooth thread and the main looper hand work back and forth. */
    public static void waitUntil(BooleanSupplier condition) {
        // Up to 2000 rounds of about 10 ms sleep, roughly 20 s of real time, before the test
        // fails; the looper is idled first each round so callbacks already posted have run before
        // the condition is checked.
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            sleep();
        }
        fail("timed out waiting");
    }

    /** Gives the threads a few rounds to deliver whatever is still on its way. */
    public static void settle() {
        // Ten rounds, about 100 ms of sleep, with no condition; used after work that gives no
        // answer, such as background saves.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    /**
     * Lets seconds pass on the main looper clock, one at a time, with the Bluetooth thread answering
     * in between (the device's replies time out after 2 s of that clock).
     */
    public static void passSeconds(int seconds) {
        for (int i = 0; i < seconds; i++) {
            // Stepping one second at a time with settle in between lets each reply arrive before
            // the 2 s timeout, which one long idleFor could skip past.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            settle();
        }
    }

    private static void sleep() {
        try {
            // A real sleep, since the Bluetooth thread runs apart from the idled looper.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Rethrown unchecked so the helpers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Signs up and signs in an account through the cloud stand-in, as the sign-up screen does
     * (the account and its "email" entry), and opens that user's database.
     */
    public static AVUser signUp(String email, String password) {
        AVUser user = new AVUser();
        user.setUsername(email);
        user.setPassword(password);
        user.setEmail(email);
        final boolean[] done = new boolean[1];
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(AVException e) {
                // The exception text becomes the assertion message, so a refused sign-up fails
                // with its cause.
                assertTrue(String.valueOf(e), e == null);
                done[0] = true;
            }
        });
        waitUntil(() -> done[0]);
        AVObject entry = new AVObject("email");
        entry.put("email", email);
        // Saved without a callback; settle only gives it time to arrive.
        entry.saveInBackground();
        settle();
        // The database is opened after sign-in so it belongs to the new user.
        WalkingPadApplication.getInstance().initDBHelper();
        return AVUser.getCurrentUser();
    }

    /**
     * Connects the app to the treadmill as a user does on ScanActivity: the treadmill advertises,
     * its row is tapped, and the screen closes once the state has synced.
     */
    public static WalkingPadDevice connect(TreadmillStandIn treadmill) {
        TreadmillStandIn.powerOnPhone();
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        ScanActivity activity = controller.get();
        waitUntil(treadmill::advertise);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        layout(list);
        // The first row is taken to be this treadmill, as it is the only one advertising here.
        list.getChildAt(0).findViewById(R.id.item_join).performClick();
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The screen is torn down here; the connection stays on the WalkingPadDevice returned
        // below.
        controller.pause().stop().destroy();
        return WalkingPadDevice.getInstance(null);
    }

    /** Drops the held device, as the app does before it forgets one. */
    public static void forgetDevice() {
        // Does nothing when no device is held, so it can run after tests that never connected.
        if (WalkingPadDevice.getInstance(null) != null) {
            WalkingPadDevice.getInstance(null).triggerDisconnect();
            // reset comes after the disconnect, which still needs the instance.
            WalkingPadDevice.reset();
        }
    }

    /** Lays a view out on a phone-sized screen, so that its children exist and can be tapped. */
    public static void layout(View view) {
        // EXACTLY specs force the full 1080 by 1920 size whatever the view's own layout params ask
        // for.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Taps the item or button showing this text in the dialog last shown, and lets it act. */
    public static void tapInDialog(String text) {
        // Searches the whole window of the latest dialog, so list items and buttons are both
        // found.
        View item = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertTrue("no \"" + text + "\" in the dialog", item != null);
        item.performClick();
        // settle rather than one idle, because the item's action may hand work to other threads.
        settle();
    }

    /** Whether the dialog last shown is on screen and shows this text. */
    public static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // False, not an exception, when no dialog has been shown.
        return dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text) != null;
    }

    /** The view under root that shows exactly this text, or null. */
    public static View findText(View root, String text) {
        // Depth-first from root, returning the first view whose whole text equals the string; a
        // partial match never counts.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The message of the last toast shown (the app's toasts carry their own view), or null. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // The text is read from the toast's own view by R.id.toast_message rather than from a
        // plain toast message.
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString();
    }

    /**
     * Drags a picker wheel (ChooseView) by dy pixels as a finger does, slowly enough not to fling,
     * and lets it draw, which is where it takes the row now in the middle.
     */
    public static void dragPicker(View picker, float dy) {
        long t = SystemClock.uptimeMillis();
        // Centre of the view; the move and release land dy pixels below it, or above for a
        // negative dy.
        float x = picker.getWidth() / 2f;
        float y = picker.getHeight() / 2f;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Spreading the move over 5 s and the release over 10 s keeps the speed too low to count
        // as a fling.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10000, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Drawing into a throwaway bitmap of the view's size makes the picker take the row now in
        // the middle.
        picker.draw(new Canvas(Bitmap.createBitmap(picker.getWidth(), picker.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Taps a view and lets the main thread run what the tap posted. ButterKnife's click listeners
     * ignore every tap (app-wide) until a runnable that the previous tap posted has run.
     */
    public static void tap(View view) {
        view.performClick();
        // Runs the runnable the tap posted, which lets ButterKnife accept the next tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs out as the app's log-out does: the user's database is closed first. */
    public static void signOut() {
        WalkingPadApplication.getInstance().closeDBSession();
        AVUser.logOut();
    }

    /** Whether a form's button shows the green (ready) background rather than the gray one. */
    public static boolean isGreen(View button) {
        // Compares the resource the background was created from, not its colour, so any other
        // drawable counts as not green.
        return shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.radius_green_bg;
    }

    /** Start of this local date (month 1-12) in epoch seconds, the stamp a day's record carries. */
    public static long day(int year, int month, int dayOfMonth) {
        // Calendar months start at 0, hence month - 1; the calendar is set to local midnight, and
        // dividing milliseconds by 1000 gives seconds.
        return new GregorianCalendar(year, month - 1, dayOfMonth).getTimeInMillis() / 1000;
    }

    /** Start of the local day this many days after today (before it when negative), in epoch seconds. */
    public static long dayFromToday(int days) {
        Calendar c = Calendar.getInstance();
        // add rolls over month and year ends: -1 on the first of a month gives the last day of the
        // month before.
        c.add(Calendar.DAY_OF_MONTH, days);
        // Passing through day() drops the current time of day, leaving local midnight.
        return day(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** Puts a day's record (seconds, 0.01 km, steps, kcal) in the signed-in user's database. */
    public static void saveRecord(long day, int dur, int distance, int step, int cal) {
        // Needs a signed-in user, whose objectId the record carries.
        RecordManager.getInstance(WalkingPadApplication.getInstance())
                .saveRecord(new Record(AVUser.getCurrentUser().getObjectId(), day, dur, distance, step, cal));
    }

    /** One thing a view drew: a text at (x, y) or a filled rectangle, in its paint's colour. */
    public static class Mark {
        /**
         * Null for a filled rectangle.
         */
        public final String text;
        /**
         * For a text, a zero-size rectangle at the point it was drawn.
         */
        public final RectF rect;
        public final int color;

        Mark(String text, RectF rect, int color) {
            this.text = text;
            this.rect = rect;
            this.color = color;
        }
    }

    /** What a laid-out view draws in one pass: its texts and filled rectangles, in drawing order. */
    public static class Drawing extends Canvas {
        /**
         * Field initialisers run after super() but before view.draw, so both lists exist when the
         * first draw call arrives.
         */
        public final List<Mark> texts = new ArrayList<>();
        public final List<Mark> fills = new ArrayList<>();

        public Drawing(View view) {
            super(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
            // Only the drawText(String, float, float, Paint) and drawRect(RectF, Paint) overloads
            // are captured; other calls draw on the bitmap unrecorded.
            view.draw(this);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Only the paint's colour is kept, not its size or alignment.
            texts.add(new Mark(text, new RectF(x, y, x, y), paint.getColor()));
        }

        @Override
        public void drawRect(RectF rect, Paint paint) {
            // Only FILL paints count, so stroked rectangles are skipped; the RectF is copied
            // because the caller may reuse it.
            if (paint.getStyle() == Paint.Style.FILL) fills.add(new Mark(null, new RectF(rect), paint.getColor()));
        }
    }

    /** Records the one answer a device command gets. */
    public static class Reply implements ResultCallback<KsDeviceState> {
        /**
         * volatile because the answer may come on the Bluetooth thread while the test thread polls
         * it in waitUntil.
         */
        public volatile boolean done;
        /**
         * Stays 0 after a success; written before the volatile done, so a reader that has seen
         * done also sees the code.
         */
        public int failure;

        @Override
        public void onSuccess(KsDeviceState state) {
            // A second answer to one command fails the test.
            assertTrue("answered twice", !done);
            done = true;
        }

        @Override
        public void onFailure(int code, String message) {
            assertTrue("answered twice", !done);
            failure = code;
            done = true;
        }
    }

    /** The text that a TextView of the screen shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Saves a walk in the cloud class the app syncs with, its fields as strings as the app's push writes them. */
    public static void cloudWalk(String uid, Object time, Object dur, Object distance, Object step, Object cal) {
        AVObject walk = new AVObject("wp_data");
        walk.put("uid", uid);
        // String.valueOf turns each field into text, whatever number type the test passes.
        walk.put("time", String.valueOf(time));
        walk.put("dur", String.valueOf(dur));
        walk.put("distance", String.valueOf(distance));
        walk.put("step", String.valueOf(step));
        walk.put("cal", String.valueOf(cal));
        // No callback; settle gives the save time to land before any query.
        walk.saveInBackground();
        settle();
    }

    /** The objects of a cloud class whose field holds the value, as a query of the app's would find them. */
    public static List<AVObject> cloudFind(String className, String key, Object value) {
        final List<AVObject> found = new ArrayList<>();
        new AVQuery<AVObject>(className).whereEqualTo(key, value).findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // Filled from the callback; the list is returned only after settle has given the
                // query time to answer.
                found.addAll(list);
            }
        });
        settle();
        return found;
    }
}
