/*
 * Drives SearchActivity under Robolectric with StubRule in place. Typing fills a suggestion list,
 * and the search button runs the query on two SearchFragment pages, one for movies and one for TV
 * shows, each with a GridView of results. Tests reach the pages through the static
 * SearchActivity.movieFragment and tvShowFragment fields or through the fragment manager, and read
 * titles from the grids' Movie items. Shared static state is restored afterwards:
 * StubServer.pageSize in a finally block, and RxJava's I/O scheduler handler in @After.
 */
package com.valsanor.net;

import static com.valsanor.net.StubRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.valsanor.net.database.SearchHistoryTable;
import com.valsanor.net.fragment.SearchFragment;
import com.valsanor.net.model.Movie;
import com.valsanor.stub.StubServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

/**
 * The search screen: suggestions while typing, and the query run on the Movies and TV Shows tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public final StubRule stub = new StubRule();

    @Test
    public void typedWordListsMatchingSuggestionsAndATapOpensTheDetails() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Each prefix is set in turn as if typed, and only the match for the full word should be
        // listed.
        for (String typed : new String[]{"h", "ha", "har", "harb", "harbo", "harbor"}) {
            ((EditText) search.findViewById(R.id.edtSearch)).setText(typed);
        }
        ListView suggestions = search.findViewById(R.id.lvSuggest);
        waitFor(() -> suggestions.getCount() > 0);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        assertEquals(Arrays.asList("Harbor Lights"), titles(suggestions));
        suggestions.performItemClick(null, 0, 0);
        // The details screen is read from the application's queue of started activities.
        Intent detail = shadowOf(search.getApplication()).getNextStartedActivity();
        assertEquals(DetailActivityMobile.class.getName(), detail.getComponent().getClassName());
        assertEquals(1002, detail.getLongExtra("com.valsanor.net.commons.aa1", 0));
        assertEquals("movie", detail.getStringExtra("com.valsanor.net.commons.aa3"));
    }

    /** Page size 1: the two matching movies come in two pages, the one show in one. */
    @Test
    public void searchFillsBothTabsPageByPage() throws Exception {
        // pageSize is a static of StubServer shared by all tests, so finally restores 20 even when
        // an assertion fails.
        StubServer.pageSize = 1;
        try {
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
            ((EditText) search.findViewById(R.id.edtSearch)).setText("he");
            search.findViewById(R.id.imgSearch).performClick();
            GridView movies = SearchActivity.movieFragment.getView().findViewById(R.id.grData);
            GridView shows = SearchActivity.tvShowFragment.getView().findViewById(R.id.grData);
            waitFor(() -> movies.getCount() == 2 && shows.getCount() == 1);
            List<String> found = titles(movies);
            // Pages may arrive in any order, so the titles are sorted before comparing.
            Collections.sort(found);
            assertEquals(Arrays.asList("The Iron Orchard", "The Quiet Harvest"), found);
            assertEquals(Arrays.asList("Little Kitchen"), titles(shows));
        } finally {
            StubServer.pageSize = 20;
        }
    }

    @Test
    public void searchKeepsItsKeywordUntilTheSettingsRowClearsIt() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.edtSearch)).setText("harbor");
        // Searching records the keyword in the search history table, which is read here directly.
        search.findViewById(R.id.imgSearch).performClick();
        SearchHistoryTable table = new SearchHistoryTable(search);
        assertEquals(Arrays.asList("harbor"), table.getHistorySearch(10));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The settings row clears the history without a confirmation dialog, since the count is
        // checked right after the click.
        settings.findViewById(R.id.tvClearSearchHistory).performClick();
        assertEquals(0, table.getHistorySearch(10).size());
    }

    @Test
    public void emptyQueryListsNothingAndShowsTheToast() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Searching with the field left empty.
        search.findViewById(R.id.imgSearch).performClick();
        assertEquals("Please input search movie name!", ShadowToast.getTextOfLatestToast());
        GridView movies = SearchActivity.movieFragment.getView().findViewById(R.id.grData);
        assertEquals(0, movies.getCount());
    }

    /** A new character clears the shown suggestions at once, before its own answer comes. */
    @Test
    public void typingAgainEmptiesTheShownSuggestionsBeforeTheAnswer() {
        CalendarTest.hold();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText field = search.findViewById(R.id.edtSearch);
        ListView suggestions = search.findViewById(R.id.lvSuggest);
        field.setText("harbor");
        CalendarTest.answerNewestFirst();
        assertEquals(Arrays.asList("Harbor Lights"), titles(suggestions));
        field.setText("harbor l");
        // No answer has been released since the new text, so an empty list shows that the clearing
        // happens on the change itself.
        assertEquals(Collections.emptyList(), titles(suggestions));
        CalendarTest.answerNewestFirst();
        assertEquals(Arrays.asList("Harbor Lights"), titles(suggestions));
    }

    /** A second search while the first is still on its way lists only the second one's titles. */
    @Test
    public void aNewSearchDropsTheResultsOfThePreviousOne() {
        // Both searches are started before answerNewestFirst, so the older search's replies come
        // last.
        CalendarTest.hold();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText field = search.findViewById(R.id.edtSearch);
        field.setText("he");
        search.findViewById(R.id.imgSearch).performClick();
        field.setText("harbor");
        search.findViewById(R.id.imgSearch).performClick();
        CalendarTest.answerNewestFirst();
        assertEquals(Arrays.asList("Harbor Lights"), titles(grid(SearchActivity.movieFragment)));
        // The word he matches a show, so an empty TV tab shows that the first search's reply was
        // dropped.
        assertEquals(0, grid(SearchActivity.tvShowFragment).getCount());
    }

    /** newInstance gives no type: the page searches movies, the default. */
    @Test
    public void aPageWithoutTypeSearchesMovies() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchFragment page = SearchFragment.newInstance();
        // commitNow attaches the page at once, so its view and grid exist for the search.
        search.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.performSearch("harbor");
        waitFor(() -> grid(page).getCount() == 1);
        assertEquals(Arrays.asList("Harbor Lights"), titles(grid(page)));
    }

    /** After a rotation, and after another search screen came and went, the search fills this screen's tabs. */
    @Test
    public void searchFillsTheTabsOfTheScreenShownAfterARotationOrASecondSearchScreen() throws Exception {
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class).setup();
        // After recreate(), he finds two movies and one show, three in all.
        screen.recreate();
        searchFillsTabs(screen.get(), "he", 3);
        screen.pause().stop();
        // A second search screen runs its whole lifecycle while this one is stopped, and then this
        // one comes back to the front.
        Robolectric.buildActivity(SearchActivity.class).setup().pause().stop().destroy();
        screen.restart().resume();
        searchFillsTabs(screen.get(), "harbor", 1);
    }

    private static void searchFillsTabs(SearchActivity search, String word, int found) throws Exception {
        ((EditText) search.findViewById(R.id.edtSearch)).setText(word);
        search.findViewById(R.id.imgSearch).performClick();
        List<GridView> tabs = new ArrayList<>();
        // The tabs come from this screen's own fragment manager, not the static fields, so the
        // count belongs to the screen on show.
        for (Fragment page : search.getSupportFragmentManager().getFragments()) {
            if (page instanceof SearchFragment) {
                tabs.add(grid(page));
            }
        }
        // Exactly two search pages must exist, with no leftovers from the screen built before the
        // rotation.
        assertEquals(2, tabs.size());
        // The tabs' combined count is checked, so it does not matter which one holds the movies.
        waitFor(() -> tabs.get(0).getCount() + tabs.get(1).getCount() == found);
    }

    @After
    public void release() {
        // Setting the handler to null makes Schedulers.io() the default again for later tests.
        RxJavaPlugins.setIoSchedulerHandler(null);
    }

    private static GridView grid(Fragment page) {
        return page.getView().findViewById(R.id.grData);
    }

    /**
     * Shared with other tests; any adapter view whose items are Movie objects can be read.
     */
    static List<String> titles(android.widget.AdapterView<?> list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((Movie) list.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }
}
