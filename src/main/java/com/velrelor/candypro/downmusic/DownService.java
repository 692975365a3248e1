/*
 * Background service that downloads one audio file per start request on a single worker thread, so
 * requests run one after another in arrival order. Each job writes to a .part file and renames it
 * to .mp3 only after the stream has been copied; only a successful rename adds the name to
 * DownHistory. Each job calls stopSelf with its own startId, so the service stops only after the
 * job for the latest start request has run.
 */
package com.velrelor.candypro.downmusic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.velrelor.candypro.provider.DownHistory;
import com.velrelor.candypro.uitl.MusicUtils;
import com.velrelor.candypro.uitl.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Takes the tracks Down.downBook hands over (action com.velrelor.candypro.downtaskadd) and saves
 * each, one after another, into the download folder under its encrypted name; the plain name goes
 * into the download history once the file is saved.
 */
public class DownService extends Service {
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent.getStringExtra("url");
        final String name = intent.getStringExtra("name");
        mExecutor.execute(() -> {
            download(url, name);
            stopSelf(startId);
        });
        // Not sticky: if the process is killed, queued downloads are not redelivered.
        return START_NOT_STICKY;
    }

    private void download(String url, String name) {
        File dir = MusicUtils.getDownDir();
        File file = new File(dir, name + ".mp3");
        File part = new File(dir, name + ".part");
        try (Response response = OkHttpUtils.client.newCall(new Request.Builder().url(url).build()).execute()) {
            // A failed HTTP status, or a download folder that neither exists nor can be created,
            // ends the job with no file written.
            if (!response.isSuccessful() || (!dir.isDirectory() && !dir.mkdirs())) {
                return;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            if (part.renameTo(file)) {
                DownHistory.getInstance(this).addAudioName(MusicUtils.plainName(name));
            }
        } catch (Exception e) {
            // Any exception while requesting, reading or writing deletes the partial file.
            part.delete();
        }
    }

    @Override
    public void onDestroy() {
        // Lets already queued jobs finish but accepts no new ones.
        mExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
