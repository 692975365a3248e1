/*
 * Owns the single SQLite file and hands schema work to the three table classes. On create, upgrade
 * or downgrade it passes the same open database to PlayHistory, DownHistory and
 * MusicPlaybackState, in that fixed order. Callers share one helper through getInstance, which
 * MusicPlaybackState's constructor also calls.
 */
package com.velrelor.candypro.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database. Each table is created and migrated by its own class.
 */
public class MusicDB extends SQLiteOpenHelper {

    public static final String DATABASENAME = "candypro.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open; lowering it
     * calls onDowngrade.
     */
    private static final int VERSION = 1;

    //单例模式
    private static MusicDB sInstance = null;

    /**
     * Handed to each table class's getInstance, so they all get the same context.
     */
    private final Context mContext;

    public MusicDB(final Context context) {
        super(context, DATABASENAME, null, VERSION);
        mContext = context;
    }

    /**
     * Only builds the helper; the database is opened later, so the table classes can call back
     * into getInstance from onCreate without recursion.
     */
    public static final synchronized MusicDB getInstance(final Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            // The application context is kept so the static helper does not hold an activity. The
            // passed context is the fallback when there is none.
            sInstance = new MusicDB(app != null ? app : context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        PlayHistory.getInstance(mContext).onCreate(db);
        DownHistory.getInstance(mContext).onCreate(db);
        MusicPlaybackState.getInstance(mContext).onCreate(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        PlayHistory.getInstance(mContext).onUpgrade(db, oldVersion, newVersion);
        DownHistory.getInstance(mContext).onUpgrade(db, oldVersion, newVersion);
        MusicPlaybackState.getInstance(mContext).onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Each table decides how to handle a downgrade; MusicPlaybackState drops its table and
        // recreates it.
        PlayHistory.getInstance(mContext).onDowngrade(db, oldVersion, newVersion);
        DownHistory.getInstance(mContext).onDowngrade(db, oldVersion, newVersion);
        MusicPlaybackState.getInstance(mContext).onDowngrade(db, oldVersion, newVersion);
    }
}
