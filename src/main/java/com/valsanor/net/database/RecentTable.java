/*
 * Stores watch progress for films and episodes in one SQLite table and reads it back as Recent
 * objects. Every static method works on a SQLiteDatabase passed in by the caller, and createTable
 * must have run on that database first. The two addAndUpdate methods stamp each write with the
 * current time in seconds. They then update existing rows or insert a new one, keyed by episode id
 * or by film id. Queries build a Cursor and pass it to getItemfromCursor or getItemRecent, which
 * turn the rows into Recent objects and close the cursor.
 */
package com.valsanor.net.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valsanor.net.model.Recent;

import java.util.ArrayList;

public class RecentTable {

    public final static String NAME = "table_recent_movie_trakt";

    /**
     * The row key lives in column idp, while FilmID is stored in the column named id, so a query
     * on "id" matches the film, not the row key. The readers look columns up by name, so the
     * column order in createTable does not matter to them.
     */
    public class Column {
        public final static String ID = "idp";
        public final static String FilmID = "id";
        public final static String FilmName = "name";
        public final static String FilmYear = "year";
        public final static String FilmThumb = "thumb";
        public final static String FilmCover = "cover";

        public final static String EpisodeID = "episode_id";

        public final static String CurrentEpisode = "episode_pos";
        public final static String CountEpisode = "episode_total";
        /**
         * Playback position, kept in a TEXT column and turned back into a long with Long.valueOf
         * when read.
         */
        public final static String CurrentDuration = "position_play";

        public final static String CurrentSeason = "season_pos";
        public final static String CountSeason = "season_total";
        /**
         * Total duration, stored and read back the same way as CurrentDuration.
         */
        public final static String CountDuration = "duration_play";
        public final static String Type = "type";

        /**
         * Seconds since the epoch of the last write; the grouped queries use it to pick each
         * film's newest row and to sort films.
         */
        public final static String TimeStamp = "time_stamp";
    }

    /**
     * Declares every column the cursor readers need; ID autoincrements, and no insert here sets
     * it.
     */
    public static void createTable(SQLiteDatabase db) {
        String CREATE_TABLE = "CREATE TABLE " + NAME + "("
                + Column.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + Column.FilmID + " TEXT,"
                + Column.FilmName + " TEXT,"
                + Column.FilmYear + " TEXT,"
                + Column.FilmCover + " TEXT,"

                + Column.EpisodeID + " TEXT,"
                + Column.CurrentSeason + " INTEGER,"
                + Column.CountSeason + " INTEGER,"
                + Column.CurrentEpisode + " INTEGER,"
                + Column.CountEpisode + " INTEGER,"
                + Column.TimeStamp + " INTEGER,"

                + Column.CurrentDuration + " TEXT,"
                + Column.CountDuration + " TEXT,"
                + Column.Type + " TEXT,"
                + Column.FilmThumb + " TEXT" + " )";
        db.execSQL(CREATE_TABLE);
    }

    public static ArrayList<Recent> getAllRecent(SQLiteDatabase db) {
        // Grouping by FilmID returns one row per film even when several episode rows exist. With
        // MAX(TimeStamp) the other columns come from the film's newest row, and films are ordered
        // newest first.
        String GET_ALL = "select distinct "
                + Column.FilmID + ", "
                + Column.FilmName + ", "
                + Column.FilmThumb + ", "
                + Column.FilmYear + ", "
                + Column.FilmCover + ", "
                + Column.EpisodeID + ", "
                + Column.CurrentEpisode + ", "
                + Column.CurrentSeason + ", "
                + Column.CountSeason + ", "
                + Column.CountEpisode + ", "
                + Column.CurrentDuration + ", "
                + Column.CountDuration + ", "
                + "MAX(" + Column.TimeStamp + ") AS " + Column.TimeStamp + ", "
                + Column.Type
                + " from " + NAME + " group by "
                + Column.FilmID
                + " ORDER BY "
                + Column.TimeStamp
                + " DESC";
        Cursor cursor = db.rawQuery(GET_ALL, null);
        return getItemfromCursor(cursor);
    }

