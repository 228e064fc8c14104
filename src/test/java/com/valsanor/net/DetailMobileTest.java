/*
 * Tests the phone details screen and holds the static helpers that DetailLandTest reuses. open
 * builds an activity from an intent carrying a title id and type and returns once tabs exist;
 * tabs, text and grid read its views; next takes the next intent the activity started; trailerKey
 * builds the trailer screen from such an intent and reads the key it shows. starAndWatched gets a
 * Trakt token from the stub, stores it, then toggles the star and watched box twice, checking the
 * local database at once and waiting for Trakt's lists.
 */
package com.valsanor.net;

import static com.valsanor.net.StubRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.valsanor.net.commons.Constants;
import com.valsanor.net.commons.TinDB;
import com.valsanor.net.database.DatabaseHelper;
import com.valsanor.net.detail.DescriptionFragment;
import com.valsanor.net.detail.SeasonFragmentMobile;
import com.valsanor.net.model.Season;
import com.valsanor.net.network.TraktMovieApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import io.reactivex.Observable;

/** The phone details screen against the stub server: details and tabs, star, watched box, seasons, see also, trailer, back. */
@RunWith(RobolectricTestRunner.class)
public class DetailMobileTest {
    /**
     * JUnit creates a new instance of the test class for each test, so each test runs inside its
     * own StubRule.
     */
    @Rule
    public final StubRule stub = new StubRule();

    /**
     * Extras are named by this prefix plus a short suffix, e.g. KEY + "aa1" is
     * "com.valsanor.net.commons.aa1"; the screens are expected to read the same names.
     */
    static final String KEY = "com.valsanor.net.commons.";

    /** Opens the screen on a title and waits until the details have built the tabs. */
    static <T extends Activity> T open(Class<T> screen, long id, String type) throws Exception {
        // The id goes in as a long, so readers must use getLongExtra; the type is a string such as
        // "movie" or "tv".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(KEY + "aa1", id).putExtra(KEY + "aa3", type);
        // setup() runs the activity through create, start and resume until visible, so its views
        // exist when this returns.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // A tab count of 0 means the details have not built the tabs yet, so callers only look at
        // the screen after this wait.
        waitFor(() -> tabs.getTabCount() > 0);
        return activity;
    }

