/*
 * Keeps a table of favorite titles and converts its rows to and from Favorites objects.
 * createTable must run before any other method. The two list reads both go through
 * getItemFromCursor, which turns a cursor into a list. A favorite is identified by its numeric id
 * together with its type text: addFavorite checks that pair with isFavorite before inserting, and
 * deleteFavorite removes rows that match the same pair. All methods are static and take the
 * database from the caller, so opening and closing it stays with that caller.
 */
package com.valsanor.net.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valsanor.net.model.Favorites;

import java.util.ArrayList;

public class CollectionTable {

    public static final String NAME = "collection_table";

    /**
     * Column names shared by createTable, the queries and the cursor reader, so renaming one here
     * changes all of them together.
     */
    public class Column {
        public static final String ID = "idp";
        public static final String MOVIE_ID = "favorite_id";
        public static final String MOVIE_TITLE = "favorite_title";
        public static final String MOVIE_TYPE = "favorite_type";
        public static final String MOVIE_YEAR = "favorite_year";

    }

    public static void createTable(SQLiteDatabase db) {
        // Plain CREATE TABLE with no IF NOT EXISTS, so running it when the table already exists
        // makes execSQL throw SQLException.
        db.execSQL("CREATE TABLE " + NAME + "("
                + Column.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + Column.MOVIE_ID + " INTEGER,"
                + Column.MOVIE_TITLE + " TEXT,"
                + Column.MOVIE_TYPE + " TEXT,"
                + Column.MOVIE_YEAR + " INTEGER "
                + ")");
    }

    public static ArrayList<Favorites> getListFavorite(SQLiteDatabase db, String type){
        String querry = "select * from " + NAME + " where " + Column.MOVIE_TYPE + "=?";
        // The type is bound as a parameter. String.valueOf turns a null type into the text "null",
        // so a null type matches only rows that store that text, never rows holding SQL NULL.
        return  getItemFromCursor(db.rawQuery(querry, new String[]{String.valueOf(type)}));
    }
    public static ArrayList<Favorites> getAllFavorite(SQLiteDatabase db){
        // There is no ORDER BY, so rows come back in whatever order SQLite returns them.
        String querry = "select * from " + NAME;
        return  getItemFromCursor(db.rawQuery(querry, null));
    }

    /**
     * An empty or null cursor yields an empty list, and the cursor is closed in every case.
     * Columns are looked up by name, so a missing column throws IllegalArgumentException.
     */
    public static ArrayList<Favorites> getItemFromCursor(Cursor cursor){
        ArrayList<Favorites> items = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0){
            if (cursor.moveToFirst()){
                do{
                    int movieId = cursor.getInt(cursor.getColumnIndexOrThrow(Column.MOVIE_ID));
                    String movieTitle = cursor.getString(cursor.getColumnIndexOrThrow(Column.MOVIE_TITLE));
                    String movieType = cursor.getString(cursor.getColumnIndexOrThrow(Column.MOVIE_TYPE));
                    int movieYear = cursor.getInt(cursor.getColumnIndexOrThrow(Column.MOVIE_YEAR));
                    // Each row gets a fresh object, and the auto-increment row id column is never
                    // copied into it.
                    Favorites favorites = new Favorites();
                    favorites.setTmdbId(movieId);
                    favorites.setmType(movieType);
                    favorites.setTitle(movieTitle);
                    favorites.setYear(movieYear);
                    items.add(favorites);
                }while (cursor.moveToNext());
            }
        }
        if (cursor != null) cursor.close();
        return items;
    }

    public static boolean isFavorite(long movieID, String movieType, SQLiteDatabase db){
        // movieID is a long, so concatenating it writes a plain number into the SQL; only the type
        // text is bound.
        String querry = "select * from " + NAME
                + " where " + Column.MOVIE_ID + "=" + movieID
                + " AND " + Column.MOVIE_TYPE + "=?";
        Cursor cursor = db.rawQuery(querry, new String[]{String.valueOf(movieType)});

        // Any matching row counts, so duplicate rows still just give true.
        boolean isFavorite = (cursor.getCount() > 0);
        cursor.close();
        return isFavorite;
    }
    public static void addFavorite(Favorites favorites, SQLiteDatabase db){
        // Checking first means repeated calls with the same pair insert one row; adding id 550
        // with type "movie" twice leaves a single row.
        if (!isFavorite(favorites.getTmdbId(), favorites.getmType(), db)){
            ContentValues values = new ContentValues();
            values.put(Column.MOVIE_ID, favorites.getTmdbId());
            values.put(Column.MOVIE_TITLE, favorites.getTitle());
            values.put(Column.MOVIE_TYPE, favorites.getmType());
            values.put(Column.MOVIE_YEAR, favorites.getYear());
            // The row id returned by insert is not used.
            db.insert(NAME, null, values);
        }
    }
    public static void deleteFavorite(long movieID, String movieType, SQLiteDatabase db){
        // Removes every row for the pair, so duplicates go too; a pair with no row deletes nothing
        // and raises no error.
        db.delete(NAME, Column.MOVIE_ID + "=" + movieID + " AND " + Column.MOVIE_TYPE + "=?",
                new String[]{String.valueOf(movieType)});
    }
}
