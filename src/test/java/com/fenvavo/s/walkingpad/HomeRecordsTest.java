/*
 * Checks what the offline Home draws from stored records: today's distance, minutes and kcal as
 * text, and a bar chart captured through Drawing. In that chart, texts are the date labels and
 * fills are the bars. Records are stored at day offsets from today before Home is built. Each
 * startHome builds a fresh activity and lays the window out so the chart has a size. The last test
 * opens a fragment with the scale transition and checks its z translation after it enters and
 * after it is popped.
 */
package com.fenvavo.s.walkingpad;


import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvavo.s.walkingpad.TestSupport.Drawing;
import com.fenvavo.s.walkingpad.TestSupport.Mark;
import com.fenvavo.s.walkingpad.base.fragment.BaseFragment;
import com.fenvavo.s.walkingpad.mvp.view.activity.HomeActivity;
import com.fenvavo.s.walkingpadandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static com.fenvavo.s.walkingpad.TestSupport.text;
import static com.fenvavo.s.walkingpad.TestSupport.dayFromToday;
import static com.fenvavo.s.walkingpad.TestSupport.layout;
import static com.fenvavo.s.walkingpad.TestSupport.saveRecord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offline Home with records in the signed-in user's database: today's totals, and the chart of
 * the ten newest days before today.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRecordsTest {

    @Test
    public void homeShowsTodaysTotalsAndTheTenDaysBeforeToday() {
        TestSupport.signUp("walker@example.com", "walk1234");
        // day -i walks 100 * (12 - i) steps; day -11 is the eleventh newest before today
        for (int i = 11; i >= 1; i--) {
            // Day -i carries 60 * i seconds, 10 * i distance, 100 * (12 - i) steps and i kcal, so
            // steps rise toward today: day -10 has 200, day -1 has 1100, and day -11 with 100
            // falls outside the ten shown.
            saveRecord(dayFromToday(-i), 60 * i, 10 * i, 100 * (12 - i), i);
        }
        // Today's record feeds only the totals (1800 s = 30 min, 150 = 1.50 km, 42 kcal) and gets
        // no bar.
        saveRecord(dayFromToday(0), 1800, 150, 5000, 42);

        HomeActivity home = startHome();
        assertEquals("1.50", text(home, R.id.distance));
        assertEquals("km", text(home, R.id.km));
        assertEquals("30 min", text(home, R.id.time));
        assertEquals("42 kcal", text(home, R.id.calorie));

        Drawing chart = new Drawing(home.findViewById(R.id.chart));
        List<String> dates = new ArrayList<>();
        // Labels run oldest to newest, day -10 first and day -1 last.
        for (int i = 10; i >= 1; i--) {
            dates.add(monthDay(-i));
        }
        assertEquals(dates, texts(chart));
        // heights follow the steps: 200 (day -10) up to 1100 (day -1)
        assertEquals(10, chart.fills.size());
        // Fill 9 is day -1, with the most steps, so each bar's height over it must equal its steps
        // over 1100; for k = 0 that is 200 / 1100.
        float tallest = chart.fills.get(9).rect.height();
        for (int k = 0; k < 10; k++) {
            assertEquals((200 + 100 * k) / 1100f, chart.fills.get(k).rect.height() / tallest, 0.01f);
        }
    }

    @Test
    public void withoutRecordsHomeShowsZerosAndTheEmptyTextWithFewTheBarsStandRight() {
        TestSupport.signUp("walker@example.com", "walk1234");
        HomeActivity home = startHome();
        assertEquals("0.00", text(home, R.id.distance));
        assertEquals("0 min", text(home, R.id.time));
        assertEquals("0 kcal", text(home, R.id.calorie));
        Drawing chart = new Drawing(home.findViewById(R.id.chart));
        // With no records the chart draws only the empty text and no bars.
        assertEquals(Collections.singletonList("No records yet"), texts(chart));
        assertTrue(chart.fills.isEmpty());

        // three days walked: the ten slots end with them, the seven before stay empty
        saveRecord(dayFromToday(-9), 60, 10, 300, 1);
        saveRecord(dayFromToday(-3), 60, 10, 600, 1);
        saveRecord(dayFromToday(-1), 60, 10, 900, 1);
        // A fresh Home is built so the newly saved records are read when it is created.
        chart = new Drawing(startHome().findViewById(R.id.chart));
        List<String> labels = texts(chart);
        // The seven empty slots draw blank labels and zero-height fills; the three walked days
        // fill slots 7 to 9, oldest first.
        assertEquals(Arrays.asList("", "", "", "", "", "", ""), labels.subList(0, 7));
        assertEquals(Arrays.asList(monthDay(-9), monthDay(-3), monthDay(-1)), labels.subList(7, 10));
        float tallest = chart.fills.get(9).rect.height();
        assertEquals(0f, chart.fills.get(6).rect.height(), 0.01f);
        // Heights scale to the tallest bar: 300 and 600 steps over 900 give 1/3 and 2/3.
        assertEquals(1 / 3f, chart.fills.get(7).rect.height() / tallest, 0.01f);
        assertEquals(2 / 3f, chart.fills.get(8).rect.height() / tallest, 0.01f);
    }

    private static HomeActivity startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Laying out the decor view gives the chart a size, so Drawing captures real bar heights.
        layout(home.getWindow().getDecorView());
        return home;
    }

    /** The chart's date label for the day this many days from today. */
    private static String monthDay(int days) {
        // dayFromToday returns seconds, hence the factor 1000 for Date; the pattern in the default
        // locale must match the chart's labels.
        return new SimpleDateFormat("MM/dd", Locale.getDefault()).format(new Date(dayFromToday(days) * 1000));
    }

    private static List<String> texts(Drawing drawing) {
        List<String> texts = new ArrayList<>();
        for (Mark mark : drawing.texts) {
            texts.add(mark.text);
        }
        return texts;
    }

    /** A screen over Home that comes in with the scale transition. */
    public static class ScaledIn extends BaseFragment {
        @Override
        public TransitionConfig onFetchTransitionConfig() {
            return SCALE_CONFIG;
        }

        @Override
        protected View createContentView() {
            return new FrameLayout(getActivity());
        }
    }

    @Test
    public void backRightAfterAScaledInScreenHasComeInPutsItBackInPlace() {
        TestSupport.signUp("walker@example.com", "walk1234");
        HomeActivity home = startHome();
        ScaledIn screen = new ScaledIn();
        home.startFragment(screen);
        // 10 ms into the enter transition the view has been raised to a z translation of 100.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        View view = screen.getView();
        assertEquals(100f, view.getTranslationZ(), 0f);

        home.popBackStack();
        // One second covers the pop; afterwards the z translation must be back at 0.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(0f, view.getTranslationZ(), 0f);
    }
}
