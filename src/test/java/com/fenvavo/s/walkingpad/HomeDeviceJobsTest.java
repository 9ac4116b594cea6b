/*
 * Exercises the treadmill flows reachable from Home against a TreadmillStandIn, which advertises,
 * connects, holds walks and tracks the mode the app writes. Tests sign up, then connect or scan,
 * and open activities through open. open records each controller so closeScreens can forget the
 * device and tear every screen down afterwards. Bluetooth work runs on other threads, so the tests
 * poll with waitUntil and settle the main looper instead of assuming an order. Results are read
 * back from WalkingPadDevice's shared instance, the user's record database, dialogs and the
 * started-activity queue.
 */
package com.fenvavo.s.walkingpad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.fenvavo.s.walkingpad.data.RecordManager;
import com.fenvavo.s.walkingpad.data.TimeUtil;
import com.fenvavo.s.walkingpad.mvp.entity.Record;
import com.fenvavo.s.walkingpad.mvp.view.activity.HomeActivity;
import com.fenvavo.s.walkingpad.mvp.view.activity.NewerGuideActivity;
import com.fenvavo.s.walkingpad.mvp.view.activity.RunningActivity;
import com.fenvavo.s.walkingpad.mvp.view.activity.ScanActivity;
import com.fenvavo.s.walkingpad.mvp.view.activity.SettingActivity;
import com.fenvavo.s.walkingpad.mvp.view.fragment.DeviceOffLineFragment;
import com.fenvavo.s.walkingpadandroid.R;
import com.fenvavo.sdk.walkingpad.core.TopSheetDialog;
import com.fenvavo.sdk.walkingpad.core.WalkingPadDevice;
import com.fenvavo.sdk.walkingpad.stub.TreadmillStandIn;
import com.polidea.rxandroidble.RxBleConnection;
import com.qmuiteam.qmui.widget.QMUITopBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.fenvavo.s.walkingpad.TestSupport.findText;
import static com.fenvavo.s.walkingpad.TestSupport.layout;
import static com.fenvavo.s.walkingpad.TestSupport.settle;
import static com.fenvavo.s.walkingpad.TestSupport.tapInDialog;
import static com.fenvavo.s.walkingpad.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The treadmill jobs that start on the home screen: connect, record sync, mode radios, and the
 * novice guide from Settings without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDeviceJobsTest {

    /**
     * Seconds in a day; walk offsets and record times here are in seconds.
     */
    private static final int DAY = 24 * 3600;
    /**
     * Every controller opened through open, in order, so closeScreens can end them.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        // Drops the connected device first, then takes each opened screen through pause, stop and
        // destroy, so no activity or connection is left for the next test.
        TestSupport.forgetDevice();
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup() runs create, start and resume, so the returned activity is visible and its views
        // are bound.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller;
    }

    /**
     * Formats a string resource through the application, so expected texts use the same
     * translation and placeholders as the screens.
     */
    private static String text(int resId, Object... args) {
        return RuntimeEnvironment.getApplication().getString(resId, args);
    }

    /** Opens ScanActivity with Bluetooth on and waits until the advertiser is listed. */
    private ScanActivity openScan(TreadmillStandIn advertiser, String name) {
        // Bluetooth is reported on before ScanActivity is created; the advertiser is then retried
        // until advertise reports success.
        TreadmillStandIn.powerOnPhone();
        ScanActivity scan = open(ScanActivity.class, null).get();
        waitUntil(advertiser::advertise);
        RecyclerView list = scan.findViewById(R.id.recyclerView);
        // RecyclerView binds rows only during layout, so each poll lays the list out again before
        // looking for the name.
        waitUntil(() -> {
            layout(list);
            return findText(list, name) != null;
        });
        return scan;
    }

    private static int rowCount(ScanActivity scan) {
        // Counts adapter items rather than laid-out children.
        return ((RecyclerView) scan.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    /** Taps the connect/disconnect button of the row showing this device name. */
    private static void tapRow(ScanActivity scan, String name) {
        RecyclerView list = scan.findViewById(R.id.recyclerView);
        // Only laid-out children are searched, so the row must be on screen; item_join is the
        // row's connect or disconnect button.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), name) != null) {
                list.getChildAt(i).findViewById(R.id.item_join).performClick();
                return;
            }
        }
        throw new AssertionError("no row for " + name);
    }

    @Test
    public void connectFromHomeShowsTheOnlineScreen() {
        TestSupport.signUp("walker@example.com", "secret1");
        TreadmillStandIn treadmill = new TreadmillStandIn("WalkingPad A1", "C0:FF:EE:00:00:11");
        ActivityController<HomeActivity> home = open(HomeActivity.class, null);
        // btn_device_guide starts ScanActivity for a result; the shadow captures the intent
        // instead of running it.
        home.get().findViewById(R.id.btn_device_guide).performClick();
        Intent scan = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());

        // Home is stopped while the device connects, then started, handed RESULT_OK for the scan
        // intent and resumed, the order in which Android returns a result to an activity.
        home.pause().stop();
        TestSupport.connect(treadmill);
        home.start();
        shadowOf(home.get()).receiveResult(scan, Activity.RESULT_OK, null);
        home.resume();
        settle();

        QMUITopBar topBar = home.get().findViewById(R.id.topbar);
        // The online screen shows the device name as the top bar title and has the mode radio
        // group.
        assertEquals("WalkingPad A1", topBar.getTitleView(false).getText().toString());
        assertNotNull(home.get().findViewById(R.id.radio_group_type));
    }

    @Test
    public void tappingTheHeldDeviceOffersDisconnectAndAnotherOffersSwitch() {
        TestSupport.signUp("walker@example.com", "secret1");
        TreadmillStandIn first = new TreadmillStandIn("WalkingPad A1", "C0:FF:EE:00:00:21");
        TreadmillStandIn second = new TreadmillStandIn("WalkingPad B2", "C0:FF:EE:00:00:22");
        TestSupport.connect(first);

        ScanActivity scan = openScan(second, "WalkingPad B2");
        // Tapping another device while one is held asks first; cancel must leave the first device
        // connected.
        tapRow(scan, "WalkingPad B2");
        tapInDialog(text(R.string.cancel));
        assertEquals("WalkingPad A1", WalkingPadDevice.getInstance(null).getBleDevice().getName());
        tapRow(scan, "WalkingPad B2");
        // The confirm text names the held device first and the new one second.
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                text(R.string.scan_connect_other_device, "WalkingPad A1", "WalkingPad B2")));
        tapInDialog(text(R.string.confirm));
        // Confirming switches the held device and finishes the scan with RESULT_OK; the finish
        // follows the new connection, so it is polled.
        waitUntil(scan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("WalkingPad B2", WalkingPadDevice.getInstance(null).getBleDevice().getName());

        // the held device is pinned on top, marked "disconnect"; tapping it offers to disconnect
        scan = open(ScanActivity.class, null).get();
        RecyclerView list = scan.findViewById(R.id.recyclerView);
        layout(list);
        assertEquals(text(R.string.scan_disconnect),
                ((Button) list.getChildAt(0).findViewById(R.id.item_join)).getText().toString());
        tapRow(scan, "WalkingPad B2");
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                text(R.string.scan_disconnect_device)));
        tapInDialog(text(R.string.confirm));
        // After disconnecting, getInstance(null) returns null and the list empties; the result is
        // RESULT_OK, yet the screen stays open.
        assertNull(WalkingPadDevice.getInstance(null));
        assertEquals(0, rowCount(scan));
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertFalse(scan.isFinishing());
    }

    @Test
    public void linkLostWhileConnectingShowsConnectFailed() throws InterruptedException {
        TreadmillStandIn treadmill = new TreadmillStandIn("WalkingPad A1", "C0:FF:EE:00:00:31");
        ScanActivity scan = openScan(treadmill, "WalkingPad A1");
        tapRow(scan, "WalkingPad A1");
        // the link comes up on the Bluetooth threads; the treadmill goes off before the app has
        // handled it on the main thread
        WalkingPadDevice device = WalkingPadDevice.getInstance(null);
        // Polls up to 500 times at 10 ms, about five seconds, for CONNECTED before dropping the
        // link; if it never arrives the link is dropped anyway and the failure toast is still
        // expected.
        for (int i = 0; i < 500 && device.getBleDevice().getConnectionState()
                != RxBleConnection.RxBleConnectionState.CONNECTED; i++) {
            Thread.sleep(10);
        }
        treadmill.dropLink();
        // The expected toast is scan_connect_failed formatted with an empty string; it is polled
        // because the failure comes from the Bluetooth threads.
        waitUntil(() -> text(R.string.scan_connect_failed, "").equals(TestSupport.lastToast()));
        // A failed connect leaves no held device and keeps the scan open for another try.
        assertNull(WalkingPadDevice.getInstance(null));
        assertFalse(scan.isFinishing());
    }

    @Test
    public void resumeWithDeviceSyncsWalksIntoTheUsersDatabase() {
        AVUser user = TestSupport.signUp("walker@example.com", "secret1");
        TreadmillStandIn treadmill = new TreadmillStandIn("WalkingPad A1", "C0:FF:EE:00:00:41");
        // two walks today, one two days ago (on = start puts a walk at the moment of syncing)
        treadmill.loadWalk(3 * DAY, 3 * DAY, 600, 50, 800);
        treadmill.loadWalk(3 * DAY, DAY, 1200, 100, 1600);
        treadmill.loadWalk(3 * DAY, 3 * DAY, 300, 25, 400);
        TestSupport.connect(treadmill);

        ActivityController<HomeActivity> home = open(HomeActivity.class, null);
        // Waits for the device to report sync finished, then settles the main looper so Home
        // handles the results.
        waitUntil(() -> WalkingPadDevice.getInstance(null).isSyncFinish());
        settle();

        TopSheetDialog sheet = null;
        // The last TopSheetDialog shown is the sync sheet; it is found even though it is no longer
        // showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof TopSheetDialog) sheet = (TopSheetDialog) dialog;
        }
        ProgressBar progress = sheet.findViewById(R.id.progress);
        // Progress ends full at 2 of 2, shown as 100%, and the sheet is dismissed once sync ends.
        assertEquals(2, progress.getMax());
        assertEquals(2, progress.getProgress());
        assertEquals("100%", ((TextView) sheet.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals(text(R.string.device_sync_now), ((TextView) sheet.findViewById(R.id.title)).getText().toString());
        assertFalse(sheet.isShowing());

        List<Record> records = RecordManager.getInstance(home.get()).loadAllRecordList();
        // Records come back in no set order, so they are sorted by time before checking.
        Collections.sort(records, (a, b) -> Long.compare(a.getTime(), b.getTime()));
        assertEquals(2, records.size());
        // The older record is matched within 3600 s, while today's record must equal the day's
        // start timestamp exactly.
        assertEquals(TimeUtil.getTodayTimeStamp() - 2 * DAY, records.get(0).getTime(), 3600);
        assertEquals(1200, records.get(0).getDur());
        // The two walks today merge into one record at today's start: 600 + 300 s = 900, 50 + 25 =
        // 75, 800 + 400 = 1200 steps, and the app's per-walk kcal 31 and 15 add to 46.
        assertEquals(TimeUtil.getTodayTimeStamp(), (long) records.get(1).getTime());
        assertEquals(900, records.get(1).getDur());
        assertEquals(75, records.get(1).getDistance());
        assertEquals(1200, records.get(1).getStep());
        assertEquals(31 + 15, records.get(1).getCal());
        // The record carries the signed-in user's object id.
        assertEquals(user.getObjectId(), records.get(1).getUid());

        // The user was never given guide, so Home opens NewerGuideActivity after the sync.
        assertEquals(NewerGuideActivity.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void syncAddsToTheDayStoredBeforeAndSkipsEmptyWalks() {
        AVUser user = TestSupport.signUp("walker@example.com", "secret1");
        // guide set to "1" keeps Home from opening the novice guide, which the last assertion
        // checks.
        user.put("guide", "1");
        Record earlier = new Record();
        earlier.setUid(user.getObjectId());
        earlier.setTime(TimeUtil.getTodayTimeStamp());
        earlier.setDur(600);
        earlier.setDistance(50);
        earlier.setStep(800);
        earlier.setCal(31);
        // Today's record is stored before connecting, so the sync has to add to it rather than
        // create a second record.
        RecordManager.getInstance(RuntimeEnvironment.getApplication()).saveRecord(earlier);
        TreadmillStandIn treadmill = new TreadmillStandIn("WalkingPad A1", "C0:FF:EE:00:00:51");
        treadmill.loadWalk(3 * DAY, 3 * DAY, 300, 25, 400);
        // A walk of 0 seconds is skipped entirely, so no record appears for its day and only
        // today's remains.
        treadmill.loadWalk(4 * DAY, DAY, 0, 3, 5);
        TestSupport.connect(treadmill);

        ActivityController<HomeActivity> home = open(HomeActivity.class, null);
        waitUntil(() -> WalkingPadDevice.getInstance(null).isSyncFinish());
        settle();

        assertEquals(1, RecordManager.getInstance(home.get()).loadAllRecordList().size());
        // Home shows today's merged totals: 600 + 300 s = 15 min, 50 + 25 = 0.75 and 31 + 15 = 46
        // kcal.
        assertEquals("0.75", ((TextView) home.get().findViewById(R.id.distance)).getText().toString());
        assertEquals(text(R.string.time_with_unit, 15), ((TextView) home.get().findViewById(R.id.time)).getText().toString());
        assertEquals(text(R.string.calorie_with_unit, 46), ((TextView) home.get().findViewById(R.id.calorie)).getText().toString());
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void modeRadiosDriveTheTreadmillAndARunningBeltOpensTheWalk() {
        AVUser user = TestSupport.signUp("walker@example.com", "secret1");
        user.put("guide", "1");
        TreadmillStandIn treadmill = new TreadmillStandIn("WalkingPad A1", "C0:FF:EE:00:00:61");
        TestSupport.connect(treadmill);
        ActivityController<HomeActivity> home = open(HomeActivity.class, null);
        waitUntil(() -> WalkingPadDevice.getInstance(null).isSyncFinish());
        settle();

        RadioButton auto = home.get().findViewById(R.id.radio_auto);
        RadioButton manual = home.get().findViewById(R.id.radio_manual);
        RadioButton standby = home.get().findViewById(R.id.radio_lock);
        // radio_lock is the checked radio right after sync.
        assertTrue(standby.isChecked());

        WalkingPadDevice device = WalkingPadDevice.getInstance(null);
        manual.performClick();
        // All three radios are disabled while a mode change is pending; manual is enabled again
        // once the device reports mode 1.
        assertFalse(auto.isEnabled() || manual.isEnabled() || standby.isEnabled());
        waitUntil(() -> manual.isEnabled() && device.getMode() == 1);
        settle();
        // The TreadmillStandIn's own mode shows the command reached it, not only the app's value.
        assertEquals(1, treadmill.getMode());
        assertTrue(manual.isChecked());

        auto.performClick();
        waitUntil(() -> auto.isEnabled() && device.getMode() == 0);
        settle();
        assertEquals(0, treadmill.getMode());
        assertTrue(auto.isChecked());
        // peek leaves the queue alone; no activity has started while the belt is still.
        assertNull(shadowOf(home.get()).peekNextStartedActivity());

        // the walker steps on; the belt follows and the next state read opens the walk screen
        treadmill.walkAt(60);
        // Advances the main looper a second so Home's next state read sees the moving belt.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        waitUntil(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
        assertEquals(RunningActivity.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noviceGuideWithoutDeviceOffersToConnect() {
        TestSupport.signUp("walker@example.com", "secret1");
        ActivityController<HomeActivity> home = open(HomeActivity.class, null);
        home.get().findViewById(R.id.topbar_right_more_button).performClick();
        // The more button starts SettingActivity; that same intent opens it here.
        Intent settings = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());

        SettingActivity setting = open(SettingActivity.class, settings).get();
        setting.findViewById(R.id.rl_novice).performClick();
        // With no device held, the novice row asks to connect one first.
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                text(R.string.setting_connect_device)));
        tapInDialog(text(R.string.confirm));
        // Confirm closes the dialog and starts ScanActivity from Settings.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ScanActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlineHomeRebuiltWithoutItsDeviceShowsTheOfflineScreen() {
        AVUser user = TestSupport.signUp("walker@example.com", "secret1");
        user.put("guide", "1");
        TestSupport.connect(new TreadmillStandIn("WalkingPad A1", "C0:FF:EE:00:00:71"));
        ActivityController<HomeActivity> home = open(HomeActivity.class, null);
        waitUntil(() -> WalkingPadDevice.getInstance(null).isSyncFinish());
        settle();

        // rebuilt as on rotation: the online screen let the device go as it closed, and comes back
        home.recreate();
        settle();
        assertNull(WalkingPadDevice.getInstance(null));
        assertTrue(home.get().getCurrentFragment() instanceof DeviceOffLineFragment);
    }
}
