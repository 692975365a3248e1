/*
 * Keeps an in-memory queue of MusicInfo and a current index, and drives one MediaPlayer for the
 * track at that index. open fills the queue, persists it through MusicPlaybackState, then calls
 * playCurrent. playCurrent builds a fresh player and prepares it asynchronously; completion moves
 * to the next track and errors stop playback. mPrepared and mPlayWhenReady are shared between the
 * control methods and the player callbacks, and releasePlayer resets both. Changes are broadcast
 * within the app's own package as META_CHANGED or PLAYSTATE_CHANGED.
 */
package com.velrelor.candypro.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.velrelor.candypro.commons.Urls;
import com.velrelor.candypro.info.MusicInfo;
import com.velrelor.candypro.provider.MusicPlaybackState;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plays a queue of tracks, one MediaPlayer at a time. All calls are expected on the main thread.
 */
public class MediaService extends Service {

    private static final String TAG = "MediaService";

    public static final String PLAYSTATE_CHANGED = "com.velrelor.candypro.playstatechanged";
    public static final String META_CHANGED = "com.velrelor.candypro.metachanged";
    public static final String STOP_ACTION = "com.velrelor.candypro.stop";

    private final IBinder mBinder = new MediaBinder();
    private final ArrayList<MusicInfo> mQueue = new ArrayList<>();
    /**
     * -1 means no current track; getCurrent returns null for any index outside the queue.
     */
    private int mPlayPos = -1;

    private MediaPlayer mPlayer;
    /**
     * Set only by the prepared callback. isPlaying, position and duration query the player only
     * while it is true.
     */
    private boolean mPrepared = false;
    //准备完成后是否开始播放
    private boolean mPlayWhenReady = false;

    public class MediaBinder extends Binder {
        public MediaService getService() {
            return MediaService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && STOP_ACTION.equals(intent.getAction())) {
            stop();
            stopSelf();
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Queues the tracks of list in order (ids missing from infos are skipped), saves the queue
     * and plays the track at position.
     */
    public void open(HashMap<Long, MusicInfo> infos, long[] list, int position) {
        // A null map or id array leaves the current queue and playback untouched.
        if (infos == null || list == null) {
            return;
        }
        mQueue.clear();
        // start counts the found tracks before position, turning a position in list into a
        // position in the filtered queue. Example: list [1,2,3] with id 2 missing and position 2
        // gives start 1, which is track 3.
        int start = 0;
        for (int i = 0; i < list.length; i++) {
            MusicInfo info = infos.get(list[i]);
            if (info != null) {
                if (i < position) {
                    start++;
                }
                mQueue.add(info);
            }
        }
        MusicPlaybackState.getInstance(this).saveQueue(mQueue);
        // Clamped so a position past the end plays the last queued track. An empty queue sets -1,
        // and playCurrent then only broadcasts.
        mPlayPos = mQueue.isEmpty() ? -1 : Math.min(start, mQueue.size() - 1);
        playCurrent();
    }

    private void playCurrent() {
        // Any previous player is released before a new one is made, so at most one exists.
        releasePlayer();
        MusicInfo info = getCurrent();
        if (info == null) {
            notifyChange(META_CHANGED);
            notifyChange(PLAYSTATE_CHANGED);
            return;
        }
        // Local tracks play from their file path; other tracks play from Urls.NET_MP3 followed by
        // the track's url.
        String source = info.isLocal() ? info.getData() : Urls.NET_MP3 + info.getUrl();
        mPlayer = new MediaPlayer();
        // Set after releasePlayer cleared it, so onPrepared starts playback unless pause runs
        // first.
        mPlayWhenReady = true;
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mPlayWhenReady) {
                    mp.start();
                }
                notifyChange(PLAYSTATE_CHANGED);
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Advances through the queue in order. After the last track the player is released
                // but the index stays on that track.
                if (mPlayPos + 1 < mQueue.size()) {
                    mPlayPos++;
                    playCurrent();
                } else {
                    stop();
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "play error " + what + "/" + extra);
                stop();
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            mPlayer.setDataSource(source);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot open " + source, e);
            // On a bad source the player is dropped; a later play() finds mPlayer null and calls
            // playCurrent again.
            releasePlayer();
        }
        notifyChange(META_CHANGED);
        notifyChange(PLAYSTATE_CHANGED);
    }

    private void releasePlayer() {
        mPrepared = false;
        mPlayWhenReady = false;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void notifyChange(String what) {
        // setPackage limits the broadcast to receivers in this app.
        sendBroadcast(new Intent(what).setPackage(getPackageName()));
    }

    /**
     * Resumes a paused track, or reopens the current one after stop().
     */
    public void play() {
        // There are three cases. A prepared, paused player starts at once. A player still
        // preparing only re-arms mPlayWhenReady, so onPrepared starts it. With no player (after
        // stop or a failed source), a new one is built for the current track.
        if (mPlayer != null && mPrepared) {
            if (!mPlayer.isPlaying()) {
                mPlayer.start();
                notifyChange(PLAYSTATE_CHANGED);
            }
        } else if (mPlayer != null) {
            mPlayWhenReady = true;
        } else if (getCurrent() != null) {
            playCurrent();
        }
    }

    public void pause() {
        // Cleared even while preparing, so a pause issued before onPrepared keeps the track from
        // starting.
        mPlayWhenReady = false;
        if (isPlaying()) {
            mPlayer.pause();
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    /**
     * Releases the player; the queue and current track are kept.
     */
    public void stop() {
        releasePlayer();
        notifyChange(PLAYSTATE_CHANGED);
    }

    /**
     * Unlike stop, this forgets the in-memory queue; the copy saved by MusicPlaybackState is not
     * touched here.
     */
    public void clearQueue() {
        releasePlayer();
        mQueue.clear();
        mPlayPos = -1;
        notifyChange(META_CHANGED);
        notifyChange(PLAYSTATE_CHANGED);
    }

    public boolean isPlaying() {
        return mPlayer != null && mPrepared && mPlayer.isPlaying();
    }

    public long position() {
        return mPlayer != null && mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public long duration() {
        return mPlayer != null && mPrepared ? mPlayer.getDuration() : 0;
    }

    public int getQueueSize() {
        return mQueue.size();
    }

    public MusicInfo getCurrent() {
        return mPlayPos >= 0 && mPlayPos < mQueue.size() ? mQueue.get(mPlayPos) : null;
    }

    public String getAlbumName() {
        MusicInfo info = getCurrent();
        return info == null ? null : info.getAlbumName();
    }

    public String getTrackName() {
        MusicInfo info = getCurrent();
        if (info == null) {
            return null;
        }
        // Falls back to name when musicName is null.
        return info.getMusicName() != null ? info.getMusicName() : info.getName();
    }
}
