/*
 * Opens the app's SQLite database and offers one method per operation on its four tables. Each
 * method fetches the database from SQLiteOpenHelper and hands it to the matching table class,
 * which runs the SQL and returns plain lists, objects or flags. The first getReadableDatabase or
 * getWritableDatabase call creates the schema through onCreate. If the stored version is below
 * DB_Ver, that first call runs onUpgrade instead. The helper holds no cursors itself.
 */
package com.valsanor.net.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valsanor.net.model.Favorites;
import com.valsanor.net.model.History;
import com.valsanor.net.model.Recent;
import com.valsanor.net.model.WatchList;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper{
    /**
     * Built from the package name only in the one-argument constructor; the four-argument
     * constructor leaves it null.
     */
    private String DB_PATH ;
    /**
     * File name SQLiteOpenHelper opens; changing it starts a new, empty database rather than
     * renaming the existing one.
     */
    public static String DB_NAME = "TerraDatabase";
    /**
     * Raising this makes onUpgrade run on existing installs, which discards the rows of all four
     * tables.
     */
    public static int DB_Ver = 4;
    private Context mContext;
    private SQLiteDatabase db;

    /**
     * Lets callers pick name, factory and version; DB_PATH and mContext stay null on this path.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Opens DB_NAME at DB_Ver with the default cursor factory. No database is opened yet, because
     * SQLiteOpenHelper waits for the first get...Database call.
     */
    public DatabaseHelper(Context context){
        super(context, DB_NAME, null, DB_Ver);
        DB_PATH = "/data/data/" + context.getPackageName() + "/" + "databases" + "/";
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        WatchListTable.createTable(db);
        RecentTable.createTable(db);
        HistoryTable.createTable(db);
        CollectionTable.createTable(db);
    }

    /**
     * The same steps run for every old/new version pair, and no rows are migrated: all four
     * tables are dropped and created again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // DROP TABLE IF EXISTS keeps the upgrade from failing when an install lacks one of these
        // tables.
        db.execSQL("DROP TABLE IF EXISTS "
                + WatchListTable.NAME);
        db.execSQL("DROP TABLE IF EXISTS "
                + RecentTable.NAME);
        db.execSQL("DROP TABLE IF EXISTS "
                + HistoryTable.NAME);
        db.execSQL("DROP TABLE IF EXISTS "
                + CollectionTable.NAME);
        // Recreates the schema after the drops; the plain CREATE TABLE statements would fail if
        // the old tables were still present.
        onCreate(db);
    }

    public void deleteRecent(String mID){
        SQLiteDatabase db = this.getReadableDatabase();
        RecentTable.deleteRecent(mID, db);
    }
    public void addAndUpdateRecent(Recent mObj){
        SQLiteDatabase db = this.getWritableDatabase();
        // Only the exact, case-sensitive text "movie" takes the movie path. Any other text, such
        // as "tv", takes the episode path, and a null type throws NullPointerException.
        if (mObj.getType().equals("movie")){
            RecentTable.addAndUpdateRecent(mObj, db);
        }else {
            RecentTable.addAndUpdateRecentEpisode(mObj, db);
        }
    }
    public ArrayList<Recent> getAllRecent(){
        ArrayList<Recent> items = null;
        SQLiteDatabase db = this.getReadableDatabase();
        // The transaction ends without setTransactionSuccessful, so it rolls back; only a read
        // runs inside it, so no data is lost.
        db.beginTransaction();
        items = RecentTable.getAllRecent(db);
        db.endTransaction();
        return items;
    }
    public boolean isRecent(String mId){
        SQLiteDatabase db = this.getWritableDatabase();
        return RecentTable.checkExist(mId, db);
    }
    public boolean isRecentTV(String mEpisodeId){
        SQLiteDatabase db = this.getWritableDatabase();
        return RecentTable.checkExistEpisodeId(mEpisodeId, db);
    }
    public Recent getRecentFromEpisodeId(String mEpisodeId){
        SQLiteDatabase db = this.getReadableDatabase();
        return RecentTable.getRecentFromEpisodeID(mEpisodeId, db);
    }
    public Recent getRecentFromMoviesId(String mId){
        SQLiteDatabase db = this.getReadableDatabase();
        return RecentTable.getRecentFromMoviesID(mId, db);
    }
    public ArrayList<Recent> getRecentFromType(String type){
        ArrayList<Recent> ms = null;
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        ms = RecentTable.getAllRecentFromType(type, db);
        db.endTransaction();
        return ms;
    }

    /**
     * HistoryTable skips the insert when a movie row with this id already exists.
     */
    public void addHistoryMovie(long mID, String mTitle){
        SQLiteDatabase dbw = this.getWritableDatabase();
        HistoryTable.addWatchedMovies(mID, mTitle, dbw);
    }
    public void deleteHistoryMovies(long mID){
        SQLiteDatabase dbr = this.getReadableDatabase();
        HistoryTable.deleteWatchedMovies(mID, dbr);
    }
    public void addHistoryShow(long mID, String title, String type, int season, int episode){
        SQLiteDatabase dbw = this.getWritableDatabase();
        // The order changes here: this method takes title before type, and
        // HistoryTable.addWatchedEpisode takes type before title, so the two are passed swapped.
        HistoryTable.addWatchedEpisode(mID,type, title, season, episode, dbw);
    }
    public void deleteHistoryEpisode(long mID, int season, int episode){
        SQLiteDatabase dbr = this.getReadableDatabase();
        HistoryTable.deleteWatchedEpisode(mID, season, episode, dbr);
    }
    public boolean isHistoryMovie(long mID){
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        boolean isWatchedMovie = HistoryTable.isWatchedMovie(mID, db);
        db.endTransaction();
        return isWatchedMovie;
    }
    public boolean isHistoryShow(long mID, int season, int episode){
        SQLiteDatabase db = this.getReadableDatabase();
        // Matches on id, season and episode; the stored type is not checked.
        db.beginTransaction();
        boolean isWatchedEpisode = HistoryTable.isWatchedEpisode(mID, season, episode, db);
        db.endTransaction();
        return isWatchedEpisode;
    }
    public ArrayList<History> getAllHistory(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Movie and episode rows come back together in one list; callers tell them apart by the
        // type set on each History.
        ArrayList<History> items = HistoryTable.getAllItemType(db);
        return items;
    }

    public void addFavorite(Favorites mObj){
        SQLiteDatabase db = this.getWritableDatabase();
        CollectionTable.addFavorite(mObj, db);
    }
    public void deleteFavorite(long mId, String type){
        SQLiteDatabase db = this.getReadableDatabase();
        CollectionTable.deleteFavorite(mId, type, db);
    }
    public boolean isFavorite(long mID, String mType){
        boolean value = false;
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        value = CollectionTable.isFavorite(mID, mType, db);
        db.endTransaction();

        return value;
    }
    public ArrayList<Favorites> getAllFavorite(){
        ArrayList<Favorites> items = null;
        SQLiteDatabase db = this.getReadableDatabase();
        // Unlike getListFavorite, this read runs outside a transaction.
        items = CollectionTable.getAllFavorite(db);

        return items;
    }
    public ArrayList<Favorites> getListFavorite(String type){
        ArrayList<Favorites> items = null;
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        items = CollectionTable.getListFavorite(db, type);
        db.endTransaction();

        return items;
    }

    /**
     * Unlike the other reads, this one marks its transaction successful and catches any exception.
     * On failure it prints the stack trace and returns false, because exists keeps its initial
     * value.
     */
    public boolean isWatchList(String mId, int type){
        boolean exists = false;
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            db.beginTransaction();
            exists = WatchListTable.checkExits(mId, type, db);
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // The transaction is ended whether or not the check threw.
            db.endTransaction();
        }
        return exists;
    }
    /**
     * Inserts only when checkExitsNotTraktype finds no row for this movie id. The one-argument
     * overload checks the movie id together with its Trakt type.
     */
    public void addWatchList(WatchList mMovie, int type){
        SQLiteDatabase db = this.getWritableDatabase();
        if (!WatchListTable.checkExitsNotTraktype(mMovie.getmMovieId(), db)){
            WatchListTable.addWatchList(mMovie, db);
        }
    }
    /**
     * Inserts only when no row has this movie id and Trakt type.
     */
    public void addWatchList(WatchList mObj){
        SQLiteDatabase db = this.getWritableDatabase();
        WatchListTable.addWatchList(mObj, db);
    }
    public ArrayList<WatchList> getAllItemWatchlist(){
        ArrayList<WatchList> items =null;
        SQLiteDatabase db = this.getReadableDatabase();
        items = WatchListTable.getAllWatchList(db);
        return items;
    }
    /**
     * Filters by the Trakt type number, whereas getAllItemWatchlist returns every row.
     */
    public ArrayList<WatchList> getAllWatchList(int traktType){
        ArrayList<WatchList> items = null;
        SQLiteDatabase db = this.getReadableDatabase();
        items = WatchListTable.getAllItemType(db, traktType);
        return items;
    }

    public void addWatchListSeason(WatchList mObj){
        SQLiteDatabase db = this.getWritableDatabase();
        WatchListTable.addBookmarkSeason(mObj, db);
    }
    public boolean isBookmarkSeason(String mID, int season){
        SQLiteDatabase db = this.getWritableDatabase();
        return WatchListTable.checkExitsSeason(mID, season, db);
    }

    public void deleteWatchList(String mMovieID, int type){
        SQLiteDatabase dbw = this.getReadableDatabase();
        WatchListTable.deleteWatchList(mMovieID, type, dbw);
    }
    public boolean isBookmarkNoTraktType(String movieId){
        SQLiteDatabase db = this.getWritableDatabase();
        return WatchListTable.checkExitsNotTraktype(movieId, db);
    }

    public void addBookmarkEpisode(WatchList mObj, int tmdb){
        SQLiteDatabase db = this.getWritableDatabase();
        WatchListTable.addBookmarkEpisode(mObj, db);
    }
    public boolean isBookmarkEpisode(String movieId, int season, int episode){
        SQLiteDatabase db = this.getWritableDatabase();
        return WatchListTable.checkExitsEpisode(movieId, season, episode, db);
    }

    /**
     * Returns what RecentTable.getCurrentDuration finds for the movie id, episode id and type;
     * this method only opens the database.
     */
    public long getPlayPos(String mId, String episodeId, String type){
        SQLiteDatabase db = this.getReadableDatabase();
        return RecentTable.getCurrentDuration(mId, episodeId, type, db);
    }


}
