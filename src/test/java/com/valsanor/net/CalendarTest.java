package com.valsanor.net;

import static com.valsanor.net.StubRule.waitFor;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valsanor.net.fragment.CalendarFragment;
import com.valsanor.net.fragment.CalendarFragmentLand;
import com.valsanor.net.model.CalendarData;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * The calendar lists the episodes airing on the chosen day (the stub's catalogue airs Circuit
 * Breakers 2x03 today and Cold Case Atlas 2x01 in three days), and a row opens the show.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    @Rule
    public final StubRule stub = new StubRule();

    private static TimeZone machineZone;

    /** The stub airs at 01:00 UTC: the days asked and shown are those of UTC, whatever the machine's zone. */
    @BeforeClass
    public static void inUtc() {
        machineZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @AfterClass
    public static void backToTheMachinesZone() {
        TimeZone.setDefault(machineZone);
    }

    @Test
    public void phoneListsTheEpisodesAiringOnThePickedDay() throws Exception {
        calendar(CalendarFragment.class, 1, DetailActivityMobile.class);
    }

    @Test
    @Config(qualifiers = "television")
    public void tvListsTheEpisodesAiringOnThePickedDay() throws Exception {
        calendar(CalendarFragmentLand.class, 2, DetailActivityLand.class);
    }

    /** On a phone the toolbar shows Back, the date and its picker, and not the star that nothing wires. */
    @Test
    public void phoneToolbarShowsItsControlsAndNoDeadStar() {
        for (String phone : LinkActivityTest.PHONES) {
            RuntimeEnvironment.setQualifiers(phone);
            CalendarActivity screen = Robolectric.buildActivity(CalendarActivity.class).setup().get();
            shadowOf(getMainLooper()).idle();
            assertEquals(View.GONE, screen.findViewById(R.id.imgStar).getVisibility());
            for (int id : new int[]{R.id.imgBack, R.id.tvDate, R.id.imgDate}) {
                assertTrue(phone, LinkActivityTest.onScreen(screen.findViewById(id)));
            }
        }
    }

    /** The day changes while the old day's list or details are still on their way. */
    @Test
    public void phoneShowsOnlyThePickedDayWhenTheOldDayAnswersLate() throws Exception {
        switchWhileLoading();
    }

    @Test
    @Config(qualifiers = "television")
    public void tvShowsOnlyThePickedDayWhenTheOldDayAnswersLate() throws Exception {
        switchWhileLoading();
    }

    /** Answers that come after the screen is left change nothing on it. */
    @Test
    public void phoneTakesNoAnswersAfterItIsLeft() throws Exception {
        leaveWhileLoading();
    }

    @Test
    @Config(qualifiers = "television")
    public void tvTakesNoAnswersAfterItIsLeft() throws Exception {
        leaveWhileLoading();
    }

    /** first_aired is UTC: 01:00 UTC on the asked day is the evening before in New York. */
    @Test
    @Config(qualifiers = "television")
    public void tvShowsTheAirDateInTheDevicesZone() throws Exception {
        hold();
        CalendarActivity screen = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        LocalDate asked = LocalDate.now();
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            answer(0);
            assertEquals(asked.minusDays(1).toString().replace('-', '/'), row(grid(screen)).getTime());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A device in Persian writes dates in its own digits; the day is still asked in ASCII ones. */
    @Test
    @Config(qualifiers = "fa")
    public void phoneListsTheDayOnADeviceInPersian() throws Exception {
        GridView grid = grid(Robolectric.buildActivity(CalendarActivity.class).setup().get());
        waitFor(() -> grid.getCount() == 1);
        assertEquals("Circuit Breakers", row(grid).getMovies().getTitle());
    }

    private static void switchWhileLoading() throws Exception {
        hold();
        CalendarActivity screen = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        GridView grid = grid(screen);
        LocalDate today = LocalDate.now();
        LocalDate day = today.plusDays(3);
        // Today's list came; its row's details are still on their way when the day changes
        answer(0);
        assertEquals("Circuit Breakers", row(grid).getMovies().getTitle());
        pick(screen, day);
        answerNewestFirst();
        assertEquals(1, grid.getCount());
        assertEquals(COLD_CASE, row(grid).getMovies().getTitle() + ": " + row(grid).getMovies().getOverview());
        // Two changes before any answer: the list of the first one comes last
        pick(screen, today);
        pick(screen, day);
        answerNewestFirst();
        assertEquals(1, grid.getCount());
        assertEquals(COLD_CASE, row(grid).getMovies().getTitle() + ": " + row(grid).getMovies().getOverview());
    }

    private static void leaveWhileLoading() throws Exception {
        hold();
        ActivityController<CalendarActivity> listed = Robolectric.buildActivity(CalendarActivity.class).setup();
        GridView rows = grid(listed.get());
        // One screen has its list with the details still on their way, the other nothing yet
        answer(0);
        ActivityController<CalendarActivity> empty = Robolectric.buildActivity(CalendarActivity.class).setup();
        GridView none = grid(empty.get());
        listed.pause().stop().destroy();
        empty.pause().stop().destroy();
        answerNewestFirst();
        assertEquals("", row(rows).getMovies().getOverview());
        assertEquals(0, none.getAdapter().getCount());
    }

    private static final String COLD_CASE = "Cold Case Atlas: A map collector reopens the cases marked on an old atlas.";

    /** Requests held back from the io scheduler until answer() runs them, for tests that call hold(). */
    static final List<Runnable> held = new CopyOnWriteArrayList<>();

    static void hold() {
        held.clear();
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(held::add));
    }

    /** Runs the held request at that index and hands its answer to the screen. */
    static void answer(int index) {
        held.remove(index).run();
        shadowOf(getMainLooper()).idle();
    }

    /** The newest request answers first, the oldest last. */
    static void answerNewestFirst() {
        while (!held.isEmpty()) {
            answer(held.size() - 1);
        }
    }

    @After
    public void release() {
        RxJavaPlugins.setIoSchedulerHandler(null);
    }

    private static GridView grid(CalendarActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.grData);
    }

    private static void pick(CalendarActivity screen, LocalDate day) {
        screen.findViewById(R.id.imgDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void calendar(Class<? extends Fragment> form, int columns, Class<?> details) throws Exception {
        CalendarActivity screen = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        Fragment page = screen.getSupportFragmentManager().findFragmentById(R.id.content);
        assertEquals(form, page.getClass());
        GridView grid = page.getView().findViewById(R.id.grData);
        assertEquals(columns, grid.getNumColumns());
        LocalDate today = LocalDate.now();
        waitFor(() -> grid.getCount() == 1 && !row(grid).getMovies().getOverview().isEmpty());
        assertEquals("Circuit Breakers 2x3 " + today.toString().replace('-', '/'), describe(row(grid)));

        LocalDate day = today.plusDays(3);
        pick(screen, day);
        waitFor(() -> grid.getCount() == 1 && row(grid).getMovies().getTitle().equals("Cold Case Atlas"));
        assertEquals("Cold Case Atlas 2x1 " + day.toString().replace('-', '/'), describe(row(grid)));
        assertEquals(day.toString(), ((TextView) screen.findViewById(R.id.tvDate)).getText().toString());

        grid.performItemClick(null, 0, 0);
        Intent show = shadowOf(screen.getApplication()).getNextStartedActivity();
        assertEquals(details.getName(), show.getComponent().getClassName());
        assertEquals(2004, show.getLongExtra(DetailMobileTest.KEY + "aa1", 0));
    }

    private static CalendarData row(GridView grid) {
        return (CalendarData) grid.getItemAtPosition(0);
    }

    private static String describe(CalendarData row) {
        return row.getMovies().getTitle() + " " + row.getSeason() + "x" + row.getEpisode() + " " + row.getTime();
    }
}
