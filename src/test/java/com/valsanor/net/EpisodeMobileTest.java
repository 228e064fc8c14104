/*
 * Tests the phone episode screen and holds the static scenarios that EpisodeLandTest reuses. open
 * records episode 3 of season 2 of show 2001 as watched, starts the screen on season 2 of a built
 * season list and returns once episode tabs exist; the scenarios then check tab titles and
 * colours, the watched box against the local database and Trakt, and the extras play sends to
 * LinkActivity. Local database checks run right after a click, while Trakt checks are polled with
 * waitFor; pickSeason reaches the season chooser through a private popup field.
 */
package com.valsanor.net;

import static android.os.Looper.getMainLooper;
import static com.valsanor.net.StubRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.valsanor.net.commons.Constants;
import com.valsanor.net.commons.TinDB;
import com.valsanor.net.database.DatabaseHelper;
import com.valsanor.net.model.Episode;
import com.valsanor.net.model.Season;
import com.valsanor.net.network.TraktMovieApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

/** The phone episode screen against the stub server: the chosen season's episodes, the watched box, play. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeMobileTest {
    @Rule
    public final StubRule stub = new StubRule();

    /**
     * The same prefix as DetailMobileTest.KEY; both must match the names the screens read.
     */
    static final String KEY = "com.valsanor.net.commons.";
    /**
     * The show id used by every scenario, matching the show DetailMobileTest opens.
     */
    static final long SHOW = 2001;

    /** Opens the screen on season 2 of the show (its episode 3 already watched here) once the tabs are built; more seasons follow 1 and 2. */
    static Activity open(Class<? extends Activity> screen, int... more) throws Exception {
        ArrayList<Season> seasons = new ArrayList<>();
        // Builds 2 + more.length seasons: the first two are numbered 1 and 2, the rest take more[n
        // - 3], so open(screen, 9) gives seasons 1, 2 and 9.
        for (int n = 1; n <= 2 + more.length; n++) {
            Season season = new Season();
            season.setNumber(n <= 2 ? n : more[n - 3]);
            seasons.add(season);
        }
        // Written before the screen starts, so episode 3 of season 2 already counts as watched
        // when the tabs are built.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).addHistoryShow(SHOW, "Northbound", "tv", 2, 3);
        // KEY + "ab4" holds 1, the position in the list, which selects season 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putParcelableArrayListExtra(KEY + "ab2", seasons)
                .putExtra(KEY + "ab4", 1).putExtra(KEY + "aa1", SHOW).putExtra(KEY + "aa2", "Northbound");
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Tabs appear only after the season's episodes have loaded.
        waitFor(() -> tabs.getTabCount() > 0);
        return activity;
    }

    /** Picks the season at that index of the list from the screen's season chooser. */
    static void pickSeason(Activity activity, int index) throws Exception {
        // The TV screen opens its chooser from imgDropdown, the phone from vSeasons.
        activity.findViewById(activity instanceof EpisodeLandActivity ? R.id.imgDropdown : R.id.vSeasons).performClick();
        // getDeclaredField only sees fields declared on the activity's own class, so a popup field
        // inherited from a superclass throws NoSuchFieldException.
        Field popup = activity.getClass().getDeclaredField("popup");
        popup.setAccessible(true);
        ((PopupMenu) popup.get(activity)).getMenu().performIdentifierAction(index, 0);
    }

    /** The episode names of the pages built now. */
    private static String pages(Activity activity) {
        StringBuilder names = new StringBuilder();
        for (Fragment page : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // A page without a view adds nothing; each built page adds its episode name and a bar.
            names.append(page.getView() == null ? "" : ((TextView) page.getView().findViewById(R.id.tvNameEpisode)).getText() + "|");
        }
        return names.toString();
    }

    private static int tabColour(Activity activity, int tab) {
        // Child 0 of the TabLayout is its tab strip; each tab view's background must be a
        // ColorDrawable, and 0 is read for a tab not marked active.
        ViewGroup strip = (ViewGroup) ((TabLayout) activity.findViewById(R.id.tabLayout)).getChildAt(0);
        return ((ColorDrawable) strip.getChildAt(tab).getBackground()).getColor();
    }

    private static boolean onTrakt(String token) {
        // Fetches the shows history and looks for the show's id in its JSON text.
        return TraktMovieApi.getHistory(token, "shows").blockingFirst().toString().contains("\"tmdb\":" + SHOW);
    }

    /** Episode 1 is watched too: its page, shown first, has its box ticked. */
    static void listsTheChosenSeason(Class<? extends Activity> screen) throws Exception {
        // With episode 3 added by open, episodes 1 and 3 are watched and episode 2 is not.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).addHistoryShow(SHOW, "Northbound", "tv", 2, 1);
        Activity activity = open(screen);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals("Season 2", ((TextView) activity.findViewById(R.id.tvSeason)).getText().toString());
        assertEquals(3, tabs.getTabCount());
        // Season 2 has three tabs, titled season x two-digit episode, e.g. "2x01".
        assertEquals("2x01 2x03", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(2).getText());
        // Waits until the first episode page's view exists.
        waitFor(() -> activity.findViewById(R.id.tvNameEpisode) != null);
        assertEquals("Thaw", ((TextView) activity.findViewById(R.id.tvNameEpisode)).getText().toString());
        // The first page is shown and episode 1 is watched, so the box starts ticked.
        assertTrue(((CheckBox) activity.findViewById(R.id.cbWatched)).isChecked());
        // Tabs 0 and 2, episodes 1 and 3, take the active colour; tab 1 is 0.
        assertEquals(activity.getColor(R.color.active_episode), tabColour(activity, 0));
        assertEquals(0, tabColour(activity, 1));
        assertEquals(activity.getColor(R.color.active_episode), tabColour(activity, 2));
    }

    /** With a Trakt token stored, the box marks episode 1 watched here and on Trakt, and a second tap takes it away. */
    static void tickAndUntick(Class<? extends Activity> screen) throws Exception {
        String device = TraktMovieApi.getCodeTrakt().blockingFirst().getAsJsonObject().get("device_code").getAsString();
        String token = TraktMovieApi.getTokenTrakt(device).blockingFirst().getAsJsonObject().get("access_token").getAsString();
        new TinDB(RuntimeEnvironment.getApplication()).putString(Constants.TOKEN_TRAKT, token);
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        Activity activity = open(screen);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        CheckBox box = activity.findViewById(R.id.cbWatched);
        // Ticks episode 1 of season 2, which is stored at once and moves the pager on to page 1.
        box.performClick();
        assertTrue(db.isHistoryShow(SHOW, 2, 1));
        assertEquals(1, pager.getCurrentItem());
        // Polls until Trakt's shows history contains the show.
        waitFor(() -> onTrakt(token));
        pager.setCurrentItem(0);
        // Idling the main looper lets the page change be handled before the box is read.
        shadowOf(getMainLooper()).idle();
        assertTrue(box.isChecked());
        // Unticking removes episode 1 at once locally and, after the wait, from Trakt.
        box.performClick();
        assertFalse(db.isHistoryShow(SHOW, 2, 1));
        waitFor(() -> !onTrakt(token));
        // A third tap adds episode 1 again.
        box.performClick();
        assertTrue(db.isHistoryShow(SHOW, 2, 1));
    }

    /** Play on episode 2 opens the link screen with the show, season and episode, and marks the episode watched. */
    static void playOpensLinks(Class<? extends Activity> screen) throws Exception {
        Activity activity = open(screen);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.fbPlay).performClick();
        // Read without waiting, so play must start the link screen during the click.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(SHOW, link.getLongExtra(KEY + "aa1", 0));
        // The link screen gets the show name and the type "tv", though the episode screen was
        // given no type.
        assertEquals("Northbound tv", link.getStringExtra(KEY + "aa2") + " " + link.getStringExtra(KEY + "aa3"));
        // Season 2 under KEY + "ab8", the 2 seasons under KEY + "ab2", the 3 episodes under KEY +
        // "ab3", and the episode under KEY + "ab6".
        assertEquals(2, ((Season) link.getParcelableExtra(KEY + "ab8")).getNumber());
        assertEquals(2, link.getParcelableArrayListExtra(KEY + "ab2").size());
        assertEquals(3, link.getParcelableArrayListExtra(KEY + "ab3").size());
        Episode episode = link.getParcelableExtra(KEY + "ab6");
        assertEquals("The Branch Line 2", episode.getName() + " " + episode.getEpisode_number());
        // Play also records episode 2 of season 2 as watched.
        assertTrue(new DatabaseHelper(activity).isHistoryShow(SHOW, 2, 2));
    }

    /** Before the episodes are there (they never come: the server has no season 9), play opens the links and the box stores nothing. */
    static void playAndBoxWithoutEpisodes(Class<? extends Activity> screen) throws Exception {
        Season season = new Season();
        season.setNumber(9);
        // No KEY + "ab4" or name extra is set and the tabs are not waited for, since none will
        // come.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(KEY + "aa1", SHOW)
                .putParcelableArrayListExtra(KEY + "ab2", new ArrayList<>(Collections.singletonList(season)));
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Play starts the link screen even with no episodes loaded.
        activity.findViewById(R.id.fbPlay).performClick();
        assertEquals(LinkActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.cbWatched).performClick();
        // With no episode to mark, the box must not store episode 1 of season 9.
        assertFalse(new DatabaseHelper(activity).isHistoryShow(SHOW, 9, 1));
    }

    @Test
    public void listsTheEpisodesOfTheChosenSeasonWithTheWatchedOnesMarked() throws Exception {
        listsTheChosenSeason(EpisodeMobileActivity.class);
    }

    /** Another season from the chooser: its own episodes on the pages, not those of the season before. */
    @Test
    public void anotherSeasonShowsItsOwnEpisodes() throws Exception {
        Activity activity = open(EpisodeMobileActivity.class);
        // Index 0 selects season 1, which has four episodes.
        pickSeason(activity, 0);
        waitFor(() -> ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount() == 4);
        // Idling builds the new pages; the first two, Departure and Snow Line, are listed and none
        // of season 2's remain.
        shadowOf(getMainLooper()).idle();
        assertEquals("Departure|Snow Line|", pages(activity));
    }

    /** A season whose episodes fail to load (the server has no season 9): a message, no pages of the season before, and the box stores nothing. */
    @Test
    public void seasonThatFailsToLoadSaysSoAndLeavesNoPages() throws Exception {
        // The season list becomes 1, 2 and 9, so index 2 below picks season 9.
        Activity activity = open(EpisodeMobileActivity.class, 9);
        pickSeason(activity, 2);
        // The toast is the only sign that loading failed, so it is waited for.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Failed to load data, please try again later!", ShadowToast.getTextOfLatestToast());
        // The tabs of season 2 are removed even though no new ones arrive.
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount());
        activity.findViewById(R.id.cbWatched).performClick();
        assertFalse(new DatabaseHelper(activity).isHistoryShow(SHOW, 9, 1));
    }

    @Test
    public void playAndBoxWaitForTheEpisodes() throws Exception {
        playAndBoxWithoutEpisodes(EpisodeMobileActivity.class);
    }

    /** On a phone the toolbar's controls are whole inside the screen, the season chooser a third of its width. */
    @Test
    public void toolbarFitsAPhone() throws Exception {
        for (String phone : LinkActivityTest.PHONES) {
            // The qualifiers are set before open, so the activity is built for that phone.
            RuntimeEnvironment.setQualifiers(phone);
            Activity activity = open(EpisodeMobileActivity.class);
            View seasons = activity.findViewById(R.id.vSeasons);
            // Integer division: a 1080 px wide root needs the chooser at least 360 px wide; the
            // qualifier string names the failing phone.
            assertTrue(phone, seasons.getWidth() >= seasons.getRootView().getWidth() / 3);
            for (int id : new int[]{R.id.imgBack, R.id.tvSeason, R.id.imgDropdown, R.id.cbWatched, R.id.imgSwap, R.id.imgPlayToolbar}) {
                // LinkActivityTest.onScreen is asked about each toolbar control in turn.
                assertTrue(phone, LinkActivityTest.onScreen(activity.findViewById(id)));
            }
        }
    }

    @Test
    public void watchedBoxMarksAndUnmarksTheEpisode() throws Exception {
        tickAndUntick(EpisodeMobileActivity.class);
    }

    @Test
    public void playOpensTheLinkScreenWithTheEpisode() throws Exception {
        playOpensLinks(EpisodeMobileActivity.class);
    }
}
