/*
 * Stores bookmarks for films, shows, seasons and episodes in one SQLite table, telling them apart
 * by the integer trakt_type column set from Constants. The static methods work on a caller's
 * SQLiteDatabase once createTable has run. addWatchList checks for a duplicate before inserting,
 * while the season and episode methods insert without checking and have matching checkExits
 * methods. Reads go through getItemfromCursor and existence checks through checkCursor, and both
 * close the cursor they are given.
 */
package com.valsanor.net.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valsanor.net.commons.Constants;
import com.valsanor.net.model.WatchList;

import java.util.ArrayList;

public class WatchListTable {

    public final static String NAME = "trakt_bookmark";

    /**
     * The row key is idp, while FilmID is stored in column id and the thumbnail in img_215_311.
     * Tmdb_type holds the text type passed in by callers, and Trakt_type holds the integer kind of
     * bookmark.
     */
    public class Column {
        public final static String ID = "idp";
        public final static String FilmID = "id";
        public final static String FilmName = "name";
        public final static String FilmYear = "year";
        public final static String FilmCover = "cover";
        public final static String FilmThumb = "img_215_311";
        public final static String FilmInfo = "info";
        public final static String Tmdb_type = "type";

        public final static String Season_number = "season_number";
        public final static String Episode_number = "episode_number";
        public final static String Trakt_type = "trakt_type";
    }

