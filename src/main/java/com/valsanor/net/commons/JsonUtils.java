/*
 * Static helpers turn Gson JSON trees into the app's model lists: seasons, episodes, movie or show
 * result pages, watch history, genres and recent entries. Each method takes an already parsed
 * JsonElement, walks a fixed key layout and builds model objects from the entries it keeps; it
 * holds no state and calls no other method here. Two methods also query a DatabaseHelper for each
 * entry to mark favorites and watched movies. A null element always yields null, while an empty
 * array yields null in some methods and an empty list in others, so callers must handle both.
 */
package com.valsanor.net.commons;

import android.text.TextUtils;

import com.valsanor.net.database.DatabaseHelper;
import com.valsanor.net.model.Category;
import com.valsanor.net.model.Episode;
import com.valsanor.net.model.History;
import com.valsanor.net.model.Movie;
import com.valsanor.net.model.Recent;
import com.valsanor.net.model.Season;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;

public class JsonUtils {

    /**
     * Reads the "seasons" array and returns null, never an empty list, when element is null or the
     * array is empty. With hideUnaired, a dated season is kept only once its date is past, and an undated
     * one is always kept. With hideUnaired false, every entry is kept.
     */
    public static ArrayList<Season> parseSeason(JsonElement element, boolean hideUnaired) {
        ArrayList<Season> mSeasons = null;
        if (element != null) {
            // The element must be an object whose "seasons" key holds an array; a missing key or a
            // non-array value throws before any entry is read.
            JsonArray mResults = element.getAsJsonObject().get("seasons").getAsJsonArray();
            if (mResults != null && mResults.size() > 0) {
                mSeasons = new ArrayList<>();
                for (JsonElement el : mResults) {
                    JsonObject mObject = el.getAsJsonObject();
                    // id, name and season_number are read without a null check, so each must be
                    // present and non-null; only poster_path and air_date are tested for JSON
                    // null, and both fall back to an empty string.
                    long mId = mObject.get("id").getAsLong();
                    String mName = mObject.get("name").getAsString();
                    int mSeasonNumber = mObject.get("season_number").getAsInt();
                    String mThumb = "";
                    if (!mObject.get("poster_path").isJsonNull()) {
                        mThumb = mObject.get("poster_path").getAsString();
                    }
                    String mDate = "";
                    if (!mObject.get("air_date").isJsonNull()) {
                        mDate = mObject.get("air_date").getAsString();
                    }
                    if (hideUnaired) {
                        if (!TextUtils.isEmpty(mDate)) {
                            // only keep seasons whose air date has already passed
                            String[] mArray = mDate.split("-");
                            // Calendar.getInstance starts at the current moment, and set(y, m, d)
                            // changes only the date fields, so the compared instant is that day at
                            // the current clock time. The month is reduced by one because Calendar
                            // months count from 0: "03" parses to 3 and becomes index 2, March.
                            // The date must have three dash-separated numeric parts, or the array
                            // access or parseInt throws.
                            Calendar mCal = Calendar.getInstance();
                            mCal.set(Integer.parseInt(mArray[0]), Integer.parseInt(mArray[1]) - 1, Integer.parseInt(mArray[2]));
                            // 90000 × 4 = 360000 ms, six minutes of margin. Because the calendar
                            // already carries the current clock time, a season dated today lands
                            // six minutes ahead of now and is hidden, while one dated the day
                            // before lands about a day behind now and is kept.
                            long mMiniSecond = 90000l * 4;
                            if (mCal.getTimeInMillis() + mMiniSecond < System.currentTimeMillis()) {
                                Season mSeason = new Season();
                                mSeason.setId(mId);
                                mSeason.setName(mName);
                                // The thumb is set only when non-empty, so Season keeps its own
                                // default otherwise; year receives the whole air_date string, not
                                // the year alone.
                                if (!TextUtils.isEmpty(mThumb)) mSeason.setThumb(mThumb);
                                mSeason.setYear(mDate);
                                mSeason.setNumber(mSeasonNumber);
                                mSeasons.add(mSeason);
                            }
                        } else {
                            // All three branches build identical Season objects, so a change to
                            // the copied fields has to be made in each of them.
                            Season mSeason = new Season();
                            mSeason.setId(mId);
                            mSeason.setName(mName);
                            if (!TextUtils.isEmpty(mThumb)) mSeason.setThumb(mThumb);
                            mSeason.setYear(mDate);
                            mSeason.setNumber(mSeasonNumber);
                            mSeasons.add(mSeason);
                        }
                    } else {
                        Season mSeason = new Season();
                        mSeason.setId(mId);
                        mSeason.setName(mName);
                        if (!TextUtils.isEmpty(mThumb)) mSeason.setThumb(mThumb);
                        mSeason.setYear(mDate);
                        mSeason.setNumber(mSeasonNumber);
                        mSeasons.add(mSeason);
                    }
                }
            }
        }
        return mSeasons;
    }

