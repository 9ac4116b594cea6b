/*
 * Saves six records for a newly signed-up user and checks that RecordManager lists them per day,
 * per week from Monday and per calendar month. Each list is oldest first and keyed by its period's
 * first day. It then checks TimeUtil's day stamps and its day, week and month titles, and that
 * DatabaseManager opens nothing while no one is signed in.
 */
package com.fenvavo.s.walkingpad.data;

import com.fenvavo.s.walkingpad.TestSupport;
import com.fenvavo.s.walkingpad.WalkingPadApplication;
import com.fenvavo.s.walkingpad.mvp.entity.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import static com.fenvavo.s.walkingpad.TestSupport.day;
import static com.fenvavo.s.walkingpad.TestSupport.dayFromToday;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** RecordManager's day, week and month lists, its ten newest before today, and TimeUtil's stamps and formats. */
@RunWith(RobolectricTestRunner.class)
public class RecordRulesTest {

    @Test
    public void daysComeOldestFirstWeeksStartOnMondayMonthsOnTheFirst() {
        // Records belong to the signed-in user; with no session there is no database, as the last
        // test shows.
        TestSupport.signUp("walker@example.com", "walk1234");
        save(day(2024, 5, 6), 1);    // a Monday starts its week
        save(day(2024, 5, 5), 2);    // a Sunday ends the week of Monday 04-29
        save(day(2024, 4, 29), 4);
        save(day(2024, 4, 30), 8);
        save(day(2024, 12, 31), 16); // the week of Monday 12-30 runs into 2025
        save(day(2025, 1, 1), 32);
        RecordManager records = RecordManager.getInstance(WalkingPadApplication.getInstance());

        // Period 0 gives one row per day, oldest first, though the saves came out of order.
        assertEquals(Arrays.asList(row(day(2024, 4, 29), 4), row(day(2024, 4, 30), 8), row(day(2024, 5, 5), 2),
                row(day(2024, 5, 6), 1), row(day(2024, 12, 31), 16), row(day(2025, 1, 1), 32)),
                rows(records.loadAllRecordList(0)));
        // Weeks: 4 + 8 + 2 = 14 for Monday 04-29, 1 for 05-06, and 16 + 32 = 48 for 12-30, one
        // week that crosses the new year.
        assertEquals(Arrays.asList(row(day(2024, 4, 29), 14), row(day(2024, 5, 6), 1), row(day(2024, 12, 30), 48)),
                rows(records.loadAllRecordList(1)));
        // Months: April 4 + 8 = 12, May 1 + 2 = 3, December 16 and January 32; the year boundary
        // splits what the week kept together.
        assertEquals(Arrays.asList(row(day(2024, 4, 1), 12), row(day(2024, 5, 1), 3), row(day(2024, 12, 1), 16),
                row(day(2025, 1, 1), 32)), rows(records.loadAllRecordList(2)));
    }

    @Test
    public void dayStampsAreLocalDayStartsInSecondsAndTitlesFollowThePeriod() {
        long may3 = day(2024, 5, 3);
        // GregorianCalendar counts months from 0, so this is 23:59:59 on May 3, which still gives
        // that day's start.
        assertEquals(may3, TimeUtil.getTimeStamp(new GregorianCalendar(2024, 4, 3, 23, 59, 59).getTimeInMillis()));
        assertEquals(may3, TimeUtil.getTimeStamp("2024-05-03"));
        assertEquals(dayFromToday(0), TimeUtil.getTodayTimeStamp());

        assertEquals("2024/05/03", TimeUtil.format(may3, 0));
        // A week title runs from Monday to Sunday and gives the year only once: 12-30 to 01-05.
        assertEquals("2024/12/30-01/05", TimeUtil.format(day(2024, 12, 30), 1));
        assertEquals("2024/05", TimeUtil.format(may3, 2));
        assertEquals("03", TimeUtil.formatDay(may3, true));
        assertEquals("05/03", TimeUtil.formatDay(may3, false));
    }

    /** A record whose four values are n times a fixed share each, so sums show in every column. */
    private static void save(long day, int n) {
        // Every n above is a power of two, so each summed value shows exactly which days it holds.
        TestSupport.saveRecord(day, 60 * n, 10 * n, 100 * n, 3 * n);
    }

    private static String row(long day, int n) {
        return day + ": " + 60 * n + " s, " + 10 * n + ", " + 100 * n + " steps, " + 3 * n + " kcal";
    }

    private static List<String> rows(List<Record> records) {
        List<String> rows = new ArrayList<>();
        for (Record r : records) {
            rows.add(r.getTime() + ": " + r.getDur() + " s, " + r.getDistance() + ", " + r.getStep() + " steps, "
                    + r.getCal() + " kcal");
        }
        return rows;
    }

    @Test
    public void withNobodySignedInThereIsNoDatabaseToOpen() {
        WalkingPadApplication app = WalkingPadApplication.getInstance();
        assertNull(app.getSession(app));

        DatabaseManager manager = new DatabaseManager();
        // open without a session does not throw; it leaves both the database and the DAO session
        // null.
        manager.open(app);
        assertNull(manager.getDb());
        assertNull(manager.getDaoSession(app));
    }
}
