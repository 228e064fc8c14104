/*
 * Opens the subtitles screen with a play URL, a title, a date, a type and an IMDb id as extras,
 * plus a season and an episode for shows, and waits for rows from both subtitle sources.
 * waitForRows returns the rows as sorted "[language] name" strings, so the order in which they
 * arrive doesn't matter. The episode test then taps a row and checks that the player start intent
 * carries the play URL, the chosen subtitle, the whole list and the encoding. The controller from
 * open is kept in a field so the teardown can close the screen after each test.
 */
package com.valsanor.net;

import static android.os.Looper.getMainLooper;
import static com.valsanor.net.StubRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valsanor.net.commons.Constants;
import com.valsanor.net.commons.TinDB;
import com.valsanor.net.model.Episode;
import com.valsanor.net.model.Season;
import com.valsanor.net.model.Subtitles;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The subtitles screen lists what OpenSubtitles (by IMDb id and the first language) and Subscene
 * (by title, in both languages) have for a movie or an episode, and a tap plays the link with one.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitleActivityTest {
    @Rule
    public final StubRule stub = new StubRule();

    private ActivityController<SubtitleActivity> controller;

    @After
    public void destroy() {
        // Every test calls open first, so the controller is set by the time this runs.
        controller.pause().stop().destroy();
    }

    private SubtitleActivity open(String type, String title, String date, String imdb, int season, int episode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubtitleActivity.class);
        intent.putExtra(Constants.PLAY_URL, "https://media.example/play.mp4");
        intent.putExtra("com.valsanor.net.commons.aa2", title);
        intent.putExtra("com.valsanor.net.commons.aa8", date);
        intent.putExtra("com.valsanor.net.commons.aa3", type);
        intent.putExtra("com.valsanor.net.commons.aa7", imdb);
        // A season of 0 or less marks a movie, which gets no season or episode extras.
        if (season > 0) {
            Season s = new Season();
            s.setNumber(season);
            Episode e = new Episode();
            e.setEpisode_number(episode);
            intent.putExtra("com.valsanor.net.commons.ab8", s);
            intent.putExtra("com.valsanor.net.commons.ab6", e);
        }
        controller = Robolectric.buildActivity(SubtitleActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Returns each row as "[country name] name", sorted, so runs compare equal whatever order the
     * sources answer in.
     */
    private static List<String> waitForRows(SubtitleActivity activity, int count) throws Exception {
        ListView list = activity.findViewById(R.id.lvSubtitle);
        waitFor(() -> list.getAdapter().getCount() >= count);
        // Let late rows of either source come in too.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Subtitles item = (Subtitles) list.getAdapter().getItem(i);
            rows.add("[" + item.getCountryName() + "] " + item.getName());
        }
        Collections.sort(rows);
        return rows;
    }

    @Test
    public void movieListsBothSourcesInTheChosenLanguages() throws Exception {
        TinDB tinDB = new TinDB(RuntimeEnvironment.getApplication());
        // Sets French with code fre as the first language and Spanish as the second; only two
        // French rows are expected.
        tinDB.putString(Constants.COUNTRY_NAME, "French");
        tinDB.putString(Constants.COUNTRY_CODE_ALPHA3, "fre");
        tinDB.putString(Constants.COUNTRY_NAME_TWO, "Spanish");
        SubtitleActivity activity = open("movie", "Harbor Lights", "2021-07-09", "tt7000102", 0, 0);
        assertEquals("Harbor Lights", ((TextView) activity.findViewById(R.id.tvNameMovie)).getText().toString());
        assertEquals("[[French] Harbor.Lights.2021.French.1, [French] Harbor.Lights.2021.French.1.srt]",
                waitForRows(activity, 2).toString());
    }

    @Test
    public void episodeListsOnlyItsOwnFilesAndATapPlaysWithOne() throws Exception {
        SubtitleActivity activity = open("tv", "Northbound", "", "tt8000201", 2, 3);
        // Season 2, episode 3 is shown as 02x03, with each number padded to two digits.
        assertEquals("02x03", ((TextView) activity.findViewById(R.id.tvSubName)).getText().toString());
        assertEquals("[[English] Northbound.S02E03.English.1, [English] Northbound.S02E03.English.1.srt]",
                waitForRows(activity, 2).toString());

        ListView list = activity.findViewById(R.id.lvSubtitle);
        // Taken from the adapter, not from the sorted strings, so it is the same row the click
        // below hits.
        Subtitles chosen = (Subtitles) list.getAdapter().getItem(1);
        list.performItemClick(null, 1, 1);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivityVer2.class.getName(), play.getComponent().getClassName());
        assertEquals("https://media.example/play.mp4", play.getStringExtra(Constants.PLAY_URL));
        Subtitles extra = play.getParcelableExtra("com.valsanor.net.commons.ab9");
        assertEquals(chosen.getUrl(), extra.getUrl());
        assertTrue(extra.getUrl(), extra.getUrl().endsWith("/2001s2e3-eng-1"));
        // The array list extra holds two entries, the same count as the rows listed.
        assertEquals(2, play.getParcelableArrayListExtra("com.valsanor.net.commons.ac1").size());
        // The player is told to read the subtitle as UTF-8.
        assertEquals("UTF-8", play.getStringExtra("com.valsanor.net.commons.ac2"));
    }
}
