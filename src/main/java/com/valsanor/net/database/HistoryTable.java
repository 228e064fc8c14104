/*
 * Records which movies and show episodes have been watched, all in one table. A movie row has type
 * "movie" and no season or episode, while an episode row carries its season and episode numbers.
 * Each add method checks for an existing row first and inserts only when none is found. Repeated
 * adds therefore keep one row per movie id, or per id, season and episode. Deletes use the same
 * matching as the checks, and getAllItemType reads every row through getItemfromCursor.
 */
package com.valsanor.net.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valsanor.net.model.History;

import java.util.ArrayList;

public class HistoryTable {
    public static final String NAME = "history_table";
    /**
     * Column names used by createTable, every query and the cursor reader alike.
     */
    public class Column{
        public static final String ID = "idp";
        public static final String MOVIE_ID = "id";
        public static final String MOVIE_TITLE = "title";
        public static final String MOVIE_TYPE = "type";
        public static final String SEASON_NUMBER = "season_number";
        public static final String EPISODE_NUMBER = "episode_number";
    }

    public static void createTable(SQLiteDatabase db){
        // The column order here differs from the ContentValues order in the add methods. That does
        // not matter, because inserts and reads both go by column name.
        db.execSQL("CREATE TABLE " + NAME + "("
                + Column.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + Column.MOVIE_ID + " INTEGER,"
                + Column.MOVIE_TYPE + " TEXT,"
                + Column.MOVIE_TITLE + " TEXT,"
                + Column.SEASON_NUMBER + " INTEGER,"
                + Column.EPISODE_NUMBER + " INTEGER "
                + ")");
    }

    /**
     * Reads each row by column name into a new History, the same way
     * CollectionTable.getItemFromCursor does, and closes the cursor before returning.
     */
    public static ArrayList<History> getItemfromCursor(Cursor cusror){
        ArrayList<History> histories = new ArrayList<>();
        if (cusror != null && cusror.getCount() > 0){
            if (cusror.moveToFirst()){
                do{
                    int mId = cusror.getInt(cusror.getColumnIndexOrThrow(Column.MOVIE_ID));
                    String mType = cusror.getString(cusror.getColumnIndexOrThrow(Column.MOVIE_TYPE));
                    String mTitle = cusror.getString(cusror.getColumnIndexOrThrow(Column.MOVIE_TITLE));
                    // Movie rows hold SQL NULL in both number columns. What getInt returns for
                    // NULL depends on the cursor implementation, so use the type, not these
                    // numbers, to tell movies from episodes.
                    int mSeason = cusror.getInt(cusror.getColumnIndexOrThrow(Column.SEASON_NUMBER));
                    int mEpisode = cusror.getInt(cusror.getColumnIndexOrThrow(Column.EPISODE_NUMBER));
                    History history = new History();
                    history.setmFilmId(mId);
                    history.setmTitle(mTitle);
                    history.setmType(mType);
                    history.setEpisodeNumber(mEpisode);
                    history.setSeasonNumber(mSeason);
                    histories.add(history);
                }while (cusror.moveToNext());
            }
        }
        if (cusror != null) cusror.close();
        return histories;
    }

    /**
     * Matches movie rows only, so an episode of a show with the same id does not count.
     */
    public static boolean isWatchedMovie(long mId, SQLiteDatabase db){
        String querry = "select * from " + NAME + " where " + Column.MOVIE_ID + "=" + mId + " AND " + Column.MOVIE_TYPE + "=?";
        // The type is bound as the fixed text "movie", the same value addWatchedMovies stores.
        Cursor cursor = db.rawQuery(querry, new String[]{"movie"});
        boolean isWatched = cursor.getCount() > 0;
        cursor.close();
        return  isWatched;
    }
    public static boolean isWatchedEpisode(long mId, int mSeason, int mEpisode, SQLiteDatabase db){
        // Movie rows leave season and episode NULL, and NULL never equals a number in SQL, so only
        // episode rows can match. For example, id 42 with season 1 and episode 3 matches just that
        // episode's row.
        String querry = "select * from " + NAME
                + " where " + Column.MOVIE_ID + "=" + mId
                + " AND " + Column.SEASON_NUMBER + "=" + mSeason
                + " AND " + Column.EPISODE_NUMBER + "=" + mEpisode;
        Cursor cursor = db.rawQuery(querry, null);
        boolean isWatched = cursor.getCount() > 0;
        cursor.close();
        return  isWatched;
    }
    /**
     * Skips the insert when this movie is already stored. Type is always stored as "movie".
     */
    public static void addWatchedMovies(long mId, String mTitle, SQLiteDatabase db){

        if (!isWatchedMovie(mId, db)){
            ContentValues values = new ContentValues();
            values.put(Column.MOVIE_ID, mId);
            values.put(Column.MOVIE_TITLE, mTitle);
            values.put(Column.MOVIE_TYPE, "movie");
            db.insert(NAME, null, values);
        }
    }
    public static void addWatchedEpisode(long mId, String mType, String mTitle, int mSeason, int mEpisode, SQLiteDatabase db){
        // The check ignores mType, so a row with the same id, season and episode under another
        // type counts as already watched and the insert is skipped.
        if (!isWatchedEpisode(mId, mSeason, mEpisode, db)){
            ContentValues values = new ContentValues();
            values.put(Column.MOVIE_ID, mId);
            values.put(Column.MOVIE_TYPE, mType);
            values.put(Column.MOVIE_TITLE, mTitle);
            values.put(Column.EPISODE_NUMBER, mEpisode);
            values.put(Column.SEASON_NUMBER, mSeason);

            db.insert(NAME, null, values);
        }
    }
    /**
     * Deletes the movie rows with this id; episode rows that share it stay.
     */
    public static void deleteWatchedMovies(long mId, SQLiteDatabase db){
        db.delete(NAME, Column.MOVIE_ID + "=" + mId + " AND " + Column.MOVIE_TYPE + "=?", new String[]{"movie"});
    }
    public static void deleteWatchedEpisode(long mID, int mSeason, int mEpisode, SQLiteDatabase db){
        // Uses the same matching as isWatchedEpisode, so a movie row with this id is never
        // removed. Other episodes of the show stay, because season and episode must both match.
        db.delete(NAME, Column.MOVIE_ID + "=" + mID + " AND "
                + Column.SEASON_NUMBER + "=" + mSeason + " AND "
                + Column.EPISODE_NUMBER + "=" +mEpisode , null);
    }

    public static ArrayList<History> getAllItemType(SQLiteDatabase db){
        // There is no ORDER BY, so movies and episodes come back mixed, in SQLite's own order.
        String querry = "select * from " + NAME;
        return getItemfromCursor(db.rawQuery(querry, null));
    }

}
