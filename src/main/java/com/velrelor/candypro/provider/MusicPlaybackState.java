/*
 * Stores the player's queue in the playbackqueue table of the shared MusicDB. saveQueue wipes the
 * table and writes each non-null track with a running position, all inside one transaction.
 * clearQueue deletes all rows. MusicDB calls onCreate, onUpgrade and onDowngrade with its open
 * database. The singleton's synchronized methods serialise writes made through this instance.
 */
package com.velrelor.candypro.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velrelor.candypro.info.MusicInfo;

import java.util.List;

/**
 * The saved play queue: one row per track, read back in position order.
 */
public class MusicPlaybackState {

    //数据库管理
    private MusicDB mMusicDatabase = null;

    //单例模式
    private static MusicPlaybackState sInstance;

    /**
     * Table and column names kept in one place, so the CREATE statement and saveQueue's
     * ContentValues keys agree.
     */
    public interface PlaybackQueueColumns {
        String NAME = "playbackqueue";
        String POSITION = "position";
        String TRACK_ID = "trackid";
        String TRACK_NAME = "name";
        String MUSIC_NAME = "musicname";
        String URL = "url";
        String ALBUM_ID = "albumid";
        String ALBUM_NAME = "albumname";
        String ARTIST = "artist";
        String ALBUM_DATA = "albumdata";
        String DATA = "data";
        String ISLOCAL = "islocal";
    }

    public MusicPlaybackState(final Context context) {
        // Only fetches the helper and opens no database. This matters because MusicDB.onCreate
        // calls this class's getInstance while the database is being created.
        mMusicDatabase = MusicDB.getInstance(context);
    }

    public static final synchronized MusicPlaybackState getInstance(final Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            sInstance = new MusicPlaybackState(app != null ? app : context);
        }
        return sInstance;
    }

    public void onCreate(final SQLiteDatabase db) {
        // IF NOT EXISTS lets this run again on an existing file without error. position, trackid,
        // albumid and islocal are NOT NULL, and albumid and islocal default to 0 when a row omits
        // them.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + PlaybackQueueColumns.NAME + " ("
                + PlaybackQueueColumns.POSITION + " INTEGER NOT NULL,"
                + PlaybackQueueColumns.TRACK_ID + " INTEGER NOT NULL,"
                + PlaybackQueueColumns.TRACK_NAME + " TEXT,"
                + PlaybackQueueColumns.MUSIC_NAME + " TEXT,"
                + PlaybackQueueColumns.URL + " TEXT,"
                + PlaybackQueueColumns.ALBUM_ID + " INTEGER NOT NULL DEFAULT 0,"
                + PlaybackQueueColumns.ALBUM_NAME + " TEXT,"
                + PlaybackQueueColumns.ARTIST + " TEXT,"
                + PlaybackQueueColumns.ALBUM_DATA + " TEXT,"
                + PlaybackQueueColumns.DATA + " TEXT,"
                + PlaybackQueueColumns.ISLOCAL + " INTEGER NOT NULL DEFAULT 0" + ");");
    }

    /**
     * Empty. While MusicDB.VERSION is 1, SQLiteOpenHelper has no older version to upgrade from.
     */
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    /**
     * Downgrade discards the saved queue and recreates the empty table.
     */
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + PlaybackQueueColumns.NAME);
        onCreate(db);
    }

    /**
     * Replaces the saved queue with the given tracks in list order. Null entries are skipped.
     */
    public synchronized void saveQueue(final List<MusicInfo> queue) {
        final SQLiteDatabase database = mMusicDatabase.getWritableDatabase();
        // The delete and the inserts share one transaction. If an insert throws, endTransaction
        // runs without setTransactionSuccessful, so everything rolls back and the old queue
        // survives.
        database.beginTransaction();
        try {
            // Deleting every row first means the table holds only the last list saved; a null or
            // empty queue leaves it empty.
            database.delete(PlaybackQueueColumns.NAME, null, null);
            if (queue != null) {
                // position counts only rows actually written, so skipped nulls leave no gaps: for
                // [A, null, B] the rows get positions 0 and 1.
                int position = 0;
                for (MusicInfo info : queue) {
                    if (info == null) {
                        continue;
                    }
                    final ContentValues values = new ContentValues(12);
                    values.put(PlaybackQueueColumns.POSITION, position++);
                    values.put(PlaybackQueueColumns.TRACK_ID, info.id);
                    values.put(PlaybackQueueColumns.TRACK_NAME, info.getName());
                    values.put(PlaybackQueueColumns.MUSIC_NAME, info.getMusicName());
                    values.put(PlaybackQueueColumns.URL, info.getUrl());
                    values.put(PlaybackQueueColumns.ALBUM_ID, info.getAlbumId());
                    values.put(PlaybackQueueColumns.ALBUM_NAME, info.getAlbumName());
                    values.put(PlaybackQueueColumns.ARTIST, info.getArtist());
                    values.put(PlaybackQueueColumns.ALBUM_DATA, info.getAlbumData());
                    values.put(PlaybackQueueColumns.DATA, info.getData());
                    // SQLite has no boolean type, so the flag is stored as 1 or 0.
                    values.put(PlaybackQueueColumns.ISLOCAL, info.isLocal() ? 1 : 0);
                    database.insert(PlaybackQueueColumns.NAME, null, values);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public synchronized void clearQueue() {
        // Runs outside a transaction as a single DELETE of all rows.
        mMusicDatabase.getWritableDatabase().delete(PlaybackQueueColumns.NAME, null, null);
    }
}
