/*
 * Drives the history screen through Robolectric as a user would: sign up, store dated walk
 * records, open Home and tap the history row. The test then reads the chart back from what it
 * draws and the stats from its grid RecyclerView. After each tab switch or bar tap, shows lays the
 * window out and collects the chart labels that lie inside its width. It then compares the white
 * label, the top bar title and the grid numbers. The second test shows one day under a German
 * default locale with miles chosen, and restores the locale afterwards.
 */
package com.fenvavo.s.walkingpad;

import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenvavo.s.walkingpad.TestSupport.Drawing;
import com.fenvavo.s.walkingpad.TestSupport.Mark;
import com.fenvavo.s.walkingpad.mvp.view.activity.HomeActivity;
import com.fenvavo.s.walkingpad.mvp.view.fragment.DeviceOffLineFragment;
import com.fenvavo.s.walkingpad.mvp.view.fragment.HistoryFragment;
import com.fenvavo.s.walkingpadandroid.R;
import com.qmuiteam.qmui.widget.QMUITopBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static com.fenvavo.s.walkingpad.TestSupport.day;
import static com.fenvavo.s.walkingpad.TestSupport.layout;
import static com.fenvavo.s.walkingpad.TestSupport.saveRecord;
import static com.fenvavo.s.walkingpad.TestSupport.settle;
import static com.fenvavo.s.walkingpad.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Home → history row → HistoryFragment: the day, week and month tabs, what their chart draws, the
 * grid and title of the highlighted bar, and a tap on another bar.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobTest {

    /**
     * Set by each test before the helpers run; shows, labelsInView and tapBar reach the chart and
     * grid through them.
     */
    private HomeActivity home;
    private View screen;

    @Test
    public void historyShowsDaysWeeksAndMonthsAndATappedBar() {
        TestSupport.signUp("walker@example.com", "walk1234");
        // After the day come seconds, distance in hundredths of a km, steps and kcal, as the grid
        // shows them: 2400 s becomes "40" minutes and 200 becomes "2.00".
        saveRecord(day(2024, 3, 30), 600, 50, 1000, 10);
        saveRecord(day(2024, 4, 28), 1200, 100, 2000, 20);
        saveRecord(day(2024, 4, 29), 1800, 150, 3000, 30);
        saveRecord(day(2024, 4, 30), 600, 50, 400, 5);
        saveRecord(day(2024, 5, 1), 600, 50, 500, 6);
        saveRecord(day(2024, 5, 5), 600, 50, 600, 7);
        saveRecord(day(2024, 5, 6), 600, 50, 700, 8);
        saveRecord(day(2024, 5, 12), 1200, 100, 800, 9);
        saveRecord(day(2024, 5, 31), 2400, 200, 900, 11);
        // setup() runs the activity through create, start and resume, so its views exist before
        // the tap.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home.findViewById(R.id.rl_history));
        settle();
        assertTrue(home.getCurrentFragment() instanceof HistoryFragment);
        screen = home.getCurrentFragment().getView();

        // nine days, the newest seven in view
        shows(Arrays.asList("29", "30", "01", "05", "06", "12", "31"), "31", "2024/05/31", "900", "40", "2.00", "11");
        // Day bars exist only for days with records, so 03/30 and 04/28 lie left of the view;
        // tapping 05 moves the highlight and title while the bars in view stay the same.
        tapBar("05");
        shows(Arrays.asList("29", "30", "01", "05", "06", "12", "31"), "05", "2024/05/05", "600", "10", "0.50", "7");

        // weeks from Monday: 04-29 to 05-05 holds four days
        tap(screen.findViewById(R.id.radio_week));
        // Only weeks holding a record get a bar: 04-28 is a Sunday and falls in the week of 04/22,
        // 05-06 and 05-12 share the week of 05/06, and the empty weeks before 05/27 are absent.
        List<String> weeks = Arrays.asList("03/25", "04/22", "04/29", "05/06", "05/27");
        shows(weeks, "05/27", "2024/05/27-06/02", "900", "40", "2.00", "11");
        tapBar("04/29");
        // 04-29, 04-30, 05-01 and 05-05 sum to 3000+400+500+600 = 4500 steps, 1800+600+600+600 s =
        // 60 min, 150+50+50+50 = 3.00 and 30+5+6+7 = 48 kcal.
        shows(weeks, "04/29", "2024/04/29-05/05", "4500", "60", "3.00", "48");

        tap(screen.findViewById(R.id.radio_month));
        List<String> months = Arrays.asList("03/01", "04/01", "05/01");
        // May holds 05-01, 05-05, 05-06, 05-12 and 05-31: 3500 steps, 5400 s = 90 min, 450 = 4.50
        // and 41 kcal. April below sums 04-28 to 04-30 to 5400 steps, 60 min, 3.00 and 55 kcal.
        shows(months, "05/01", "2024/05", "3500", "90", "4.50", "41");
        tapBar("04/01");
        shows(months, "04/01", "2024/04", "5400", "60", "3.00", "55");

        // the top bar's back returns to the device screen
        tap(screen.findViewById(R.id.topbar_left_back_button));
        settle();
        assertTrue(home.getCurrentFragment() instanceof DeviceOffLineFragment);
        // Back pops the fragment rather than finishing HomeActivity.
        assertTrue(!home.isFinishing());
    }

    /**
     * Checks the labels under the bars in view, the highlighted (white) one, the title, and the
     * grid's steps, minutes, distance and kcal.
     */
    private void shows(List<String> labels, String highlighted, String title, String... grid) {
        List<String> inView = new ArrayList<>();
        List<String> white = new ArrayList<>();
        for (Mark label : labelsInView()) {
            inView.add(label.text);
            // The highlighted label is the one drawn in Color.WHITE; exactly one label must be
            // white.
            if (label.color == Color.WHITE) white.add(label.text);
        }
        assertEquals(labels, inView);
        assertEquals(Arrays.asList(highlighted), white);
        assertEquals(title, ((QMUITopBar) screen.findViewById(R.id.topbar)).getTitleView(false).getText().toString());
        RecyclerView recycler = screen.findViewById(R.id.recycler);
        // Grid children are read by position (0 steps, 1 minutes, 2 distance, 3 kcal); only as
        // many as were passed are checked.
        for (int i = 0; i < grid.length; i++) {
            assertEquals(grid[i], ((TextView) recycler.getChildAt(i).findViewById(R.id.num)).getText().toString());
        }
    }

    /** The labels drawn under the bars whose middle is in view. */
    private List<Mark> labelsInView() {
        // Lays out the whole window first so the chart has a real width before its drawing is
        // captured.
        layout(home.getWindow().getDecorView());
        View chart = screen.findViewById(R.id.chart);
        List<Mark> labels = new ArrayList<>();
        for (Mark mark : new Drawing(chart).texts) {
            // A label counts as in view when its left edge lies between 0 and the chart width;
            // labels scrolled off either side are dropped.
            if (mark.rect.left >= 0 && mark.rect.left <= chart.getWidth()) labels.add(mark);
        }
        return labels;
    }

    /** Taps the chart on the bar above this label. */
    private void tapBar(String label) {
        View chart = screen.findViewById(R.id.chart);
        for (Mark mark : labelsInView()) {
            if (mark.text.equals(label)) {
                // Down and up share one point, the label's left x at half the chart height, 100 ms
                // apart, so the chart gets a short tap above that label.
                long t = SystemClock.uptimeMillis();
                float y = chart.getHeight() / 2f;
                chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, mark.rect.left, y, 0));
                chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, mark.rect.left, y, 0));
                return;
            }
        }
        // Fails when the label is not among those in view, so tapping a scrolled-off bar is an
        // error rather than a silent no-op.
        throw new AssertionError("no bar labelled " + label);
    }

    @Test
    public void milesShowUnderADecimalCommaLocale() {
        Locale before = Locale.getDefault();
        // The default locale is JVM-wide, so it is set inside try and put back in finally to keep
        // it from reaching later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            // signUp returns the user, whose distance_unit is set to mi before Home reads it.
            TestSupport.signUp("walker@example.com", "walk1234").put("distance_unit", "mi");
            saveRecord(day(2024, 5, 31), 2400, 150, 900, 11);
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            tap(home.findViewById(R.id.rl_history));
            settle();
            layout(home.getWindow().getDecorView());
            // Child 2 of the grid is the distance cell.
            RecyclerView grid = home.getCurrentFragment().getView().findViewById(R.id.recycler);
            // 1.50 km is 0.93 mi
            assertEquals("0,93", ((TextView) grid.getChildAt(2).findViewById(R.id.num)).getText().toString());
        } finally {
            Locale.setDefault(before);
        }
    }
}
