/*
 * Exercises DatabaseHelper and SearchHistoryTable against the Robolectric application: favorites,
 * watched movies and episodes, resume positions, watch-list bookmarks and search keywords. Each
 * test adds rows through the helper's own methods, often with duplicates, then asserts counts and
 * lookups to show which columns make a row unique. Some tests write time_stamp or time_search
 * directly with SQL so that ordering by time can be checked without waiting on the clock. One test
 * installs a cursor factory through setOpenParams to check that every cursor a run opens is
 * closed.
 */
package com.valsanor.net.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.valsanor.net.commons.Constants;
import com.valsanor.net.model.Favorites;
import com.valsanor.net.model.History;
import com.valsanor.net.model.Recent;
import com.valsanor.net.model.WatchList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each test method gets a new instance and helper; the exact counts below assume every test
     * starts with empty tables.
     */
    private final DatabaseHelper db = new DatabaseHelper(context);

    private static Favorites favorite(long id, String type) {
        Favorites f = new Favorites();
        f.setTmdbId(id);
        f.setmType(type);
        f.setTitle("Title " + id);
        f.setYear(2001);
        return f;
    }

    @Test
    public void favoritesAreKeptOncePerIdAndType() {
        // Adding the same id and type twice leaves one row, while the same id as "tv" is a second
        // row, so the total is 2 and the movie list is 1.
        db.addFavorite(favorite(5, "movie"));
        db.addFavorite(favorite(5, "movie"));
        db.addFavorite(favorite(5, "tv"));
        assertEquals(2, db.getAllFavorite().size());
        ArrayList<Favorites> movies = db.getListFavorite("movie");
        assertEquals(1, movies.size());
        assertEquals(5L, movies.get(0).getTmdbId());
        assertEquals("Title 5", movies.get(0).getTitle());
        assertEquals(2001, movies.get(0).getYear());

        // Deleting by id and type leaves the "tv" favorite for id 5 in place.
        db.deleteFavorite(5, "movie");
        assertFalse(db.isFavorite(5, "movie"));
        assertTrue(db.isFavorite(5, "tv"));
    }

    @Test
    public void watchedMovieIsAddedOnceAndDeleted() {
        assertFalse(db.isHistoryMovie(7));
        // The repeated add must not make a second row, so getAllHistory stays at one entry.
        db.addHistoryMovie(7, "Film");
        db.addHistoryMovie(7, "Film");
        assertTrue(db.isHistoryMovie(7));
        assertEquals(1, db.getAllHistory().size());
        db.deleteHistoryMovies(7);
        assertFalse(db.isHistoryMovie(7));
    }

    @Test
    public void watchedMovieIsNotAnEpisodeOfAShowWithTheSameId() {
        // An episode of show 7 must not count as movie 7 watched, and deleting movie 7 must leave
        // that episode row, so history is told apart by type as well as id.
        db.addHistoryShow(7, "Show", "tv", 1, 2);
        assertFalse(db.isHistoryMovie(7));
        db.addHistoryMovie(7, "Film");
        assertTrue(db.isHistoryMovie(7));
        db.deleteHistoryMovies(7);
        assertTrue(db.isHistoryShow(7, 1, 2));
    }

    @Test
    public void watchedEpisodesAreKeptPerSeasonAndEpisode() {
        // The duplicate S1E2 is kept once and S1E3 is added, giving 2 rows; the first row returned
        // is S1E2 with its title, type and id intact.
        db.addHistoryShow(9, "Show", "tv", 1, 2);
        db.addHistoryShow(9, "Show", "tv", 1, 2);
        db.addHistoryShow(9, "Show", "tv", 1, 3);
        ArrayList<History> all = db.getAllHistory();
        assertEquals(2, all.size());
        assertEquals("Show", all.get(0).getmTitle());
        assertEquals("tv", all.get(0).getmType());
        assertEquals(9L, all.get(0).getmFilmId());
        assertEquals(1, all.get(0).getSeasonNumber());
        assertEquals(2, all.get(0).getEpisodeNumber());

        // Removing S1E2 must leave S1E3 of the same show.
        db.deleteHistoryEpisode(9, 1, 2);
        assertFalse(db.isHistoryShow(9, 1, 2));
        assertTrue(db.isHistoryShow(9, 1, 3));
    }

    /**
     * Movies pass a null episode id; episodes pass their own id and number.
     */
    private static Recent recent(String id, String type, String episodeId, int episode, long position) {
        Recent r = new Recent();
        r.setMovieId(id);
        r.setName("Name " + id);
        r.setType(type);
        r.setEpisode_id(episodeId);
        r.setCurrentEpisode(episode);
        r.setCurrentDuration(position);
        return r;
    }

    @Test
    public void recentMovieIsOneRowUpdatedInPlace() {
        // The second add for movie 7 updates the same row, so one row remains and its position is
        // 2000, read back with an empty episode id.
        db.addAndUpdateRecent(recent("7", "movie", null, 0, 1000));
        db.addAndUpdateRecent(recent("7", "movie", null, 0, 2000));
        assertEquals(1, db.getAllRecent().size());
        assertTrue(db.isRecent("7"));
        assertEquals(2000, db.getPlayPos("7", "", "movie"));
        assertEquals("Name 7", db.getRecentFromMoviesId("7").getName());
        // An unknown film id gives null rather than an empty Recent.
        assertNull(db.getRecentFromMoviesId("8"));
    }

    @Test
    public void recentEpisodesKeepOneRowPerEpisode() {
        // TV rows are keyed per episode id: e1 is updated from 100 to 150, e2 keeps 200, and the
        // unknown e3 reads as 0.
        db.addAndUpdateRecent(recent("9", "tv", "e1", 1, 100));
        db.addAndUpdateRecent(recent("9", "tv", "e2", 2, 200));
        db.addAndUpdateRecent(recent("9", "tv", "e1", 1, 150));
        assertEquals(150, db.getPlayPos("9", "e1", "tv"));
        assertEquals(200, db.getPlayPos("9", "e2", "tv"));
        assertEquals(0, db.getPlayPos("9", "e3", "tv"));
        assertTrue(db.isRecentTV("e2"));
        assertEquals(2, db.getRecentFromEpisodeId("e2").getCurrentEpisode());
        // Two stored episodes of show 9 still count as one entry in the per-type list.
        assertEquals(1, db.getRecentFromType("tv").size());
        assertEquals(0, db.getRecentFromType("movie").size());

        // Deleting by film id clears show 9, so isRecent no longer finds it.
        db.deleteRecent("9");
        assertFalse(db.isRecent("9"));
    }

    @Test
    public void continueWatchingShowsTheNewestRowOfEachFilmNewestFirst() {
        db.addAndUpdateRecent(recent("7", "movie", null, 0, 1000));
        db.addAndUpdateRecent(recent("9", "tv", "e1", 1, 100));
        db.addAndUpdateRecent(recent("9", "tv", "e2", 2, 200));
        // After these writes e1 is at 200, e2 at 300 and movie 7 at 100. Show 9 is then newest and
        // is represented by e2, its newest row, with position 200, and movie 7 follows it.
        setTime("episode_id", "e1", 200);
        setTime("episode_id", "e2", 300);
        setTime("id", "7", 100);

        ArrayList<Recent> all = db.getAllRecent();
        assertEquals(2, all.size());
        assertEquals("9", all.get(0).getMovieId());
        assertEquals("e2", all.get(0).getEpisode_id());
        assertEquals(200, all.get(0).getCurrentDuration());
        assertEquals("7", all.get(1).getMovieId());
        assertEquals("e2", db.getRecentFromType("tv").get(0).getEpisode_id());
    }

    private void setTime(String column, String value, long time) {
        // The column name is concatenated into the SQL, so only the fixed column names used in
        // this class should be passed; the values go in as bind arguments.
        db.getWritableDatabase().execSQL("update " + RecentTable.NAME + " set time_stamp=? where " + column + "=?",
                new Object[]{time, value});
    }

    private static WatchList watchList(String id, String type, int season, int episode) {
        WatchList w = new WatchList();
        w.setmMovieId(id);
        w.setName("Name " + id);
        w.setTmdb_type(type);
        w.setSeason_number(season);
        w.setEpisode_number(episode);
        return w;
    }

    @Test
    public void watchListKeepsOneBookmarkPerIdAndType() {
        // The same id and type are bookmarked once, so two rows in total; the Constants type
        // passed to the lookups must match the stored kind, which is why id 1 is found as a movie
        // but not as a show.
        db.addWatchList(watchList("1", "movie", 0, 0));
        db.addWatchList(watchList("1", "movie", 0, 0));
        db.addWatchList(watchList("2", "tv", 0, 0));
        assertEquals(2, db.getAllItemWatchlist().size());
        assertEquals(1, db.getAllWatchList(Constants.TRAKT_MOVIE).size());
        assertTrue(db.isWatchList("1", Constants.TRAKT_MOVIE));
        assertFalse(db.isWatchList("1", Constants.TRAKT_TVSHOW));
        assertTrue(db.isWatchList("2", Constants.TRAKT_TVSHOW));
        assertEquals("tv", db.getAllWatchList(Constants.TRAKT_TVSHOW).get(0).getTmdb_type());

        db.deleteWatchList("1", Constants.TRAKT_MOVIE);
        assertFalse(db.isWatchList("1", Constants.TRAKT_MOVIE));
        // Once the movie bookmark is deleted, id 1 no longer counts as bookmarked under any type.
        assertFalse(db.isBookmarkNoTraktType("1"));
    }

    @Test
    public void seasonsAndEpisodesAreBookmarkedPerNumber() {
        // Season and episode bookmarks are matched by their numbers, and they do not make show 2
        // itself a watch-list item, though isBookmarkNoTraktType still finds id 2.
        db.addWatchListSeason(watchList("2", "tv", 3, 0));
        db.addBookmarkEpisode(watchList("2", "tv", 3, 4), 2);
        assertTrue(db.isBookmarkSeason("2", 3));
        assertFalse(db.isBookmarkSeason("2", 4));
        assertTrue(db.isBookmarkEpisode("2", 3, 4));
        assertFalse(db.isBookmarkEpisode("2", 3, 5));
        assertFalse(db.isWatchList("2", Constants.TRAKT_TVSHOW));
        assertTrue(db.isBookmarkNoTraktType("2"));
        // The episode list holds only the episode bookmark, carrying episode number 4.
        ArrayList<WatchList> episodes = db.getAllWatchList(Constants.TRAKT_EPISODE);
        assertEquals(1, episodes.size());
        assertEquals(4, episodes.get(0).getEpisode_number());
    }

    /**
     * Collects the cursors made by both helpers' factories, in the order they are made.
     */
    private final List<Cursor> cursors = new ArrayList<>();

    /** Opens the database with a cursor factory that keeps every cursor it makes. */
    private SQLiteDatabase.OpenParams keepCursors() {
        // Builds each cursor exactly as the default path does, then records it so the test can
        // later check that it was closed.
        return new SQLiteDatabase.OpenParams.Builder().setCursorFactory((database, driver, table, query) -> {
            Cursor cursor = new SQLiteCursor(driver, table, query);
            cursors.add(cursor);
            return cursor;
        }).build();
    }

    @Test
    public void searchingTwiceAndReadingTheWatchListCloseEveryCursor() {
        SearchHistoryTable history = new SearchHistoryTable(context);
        // setOpenParams takes effect only while the database is not yet open, which is why both
        // helpers get it here, before any read or write.
        history.setOpenParams(keepCursors());
        db.setOpenParams(keepCursors());
        history.insertKeyword("batman");
        history.insertKeyword("batman");
        db.addWatchList(watchList("1", "movie", 0, 0));
        assertEquals(1, db.getAllItemWatchlist().size());
        // Four is the total number of cursors these five calls open together; a change that adds
        // or removes a query in them must update this number.
        assertEquals(4, cursors.size());
        for (Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void searchHistoryKeepsEachKeywordOnceNewestFirst() {
        SearchHistoryTable history = new SearchHistoryTable(context);
        // A repeated keyword is kept once, so three inserts leave two rows.
        history.insertKeyword("batman");
        history.insertKeyword("superman");
        history.insertKeyword("batman");
        assertEquals(2, history.getHistorySearch(10).size());
        // Setting superman's time_search to 1 makes it the oldest, so a limit of 1 returns only
        // batman.
        history.getWritableDatabase().execSQL("update keyword set time_search=1 where keyword=?", new Object[]{"superman"});
        assertEquals(Arrays.asList("batman"), history.getHistorySearch(1));
        // Suggestions match any keyword containing the text and are listed newest first; "super"
        // matches only superman.
        assertEquals(Arrays.asList("batman", "superman"), history.getSuggestFromDb("man", 10));
        assertEquals(Arrays.asList("superman"), history.getSuggestFromDb("super", 10));

        history.deleteAllRow();
        assertEquals(0, history.getHistorySearch(10).size());
    }
}