    /**
     * Returns every row of one film, one per stored row, with no ordering, unlike the grouped
     * getAllRecent.
     */
    public static ArrayList<Recent> getAllRecentFromMovieId(SQLiteDatabase db, String id) {
        String GET_ALL = "select * from " + NAME + " where " + Column.FilmID + "=?";
        Cursor cursor = db.rawQuery(GET_ALL, new String[]{String.valueOf(id)});
        return getItemfromCursor(cursor);
    }

    /**
     * Same grouping as getAllRecent, but WHERE runs before GROUP BY. The newest row of the given
     * type is chosen for each film even when a newer row of another type exists.
     */
    public static ArrayList<Recent> getAllRecentFromType(String type, SQLiteDatabase db) {
        String GET_ALL = "select distinct "
                + Column.FilmID + ", "
                + Column.FilmName + ", "
                + Column.FilmThumb + ", "
                + Column.FilmYear + ", "
                + Column.FilmCover + ", "
                + Column.EpisodeID + ", "
                + Column.CurrentEpisode + ", "
                + Column.CurrentSeason + ", "
                + Column.CountSeason + ", "
                + Column.CountEpisode + ", "
                + Column.CurrentDuration + ", "
                + Column.CountDuration + ", "
                + "MAX(" + Column.TimeStamp + ") AS " + Column.TimeStamp + ", "
                + Column.Type
                + " from " + NAME + " " + "where " + Column.Type + "=?" + " group by "
                + Column.FilmID
                + " ORDER BY "
                + Column.TimeStamp
                + " DESC";
        Cursor cursor = db.rawQuery(GET_ALL, new String[]{String.valueOf(type)});
        return getItemfromCursor(cursor);
    }

    /**
     * Removes every row carrying this FilmID, episode rows included.
     */
    public static void deleteRecent(String id, SQLiteDatabase db) {
        db.delete(NAME, Column.FilmID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * Upsert keyed on episode id. If any row already holds this EpisodeID, every such row is
     * overwritten with these values, film fields included; otherwise a new row is added. Progress
     * for separate episodes of one film thus lives in separate rows that share FilmID.
     */
    public static void addAndUpdateRecentEpisode(Recent load, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(Column.FilmID, load.getMovieId());
        values.put(Column.FilmName, load.getName());
        values.put(Column.FilmYear, load.getYear());
        values.put(Column.FilmThumb, load.getThumbnail());
        values.put(Column.FilmCover, load.getCover());

        values.put(Column.EpisodeID, load.getEpisode_id());
        values.put(Column.CurrentEpisode, load.getCurrentEpisode());
        values.put(Column.CountEpisode, load.getCount_episode());
        values.put(Column.CurrentDuration, load.getCurrentDuration());
        values.put(Column.Type, load.getType());

        values.put(Column.CurrentSeason, load.getCurrentSeason());
        values.put(Column.CountSeason, load.getCount_season());
        values.put(Column.CountDuration, load.getCountDuration());
        // Seconds, not milliseconds: 12,345,678 ms becomes 12,345. Each write makes this the
        // film's newest row, so getAllRecent lists the film first.
        values.put(Column.TimeStamp, System.currentTimeMillis() / 1000);
        if (checkExistEpisodeId(load.getEpisode_id(), db))
            db.update(NAME, values, Column.EpisodeID + "=?", new String[]{String.valueOf(load.getEpisode_id())});
        else
            db.insert(NAME, null, values);
    }


    /**
     * Upsert keyed on film id. When the film has any row, every row with that FilmID, episode rows
     * included, is overwritten with the same values; otherwise one row is inserted.
     */
    public static void addAndUpdateRecent(Recent load, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(Column.FilmID, load.getMovieId());
        values.put(Column.FilmName, load.getName());
        values.put(Column.FilmYear, load.getYear());
        values.put(Column.FilmThumb, load.getThumbnail());
        values.put(Column.FilmCover, load.getCover());

        values.put(Column.EpisodeID, load.getEpisode_id());
        values.put(Column.CurrentEpisode, load.getCurrentEpisode());
        values.put(Column.CountEpisode, load.getCount_episode());
        values.put(Column.CurrentDuration, load.getCurrentDuration());
        values.put(Column.Type, load.getType());

        values.put(Column.CurrentSeason, load.getCurrentSeason());
        values.put(Column.CountSeason, load.getCount_season());
        values.put(Column.CountDuration, load.getCountDuration());
        values.put(Column.TimeStamp, System.currentTimeMillis() / 1000);
        if (checkExist(load.getMovieId(), db))
            db.update(NAME, values, Column.FilmID + "=?", new String[]{String.valueOf(load.getMovieId())});
        else
            db.insert(NAME, null, values);
    }

    /**
     * For type "movie" only FilmID is matched; any other type also matches EpisodeID. Example: id
     * "7", episode "e2", type "tv" runs the two-key query. The first matching row's
     * CurrentDuration is parsed as a long, and with no match the starting "0" gives 0. type must
     * not be null, since equals is called on it.
     */
    public static long getCurrentDuration(String id, String episode_id, String type, SQLiteDatabase db) {
        String currentDuration = "0";
        String GET_ALL_MOVIE = "select * from " + NAME + " where " + Column.FilmID + "=?";
        String GET_ALL_TV = "select * from " + NAME + " where " + Column.FilmID + "=?" + " AND " + Column.EpisodeID + "=?";
        Cursor cursor;
        if (type.equals("movie"))
            cursor = db.rawQuery(GET_ALL_MOVIE, new String[]{String.valueOf(id)});
        else
            cursor = db.rawQuery(GET_ALL_TV, new String[]{String.valueOf(id), String.valueOf(episode_id)});
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                currentDuration = cursor.getString(cursor.getColumnIndex(Column.CurrentDuration));
            }
        }
        // Closed on every path, including when no row matched.
        if (cursor != null) cursor.close();
        return Long.parseLong(currentDuration);
    }