    /**
     * Same rules as parseSeason, applied to the "episodes" array. A null element or an empty array
     * gives null, the date filter applies only under hideUnaired, and undated episodes are always kept.
     * Unlike seasons, the thumb is set even when empty.
     */
    public static ArrayList<Episode> parseEpisodes(JsonElement element, boolean hideUnaired) {
        ArrayList<Episode> mEpisodes = null;
        if (element != null) {
            // As with seasons, "episodes" must exist and be an array, or this line throws.
            JsonArray mResults = element.getAsJsonObject().get("episodes").getAsJsonArray();
            if (mResults != null && mResults.size() > 0) {
                mEpisodes = new ArrayList<>();
                for (int i = 0; i < mResults.size(); i++) {
                    JsonObject mObject = mResults.get(i).getAsJsonObject();
                    int mId = mObject.get("id").getAsInt();
                    String mName = mObject.get("name").getAsString();
                    // overview is read without the JSON-null check that still_path and air_date
                    // get, so a null overview throws here.
                    String mOverview = mObject.get("overview").getAsString();
                    int mEpisodeNumber = mObject.get("episode_number").getAsInt();
                    int mSeasonNumber = mObject.get("season_number").getAsInt();
                    String mThumb = "";
                    if (!mObject.get("still_path").isJsonNull()) {
                        mThumb = mObject.get("still_path").getAsString();
                    }
                    String mDate = "";
                    if (!mObject.get("air_date").isJsonNull()) {
                        mDate = mObject.get("air_date").getAsString();
                    }
                    if (hideUnaired) {
                        if (!TextUtils.isEmpty(mDate)) {
                            // only keep episodes aired more than a day ago
                            String[] mArray = mDate.split("-");
                            Calendar mCal = Calendar.getInstance();
                            mCal.set(Integer.parseInt(mArray[0]), Integer.parseInt(mArray[1]) - 1, Integer.parseInt(mArray[2]));
                            // 86400000 ms is 24 hours. An episode dated today therefore lands a
                            // day ahead of now and is hidden, while one dated two days back lands
                            // a day behind now and is kept.
                            long mMiniSecond = 86400000L;
                            if (mCal.getTimeInMillis() + mMiniSecond < System.currentTimeMillis()) {
                                Episode mEpisode = new Episode();
                                mEpisode.setId(mId);
                                mEpisode.setName(mName);
                                mEpisode.setThumb(mThumb);
                                mEpisode.setOverview(mOverview);
                                mEpisode.setEpisode_number(mEpisodeNumber);
                                mEpisode.setSeason_number(mSeasonNumber);
                                mEpisode.setDate(mDate);
                                mEpisodes.add(mEpisode);
                            }
                        } else {
                            // As in parseSeason, the three branches build identical Episode
                            // objects and must be kept in step.
                            Episode mEpisode = new Episode();
                            mEpisode.setId(mId);
                            mEpisode.setName(mName);
                            mEpisode.setThumb(mThumb);
                            mEpisode.setOverview(mOverview);
                            mEpisode.setEpisode_number(mEpisodeNumber);
                            mEpisode.setSeason_number(mSeasonNumber);
                            mEpisode.setDate(mDate);
                            mEpisodes.add(mEpisode);
                        }
                    } else {
                        Episode mEpisode = new Episode();
                        mEpisode.setId(mId);
                        mEpisode.setName(mName);
                        mEpisode.setThumb(mThumb);
                        mEpisode.setOverview(mOverview);
                        mEpisode.setEpisode_number(mEpisodeNumber);
                        mEpisode.setSeason_number(mSeasonNumber);
                        mEpisode.setDate(mDate);
                        mEpisodes.add(mEpisode);
                    }
                }
            }
        }
        return mEpisodes;
    }

