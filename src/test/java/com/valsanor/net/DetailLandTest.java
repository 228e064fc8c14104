/*
 * Drives the TV details screen under Robolectric's television qualifier, with a new StubRule
 * around each test, through a movie, a show, a show whose only season is 0, and the star and
 * watched box. Opening the screen, reading tabs and text, finding a page's grData view, taking the
 * next started intent and reading the trailer key all come from DetailMobileTest's static helpers,
 * so these checks read the screen the same way the phone tests do.
 */
package com.valsanor.net;

import static com.valsanor.net.DetailMobileTest.KEY;
import static com.valsanor.net.DetailMobileTest.grid;
import static com.valsanor.net.DetailMobileTest.next;
import static com.valsanor.net.DetailMobileTest.open;
import static com.valsanor.net.DetailMobileTest.tabs;
import static com.valsanor.net.DetailMobileTest.text;
import static com.valsanor.net.DetailMobileTest.trailerKey;
import static com.valsanor.net.StubRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;

import com.valsanor.net.detail_land.DescriptionFragmentLand;
import com.valsanor.net.detail_land.SeasonFragment;
import com.valsanor.net.detail_land.SeeAlsoLandFragment;
import com.valsanor.net.model.Season;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The TV details screen against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class DetailLandTest {
    @Rule
    public final StubRule stub = new StubRule();

    @Test
    public void movieShowsItsDetailsWithTwoTabsItsTrailerAndSimilarTitles() throws Exception {
        // Sends 1001 under KEY + "aa1" and "movie" under KEY + "aa3"; open returns only once the
        // tab strip has at least one tab.
        DetailActivityLand screen = open(DetailActivityLand.class, 1001, "movie");
        assertEquals("The Iron Orchard", text(screen, R.id.tvName));
        // tabs ends every title with '|', so two tabs read "Overview|See Also|"; a movie gets no
        // Season tab.
        assertEquals("Overview|See Also|", tabs(screen));
        assertEquals("2019 \u2022 Crime \u2022 Drama", text(screen, R.id.tvInfo));
        GridView similar = grid(screen, SeeAlsoLandFragment.class);
        // The TV page is a GridView, so the two similar titles are counted through its adapter
        // rather than through child views.
        waitFor(() -> similar.getAdapter().getCount() == 2);
        // Clicks position 0 with no view and id 0; the intent it starts is expected to carry the
        // first similar title's id, 1003.
        similar.performItemClick(null, 0, 0);
        Intent details = next(screen);
        assertEquals(DetailActivityLand.class.getName(), details.getComponent().getClassName());
        assertEquals(1003, details.getLongExtra(KEY + "aa1", 0));
        // The trailer button sits in the overview fragment's view, so it is reached through that
        // fragment; get() throws if no DescriptionFragmentLand is attached.
        screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DescriptionFragmentLand)
                .findFirst().get().getView().findViewById(R.id.btnPlaytrailer).performClick();
        // next removes each started intent it returns, so this call gets the trailer intent, not
        // the details intent taken above.
        assertEquals("IrOrch1001a", trailerKey(next(screen)));
    }

    @Test
    public void showHasASeasonTabAndASeasonOpensTheEpisodeScreen() throws Exception {
        DetailActivityLand screen = open(DetailActivityLand.class, 2001, "tv");
        assertEquals("Northbound", text(screen, R.id.tvName));
        assertEquals("Overview|Season|See Also|", tabs(screen));
        GridView seasons = grid(screen, SeasonFragment.class);
        // Position 1 is the second season: the episode intent carries the whole list under KEY +
        // "ab2" and the clicked position under KEY + "ab4", so ab4 is 1 and list entry 1 is
        // numbered 2.
        seasons.performItemClick(null, 1, 1);
        Intent episodes = next(screen);
        assertEquals(EpisodeLandActivity.class.getName(), episodes.getComponent().getClassName());
        ArrayList<Season> list = episodes.getParcelableArrayListExtra(KEY + "ab2");
        assertEquals(1, episodes.getIntExtra(KEY + "ab4", -1));
        assertEquals(2, list.get(1).getNumber());
        assertEquals(2001, episodes.getLongExtra(KEY + "aa1", 0));
    }

    /** A show whose only season is number 0 keeps it: the tabs are built and the season opens its episodes. */
    @Test
    public void showWithOnlySeasonZeroListsThatSeason() throws Exception {
        DetailActivityLand screen = open(DetailActivityLand.class, 2005, "tv");
        assertEquals("Overview|Season|See Also|", tabs(screen));
        GridView seasons = grid(screen, SeasonFragment.class);
        // Position 0 is the only entry, and the list it sends must still hold season 0.
        seasons.performItemClick(null, 0, 0);
        ArrayList<Season> list = next(screen).getParcelableArrayListExtra(KEY + "ab2");
        assertEquals(0, list.get(0).getNumber());
    }

    @Test
    public void starAndWatchedBoxChangeTheDatabaseAndTrakt() throws Exception {
        // The shared phone flow, run on the TV screen with movie 1004.
        DetailMobileTest.starAndWatched(DetailActivityLand.class, 1004);
    }
}
