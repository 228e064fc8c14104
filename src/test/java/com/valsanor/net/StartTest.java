/*
 * Walks the app's start: launch builds the launcher screen, runs the main looper so it starts the
 * main screen, then builds that main screen from the very intent it sent. Tests then read the home
 * grid and compare it with what the stub server returns for the same query, fetched directly
 * through Hosts.get. Other tests first set stub server state (page size, a config value, Trakt
 * history) and put back any static setting afterwards. The launcher controller is kept in a field
 * so closeSplash can destroy it after each test and before each relaunch in the phone loop.
 */
package com.valsanor.net;

import static com.valsanor.net.StubRule.waitFor;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.valsanor.net.commons.Constants;
import com.valsanor.net.commons.TinDB;
import com.valsanor.net.commons.Utils;
import com.valsanor.net.database.DatabaseHelper;
import com.valsanor.net.model.Movie;
import com.valsanor.net.network.Hosts;
import com.valsanor.net.network.TraktMovieApi;
import com.valsanor.stub.StubServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start (README): the launcher screen hands over to the main screen, whose grid is filled
 * from the stub server; then the home grid's category, year filter and paging, the update dialog
 * and the Trakt history sync at start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final StubRule stub = new StubRule();

    private ActivityController<SplashActivity> splashScreen;

    @Test
    public void startShowsTheMainScreenFilledFromTheStubServer() throws Exception {
        MainActivity main = launch();
        GridView grid = main.findViewById(R.id.grData);
        TextView title = main.findViewById(R.id.tvTitleCategory);
        waitFor(() -> grid.getCount() > 0);
        // Prints the category and the titles to the test output before they are checked.
        System.out.println("Category: " + title.getText());
        for (String name : titles(grid)) {
            System.out.println("  " + name);
        }
        assertEquals("Discover", title.getText().toString());
        // TV results carry their title under "name" rather than "title", so the stub query is read
        // with that key.
        assertEquals(stubTitles("discover/tv?page=1", "name"), titles(grid));
    }

    /** On a phone the menu opens the drawer with its items whole on screen, without the Download item nothing wires. */
    @Test
    public void menuOpensTheDrawerWithoutDownload() throws Exception {
        for (String phone : LinkActivityTest.PHONES) {
            // Each phone size is applied as resource qualifiers, and the earlier launcher screen
            // is closed before the next launch.
            RuntimeEnvironment.setQualifiers(phone);
            closeSplash();
            MainActivity main = launch();
            main.findViewById(R.id.imgMenu).performClick();
            DrawerLayout drawer = main.findViewById(R.id.mDrawer);
            // Robolectric draws no frames, so the drawer's slide is stepped here as a frame would.
            waitFor(() -> {
                drawer.computeScroll();
                return drawer.isDrawerOpen(GravityCompat.START);
            });
            // The Download item must be hidden, and each item in the list below must lie fully on
            // screen for every phone.
            assertEquals(View.GONE, main.findViewById(R.id.vDownload).getVisibility());
            for (int id : new int[]{R.id.vMovie, R.id.vTvShow, R.id.vFavorite, R.id.vCalendar, R.id.vSetting, R.id.tvSite}) {
                assertTrue(phone, LinkActivityTest.onScreen(main.findViewById(id)));
            }
        }
    }

    @Test
    @Config(qualifiers = "television")
    public void categoryPickListsThatCategory() throws Exception {
        MainActivity main = movies();
        List<String> discover = titles(main.findViewById(R.id.grData));
        main.findViewById(R.id.imgCategory).performClick();
        // Picks from the popup menu that the category button opened; pick idles the looper so the
        // new list starts loading.
        pick("Comedy");
        GridView grid = main.findViewById(R.id.grData);
        waitFor(() -> grid.getCount() > 0);
        assertEquals("Comedy", ((TextView) main.findViewById(R.id.tvTitleCategory)).getText().toString());
        // The expected list is the stub's movie discover query with the genre id of the Comedy
        // pick, and the next line checks that it differs from the unfiltered first page.
        assertEquals(stubTitles("discover/movie?page=1&with_genres=35", "title"), titles(grid));
        assertNotEquals(discover, titles(grid));
    }

    @Test
    public void yearFilterListsThatYear() throws Exception {
        MainActivity main = movies();
        main.findViewById(R.id.imgMore).performClick();
        pick("Year filter");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Finds the position of 2022 in the same year list the dialog shows and clicks that
        // position.
        shadowOf(dialog).clickOnItem(Arrays.asList(Utils.createListFilter()).indexOf("2022"));
        GridView grid = main.findViewById(R.id.grData);
        waitFor(() -> grid.getCount() > 0);
        // Only one stub movie matches 2022, so the grid holds a single title.
        assertEquals(Arrays.asList("Velocity Run"), titles(grid));
    }

    @Test
    public void scrollingLoadsTheNextPages() throws Exception {
        // The page size is a static setting of the stub server shared by all tests, so the finally
        // block puts back 20 even when an assertion fails.
        StubServer.pageSize = 2;
        try {
            MainActivity main = movies();
            GridView grid = main.findViewById(R.id.grData);
            // Six rows at two per page means the grid has loaded pages 1, 2 and 3, and the next
            // lines build their titles in that order.
            waitFor(() -> grid.getCount() == 6);
            List<String> pages = new ArrayList<>();
            for (int page = 1; page <= 3; page++) {
                pages.addAll(stubTitles("discover/movie?page=" + page, "title"));
            }
            assertEquals(pages, titles(grid));
        } finally {
            StubServer.pageSize = 20;
        }
    }

    @Test
    public void higherBuildInTheConfigShowsTheUpdateDialog() throws Exception {
        // The stub config reports update build 4, higher than the app's own build, so the main
        // screen shows the update dialog.
        StubServer.config("update_build", "4");
        launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update available", shadowOf(dialog).getTitle().toString());
        // The negative button reads Cancel, which marks the update as optional rather than forced.
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    /** An update that isn't forced: cancelling its dialog (back, or a touch outside) leaves the app running. */
    @Test
    public void cancellingAnOptionalUpdateKeepsTheAppRunning() throws Exception {
        StubServer.config("update_build", "4");
        launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // System.exit would end the test run: here it throws instead.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("the app ended with " + status);
            }
        });
        try {
            ShadowAlertDialog.getLatestAlertDialog().cancel();
            // Runs the main looper so whatever the cancel posts happens inside the try, while
            // exits still throw.
            shadowOf(getMainLooper()).idle();
        } finally {
            // Removes the manager again so later tests run without it.
            System.setSecurityManager(null);
        }
        // A kill of the app's own process would be recorded by Robolectric's process shadow, and
        // none must be.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** Movie 1001 is watched on the Trakt account, no show is: both kinds are synced at start. */
    @Test
    public void traktHistoryIsWrittenToTheDatabaseAtStart() throws Exception {
        String device = TraktMovieApi.getCodeTrakt().blockingFirst().getAsJsonObject().get("device_code").getAsString();
        // The device code is traded for a token, and that token then records movie 1001 as watched
        // before the app is given it.
        String token = TraktMovieApi.getTokenTrakt(device).blockingFirst().getAsJsonObject().get("access_token").getAsString();
        JsonArray movies = new JsonArray();
        movies.add(JsonParser.parseString("{\"ids\":{\"tmdb\":1001}}"));
        TraktMovieApi.addHistory(movies, "movies", token).blockingFirst();
        new TinDB(RuntimeEnvironment.getApplication()).putString(Constants.TOKEN_TRAKT, token);
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Proves the movie is not in the local database yet, so only the start-up sync can add it.
        assertFalse(db.isHistoryMovie(1001));
        // Building the main screen runs the start-up sync with the stored token.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> db.isHistoryMovie(1001));
        Thread.sleep(500);
    }

    /** The splash screen stays on the bus while it lives: closed, it relays no later test's lookups. */
    @After
    public void closeSplash() {
        // Does nothing when no launcher screen was built, and clearing the field keeps a second
        // call from destroying it twice.
        if (splashScreen != null) {
            splashScreen.pause().stop().destroy();
            splashScreen = null;
        }
    }

    /** The launcher's React screen calls navigateToNative, which opens the main screen. */
    private MainActivity launch() {
        splashScreen = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = splashScreen.get();
        // Runs the launcher's posted work, which is where it starts the next screen.
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The launcher leaves the react flag set to true in the stored preferences.
        assertTrue(new TinDB(splash).getBoolean("react"));
        // The main screen is built from the intent the launcher started, so it gets the same
        // extras.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** The main screen on the movie tab, its first page shown. */
    private MainActivity movies() throws Exception {
        // Stores tab 1 before the launch; the settings tests show that index 1 is Movies.
        new TinDB(RuntimeEnvironment.getApplication()).putInt(Constants.DEFAULT_TAB, 1);
        MainActivity main = launch();
        GridView grid = main.findViewById(R.id.grData);
        waitFor(() -> grid.getCount() > 0);
        return main;
    }

    /** Taps the item of the popup menu on screen that has this title. */
    private static void pick(String title) {
        // The popup list is the latest popup window of the app, and each of its adapter items is a
        // menu item.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(((MenuItem) items.getItem(i)).getTitle().toString())) {
                list.performItemClick(null, i, items.getItemId(i));
                // Idles the looper so the click's posted work runs before the caller goes on.
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            // Reads every adapter item through getItemAtPosition, so rows not yet drawn are
            // included.
            titles.add(((Movie) grid.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    private static List<String> stubTitles(String query, String key) throws Exception {
        List<String> titles = new ArrayList<>();
        // Hosts.get sends the query to the movie database host, which the stub rule points at the
        // stub server, so the expected list comes from the same stub as the app's grid.
        String body = Hosts.get("https://api.themoviedb.org/3/" + query);
        for (JsonElement result : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("results")) {
            // Each entry of results gives its title under the given key, kept in the order the
            // stub returns.
            titles.add(result.getAsJsonObject().get(key).getAsString());
        }
        return titles;
    }

}