    /**
     * Builds one Movie for each "results" entry, with no database lookups. Unlike the season and
     * episode parsers, an empty results array gives an empty list; null comes back for a null
     * element. type picks the fields: "movie" reads title and release_date, any other value reads
     * name and first_air_date, and type is stored on each Movie as passed.
     */
    public static ArrayList<Movie> parseListMovie(JsonElement element, String type) {
        ArrayList<Movie> mMovies = null;
        if (element != null) {
            JsonArray mResults = element.getAsJsonObject().get("results").getAsJsonArray();
            mMovies = new ArrayList<>();
            for (int i = 0; i < mResults.size(); i++) {
                JsonObject mObject = mResults.get(i).getAsJsonObject();
                long mId = mObject.get("id").getAsLong();
                String mOverview = mObject.get("overview").getAsString();
                String mThumb = "";
                if (!mObject.get("poster_path").isJsonNull()) {
                    mThumb = mObject.get("poster_path").getAsString();
                }
                String mCover = "";
                if (!mObject.get("backdrop_path").isJsonNull()) {
                    mCover = mObject.get("backdrop_path").getAsString();
                }
                String mTitle = "";
                String mDate = "";
                // type must be non-null, since equals is called on it.
                if (type.equals("movie")) {
                    mTitle = mObject.get("title").getAsString();
                    // Date keys are tested with has() as well as for JSON null, so entries lacking
                    // them keep an empty year; title or name, by contrast, must be present.
                    if (mObject.has("release_date") && !mObject.get("release_date").isJsonNull()) {
                        mDate = mObject.get("release_date").getAsString();
                    }
                } else {
                    mTitle = mObject.get("name").getAsString();
                    if (mObject.has("first_air_date") && !mObject.get("first_air_date").isJsonNull()) {
                        mDate = mObject.get("first_air_date").getAsString();
                    }
                }
                Movie mMovie = new Movie();
                mMovie.setId(mId);
                mMovie.setTitle(mTitle);
                mMovie.setType(type);
                // Thumb and cover are set only when non-empty, leaving Movie's own defaults for
                // missing images.
                if (!TextUtils.isEmpty(mThumb)) {
                    mMovie.setThumb(mThumb);
                }
                if (!TextUtils.isEmpty(mCover)) {
                    mMovie.setCover(mCover);
                }
                mMovie.setOverview(mOverview);
                // The full date string, such as "YYYY-MM-DD", is stored as the year.
                mMovie.setYear(mDate);
                mMovies.add(mMovie);
            }
        }
        return mMovies;
    }

