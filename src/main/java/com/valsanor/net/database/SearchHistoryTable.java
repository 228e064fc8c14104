/*
 * Keeps a search keyword history in its own database file, opened through SQLiteOpenHelper, which
 * calls onCreate to build the keyword table on first use. insertKeyword records a search or
 * refreshes its time. The readers return keywords newest first, either all of them or those
 * containing a substring, through getKeywords.
 */
package com.valsanor.net.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryTable extends SQLiteOpenHelper {

    private static final String DB_NAME = "history_search.db";
    private static final int DB_VERSION = 15;
    /**
     * The table and its text column are both named "keyword".
     */
    private final String TABLE_KEYWORD_HISTORY = "keyword";
    private final String COLUMN_ID = "id";
    private final String COLUMN_KEYWORD = "keyword";
    private final String COLUMN_TIME_SEARCH = "time_search";

    public SearchHistoryTable(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * moveToNext from the starting position before the first row visits each row once. The cursor
     * is closed afterwards.
     */
    private List<String> getKeywords(Cursor cursor) {
        List<String> mlist = new ArrayList<>();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                mlist.add(cursor.getString(cursor.getColumnIndex(COLUMN_KEYWORD)));
            }
        }
        cursor.close();
        return mlist;
    }

    // Keywords are stored under their String hash code as id.
    private boolean isHasKeyword(int hashCode) {
        String sql = "SELECT * FROM " + TABLE_KEYWORD_HISTORY + " WHERE " + COLUMN_ID +
                "=?";

        String[] args = new String[]{Integer.toString(hashCode)};
        Cursor cursor = this.getReadableDatabase().rawQuery(sql, args);
        boolean hasKeyword = cursor.getCount() > 0;
        cursor.close();
        return hasKeyword;
    }

    public void deleteAllRow() {
        final String sql = "delete from " + TABLE_KEYWORD_HISTORY;
        this.getWritableDatabase().execSQL(sql);
    }

    /**
     * limit is appended to the SQL as a number; a limit of 5 gives at most the five most recently
     * searched keywords.
     */
    public List<String> getHistorySearch(int limit) {
        String sql = "SELECT * FROM " + TABLE_KEYWORD_HISTORY +
                " ORDER  BY " +
                COLUMN_TIME_SEARCH + " DESC  " +
                "LIMIT " + limit;
        Cursor cursor = this.getReadableDatabase().rawQuery(sql, null);
        return getKeywords(cursor);
    }


    /**
     * The query is wrapped in % wildcards, so "ab" matches "cabin"; SQLite's LIKE ignores ASCII
     * case by default.
     */
    public List<String> getSuggestFromDb(String query, int limit) {
        String sql = "SELECT * FROM " + TABLE_KEYWORD_HISTORY +
                " WHERE " + COLUMN_KEYWORD + " LIKE ?" +
                " ORDER  BY " + COLUMN_TIME_SEARCH + " DESC  " +
                "LIMIT " + limit;
        Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[]{"%" + query + "%"});
        return getKeywords(cursor);
    }

    /**
     * Upsert keyed on keyword.hashCode(). A known hash only refreshes time_search, which moves the
     * keyword to the front of the history; otherwise id, text and time are inserted. Two strings
     * with equal hash codes map to one row, and the second only refreshes the first's time.
     */
    public void insertKeyword(String keyword) {
        ContentValues contentValues = new ContentValues();
        if (isHasKeyword(keyword.hashCode())) {

            contentValues.put(COLUMN_TIME_SEARCH, System.currentTimeMillis() / 1000);
            String ID = Integer.toString(keyword.hashCode());
            this.getWritableDatabase().update(TABLE_KEYWORD_HISTORY, contentValues,
                    COLUMN_ID + "=?",
                    new String[]{ID});
        } else {
            contentValues.put(COLUMN_ID, keyword.hashCode());
            contentValues.put(COLUMN_KEYWORD, keyword);
            contentValues.put(COLUMN_TIME_SEARCH,
                    System.currentTimeMillis() / 1000);
            this.getWritableDatabase().insert(TABLE_KEYWORD_HISTORY, COLUMN_ID, contentValues);
        }


    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The literal names match the constants above; id holds the hash code, so it is supplied
        // on insert rather than generated.
        sqLiteDatabase.execSQL("CREATE TABLE keyword (id INTEGER PRIMARY KEY, keyword TEXT, time_search INTEGER);");
    }

    /**
     * Does nothing, so raising DB_VERSION keeps the existing table and its rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

}
