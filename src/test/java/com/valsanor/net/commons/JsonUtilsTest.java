/*
 * Checks how JsonUtils turns parsed JSON into model lists: results lists, seasons, episodes and
 * genres keyed by TMDB ids, plus watched and recent lists built from nested movie and show
 * objects. Each test builds its input with the json helper, calls one parser and asserts the
 * fields it reads, the rows it filters out and what empty or null input gives. One test seeds a
 * DatabaseHelper on the Robolectric application first, so the favorite and watched flags set by
 * the home and collection parsers can be checked.
 */
package com.valsanor.net.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.valsanor.net.database.DatabaseHelper;
import com.valsanor.net.model.Category;
import com.valsanor.net.model.Episode;
import com.valsanor.net.model.Favorites;
import com.valsanor.net.model.History;
import com.valsanor.net.model.Movie;
import com.valsanor.net.model.Recent;
import com.valsanor.net.model.Season;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    /**
     * Swaps every single quote for a double quote before parsing, so JSON literals need no
     * escaping; as a result no test value may contain an apostrophe.
     */
    private static JsonElement json(String s) {
        return JsonParser.parseString(s.replace('\'', '"'));
    }

    /**
     * Alpha carries both a movie title with release_date and a show name with first_air_date,
     * while Beta has no first_air_date and null poster and release date, so both parse types can
     * be checked for their fallback to empty strings.
     */
    private static final String RESULTS = "{'results':["
            + "{'id':11,'title':'Alpha','name':'Alpha Show','overview':'o1','poster_path':'/p.jpg',"
            + "'backdrop_path':null,'release_date':'2001-02-03','first_air_date':'1999-01-01','media_type':'movie'},"
            + "{'id':12,'title':'Beta','name':'Beta Show','overview':'o2','poster_path':null,"
            + "'backdrop_path':'/b.jpg','release_date':null,'media_type':'tv'}]}";

    @Test
    public void listMovieReadsTitleAndDateByType() {
        // With type "movie" the parser is expected to take title and release_date, prefix
        // poster_path into the thumb, and turn the null backdrop, release date and poster into ""
        // rather than null.
        ArrayList<Movie> movies = JsonUtils.parseListMovie(json(RESULTS), "movie");
        assertEquals(2, movies.size());
        Movie a = movies.get(0);
        assertEquals(11L, a.getId());
        assertEquals("Alpha", a.getTitle());
        assertEquals("2001-02-03", a.getYear());
        assertEquals("movie", a.getType());
        assertTrue(a.getThumb().endsWith("/p.jpg"));
        assertEquals("", a.getCover());
        assertEquals("", movies.get(1).getYear());
        assertEquals("", movies.get(1).getThumb());

        // With type "tv" the same rows give name and first_air_date instead; Beta's absent
        // first_air_date also ends up as "".
        ArrayList<Movie> shows = JsonUtils.parseListMovie(json(RESULTS), "tv");
        assertEquals("Alpha Show", shows.get(0).getTitle());
        assertEquals("1999-01-01", shows.get(0).getYear());
        assertEquals("", shows.get(1).getYear());
    }

    @Test
    public void listMovieGivesEmptyListForNoResultsAndNullForNull() {
        // An empty results array gives an empty list but a null element gives null; the home
        // parser is also expected to accept a null helper when there are no rows to flag.
        assertEquals(0, JsonUtils.parseListMovie(json("{'results':[]}"), "movie").size());
        assertNull(JsonUtils.parseListMovie(null, "movie"));
        assertEquals(0, JsonUtils.parseListMovieHome(json("{'results':[]}"), "movie", null).size());
    }

    @Test
    public void homeAndCollectionListsFlagFavoritesAndWatchedMovies() {
        // Seeds a favorite stored for id 12 as "tv" and a watched movie with id 11.
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        Favorites f = new Favorites();
        f.setTmdbId(12);
        f.setmType("tv");
        db.addFavorite(f);
        db.addHistoryMovie(11, "Alpha");

        // Parsed as "movie", row 11 is flagged watched, but row 12 is not a favorite, because that
        // favorite was stored under "tv": the flags match on id and type together.
        ArrayList<Movie> home = JsonUtils.parseListMovieHome(json(RESULTS), "movie", db);
        assertTrue(home.get(0).isHistory());
        assertFalse(home.get(0).isFavorite());
        assertFalse(home.get(1).isFavorite());

        // The collection parser keeps only rows whose media_type equals the asked type, so only
        // Beta survives, named from 'name' and flagged favorite but not watched.
        ArrayList<Movie> tv = JsonUtils.parseListMovieCollection(json(RESULTS), "tv", db);
        assertEquals(1, tv.size());
        assertEquals(12L, tv.get(0).getId());
        assertEquals("Beta Show", tv.get(0).getTitle());
        assertTrue(tv.get(0).isFavorite());
        assertFalse(tv.get(0).isHistory());
        // A row of another media_type is dropped and leaves an empty list, whereas an empty
        // results array gives null; callers must handle both.
        assertEquals(0, JsonUtils.parseListMovieCollection(json("{'results':[{'media_type':'person'}]}"), "movie", db).size());
        assertNull(JsonUtils.parseListMovieCollection(json("{'results':[]}"), "movie", db));
    }

    /**
     * One season already aired, one dated 2999 and one with no air date, to test the date filter.
     */
    private static final String SEASONS = "{'seasons':["
            + "{'id':1,'name':'S1','season_number':1,'poster_path':'/s1.jpg','air_date':'2000-01-01'},"
            + "{'id':2,'name':'S2','season_number':2,'poster_path':null,'air_date':'2999-01-01'},"
            + "{'id':3,'name':'S3','season_number':3,'poster_path':null,'air_date':null}]}";

    @Test
    public void seasonsOfMeKeepOnlyAiredOrUndated() {
        // With true, season 2 (future date) is dropped and seasons 1 and 3 remain in input order;
        // with false all three are kept.
        ArrayList<Season> mine = JsonUtils.parseSeason(json(SEASONS), true);
        assertEquals(2, mine.size());
        assertEquals(1, mine.get(0).getNumber());
        assertEquals(3, mine.get(1).getNumber());
        assertTrue(mine.get(0).getThumb().endsWith("/s1.jpg"));
        assertEquals("", mine.get(1).getThumb());
        assertEquals(3, JsonUtils.parseSeason(json(SEASONS), false).size());
    }

    @Test
    public void seasonsAndEpisodesGiveNullForNullOrEmpty() {
        // Unlike parseListMovie and parseCategory, these two give null rather than an empty list
        // for an empty array.
        assertNull(JsonUtils.parseSeason(null, false));
        assertNull(JsonUtils.parseSeason(json("{'seasons':[]}"), false));
        assertNull(JsonUtils.parseEpisodes(null, false));
        assertNull(JsonUtils.parseEpisodes(json("{'episodes':[]}"), true));
    }

    @Test
    public void episodesOfMeKeepOnlyAiredOrUndated() {
        String s = "{'episodes':["
                + "{'id':7,'name':'E1','overview':'ov','episode_number':1,'season_number':2,'still_path':'/e.jpg','air_date':'2000-01-01'},"
                + "{'id':8,'name':'E2','overview':'','episode_number':2,'season_number':2,'still_path':null,'air_date':'2999-01-01'},"
                + "{'id':9,'name':'E3','overview':'','episode_number':3,'season_number':2,'still_path':null,'air_date':null}]}";
        // Same date rule as seasons: E2 is dropped with true, leaving E1 and the undated E3, while
        // false keeps all three.
        ArrayList<Episode> mine = JsonUtils.parseEpisodes(json(s), true);
        assertEquals(2, mine.size());
        Episode e = mine.get(0);
        assertEquals(7, e.getId());
        assertEquals("E1", e.getName());
        assertEquals("ov", e.getOverview());
        assertEquals("2000-01-01", e.getDate());
        assertEquals(2, e.getSeason_number());
        assertTrue(e.getThumb().endsWith("/e.jpg"));
        assertEquals(3, mine.get(1).getEpisode_number());
        assertEquals("", mine.get(1).getThumb());
        assertEquals(3, JsonUtils.parseEpisodes(json(s), false).size());
    }

    @Test
    public void categoriesLeaveOutGenre16() {
        // Genre 16 is left out, so two genres give one category; null gives null and an empty
        // array an empty list.
        ArrayList<Category> c = JsonUtils.parseCategory(json("{'genres':[{'id':28,'name':'Action'},{'id':16,'name':'Animation'}]}"));
        assertEquals(1, c.size());
        assertEquals(28, c.get(0).getId());
        assertEquals("Action", c.get(0).getName());
        assertNull(JsonUtils.parseCategory(null));
        assertEquals(0, JsonUtils.parseCategory(json("{'genres':[]}")).size());
    }

    @Test
    public void watchedShowsGiveOneHistoryPerEpisode() {
        // The first show expands to S1E1, S1E2 and S2E5, three entries in input order; the second
        // show has a null tmdb id and adds nothing.
        String s = "[{'show':{'title':'Show','ids':{'tmdb':55}},'seasons':[{'number':1,'episodes':[{'number':1},{'number':2}]},"
                + "{'number':2,'episodes':[{'number':5}]}]},"
                + "{'show':{'title':'NoId','ids':{'tmdb':null}},'seasons':[{'number':1,'episodes':[{'number':1}]}]}]";
        ArrayList<History> h = JsonUtils.parseHistoryShow(json(s));
        assertEquals(3, h.size());
        History last = h.get(2);
        assertEquals(55L, last.getmFilmId());
        assertEquals("Show", last.getmTitle());
        assertEquals("tv", last.getmType());
        assertEquals(2, last.getSeasonNumber());
        assertEquals(5, last.getEpisodeNumber());
        assertNull(JsonUtils.parseHistoryShow(json("[]")));
        assertNull(JsonUtils.parseHistoryShow(null));
    }

    @Test
    public void watchedMoviesSkipMissingOrZeroIds() {
        // M2 with tmdb 0 and M3 with null ids are both skipped, leaving only M1.
        String s = "[{'movie':{'title':'M1','ids':{'tmdb':101}}},{'movie':{'title':'M2','ids':{'tmdb':0}}},"
                + "{'movie':{'title':'M3','ids':null}}]";
        ArrayList<History> h = JsonUtils.parseHistoryMovie(json(s));
        assertEquals(1, h.size());
        assertEquals(101L, h.get(0).getmFilmId());
        assertEquals("M1", h.get(0).getmTitle());
        assertEquals("movie", h.get(0).getmType());
        assertNull(JsonUtils.parseHistoryMovie(json("[]")));
    }

    @Test
    public void recentsReadMovieOrShowAndNeedTitleAndId() {
        // Each row holds both a movie and a show, and the type argument picks which one is read;
        // row two is rejected both ways, its movie for a null title and its show for id 0.
        String s = "[{'movie':{'title':'M1','ids':{'tmdb':101}},'show':{'title':'S1','ids':{'tmdb':202}}},"
                + "{'movie':{'title':null,'ids':{'tmdb':102}},'show':{'title':'S2','ids':{'tmdb':0}}}]";
        ArrayList<Recent> movies = JsonUtils.parseDataRecent(json(s), "movie");
        assertEquals(1, movies.size());
        // The numeric tmdb id comes back as a string.
        assertEquals("101", movies.get(0).getMovieId());
        assertEquals("M1", movies.get(0).getName());
        assertEquals("movie", movies.get(0).getType());
        ArrayList<Recent> shows = JsonUtils.parseDataRecent(json(s), "tv");
        assertEquals(1, shows.size());
        assertEquals("202", shows.get(0).getMovieId());
        assertEquals("tv", shows.get(0).getType());
        assertNull(JsonUtils.parseDataRecent(json("[]"), "tv"));
    }
}