    /**
     * Expects a top-level array of watched shows, each with a "show" object and a "seasons" array
     * whose entries hold "number" and an "episodes" array of objects with their own "number". This
     * nesting is flattened into one History per watched episode, typed "tv", carrying the show
     * title, tmdb id, season and episode. A show with 2 seasons of 3 watched episodes each yields
     * 6 entries.
     */
    public static ArrayList<History> parseHistoryShow(JsonElement element) {
        ArrayList<History> mHistories = null;
        if (element != null) {
            JsonArray mResults = element.getAsJsonArray();
            if (mResults.size() > 0) {
                mHistories = new ArrayList<>();
                for (int i = 0; i < mResults.size(); i++) {
                    JsonObject mObject = mResults.get(i).getAsJsonObject();
                    JsonObject mMovie = mObject.get("show").getAsJsonObject();
                    String mTitle = "";
                    // 0 marks a show with no usable id: it stays 0 when ids or ids.tmdb is JSON
                    // null, and the test inside the episode loop then drops every episode of that
                    // show.
                    long mId = 0l;
                    if (!mMovie.get("ids").isJsonNull()) {
                        // The title is read only when ids is present; otherwise it stays empty,
                        // and the show's episodes are dropped anyway because the id is 0.
                        mTitle = mMovie.get("title").getAsString();
                        JsonObject mIds = mMovie.get("ids").getAsJsonObject();
                        if (!mIds.get("tmdb").isJsonNull()) {
                            mId = mIds.get("tmdb").getAsLong();
                        }
                    }
                    JsonArray mSeasons = mObject.get("seasons").getAsJsonArray();
                    for (int j = 0; j < mSeasons.size(); j++) {
                        JsonObject mSeason = mSeasons.get(j).getAsJsonObject();
                        int mSeasonNumber = mSeason.get("number").getAsInt();
                        JsonArray mEpisodes = mSeason.get("episodes").getAsJsonArray();
                        for (int k = 0; k < mEpisodes.size(); k++) {
                            JsonObject mEpisode = mEpisodes.get(k).getAsJsonObject();
                            int mEpisodeNumber = mEpisode.get("number").getAsInt();
                            // The id test sits in the innermost loop, so an id-less show's seasons
                            // are still walked but add nothing; if every show lacks an id, the
                            // result is an empty list, not null.
                            if (mId != 0) {
                                History mHistory = new History();
                                mHistory.setmTitle(mTitle);
                                mHistory.setmFilmId(mId);
                                mHistory.setmType("tv");
                                mHistory.setEpisodeNumber(mEpisodeNumber);
                                mHistory.setSeasonNumber(mSeasonNumber);
                                mHistories.add(mHistory);
                            }
                        }
                    }
                }
            }
        }
        return mHistories;
    }

    /**
     * Expects a top-level array whose entries each wrap a "movie" object, and builds one History
     * of type "movie" per entry with a nonzero tmdb id, without season or episode numbers. Entries
     * with JSON-null ids, JSON-null tmdb or tmdb 0 are skipped, so a non-empty input can still
     * return an empty list.
     */
    public static ArrayList<History> parseHistoryMovie(JsonElement element) {
        ArrayList<History> mHistories = null;
        if (element != null) {
            JsonArray mResults = element.getAsJsonArray();
            if (mResults.size() > 0) {
                mHistories = new ArrayList<>();

                for (int i = 0; i < mResults.size(); i++) {
                    JsonObject mObject = mResults.get(i).getAsJsonObject();
                    JsonObject mMovie = mObject.get("movie").getAsJsonObject();
                    // The title is read before the id checks, so it must be a non-null string even
                    // on entries that end up skipped.
                    String mTitle = mMovie.get("title").getAsString();
                    if (!mMovie.get("ids").isJsonNull()) {
                        JsonObject mIds = mMovie.get("ids").getAsJsonObject();
                        if (!mIds.get("tmdb").isJsonNull()) {
                            long mId = mIds.get("tmdb").getAsLong();
                            if (mId != 0) {
                                History mHistory = new History();
                                mHistory.setmFilmId(mId);
                                mHistory.setmTitle(mTitle);
                                mHistory.setmType("movie");
                                mHistories.add(mHistory);
                            }
                        }
                    }
                }
            }
        }
        return mHistories;
    }

