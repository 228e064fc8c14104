/*
 * Checks the favourites screen under Robolectric with StubRule in place, starting each test from a
 * Trakt token fetched and stored in TinDB and two favourites in the local database. Tests build
 * FavoriteActivity, find a tab's FavoriteFragment by the type in its arguments and read its
 * GridView. They then compare the grid, the DatabaseHelper rows and, through onTrakt, the Trakt
 * collection. Asynchronous results are awaited with StubRule.waitFor, and one test swaps
 * RxAndroid's main-thread scheduler for a TestScheduler and resets it in a finally block.
 */
package com.valsanor.net;

import static com.valsanor.net.StubRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.valsanor.net.commons.Constants;
import com.valsanor.net.commons.TinDB;
import com.valsanor.net.database.DatabaseHelper;
import com.valsanor.net.fragment.FavoriteFragment;
import com.valsanor.net.model.Favorites;
import com.valsanor.net.network.TraktMovieApi;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The favourites screen: its two tabs, removal, and the two-way sync with the Trakt collection. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {
    @Rule
    public final StubRule stub = new StubRule();

    private DatabaseHelper db;
    private String token;

    /** A Trakt account signed in on the stub; movie 1001 and show 2001 are stored favourites. */
    @Before
    public void favourites() {
        // blockingFirst makes both calls finish in order, so the device code is exchanged for a
        // token before any screen is built.
        String device = TraktMovieApi.getCodeTrakt().blockingFirst().getAsJsonObject().get("device_code").getAsString();
        token = TraktMovieApi.getTokenTrakt(device).blockingFirst().getAsJsonObject().get("access_token").getAsString();
        // Code that reads TOKEN_TRAKT from TinDB then sees a signed-in account.
        new TinDB(RuntimeEnvironment.getApplication()).putString(Constants.TOKEN_TRAKT, token);
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.addFavorite(favorite(1001, "The Iron Orchard", "movie"));
        db.addFavorite(favorite(2001, "Northbound", "tv"));
    }

    @Test
    public void storedFavouritesShowInTheirTabAndRemovalDropsOne() throws Exception {
        // Both movies are also put on Trakt, so the removal below can be seen to drop exactly one
        // entry, both locally and remotely.
        db.addFavorite(favorite(1002, "Harbor Lights", "movie"));
        TraktMovieApi.addCollectionTrakt(items(1001, 1002), "movies", token).blockingFirst();
        FavoriteActivity screen = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        GridView movies = grid(screen, "movie");
        assertEquals(1, grid(screen, "tv").getCount());
        assertEquals(2, movies.getCount());
        // The poster URL is filled in later; the wait also confirms that item 0 is The Iron
        // Orchard before it is removed.
        waitFor(() -> ((Favorites) movies.getItemAtPosition(0)).getmThumb().endsWith("/iron-orchard-p.jpg"));

        movies.getOnItemLongClickListener().onItemLongClick(movies, null, 0, 0);
        // The long-click opens a confirmation dialog, and its positive button confirms the
        // removal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> movies.getCount() == 1);
        assertEquals("Harbor Lights", ((Favorites) movies.getItemAtPosition(0)).getTitle());
        assertEquals(1, db.getListFavorite("movie").size());
        // Trakt is fetched anew on each poll: 1001 must leave the collection while 1002 stays.
        waitFor(() -> !onTrakt("movies", 1001) && onTrakt("movies", 1002));
    }

    @Test
    public void traktSyncAddsTheCollectionToTheDatabaseAndPushesLocalOnes() throws Exception {
        // Trakt gets a movie and a show that are absent from the database, while 1001 and 2001
        // exist only locally, so each tab should end with two items.
        TraktMovieApi.addCollectionTrakt(items(1003), "movies", token).blockingFirst();
        TraktMovieApi.addCollectionTrakt(items(2002), "shows", token).blockingFirst();
        FavoriteActivity screen = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        screen.findViewById(R.id.imgSync).performClick();
        GridView movies = grid(screen, "movie");
        GridView shows = grid(screen, "tv");
        waitFor(() -> movies.getCount() == 2 && shows.getCount() == 2);
        assertTrue(db.isFavorite(1003, "movie") && db.isFavorite(2002, "tv"));
        waitFor(() -> onTrakt("movies", 1001) && onTrakt("shows", 2001));
    }

    @Test
    public void syncWithAnEmptyCollectionReloadsAndPushesTheLocalOnes() throws Exception {
        // With an empty Trakt collection the sync pulls nothing, yet each tab must still reload
        // its one favourite and push it.
        FavoriteActivity screen = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        screen.findViewById(R.id.imgSync).performClick();
        GridView movies = grid(screen, "movie");
        waitFor(() -> movies.getCount() == 1 && grid(screen, "tv").getCount() == 1);
        // The loading view lives in the grid's grandparent and must be hidden once the sync is
        // done.
        assertEquals(View.GONE, ((View) movies.getParent().getParent()).findViewById(R.id.loading).getVisibility());
        waitFor(() -> onTrakt("movies", 1001) && onTrakt("shows", 2001));
    }

    @Test
    public void aRecreatedScreenStillRemovesFromTheVisibleList() throws Exception {
        // recreate() rebuilds the activity, so the grid is read from the new instance, and
        // removing its only movie must empty it.
        FavoriteActivity screen = Robolectric.buildActivity(FavoriteActivity.class).setup().recreate().get();
        GridView movies = grid(screen, "movie");
        movies.getOnItemLongClickListener().onItemLongClick(movies, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> movies.getCount() == 0);
    }

    @Test
    public void aReloadThatFindsFavouritesHidesTheNoDataText() {
        db.deleteFavorite(1001, "movie");
        FavoriteFragment movies = fragment(Robolectric.buildActivity(FavoriteActivity.class).setup().get(), "movie");
        View noData = movies.getView().findViewById(R.id.tvNoData);
        assertEquals(View.VISIBLE, noData.getVisibility());
        db.addFavorite(favorite(1002, "Harbor Lights", "movie"));
        // The check follows without waiting, so the test expects getData to hide the text before
        // it returns.
        movies.getData();
        assertEquals(View.GONE, noData.getVisibility());
    }

    /** Poster replies still on their way when the screen is left (held in a main-thread scheduler the test runs) touch nothing. */
    @Test
    public void posterRepliesAfterLeavingTheScreenNoLongerTouchItsList() throws Exception {
        TestScheduler mainThread = new TestScheduler();
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> mainThread);
        try {
            ActivityController<FavoriteActivity> screen = Robolectric.buildActivity(FavoriteActivity.class).setup();
            Favorites movie = (Favorites) grid(screen.get(), "movie").getItemAtPosition(0);
            screen.pause().stop().destroy();
            // Up to 50 rounds of 20 ms, about a second, let replies arrive and then run what they
            // queued for the main thread; a thumb set meanwhile ends the loop and fails the check.
            for (int i = 0; i < 50 && movie.getmThumb().isEmpty(); i++) {
                Thread.sleep(20);
                mainThread.triggerActions();
            }
            assertEquals("", movie.getmThumb());
        } finally {
            // Restores the default main-thread scheduler for later tests.
            RxAndroidPlugins.reset();
        }
    }

    private static Favorites favorite(long id, String title, String type) {
        Favorites favorite = new Favorites();
        favorite.setTmdbId(id);
        favorite.setTitle(title);
        favorite.setmType(type);
        return favorite;
    }

    /**
     * items(1001, 1002) gives [{"ids":{"tmdb":1001}},{"ids":{"tmdb":1002}}], the shape passed to
     * the Trakt collection calls here.
     */
    private static JsonArray items(long... ids) {
        JsonArray items = new JsonArray();
        for (long id : ids) {
            items.add(JsonParser.parseString("{\"ids\":{\"tmdb\":" + id + "}}"));
        }
        return items;
    }

    /**
     * Entries nest their ids under movie or show by kind, so for shows it reads show.ids.tmdb of
     * each entry. It returns true at the first match and false if there is none, including for an
     * empty collection.
     */
    private boolean onTrakt(String kind, long id) {
        for (JsonElement e : TraktMovieApi.getCollectionTrakt(kind, token).blockingFirst().getAsJsonArray()) {
            if (e.getAsJsonObject().get(kind.equals("movies") ? "movie" : "show").getAsJsonObject()
                    .get("ids").getAsJsonObject().get("tmdb").getAsLong() == id) {
                return true;
            }
        }
        return false;
    }

    private static GridView grid(FavoriteActivity screen, String type) {
        return fragment(screen, type).getView().findViewById(R.id.grData);
    }

    private static FavoriteFragment fragment(FavoriteActivity screen, String type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Tabs are told apart by the type string in each FavoriteFragment's arguments under
            // DetailMobileTest.KEY plus aa3; an unmatched type fails with an AssertionError naming
            // it.
            if (f instanceof FavoriteFragment && type.equals(f.getArguments().getString(DetailMobileTest.KEY + "aa3"))) {
                return (FavoriteFragment) f;
            }
        }
        throw new AssertionError("no " + type + " tab");
    }
}
