/*
 * Opens the settings screen before each test and drives its choice rows: a click opens a dialog,
 * and picking an item stores the value in TinDB and updates the row's label. Several tests then
 * open a screen that reads the stored value (the home grid, a phone detail's See also, the player,
 * search) to check that it follows the pick. The stub rule serves the remote data those screens
 * load, and waitFor runs the main looper until their asynchronous loads land.
 */
package com.valsanor.net;

import static com.valsanor.net.StubRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valsanor.net.commons.Constants;
import com.valsanor.net.commons.TinDB;
import com.valsanor.net.detail.SeeAlsoFragment;
import com.valsanor.net.model.Category;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The choice rows of the settings keep what is picked, and the screens that read them follow
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingChoiceTest {
    @Rule
    public final StubRule stub = new StubRule();

    private SettingActivity settings;
    private TinDB tinDB;

    @Before
    public void openSettings() {
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Reads the same stored preferences the settings screen writes, so a pick can be checked
        // straight after its click.
        tinDB = new TinDB(settings);
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void defaultTabRowStoresThePick() {
        settings.findViewById(R.id.vDefaultTab).performClick();
        // Item 1 of the tab dialog is stored as the int 1 and shown as "Movies"; the 0 passed to
        // getInt is only the fallback when nothing is stored.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, tinDB.getInt(Constants.DEFAULT_TAB, 0));
        assertEquals("Movies", text(R.id.tvTab));
    }

    @Test
    public void subtitleLanguageRowStoresNameAndCodes() {
        assertEquals("English", text(R.id.tvSubLanguageTwo));
        settings.findViewById(R.id.vLanguageTwo).performClick();
        ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_language);
        // Clicks position 26 with no view; as the assertions below check, that position stores the
        // index 26, the name French and the code fre.
        list.performItemClick(null, 26, 26);
        // 23 is only the fallback when no index is stored, so this assertion proves 26 was
        // written.
        assertEquals(26, tinDB.getInt(Constants.INDEX_LANGUAGE_TWO, 23));
        assertEquals("French", tinDB.getString(Constants.COUNTRY_NAME_TWO));
        assertEquals("fre", tinDB.getString(Constants.COUNTRY_CODE_ALPHA3_TWO));
        assertEquals("French", text(R.id.tvSubLanguageTwo));
    }

    @Test
    public void defaultCategoryRowOffersTheGenresOfTheCatalogue() throws Exception {
        settings.findViewById(R.id.vDefaultCateMovie).performClick();
        // The genre dialog does not exist right after the click, so the looper runs until it
        // appears with the catalogue's genres.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.lv_language);
        // More than five rows guarantees that position 5 exists before it is read and clicked.
        assertTrue(list.getAdapter().getCount() > 5);
        Category genre = (Category) list.getAdapter().getItem(5);
        list.performItemClick(null, 5, 5);
        assertEquals(genre.getName(), tinDB.getString(Constants.NAME_CATE_MOVIE));
        assertEquals(genre.getId(), tinDB.getInt(Constants.ID_CATE_MOVIE, -1));
        assertEquals(genre.getName(), text(R.id.tvDefaultCateMovie));
    }

    @Test
    public void defaultActionStartsOnTheStoredDefault() {
        settings.findViewById(R.id.vDefaultAction).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With nothing picked, the dialog opens with position 4 checked, matching the row's "None"
        // label.
        assertEquals(4, dialog.getListView().getCheckedItemPosition());
        assertEquals("None", text(R.id.tvDefaultAction));
    }

    /** Large posters without the title line on the home grid and a phone detail's See also, then no poster. */
    @Test
    public void posterRowsChangeTheHomeGridAndThePhoneSeeAlso() throws Exception {
        settings.findViewById(R.id.vChangePosterSize).performClick();
        // Item 2 of the poster-size dialog is the large size, and the click on the hide-title row
        // below switches the title line off.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        settings.findViewById(R.id.vHideTitleYear).performClick();
        View cell = homeGrid().getChildAt(0);
        float density = settings.getResources().getDisplayMetrics().density;
        // The normal home poster is 138 dp in pixels; the large size is five quarters of it with
        // integer division, so at density 1.0 it is 138 * 5 / 4 = 172 px.
        int normal = Math.round(138 * density);
        assertEquals(normal * 5 / 4, cell.findViewById(R.id.imgThumb).getHeight());
        assertEquals(View.GONE, cell.findViewById(R.id.tvTitle).getVisibility());
        // Opens a phone detail screen for movie 1001 through DetailMobileTest's helpers and takes
        // its See also grid, which fills from the stub server later.
        RecyclerView similar = DetailMobileTest.grid(DetailMobileTest.open(DetailActivityMobile.class, 1001, "movie"), SeeAlsoFragment.class);
        waitFor(() -> similar.getChildCount() > 0);
        View also = similar.getChildAt(0);
        // See also posters start from 150 dp, so at density 1.0 the large size gives 150 * 5 / 4 =
        // 187 px.
        assertEquals(Math.round(150 * density) * 5 / 4, also.findViewById(R.id.imgThumb).getHeight());
        assertEquals(View.GONE, also.findViewById(R.id.tvName).getVisibility());
        // The hide-poster row takes the poster out of the cell; this is checked on the first cell
        // of a freshly built grid.
        settings.findViewById(R.id.vHidePoster).performClick();
        assertEquals(View.GONE, homeGrid().getChildAt(0).findViewById(R.id.imgThumb).getVisibility());
    }

    /** The grid of a new main screen, its first cells shown. */
    private static GridView homeGrid() throws Exception {
        // Each call builds a new main screen, so the grid reflects the settings as they stand at
        // that moment.
        GridView grid = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.grData);
        waitFor(() -> grid.getChildCount() > 0);
        return grid;
    }

    @Test
    public void subtitleRowsColourAndSizeThePlayerCaption() {
        settings.findViewById(R.id.vSubtitleColor).performClick();
        // Item 1 of the colour dialog is the colour #FC3103 and item 6 of the size dialog is 24
        // sp, as the player checks below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        settings.findViewById(R.id.vSubtitleSize).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        Intent intent = new Intent(settings, PlayerActivityVer2.class);
        intent.putExtra(Constants.PLAY_URL, "https://media.example/v/1005-720p.mp4");
        // The player is started with a play URL extra and reads the stored caption picks when it
        // is set up.
        ActivityController<PlayerActivityVer2> player = Robolectric.buildActivity(PlayerActivityVer2.class, intent).setup();
        TextView caption = player.get().findViewById(R.id.tvSubtitle);
        assertEquals(Color.parseColor("#FC3103"), caption.getCurrentTextColor());
        // getTextSize is in pixels, so 24 sp is scaled by scaledDensity and compared within 0.01.
        assertEquals(24 * settings.getResources().getDisplayMetrics().scaledDensity, caption.getTextSize(), 0.01);
        // Pauses, stops and destroys the player so it is not left running after the test.
        player.pause().stop().destroy();
    }

    @Test
    public void adultRowAddsTheAdultTitleToSearch() throws Exception {
        // Before the adult row is switched on, the search lists one title; after it, the adult
        // title follows it.
        assertEquals(Arrays.asList("The Iron Orchard"), searchMovies("orchard"));
        settings.findViewById(R.id.vAdultVideo).performClick();
        assertEquals(Arrays.asList("The Iron Orchard", "Orchard After Dark"), searchMovies("orchard"));
    }

    private static List<String> searchMovies(String query) throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.edtSearch)).setText(query);
        search.findViewById(R.id.imgSearch).performClick();
        // The movie results sit in a fragment the search screen keeps in a static field; its grid
        // fills once the stub server answers.
        GridView movies = SearchActivity.movieFragment.getView().findViewById(R.id.grData);
        waitFor(() -> movies.getCount() > 0);
        return SearchTest.titles(movies);
    }

    @Test
    public void forceTvRowOpensTheTvDetailScreen() throws Exception {
        settings.findViewById(R.id.vForceTV).performClick();
        homeGrid().performItemClick(null, 0, 0);
        // The detail screen is started by the main screen, not by settings, so the start is read
        // from the application's shadow, which sees starts made by any activity.
        Intent detail = shadowOf(settings.getApplication()).getNextStartedActivity();
        assertEquals(DetailActivityLand.class.getName(), detail.getComponent().getClassName());
    }
}
