/*
 * Sends a download request for one audio track to a service inside the app. A DesUtil built from
 * Const.DOWN_DES_KEY encrypts the album, name and artist. The method then starts a service Intent
 * carrying the track id, the full audio URL and those three fields.
 */
package com.velrelor.candypro.downmusic;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.velrelor.candypro.commons.Const;
import com.velrelor.candypro.commons.Urls;
import com.velrelor.candypro.uitl.file.DesUtil;

/**
 * 所有下载
 */
public class Down {


    private static String TAG = "Down";

    /**
     * 下载一首歌曲，名称等信息加密后交给下载服务；加密失败时使用原文
     *
     * @param con
     */
    public static void downBook(Context con, String url, String id, String name, String artist, String album) {
        boolean canDown = false;
        // A new DesUtil is built on every call.
        DesUtil des = new DesUtil(Const.DOWN_DES_KEY);
        String nameAc = null, artistAc = null, albumAc = null;
        // canDown becomes true only if all three encrypt calls succeed; if any throws, the values
        // already encrypted are dropped and all three go out as given, so the extras are never
        // part encrypted.
        try {
            albumAc = des.encrypt(album);
            nameAc = des.encrypt(name);
            artistAc = des.encrypt(artist);
            canDown = true;
        } catch (Exception e) {
            e.printStackTrace();
            canDown = false;
        }


        // Only id and url are checked; a missing one shows a toast instead of starting the
        // service.
        if (id != null && url != null) {
            Intent it = new Intent("com.velrelor.candypro.downtaskadd");
            it.setAction("com.velrelor.candypro.downtaskadd");
            it.putExtra("id", id);
            it.putExtra("url", Urls.NET_MP3 + url);
            if (canDown) {
                it.putExtra("name", nameAc);
                it.putExtra("artist", artistAc);
                it.putExtra("album", albumAc);
            } else {
                it.putExtra("name", name);
                it.putExtra("artist", artist);
                it.putExtra("album", album);
            }
            // Limits resolution of the action to components in this app's own package.
            it.setPackage("com.velrelor.candypro");
            con.startService(it);
        } else {
            Toast.makeText(con, "该歌曲没有下载连接", Toast.LENGTH_SHORT).show();
        }
    }


}
