/*
 * Finds its title, album and control views once in onCreate and rewrites them from MusicPlayer's
 * getters in updateTrackInfo. The control's click only toggles playback; the icon changes when the
 * service's broadcast brings updateTrackInfo back.
 */
package com.velrelor.candypro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrelor.candypro.MainApplication;
import com.velrelor.candypro.R;
import com.velrelor.candypro.service.MusicPlayer;

/**
 * Shows the current track and album and toggles play/pause. BaseActivity binds the service and
 * calls updateTrackInfo on start and on each play state or track change.
 */
public class PlayingActivity extends BaseActivity {

    private TextView mTitle;
    private TextView mAlbum;
    private ImageView mControl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_playing);
        mTitle = (TextView) findViewById(R.id.playing_title);
        mAlbum = (TextView) findViewById(R.id.playing_album);
        mControl = (ImageView) findViewById(R.id.playing_control);
        mControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MusicPlayer.playOrPause();
            }
        });
    }

    @Override
    public void updateTrackInfo() {
        String track = MusicPlayer.getTrackName();
        String album = MusicPlayer.getAlbumName();
        // With no track the title shows the nothing-playing string and the album goes blank, so
        // text from an earlier track does not stay.
        mTitle.setText(track != null ? track : getString(R.string.playing_nothing));
        mAlbum.setText(album != null ? album : "");
        // The pause icon shows while playing, the surround icon otherwise.
        mControl.setImageResource(MusicPlayer.isPlaying()
                ? R.drawable.menu_player_pause : R.drawable.menu_player_surround);
    }
}
