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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/**
 * The calendar lists the episodes airing on the chosen day (the stub's catalogue airs Circuit
 * Breakers 2x03 today and Cold Case Atlas 2x01 in three days), and a row opens the show.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    @Rule
    public final StubRule stub = new StubRule();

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
        screen.findViewById(R.id.imgDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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
