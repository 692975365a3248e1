/*
 * Lists the names of the MusicInfo tracks passed in the intent and, on the action button, starts
 * one download per track through Down.downBook.
 */
package com.velrelor.candypro.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velrelor.candypro.MainApplication;
import com.velrelor.candypro.R;
import com.velrelor.candypro.commons.ShowManager;
import com.velrelor.candypro.downmusic.Down;
import com.velrelor.candypro.info.MusicInfo;

import java.util.ArrayList;

/**
 * A book's tracks, given as "ids"; the button downloads them all.
 */
public class DownAllActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_list);
        ((TextView) findViewById(R.id.list_title)).setText(R.string.down_all);
        // The extra must be an ArrayList of MusicInfo parcelables under "ids"; names.get(i) then
        // labels tracks.get(i).
        final ArrayList<MusicInfo> tracks = getIntent().getParcelableArrayListExtra("ids");
        ArrayList<String> names = new ArrayList<>();
        for (MusicInfo track : tracks) {
            names.add(track.getMusicName());
        }
        ((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        Button downAll = findViewById(R.id.list_action);
        downAll.setText(R.string.down_all);
        // This screen makes the shared list layout's action button visible; DownActivity and
        // NoticeActivity leave it as the layout sets it.
        downAll.setVisibility(Button.VISIBLE);
        downAll.setOnClickListener(v -> {
            for (MusicInfo track : tracks) {
                Down.downBook(this, track.getUrl(), String.valueOf(track.getId()), track.getMusicName(), track.getArtist(), track.getAlbumName());
            }
            // The toast follows the loop, so it shows once for the whole batch, after every
            // downBook call has returned.
            ShowManager.showToast(this, R.string.down_started);
        });
    }
}
