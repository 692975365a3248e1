/*
 * Keeps a download history of audio names in a SQLite table reached through MusicDB, with one row
 * per name. addAudioName trims the name, deletes any case-insensitive match and inserts it with
 * the current time, so a name downloaded again becomes the newest entry. getRecentDown returns the
 * names newest first, capped at 25, and deleteHistoryData or deleteRecentDown remove all rows or
 * one name. getInstance hands out a shared instance, and the onCreate and onDowngrade hooks build
 * or rebuild the table.
 */
package com.velrelor.candypro.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 用于管理下载历史
 * 对音频记录去重
 * 最多读取25条记录
 */

public class DownHistory {

    /**
     * Upper bound on the names getRecentDown returns; it limits reads only, not the number of
     * stored rows.
     */
    private static final int MAX_ITEMS_IN_DB = 25;

    //数据库管理
    private MusicDB mMusicDatabase = null;

    //单例模式
    private static DownHistory sInstance;


    public interface DownHistoryColumns {
        String NAME = "candypro_downhistory";

        //音频名称
        String AUDIONAME = "audioname";

        String TIMEDOWN = "timedown";
    }

    public DownHistory(final Context context) {
        mMusicDatabase = MusicDB.getInstance(context);
    }


    /**
     * Lazily creates one shared instance under the class lock from the application context, so
     * later calls ignore the context they pass.
     */
    public static final synchronized DownHistory getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new DownHistory(context.getApplicationContext());
        }
        return sInstance;
    }

    public void onCreate(final SQLiteDatabase db) {
        // Both columns are NOT NULL, and addAudioName fills the time column with
        // System.currentTimeMillis, so every row has a name and a millisecond timestamp.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DownHistoryColumns.NAME + " ("
              +                 DownHistoryColumns.AUDIONAME + " TEXT NOT NULL,"
              +                DownHistoryColumns.TIMEDOWN + " LONG NOT NULL" + ");");
    }

    /**
     * 删除历史记录
     */
    public void deleteHistoryData() {
        this.mMusicDatabase.getReadableDatabase().execSQL("delete from " + DownHistoryColumns.NAME );
    }

    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Dropping and recreating the table leaves it empty, so all stored download history is
        // lost on a downgrade.
        db.execSQL("DROP TABLE IF EXISTS " + DownHistoryColumns.NAME);
        onCreate(db);
    }

    /**
     * Adds an audio name to the download history. Only one copy of a particular
     * name is kept. If the name already exists in the list, it is removed before
     * the new entry is added.
     */
    public void addAudioName(final String audioname) {
        if (audioname == null) {
            return;
        }

        // Trimming before both the delete and the insert makes " Song A " and an existing "song a"
        // the same entry: the NOCASE delete removes the old row for ASCII letters, and "Song A" is
        // stored with the new time as the newest row.
        final String trimmed = audioname.trim();
        if (trimmed.isEmpty()) {
            return;
        }

        final SQLiteDatabase database = this.mMusicDatabase.getWritableDatabase();
        // The delete and the insert run in one transaction that is marked successful only after
        // both finish, so an exception rolls back both.
        database.beginTransaction();
        try {
            // If the name already exists, delete it.
            database.delete(DownHistoryColumns.NAME, DownHistoryColumns.AUDIONAME
                    + " = ? COLLATE NOCASE", new String[]{trimmed});

            // Add the newest one
            final ContentValues values = new ContentValues(2 /* number of columns below */);
            values.put(DownHistoryColumns.AUDIONAME, trimmed);
            values.put(DownHistoryColumns.TIMEDOWN, System.currentTimeMillis());
            database.insert(DownHistoryColumns.NAME, null, values);

            Cursor cursor = null;
            try {
                cursor = database.query(DownHistoryColumns.NAME, new String[]{
                                DownHistoryColumns.TIMEDOWN}, null,
                        null, null, null, DownHistoryColumns.TIMEDOWN + " ASC");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }


    public void deleteRecentDown(final String audioname) {
        final SQLiteDatabase database = this.mMusicDatabase.getReadableDatabase();
        database.delete(DownHistoryColumns.NAME, DownHistoryColumns.AUDIONAME
                + " = ?", new String[]{audioname});

    }


    /**
     * Query for the downloaded audio names sorted from most recent to least recent in time.
     *
     * @param limit Places a limit on the number of rows returned.
     */
    public Cursor queryRecentSearches(final String limit) {
        // A null limit adds no LIMIT clause; the caller owns the returned cursor and must close
        // it.
        return this.mMusicDatabase.getReadableDatabase().query(DownHistoryColumns.NAME, new String[]{
                        DownHistoryColumns.AUDIONAME}, null, null, null, null,
                DownHistoryColumns.TIMEDOWN + " DESC", limit);
    }

    public ArrayList<String> getRecentDown() {
        // Returns at most 25 names, newest first, or an empty list when the table has no rows; the
        // cursor is closed even if reading throws.
        final Cursor cursor = queryRecentSearches(String.valueOf(MAX_ITEMS_IN_DB));
        final ArrayList<String> res = new ArrayList<>(MAX_ITEMS_IN_DB);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                final int colIndex = cursor.getColumnIndex(DownHistoryColumns.AUDIONAME);
                do {
                    res.add(cursor.getString(colIndex));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

}