    /**
     * Like parseListMovieHome, but for mixed results: only entries whose "media_type" equals type
     * become Movies, and the rest are skipped. An empty results array returns null, while a
     * non-empty one with no matching entries returns an empty list.
     */
    public static ArrayList<Movie> parseListMovieCollection(JsonElement element, String type, DatabaseHelper sql) {
        ArrayList<Movie> mMovies = null;
        if (element != null) {
            JsonArray mResults = element.getAsJsonObject().get("results").getAsJsonArray();
            if (mResults != null && mResults.size() > 0) {
                mMovies = new ArrayList<>();
                for (int i = 0; i < mResults.size(); i++) {
                    JsonObject mObject = mResults.get(i).getAsJsonObject();
                    // media_type must be present and non-null on every entry, including entries
                    // that do not match.
                    String mMediaType = mObject.get("media_type").getAsString();
                    if (!TextUtils.isEmpty(mMediaType) && mMediaType.equals(type)) {
                        long mId = mObject.get("id").getAsLong();
                        String mOverview = mObject.get("overview").getAsString();
                        String mThumb = "";
                        if (!mObject.get("poster_path").isJsonNull()) {
                            mThumb = mObject.get("poster_path").getAsString();
                        }
                        String mCover = "";
                        if (!mObject.get("backdrop_path").isJsonNull()) {
                            mCover = mObject.get("backdrop_path").getAsString();
                        }
                        // Each kept entry costs one favorite lookup, plus a history lookup for
                        // movies; for other types the history flag stays false, since only
                        // isHistoryMovie is consulted.
                        boolean isFavor = sql.isFavorite(mId, type);
                        boolean isHistory = false;
                        String mTitle = "";
                        String mDate = "";
                        if (type.equals("movie")) {
                            isHistory = sql.isHistoryMovie(mId);
                            mTitle = mObject.get("title").getAsString();
                            if (mObject.has("release_date") && !mObject.get("release_date").isJsonNull()) {
                                mDate = mObject.get("release_date").getAsString();
                            }
                        } else {
                            mTitle = mObject.get("name").getAsString();
                            if (mObject.has("first_air_date") && !mObject.get("first_air_date").isJsonNull()) {
                                mDate = mObject.get("first_air_date").getAsString();
                            }
                        }

                        Movie mMovie = new Movie();
                        mMovie.setId(mId);
                        mMovie.setTitle(mTitle);
                        // mMediaType equals type at this point, because non-matching entries were
                        // filtered out above.
                        mMovie.setType(mMediaType);
                        mMovie.setHistory(isHistory);
                        mMovie.setFavorite(isFavor);
                        if (!TextUtils.isEmpty(mThumb)) {
                            mMovie.setThumb(mThumb);
                        }
                        if (!TextUtils.isEmpty(mCover)) {
                            mMovie.setCover(mCover);
                        }
                        mMovie.setOverview(mOverview);
                        mMovie.setYear(mDate);
                        mMovies.add(mMovie);
                    }
                }
            }
        }
        return mMovies;
    }

    /**
     * Reads the "genres" array into Categories holding id and name. A null element returns null,
     * while an empty genres array gives an empty list; with id 16 dropped, 5 genres that include
     * 16 return 4.
     */
    public static ArrayList<Category> parseCategory(JsonElement element) {
        if (element != null) {
            JsonArray mGenres = element.getAsJsonObject().get("genres").getAsJsonArray();
            if (mGenres != null) {
                ArrayList<Category> mCategories = new ArrayList<>();
                for (int i = 0; i < mGenres.size(); i++) {
                    int mId = mGenres.get(i).getAsJsonObject().get("id").getAsInt();
                    String mName = mGenres.get(i).getAsJsonObject().get("name").getAsString();
                    // genre id 16 is left out of the list
                    if (mId != 16) {
                        Category mCategory = new Category();
                        mCategory.setId(mId);
                        mCategory.setName(mName);
                        mCategories.add(mCategory);
                    }
                }
                return mCategories;
            }
        }
        return null;
    }