    /**
     * Joins every tab title with a trailing bar, e.g. three tabs give "Overview|Season|See Also|",
     * and zero tabs give "".
     */
    static String tabs(Activity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(tabs.getTabAt(i).getText()).append('|');
        }
        return titles.toString();
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView, and a NullPointerException if the
        // screen has no view with that id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The grData view of the screen's page of that fragment class. */
    static <V> V grid(FragmentActivity activity, Class<? extends Fragment> page) throws Exception {
        // A one-element array, because the lambda may only capture effectively final locals but
        // must hand its find back out.
        Object[] view = new Object[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Every fragment is scanned: a fragment of another class or without a view keeps
                // the earlier value, so the last matching fragment with a view wins, and the
                // result stays null until that page's view exists.
                view[0] = page.isInstance(f) && f.getView() != null ? f.getView().findViewById(R.id.grData) : view[0];
            }
            return view[0] != null;
        });
        // Unchecked cast: V is inferred from the caller's variable (GridView on TV, RecyclerView
        // on the phone), and a wrong type fails with ClassCastException at the assignment.
        return (V) view[0];
    }

    /** The next screen the activity starts, once it has. */
    static Intent next(Activity activity) throws Exception {
        // Waits with peek, which leaves the intent queued, then takes it with
        // getNextStartedActivity, which removes it, so a later call returns the following intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static boolean onTrakt(Observable<JsonElement> list, long id) {
        // The regex requires a non-digit after the id, so 1002 matches "tmdb":1002} but not
        // "tmdb":10020; (?s) lets .* run across line breaks in the serialised JSON.
        return list.blockingFirst().toString().matches("(?s).*\"tmdb\":" + id + "\\D.*");
    }

    /** With a Trakt token stored, star and watched box add the movie and take it away again, here and on Trakt. */
    static void starAndWatched(Class<? extends Activity> screen, long id) throws Exception {
        // The token request needs the device code, so the two calls must run in this order.
        String device = TraktMovieApi.getCodeTrakt().blockingFirst().getAsJsonObject().get("device_code").getAsString();
        String token = TraktMovieApi.getTokenTrakt(device).blockingFirst().getAsJsonObject().get("access_token").getAsString();
        // Stored before the screen opens, so the screen already has a token from its start.
        new TinDB(RuntimeEnvironment.getApplication()).putString(Constants.TOKEN_TRAKT, token);
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        Activity activity = open(screen, id, "movie");
        activity.findViewById(R.id.imgStar).performClick();
        activity.findViewById(R.id.cbWatched).performClick();
        // The database is checked straight after the clicks, with no wait, while the Trakt lists
        // below are polled.
        assertTrue(db.isFavorite(id, "movie") && db.isHistoryMovie(id));
        waitFor(() -> onTrakt(TraktMovieApi.getCollectionTrakt("movies", token), id) && onTrakt(TraktMovieApi.getHistory(token, "movies"), id));
        // A second click on each control takes the movie out of both favourites and history again.
        activity.findViewById(R.id.imgStar).performClick();
        activity.findViewById(R.id.cbWatched).performClick();
        assertFalse(db.isFavorite(id, "movie") || db.isHistoryMovie(id));
        // Waits until the movie is in neither the collection nor the history list.
        waitFor(() -> !onTrakt(TraktMovieApi.getCollectionTrakt("movies", token), id) && !onTrakt(TraktMovieApi.getHistory(token, "movies"), id));
    }

    /** The key of the video the trailer screen asks the (stand-in) player to load. */
    static String trailerKey(Intent trailer) throws Exception {
        // Checks the intent's target first, so a wrong screen fails here instead of when it is
        // built.
        assertEquals(TrailerActivity.class.getName(), trailer.getComponent().getClassName());
        TrailerActivity screen = Robolectric.buildActivity(TrailerActivity.class, trailer).setup().get();
        // The key is read as the text of the youtube_view container's first child, which must be a
        // TextView.
        TextView video = (TextView) ((ViewGroup) screen.findViewById(R.id.youtube_view)).getChildAt(0);
        // The text is empty until the trailer screen has loaded the key.
        waitFor(() -> video.getText().length() > 0);
        return video.getText().toString();
    }

    @Test
    public void movieShowsItsDetailsWithTwoTabsAndASimilarTitleOpensItsDetails() throws Exception {
        DetailActivityMobile screen = open(DetailActivityMobile.class, 1001, "movie");
        assertEquals("The Iron Orchard", text(screen, R.id.tvName));
        assertEquals("Overview|See Also|", tabs(screen));
        assertEquals("2019 \u2022 Crime \u2022 Drama", text(screen, R.id.tvInfo));
        // The phone layout also shows the rating, as "7.6/10" for this title.
        assertEquals("7.6/10", text(screen, R.id.tvImdb));
        RecyclerView similar = grid(screen, com.valsanor.net.detail.SeeAlsoFragment.class);
        // On the phone the page is a RecyclerView, so it waits for two laid-out rows before
        // clicking the first.
        waitFor(() -> similar.getChildCount() == 2);
        similar.getChildAt(0).performClick();
        Intent details = next(screen);
        assertEquals(DetailActivityMobile.class.getName(), details.getComponent().getClassName());
        assertEquals(1003, details.getLongExtra(KEY + "aa1", 0));
    }

    @Test
    public void showHasASeasonTabAndASeasonOpensTheEpisodeScreen() throws Exception {
        DetailActivityMobile screen = open(DetailActivityMobile.class, 2001, "tv");
        assertEquals("Northbound", text(screen, R.id.tvName));
        assertEquals("Overview|Season|See Also|", tabs(screen));
        RecyclerView seasons = grid(screen, SeasonFragmentMobile.class);
        // Waits for both season rows; clicking row 1 sends position 1 under KEY + "ab4".
        waitFor(() -> seasons.getChildCount() == 2);
        seasons.getChildAt(1).performClick();
        Intent episodes = next(screen);
        assertEquals(EpisodeMobileActivity.class.getName(), episodes.getComponent().getClassName());
        ArrayList<Season> list = episodes.getParcelableArrayListExtra(KEY + "ab2");
        assertEquals(1, episodes.getIntExtra(KEY + "ab4", -1));
        assertEquals(2, list.get(1).getNumber());
        assertEquals(2001, episodes.getLongExtra(KEY + "aa1", 0));
        // The phone screen also passes the show name under KEY + "aa2".
        assertEquals("Northbound", episodes.getStringExtra(KEY + "aa2"));
    }

    /** A show whose only season is number 0 keeps it: the tabs are built and the season opens its episodes. */
    @Test
    public void showWithOnlySeasonZeroListsThatSeason() throws Exception {
        DetailActivityMobile screen = open(DetailActivityMobile.class, 2005, "tv");
        assertEquals("Overview|Season|See Also|", tabs(screen));
        RecyclerView seasons = grid(screen, SeasonFragmentMobile.class);
        // One row, season 0, must be listed rather than dropped.
        waitFor(() -> seasons.getChildCount() == 1);
        seasons.getChildAt(0).performClick();
        ArrayList<Season> list = next(screen).getParcelableArrayListExtra(KEY + "ab2");
        assertEquals(0, list.get(0).getNumber());
    }

    /** The overview page opened with no arguments in its bundle, as newInstance gives it, shows empty fields. */
    @Test
    public void overviewWithoutArgumentsShowsEmptyFields() {
        // A bare FragmentActivity host, so the page gets no arguments from any details screen.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment page = DescriptionFragment.newInstance();
        // commitNow attaches the fragment at once, so getView is not null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertEquals("", ((TextView) page.getView().findViewById(R.id.tvOverView)).getText().toString());
    }

    @Test
    public void starAndWatchedBoxChangeTheDatabaseAndTrakt() throws Exception {
        starAndWatched(DetailActivityMobile.class, 1002);
    }

    @Test
    public void trailerOpensTheVideoOfTheTitle() throws Exception {
        DetailActivityMobile screen = open(DetailActivityMobile.class, 1001, "movie");
        // On the phone the trailer is started from vTrailer on the screen itself.
        screen.findViewById(R.id.vTrailer).performClick();
        assertEquals("IrOrch1001a", trailerKey(next(screen)));
    }

    /** Every fifth back press, as the exit counter counts, tries an ad; none is ready and the screen still closes. */
    @Test
    public void backCountsTheExitsAndClosesTheScreen() throws Exception {
        TinDB tinDB = new TinDB(RuntimeEnvironment.getApplication());
        // The counter starts at 3, so this test covers the fourth exit and then the fifth.
        tinDB.putInt("count_exit_detail", 3);
        DetailActivityMobile screen = open(DetailActivityMobile.class, 1001, "movie");
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // The fourth press only counts: 3 becomes 4 and the screen is already finishing.
        assertEquals(4, tinDB.getInt("count_exit_detail", 0));
        DetailActivityMobile again = open(DetailActivityMobile.class, 1001, "movie");
        again.onBackPressed();
        // The fifth press tries an ad first, so finishing is waited for, and the counter read
        // afterwards is 1.
        waitFor(again::isFinishing);
        assertEquals(1, tinDB.getInt("count_exit_detail", 0));
    }
}
