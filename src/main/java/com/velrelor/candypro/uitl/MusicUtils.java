package com.velrelor.candypro.uitl;

import android.content.Context;
import android.os.Environment;

import com.velrelor.candypro.commons.Const;
import com.velrelor.candypro.commons.Urls;
import com.velrelor.candypro.info.MusicInfo;
import com.velrelor.candypro.uitl.file.DesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicUtils {
    public static final int START_FROM_DOWNLOAD = 3;

    /**
     * The download folder on external storage.
     */
    public static File getDownDir() {
        return new File(Environment.getExternalStorageDirectory(), Urls.DOWN_FILEDIR);
    }

    /**
     * The plain name of an encrypted download name; a name that does not decrypt is already plain.
     */
    public static String plainName(String name) {
        try {
            return new DesUtil(Const.DOWN_DES_KEY).decrypt(name);
        } catch (Exception e) {
            return name;
        }
    }

    /**
     * The downloaded tracks (from == START_FROM_DOWNLOAD), oldest first, with their plain names;
     * null when there is no download folder.
     */
    public static List<MusicInfo> queryMusic(Context context, int from) {
        File[] files = from == START_FROM_DOWNLOAD ? getDownDir().listFiles((dir, name) -> name.endsWith(".mp3")) : null;
        if (files == null) {
            return null;
        }
        java.util.Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        List<MusicInfo> list = new ArrayList<>();
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                name = name.substring(0, dot);
            }
            MusicInfo info = new MusicInfo();
            info.setMusicName(plainName(name));
            info.setId(list.size() + 1);
            info.setData(file.getAbsolutePath());
            info.setLocal(true);
            list.add(info);
        }
        return list;
    }
}
