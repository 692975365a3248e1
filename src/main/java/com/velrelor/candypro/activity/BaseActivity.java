package com.velrelor.candypro.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bilibili.magicasakura.utils.ThemeUtils;
import com.velrelor.candypro.R;
import com.velrelor.candypro.service.MediaService;
import com.velrelor.candypro.service.MusicPlayer;

/**
 * Every screen's base: binds the player service and tells updateTrackInfo when the track or the
 * play state changes; changeTheme paints the window bars, and the bars that the layouts paint in
 * theme_color_primary, in the current theme colour, again each time a layout is set.
 */
public class BaseActivity extends AppCompatActivity {

    private final BroadcastReceiver mPlaybackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTrackInfo();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MusicPlayer.bindToService(this);
        changeTheme();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        changeTheme();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(MediaService.PLAYSTATE_CHANGED);
        filter.addAction(MediaService.META_CHANGED);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mPlaybackReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mPlaybackReceiver, filter);
        }
        updateTrackInfo();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(mPlaybackReceiver);
        super.onStop();
    }

    /**
     * Called when the playing track or the play state changes.
     */
    public void updateTrackInfo() {
    }

    public void changeTheme() {
        int color = ThemeUtils.getColorById(this, R.color.theme_color_primary);
        getWindow().setStatusBarColor(color);
        getWindow().setNavigationBarColor(color);
        for (int id : new int[]{R.id.main_top_bar, R.id.list_title}) {
            View bar = findViewById(id);
            if (bar != null) {
                bar.setBackgroundColor(color);
            }
        }
    }
}
