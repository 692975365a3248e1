/*
 * Records played entries, each a play string with a book id and a category id, in a SQLite table
 * reached through MusicDB, keeping one row per play string. addPlayString trims its input, deletes
 * any case-insensitive match on the play string and inserts the row with the current time. Three
 * getters each read one column, newest first and capped at 25, through the matching
 * queryRecentPlay method. getInstance hands out a shared instance, and onCreate and onDowngrade
 * build or rebuild the table.
 */
package com.velrelor.candypro.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class PlayHistory {

    private String TAG = "PlayHistory";
    /**
     * Limit passed by all three getters, so each list holds at most 25 values; stored rows are not
     * pruned to this size.
     */
    private static final int MAX_ITEMS_IN_DB = 25;

    //数据库管理
    private MusicDB mMusicDatabase = null;

    //单例模式
    private static PlayHistory sInstance;


    public interface PlayHistoryColumns {
        String NAME = "playhistory";

        //音频名称
        String PLAYSTRING = "playstring";

        String PLAYBOOKID = "playbookid";

        String PLAYCATEID = "playcateid";

        String TIMEPLAYED = "timeplayed";
    }

    public PlayHistory(final Context context) {
        mMusicDatabase = MusicDB.getInstance(context);
    }


    /**
     * Lazily creates one shared instance under the class lock from the application context, so
     * later calls ignore the context they pass.
     */
    public static final synchronized PlayHistory getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new PlayHistory(context.getApplicationContext());
        }
        return sInstance;
    }

    public void onCreate(final SQLiteDatabase db) {
        // All four columns are NOT NULL; addPlayString returns early on any null argument, so its
        // inserts never break these constraints, and the time column holds milliseconds since the
        // epoch.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + PlayHistoryColumns.NAME + " ("
              +                 PlayHistoryColumns.PLAYSTRING + " TEXT NOT NULL,"
              +                 PlayHistoryColumns.PLAYBOOKID + " TEXT NOT NULL,"
              +                 PlayHistoryColumns.PLAYCATEID + " TEXT NOT NULL,"
              +                PlayHistoryColumns.TIMEPLAYED + " LONG NOT NULL" + ");");
    }

    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Dropping and recreating the table leaves it empty, discarding all play history.
        db.execSQL("DROP TABLE IF EXISTS " + PlayHistoryColumns.NAME);
        onCreate(db);
    }

    /**
     * Adds a play entry to the history. Only one copy of a particular play string
     * is kept. If the play string already exists in the list, it is removed before
     * the new entry is added.
     */
    public void addPlayString(final String playstring, final String bookid, final String cateid) {
        // Any null argument makes the call a silent no-op; only the play string must be non-blank,
        // so a book or category id made of spaces is stored as an empty string.
        if (playstring == null || bookid == null || cateid == null ) {
            return;
        }

        // Only the trimmed play string decides duplicates: replaying "Ch 1" with a different book
        // or category id deletes the old row, so the new ids replace the old ones and the entry
        // moves to the top.
        final String trimmed = playstring.trim();
        if (trimmed.isEmpty()) {
            return;
        }

        final SQLiteDatabase database = this.mMusicDatabase.getWritableDatabase();
        database.beginTransaction();
        try {
            // If the play string already exists, delete it.
            database.delete(PlayHistoryColumns.NAME, PlayHistoryColumns.PLAYSTRING
                    + " = ? COLLATE NOCASE", new String[]{trimmed});

            // Add the newest one
            final ContentValues values = new ContentValues(4 /* number of columns below */);
            values.put(PlayHistoryColumns.PLAYSTRING, trimmed);
            values.put(PlayHistoryColumns.PLAYBOOKID, bookid.trim());
            values.put(PlayHistoryColumns.PLAYCATEID, cateid.trim());
            values.put(PlayHistoryColumns.TIMEPLAYED, System.currentTimeMillis());
            database.insert(PlayHistoryColumns.NAME, null, values);

            Cursor cursor = null;
            try {
                cursor = database.query(PlayHistoryColumns.NAME, new String[]{
                                PlayHistoryColumns.TIMEPLAYED}, null,
                        null, null, null, PlayHistoryColumns.TIMEPLAYED + " ASC");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } finally {
            database.setTransactionSuccessful();
            database.endTransaction();
        }

    }


    public void deleteRecentPlay(final String audioname) {
        final SQLiteDatabase database = this.mMusicDatabase.getReadableDatabase();
        database.delete(PlayHistoryColumns.NAME, PlayHistoryColumns.PLAYSTRING
                + " = ?", new String[]{audioname});

    }


    /**
     * Query for the played entries sorted from most recent to least recent in time.
     *
     * @param limit Places a limit on the number of rows returned.
     */
    public Cursor queryRecentPlay(final String limit) {
        // A null limit adds no LIMIT clause; the caller owns the returned cursor and must close
        // it.
        return this.mMusicDatabase.getReadableDatabase().query(PlayHistoryColumns.NAME, new String[]{
                        PlayHistoryColumns.PLAYSTRING}, null, null, null, null,
                PlayHistoryColumns.TIMEPLAYED + " DESC", limit);
    }

    public Cursor queryRecentPlayID(final String limit) {
        // Same ordering and limit as queryRecentPlay but returns the book id column, so rows line
        // up by position with the play strings when play times are distinct.
        return this.mMusicDatabase.getReadableDatabase().query(PlayHistoryColumns.NAME, new String[]{
                        PlayHistoryColumns.PLAYBOOKID}, null, null, null, null,
                PlayHistoryColumns.TIMEPLAYED + " DESC", limit);
    }

    public Cursor queryRecentPlayCateID(final String limit) {
        // Same ordering and limit again, returning the category id column for position-wise
        // pairing with the other two queries.
        return this.mMusicDatabase.getReadableDatabase().query(PlayHistoryColumns.NAME, new String[]{
                        PlayHistoryColumns.PLAYCATEID}, null, null, null, null,
                PlayHistoryColumns.TIMEPLAYED + " DESC", limit);
    }


    public ArrayList<String> getRecentPlay() {
        // Returns up to 25 play strings newest first, or an empty list when the table is empty;
        // the cursor is closed even if reading throws.
        Cursor cursor = queryRecentPlay(String.valueOf(MAX_ITEMS_IN_DB));
        final ArrayList<String> res = new ArrayList<>(MAX_ITEMS_IN_DB);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                final int colIndex = cursor.getColumnIndex(PlayHistoryColumns.PLAYSTRING);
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

    public ArrayList<String> getRecentPlayID() {
        // Each getter runs its own query, so pairing the three lists by index holds only if no row
        // is added or removed between the calls.
        Cursor cursor = queryRecentPlayID(String.valueOf(MAX_ITEMS_IN_DB));
        final ArrayList<String> res = new ArrayList<>(MAX_ITEMS_IN_DB);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                final int colIndex = cursor.getColumnIndex(PlayHistoryColumns.PLAYBOOKID);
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

    public ArrayList<String> getRecentPlayCateID() {
        // Category ids come back in the same newest-first order and with the same 25-row cap as
        // the other two lists.
        Cursor cursor = queryRecentPlayCateID(String.valueOf(MAX_ITEMS_IN_DB));
        final ArrayList<String> res = new ArrayList<>(MAX_ITEMS_IN_DB);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                final int colIndex = cursor.getColumnIndex(PlayHistoryColumns.PLAYCATEID);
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
