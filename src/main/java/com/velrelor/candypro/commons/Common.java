package com.velrelor.candypro.commons;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velrelor.candypro.uitl.ImageLoaderUtils;
import com.velrelor.candypro.uitl.OkHttpUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shared helpers: times, the network, images and sharing.
 */
public class Common {
    private static final long ONE_DAY = 24 * 60 * 60;

    /**
     * True while this app's process is the one in front.
     */
    public static boolean isAction(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * Whether a whole day or more lies between then and now, both in seconds.
     */
    public static boolean isPassOneDay(long then, long now) {
        return now - then >= ONE_DAY;
    }

    /**
     * Whether an end time in seconds still lies ahead of the system clock.
     */
    public static boolean getIsValidBySystemTime(long endSeconds) {
        return endSeconds > System.currentTimeMillis() / 1000;
    }

    public static String getTimeFromParses(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /**
     * A soft copy of the bitmap: shrunk to an eighth and stretched back.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, Context context) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, width / 8), Math.max(1, height / 8), true);
        return Bitmap.createScaledBitmap(small, width, height, true);
    }

    /**
     * Fetches an image and decodes it; blocks, so call it off the main thread. Null on failure.
     */
    public static Bitmap getBitMBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(ImageLoaderUtils.fullUrl(url)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isWifiActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void doShareReport(String gid, int type, int platform, int uid) {
        Map<String, Object> map = new HashMap<>();
        map.put("gid", gid);
        map.put("type", type);
        map.put("platform", platform);
        map.put("uid", uid);
        OkHttpUtils.post(Urls.SHARE_REPORT, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(Exception e) {
            }
        }, map);
    }

    /**
     * Opens the share chooser with the book's name, description and link.
     */
    public static void doShareUrl(Context context, String cid, String gid, String name, String description, String img) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        intent.putExtra(Intent.EXTRA_TEXT, name + "\n" + description + "\n" + Urls.SHARE_URL + cid + "/gid/" + gid);
        context.startActivity(Intent.createChooser(intent, name));
    }
}