    /**
     * Reads one row of the film, or null when there is none. The query has no ORDER BY, so when
     * several episode rows exist, the query does not fix which one is returned.
     */
    public static Recent getRecentFromMoviesID(String id, SQLiteDatabase db) {
        String GET_ALL = "select * from " + NAME + " where " + Column.FilmID + "=?";
        Cursor cursor = db.rawQuery(GET_ALL, new String[]{String.valueOf(id)});
        return getItemRecent(cursor);
    }

    /**
     * Same as getRecentFromMoviesID, but matched on EpisodeID.
     */
    public static Recent getRecentFromEpisodeID(String episodeID, SQLiteDatabase db) {
        String GET_ALL = "select * from " + NAME + " where " + Column.EpisodeID + "=?";
        Cursor cursor = db.rawQuery(GET_ALL, new String[]{String.valueOf(episodeID)});
        return getItemRecent(cursor);
    }

    /**
     * Builds one Recent per row and closes the cursor in every case. A null or empty cursor
     * gives an empty list. Both the explicit column list and "select *" work because each includes
     * every column read here. TimeStamp is not read.
     */
    public static ArrayList<Recent> getItemfromCursor(Cursor cursor) {
        ArrayList<Recent> items = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    String mMovieId = cursor.getString(cursor.getColumnIndexOrThrow(Column.FilmID));
                    String mTitle = cursor.getString(cursor.getColumnIndexOrThrow(Column.FilmName));
                    String mThumbnail = cursor.getString(cursor.getColumnIndexOrThrow(Column.FilmThumb));
                    String mYear = cursor.getString(cursor.getColumnIndexOrThrow(Column.FilmYear));
                    String mCover = cursor.getString(cursor.getColumnIndexOrThrow(Column.FilmCover));
                    String mEpisodeId = cursor.getString(cursor.getColumnIndexOrThrow(Column.EpisodeID));
                    int mCurrentEpisode = cursor.getInt(cursor.getColumnIndexOrThrow(Column.CurrentEpisode));
                    int mCountEpisode = cursor.getInt(cursor.getColumnIndexOrThrow(Column.CountEpisode));
                    String mCurrentDuration = cursor.getString(cursor.getColumnIndexOrThrow(Column.CurrentDuration));
                    String mType = cursor.getString(cursor.getColumnIndexOrThrow(Column.Type));
                    int mCurrentSeason = cursor.getInt(cursor.getColumnIndexOrThrow(Column.CurrentSeason));
                    int mCountSeason = cursor.getInt(cursor.getColumnIndexOrThrow(Column.CountSeason));
                    String mCountDuration = cursor.getString(cursor.getColumnIndexOrThrow(Column.CountDuration));

                    Recent test = new Recent();
                    test.setMovieId(mMovieId);
                    test.setName(mTitle);
                    test.setThumbnail(mThumbnail);
                    test.setYear(mYear);
                    test.setCover(mCover);
                    test.setType(mType);
                    test.setEpisode_id(mEpisodeId);
                    test.setCurrentEpisode(mCurrentEpisode);
                    test.setCount_episode(mCountEpisode);
                    // Long.valueOf parses the TEXT column back into the long position;
                    // CountDuration is read the same way below.
                    test.setCurrentDuration(Long.valueOf(mCurrentDuration));
                    test.setCurrentSeason(mCurrentSeason);
                    test.setCount_season(mCountSeason);
                    test.setCountDuration(Long.valueOf(mCountDuration));

                    items.add(test);
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) cursor.close();
        return items;
    }

    /**
     * Reads only the first row into a Recent, returns null for a null or empty cursor, and closes
     * the cursor. Columns are read by name, so the cursor must contain all of them, as select *
     * does.
     */
    public static Recent getItemRecent(Cursor cursor) {
        Recent test = null;
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                String mMovieId = cursor.getString(cursor.getColumnIndexOrThrow(Column.FilmID));
                String mTitle = cursor.getString(cursor.getColumnIndexOrThrow(Column.FilmName));
                String mThumbnail = cursor.getString(cursor.getColumnIndexOrThrow(Column.FilmThumb));
                String mYear = cursor.getString(cursor.getColumnIndexOrThrow(Column.FilmYear));
                String mCover = cursor.getString(cursor.getColumnIndexOrThrow(Column.FilmCover));
                String mEpisodeId = cursor.getString(cursor.getColumnIndexOrThrow(Column.EpisodeID));
                int mCurrentEpisode = cursor.getInt(cursor.getColumnIndexOrThrow(Column.CurrentEpisode));
                int mCountEpisode = cursor.getInt(cursor.getColumnIndexOrThrow(Column.CountEpisode));
                String mCurrentDuration = cursor.getString(cursor.getColumnIndexOrThrow(Column.CurrentDuration));
                String mType = cursor.getString(cursor.getColumnIndexOrThrow(Column.Type));
                int mCurrentSeason = cursor.getInt(cursor.getColumnIndexOrThrow(Column.CurrentSeason));
                int mCountSeason = cursor.getInt(cursor.getColumnIndexOrThrow(Column.CountSeason));
                String mCountDuration = cursor.getString(cursor.getColumnIndexOrThrow(Column.CountDuration));

                test = new Recent();
                test.setMovieId(mMovieId);
                test.setName(mTitle);
                test.setThumbnail(mThumbnail);
                test.setYear(mYear);
                test.setCover(mCover);
                test.setType(mType);
                test.setEpisode_id(mEpisodeId);
                test.setCurrentEpisode(mCurrentEpisode);
                test.setCount_episode(mCountEpisode);
                test.setCurrentDuration(Long.valueOf(mCurrentDuration));
                test.setCurrentSeason(mCurrentSeason);
                test.setCount_season(mCountSeason);
                test.setCountDuration(Long.valueOf(mCountDuration));
            }
        }
        if (cursor != null) cursor.close();
        return test;
    }

    /**
     * True when at least one row has this FilmID, and the cursor is closed before returning.
     * addAndUpdateRecent uses it to choose between update and insert.
     */
    public static boolean checkExist(String id, SQLiteDatabase db) {
        String GET_ALL = "select * from " + NAME + " where " + Column.FilmID + "=?";
        Cursor cursor = db.rawQuery(GET_ALL, new String[]{String.valueOf(id)});

        boolean check = cursor.getCount() > 0;
        cursor.close();
        return check;
    }

    /**
     * Same check on EpisodeID, used by addAndUpdateRecentEpisode.
     */
    public static boolean checkExistEpisodeId(String EpisodeId, SQLiteDatabase db) {
        String GET_ALL = "select * from " + NAME + " where " + Column.EpisodeID + "=?";
        Cursor cursor = db.rawQuery(GET_ALL, new String[]{String.valueOf(EpisodeId)});

        boolean check = cursor.getCount() > 0;
        cursor.close();
        return check;
    }
}
