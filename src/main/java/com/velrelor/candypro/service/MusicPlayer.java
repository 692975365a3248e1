/*
 * Gives the rest of the app static calls into the bound MediaService. bindToService starts and
 * binds the service with the application context. The shared ServiceConnection stores the service
 * in mService on connect and clears it on disconnect. Each forwarding call checks mService first,
 * so calls made before binding completes, or after disconnection, do nothing, and readers get
 * false, 0 or null.
 */
package com.velrelor.candypro.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.velrelor.candypro.info.MusicInfo;

import java.util.HashMap;

/**
 * Static access to MediaService. Every call is a no-op (or returns false/0/null) until bound.
 */
public class MusicPlayer {

    /**
     * Null until onServiceConnected runs, which happens asynchronously after bindService returns.
     */
    public static MediaService mService = null;

    private static final ServiceConnection sConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Checked so that a binder of another type is ignored and mService stays as it was.
            if (service instanceof MediaService.MediaBinder) {
                mService = ((MediaService.MediaBinder) service).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    public static void bindToService(final Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        Intent intent = new Intent(app, MediaService.class);
        try {
            // A started service keeps running after its clients unbind, until stopSelf runs on
            // STOP_ACTION.
            app.startService(intent);
        } catch (IllegalStateException e) {
            // Not allowed to start from the background; binding still creates the service.
        }
        // BIND_AUTO_CREATE creates the service if it is not already running.
        app.bindService(intent, sConnection, Context.BIND_AUTO_CREATE);
    }

    public static void playAll(final HashMap<Long, MusicInfo> infos, final long[] list,
                               final int position, final boolean forceShuffle) {
        // An empty id array is ignored here, so it never clears the current queue.
        if (mService != null && infos != null && list != null && list.length > 0) {
            mService.open(infos, list, position);
        }
    }

    public static void playOrPause() {
        if (mService != null) {
            // Toggles on isPlaying, which is false while a track is still preparing. A press
            // during preparation therefore calls play, which only re-arms auto-start.
            if (mService.isPlaying()) {
                mService.pause();
            } else {
                mService.play();
            }
        }
    }

    public static void stop() {
        if (mService != null) {
            mService.stop();
        }
    }

    public static void clearQueue() {
        if (mService != null) {
            mService.clearQueue();
        }
    }

    public static boolean isPlaying() {
        return mService != null && mService.isPlaying();
    }

    public static long position() {
        return mService != null ? mService.position() : 0;
    }

    public static long duration() {
        return mService != null ? mService.duration() : 0;
    }

    public static int getQueueSize() {
        return mService != null ? mService.getQueueSize() : 0;
    }

    public static String getAlbumName() {
        return mService != null ? mService.getAlbumName() : null;
    }

    public static String getTrackName() {
        return mService != null ? mService.getTrackName() : null;
    }
}