    /**
     * Season and episode numbers stay NULL when the add method does not set them. A film or show
     * row has neither, and a season row has no episode.
     */
    public static void createTable(SQLiteDatabase sqLiteDatabase) {
        String CREATE_TABLE = "CREATE TABLE " + NAME + "("
                + WatchListTable.Column.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + WatchListTable.Column.FilmID + " TEXT,"
                + WatchListTable.Column.FilmName + " TEXT,"
                + WatchListTable.Column.FilmYear + " TEXT,"
                + WatchListTable.Column.FilmInfo + " TEXT,"
                + WatchListTable.Column.FilmCover + " TEXT,"

                + WatchListTable.Column.Season_number + " INTEGER,"
                + WatchListTable.Column.Episode_number + " INTEGER,"
                + WatchListTable.Column.Trakt_type + " INTEGER,"
                + WatchListTable.Column.Tmdb_type + " TEXT,"
                + WatchListTable.Column.FilmThumb + " TEXT" + " )";
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    /**
     * Deletes every row of the film with this Trakt_type, so removing a show bookmark leaves its
     * season and episode bookmarks in place. Only the id is bound; type is concatenated into the
     * SQL.
     */
    public static void deleteWatchList(String id, int type, SQLiteDatabase db) {
        db.delete(NAME, WatchListTable.Column.FilmID + "=?" + " AND " + WatchListTable.Column.Trakt_type + "=" + type, new String[]{String.valueOf(id)});
    }

    /**
     * Adds a film or show bookmark once. "movie" maps to TRAKT_MOVIE and any other string to
     * TRAKT_TVSHOW, so "tv" gives TRAKT_TVSHOW. When a row with the same film id and Trakt_type
     * exists, nothing is written. getTmdb_type must not return null, since equals is called on it.
     */
    public static void addWatchList(WatchList watchList, SQLiteDatabase db) {
        int type = Constants.TRAKT_MOVIE;
        String typeTmdb = watchList.getTmdb_type();
        if (typeTmdb.equals("movie"))
            type = Constants.TRAKT_MOVIE;
        else
            type = Constants.TRAKT_TVSHOW;
        if (!checkExits(watchList.getmMovieId(), type, db)) {
            ContentValues values = new ContentValues();
            values.put(WatchListTable.Column.FilmID, watchList.getmMovieId());
            values.put(WatchListTable.Column.FilmName, watchList.getName());
            values.put(WatchListTable.Column.FilmYear, watchList.getYear());
            values.put(WatchListTable.Column.FilmInfo, watchList.getInfo());
            values.put(WatchListTable.Column.FilmThumb, watchList.getThumb());
            values.put(WatchListTable.Column.FilmCover, watchList.getCover());
            values.put(WatchListTable.Column.Tmdb_type, typeTmdb);
            values.put(WatchListTable.Column.Trakt_type, type);
            db.insert(NAME, null, values);
        }
    }

    /**
     * Inserts an episode bookmark with TRAKT_EPISODE and both numbers without looking for an
     * existing one, so repeated calls add duplicate rows. checkExitsEpisode tests for an existing
     * row.
     */
    public static void addBookmarkEpisode(WatchList watchList, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(WatchListTable.Column.FilmID, watchList.getmMovieId());
        values.put(WatchListTable.Column.FilmName, watchList.getName());
        values.put(WatchListTable.Column.FilmYear, watchList.getYear());
        values.put(WatchListTable.Column.FilmInfo, watchList.getInfo());
        values.put(WatchListTable.Column.FilmThumb, watchList.getThumb());
        values.put(WatchListTable.Column.FilmCover, watchList.getCover());
        values.put(WatchListTable.Column.Season_number, watchList.getSeason_number());
        values.put(WatchListTable.Column.Episode_number, watchList.getEpisode_number());
        values.put(WatchListTable.Column.Trakt_type, Constants.TRAKT_EPISODE);
        values.put(WatchListTable.Column.Tmdb_type, watchList.getTmdb_type());
        db.insert(NAME, null, values);
    }

    /**
     * Season counterpart of addBookmarkEpisode: it sets TRAKT_SEASON and the season number only,
     * with no duplicate check. checkExitsSeason tests for an existing row.
     */
    public static void addBookmarkSeason(WatchList watchList, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(WatchListTable.Column.FilmID, watchList.getmMovieId());
        values.put(WatchListTable.Column.FilmName, watchList.getName());
        values.put(WatchListTable.Column.FilmYear, watchList.getYear());
        values.put(WatchListTable.Column.FilmInfo, watchList.getInfo());
        values.put(WatchListTable.Column.FilmThumb, watchList.getThumb());
        values.put(WatchListTable.Column.FilmCover, watchList.getCover());
        values.put(WatchListTable.Column.Season_number, watchList.getSeason_number());

        values.put(WatchListTable.Column.Trakt_type, Constants.TRAKT_SEASON);
        values.put(WatchListTable.Column.Tmdb_type, watchList.getTmdb_type());
        db.insert(NAME, null, values);
    }

    /**
     * Shared by every checkExits method. It returns true for at least one row and closes the
     * cursor before returning, so callers must not reuse the cursor.
     */
    public static boolean checkCursor(Cursor c) {
        boolean check = c.getCount() > 0;
        c.close();
        return check;
    }

    /**
     * Matches film id and bookmark kind; the id is bound, while trakt_type is written into the
     * SQL.
     */
    public static boolean checkExits(String tvID, int trakt_type, SQLiteDatabase db) {
        String GET_ALL = "select * from " + NAME + " where " + WatchListTable.Column.FilmID + "=?" + " AND " + WatchListTable.Column.Trakt_type + "=" + trakt_type;
        Cursor cursor = db.rawQuery(GET_ALL, new String[]{String.valueOf(tvID)});
        return checkCursor(cursor);
    }

    /**
     * True when the film has a bookmark of any kind, season and episode rows included.
     */
    public static boolean checkExitsNotTraktype(String tvID, SQLiteDatabase db) {
        String GET_ALL = "select * from " + NAME + " where " + WatchListTable.Column.FilmID + "=?";
        Cursor cursor = db.rawQuery(GET_ALL, new String[]{String.valueOf(tvID)});
        return checkCursor(cursor);
    }

    /**
     * Only season bookmarks count: the row must have TRAKT_SEASON, this film id and seasonNo, so
     * seasonNo 2 matches a row with season_number 2.
     */
    public static boolean checkExitsSeason(String tvID, int seasonNo, SQLiteDatabase db) {
        String GET_ALL = "select * from " + NAME + " where " + WatchListTable.Column.FilmID + "=?" + " AND " + WatchListTable.Column.Season_number + "=" + seasonNo + " AND " + WatchListTable.Column.Trakt_type + "=" + Constants.TRAKT_SEASON;
        Cursor cursor = db.rawQuery(GET_ALL, new String[]{String.valueOf(tvID)});
        return checkCursor(cursor);
    }

    /**
     * Film id, season, episode and TRAKT_EPISODE must all match, so episode 3 of season 1 and
     * episode 3 of season 2 are separate bookmarks.
     */
    public static boolean checkExitsEpisode(String tvID, int seasonNo, int episode, SQLiteDatabase db) {
        String GET_ALL = "select * from " + NAME + " where " + WatchListTable.Column.FilmID + "=?" + " AND " + WatchListTable.Column.Season_number + "=" + seasonNo + " AND " + WatchListTable.Column.Episode_number + "=" + episode + " AND " + WatchListTable.Column.Trakt_type + "=" + Constants.TRAKT_EPISODE;
        Cursor cursor = db.rawQuery(GET_ALL, new String[]{String.valueOf(tvID)});
        return checkCursor(cursor);
    }

    /**
     * A null or empty cursor gives an empty list. A NULL season or episode number is read as 0.
     * The cursor is closed.
     */
    public static ArrayList<WatchList> getItemfromCursor(Cursor cursor) {
        ArrayList<WatchList> list = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    String movieId = cursor.getString(cursor.getColumnIndexOrThrow(WatchListTable.Column.FilmID));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(WatchListTable.Column.FilmName));
                    String thumb = cursor.getString(cursor.getColumnIndexOrThrow(WatchListTable.Column.FilmThumb));
                    String year = cursor.getString(cursor.getColumnIndexOrThrow(WatchListTable.Column.FilmYear));
                    String info = cursor.getString(cursor.getColumnIndexOrThrow(WatchListTable.Column.FilmInfo));
                    String Cover = cursor.getString(cursor.getColumnIndexOrThrow(WatchListTable.Column.FilmCover));
                    int Season_number = cursor.getInt(cursor.getColumnIndexOrThrow(WatchListTable.Column.Season_number));
                    int Episode_number = cursor.getInt(cursor.getColumnIndexOrThrow(WatchListTable.Column.Episode_number));
                    String Tmdb_type = cursor.getString(cursor.getColumnIndexOrThrow(WatchListTable.Column.Tmdb_type));
                    int Trakt_type = cursor.getInt(cursor.getColumnIndexOrThrow(WatchListTable.Column.Trakt_type));
                    WatchList test = new WatchList();
                    test.setmMovieId(movieId);
                    test.setName(title);
                    test.setThumb(thumb);
                    test.setYear(year);
                    test.setInfo(info);
                    test.setCover(Cover);

                    test.setSeason_number(Season_number);
                    test.setEpisode_number(Episode_number);
                    test.setTmdb_type(Tmdb_type);
                    test.setTrakt_type(Trakt_type);

                    list.add(test);
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) cursor.close();
        return list;
    }

    /**
     * Every bookmark of every kind, in whatever order SQLite returns them, since no ORDER BY is
     * given.
     */
    public static ArrayList<WatchList> getAllWatchList(SQLiteDatabase db) {
        String GET_ALL = "select * from " + WatchListTable.NAME;
        Cursor cursor = db.rawQuery(GET_ALL, null);
        return getItemfromCursor(cursor);
    }

    /**
     * Filters by the integer kind, for example Constants.TRAKT_SEASON for season bookmarks only.
     */
    public static ArrayList<WatchList> getAllItemType(SQLiteDatabase db, int type) {
        String GET_ALL = "select * from " + WatchListTable.NAME + " where " + WatchListTable.Column.Trakt_type + "=" + type;
        Cursor cursor = db.rawQuery(GET_ALL, null);
        return getItemfromCursor(cursor);
    }
}