    /**
     * Uses the same field mapping as parseListMovie, plus two flags from the local database:
     * favorite via isFavorite(id, type) for every entry, and history via isHistoryMovie(id) only
     * when type is "movie". Every results entry is kept and an empty array gives an empty list;
     * sql must be non-null whenever there is at least one entry.
     */
    public static ArrayList<Movie> parseListMovieHome(JsonElement element, String type, DatabaseHelper sql) {
        ArrayList<Movie> mMovies = null;
        if (element != null) {
            JsonArray mResults = element.getAsJsonObject().get("results").getAsJsonArray();
            mMovies = new ArrayList<>();
            for (int i = 0; i < mResults.size(); i++) {
                JsonObject mObject = mResults.get(i).getAsJsonObject();
                long mId = mObject.get("id").getAsLong();
                String mOverview = mObject.get("overview").getAsString();
                String mThumb = "";
                if (!mObject.get("poster_path").isJsonNull()) {
                    mThumb = mObject.get("poster_path").getAsString();
                }
                String mCover = "";
                if (!mObject.get("backdrop_path").isJsonNull()) {
                    mCover = mObject.get("backdrop_path").getAsString();
                }
                boolean isFavor = sql.isFavorite(mId, type);
                boolean isHistory = false;
                String mTitle = "";
                String mDate = "";
                if (type.equals("movie")) {
                    isHistory = sql.isHistoryMovie(mId);
                    mTitle = mObject.get("title").getAsString();
                    if (mObject.has("release_date") && !mObject.get("release_date").isJsonNull()) {
                        mDate = mObject.get("release_date").getAsString();
                    }
                } else {
                    mTitle = mObject.get("name").getAsString();
                    if (mObject.has("first_air_date") && !mObject.get("first_air_date").isJsonNull()) {
                        mDate = mObject.get("first_air_date").getAsString();
                    }
                }

                Movie mMovie = new Movie();
                mMovie.setId(mId);
                mMovie.setTitle(mTitle);
                mMovie.setType(type);
                mMovie.setHistory(isHistory);
                mMovie.setFavorite(isFavor);
                if (!TextUtils.isEmpty(mThumb)) {
                    mMovie.setThumb(mThumb);
                }
                if (!TextUtils.isEmpty(mCover)) {
                    mMovie.setCover(mCover);
                }
                mMovie.setOverview(mOverview);
                mMovie.setYear(mDate);
                mMovies.add(mMovie);
            }
        }
        return mMovies;
    }

    /**
     * Turns a top-level array of watch records into Recent entries, reading the nested "movie"
     * object when type is "movie" and "show" otherwise. The tmdb id is stored as a decimal string,
     * so 550 becomes "550". A null element or an empty array gives null.
     */
    public static ArrayList<Recent> parseDataRecent(JsonElement element, String type) {
        ArrayList<Recent> mMovieRecents = null;
        if (element != null) {
            JsonArray mResults = element.getAsJsonArray();
            if (mResults.size() > 0) {
                mMovieRecents = new ArrayList<>();
                for (int i = 0; i < mResults.size(); i++) {
                    JsonObject mObject = mResults.get(i).getAsJsonObject();
                    JsonObject mMovie = null;
                    if (type.equals("movie")) {
                        mMovie = mObject.get("movie").getAsJsonObject();
                    } else {
                        mMovie = mObject.get("show").getAsJsonObject();
                    }
                    String mTitle = "";
                    if (!mMovie.get("title").isJsonNull()) {
                        mTitle = mMovie.get("title").getAsString();
                    }
                    // An empty string stands for "no id"; it stays empty for JSON-null ids,
                    // JSON-null tmdb or tmdb 0, and the test below then drops the entry.
                    String mId = "";
                    if (!mMovie.get("ids").isJsonNull()) {
                        JsonObject mIds = mMovie.get("ids").getAsJsonObject();
                        if (!mIds.get("tmdb").isJsonNull()) {
                            long mTmdb = mIds.get("tmdb").getAsLong();
                            if (mTmdb != 0) {
                                mId = String.valueOf(mTmdb);
                            }
                        }
                    }
                    // An entry is kept only with both a non-empty title and an id, so records
                    // whose title is JSON null are skipped too.
                    if (!TextUtils.isEmpty(mId) && !TextUtils.isEmpty(mTitle)) {
                        Recent mRecent = new Recent();
                        mRecent.setName(mTitle);
                        mRecent.setMovieId(mId);
                        mRecent.setType(type);
                        mMovieRecents.add(mRecent);
                    }
                }
            }
        }
        return mMovieRecents;
    }
}
