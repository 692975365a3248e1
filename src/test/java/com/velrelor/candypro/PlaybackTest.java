/*
 * Tests playback from the home and book screens. It covers starting a chapter from a book page,
 * the CircleBarView ring that tracks progress, moving on to the next chapter, the play history
 * entry, and the ring no longer moving once the home page is destroyed. It also covers the player
 * button opening PlayingActivity or clearing an album-less queue, and the rules kept by
 * PlayHistory and DownHistory. playTwoTracks builds a queue directly through MusicPlayer without
 * going through any screen.
 */
package com.velrelor.candypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.velrelor.candypro.activity.BookinfoActivity;
import com.velrelor.candypro.activity.MainActivity;
import com.velrelor.candypro.activity.PlayingActivity;
import com.velrelor.candypro.info.MusicInfo;
import com.velrelor.candypro.provider.DownHistory;
import com.velrelor.candypro.provider.PlayHistory;
import com.velrelor.candypro.service.MusicPlayer;
import com.velrelor.candypro.widget.CircleBarView;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PlaybackTest extends AppTestBase {

    /**
     * Builds tracks 101 and 102, with the URL taken from id − 100 (102 gives "mp3/1_2.mp3"), under
     * one album, and starts the queue at index 0.
     */
    private static void playTwoTracks(String album) {
        HashMap<Long, MusicInfo> map = new HashMap<>();
        long[] list = {101, 102};
        for (long id : list) {
            MusicInfo info = new MusicInfo();
            info.setId(id);
            info.setMusicName("Track " + id);
            info.setUrl("mp3/1_" + (id - 100) + ".mp3");
            info.setAlbumName(album);
            map.put(id, info);
        }
        MusicPlayer.playAll(map, list, 0, false);
        idle();
    }

    @Test
    public void aTappedTrackPlaysTheRingFollowsAndTheNextTrackFollows() throws Exception {
        BookinfoActivity book = openBook("The Roman Road");
        waitFor(() -> texts(book).contains("Chapter 1: Milestones"));
        click(book.getWindow().getDecorView(), "Chapter 1: Milestones");
        waitFor(MusicPlayer::isPlaying);
        // Takes the MainActivity that openBook left among the live controllers, since the test
        // never launched it directly.
        MainActivity main = (MainActivity) controllers().keySet().stream().filter(a -> a instanceof MainActivity).findFirst().get();
        assertEquals(R.drawable.menu_player_pause, shadowOf(((ImageView) main.findViewById(R.id.iv_album)).getDrawable()).getCreatedFromResId());
        CircleBarView ring = main.findViewById(R.id.progress_view);
        // The sweep must be between 0 and 180 after one second, and grow by more than 60 degrees
        // in the next, before the next chapter starts 1.1 s later.
        advance(1000);
        float first = ring.getSweepAngle();
        assertTrue(first > 0 && first < 180);
        advance(1000);
        assertTrue(ring.getSweepAngle() > first + 60 && ring.getSweepAngle() < 360);
        advance(1100);
        waitFor(() -> "Chapter 2: Bridges".equals(MusicPlayer.getTrackName()) && MusicPlayer.isPlaying());
        // Play history records the album name, not the chapter.
        assertEquals("The Roman Road", PlayHistory.getInstance(app).getRecentPlay().get(0));
        // a destroyed home page no longer follows the track
        controllerOf(main).pause().stop().destroy();
        // An unchanged sweep angle after a further second shows the destroyed page stopped
        // updating the ring.
        float last = ring.getSweepAngle();
        advance(1000);
        assertEquals(last, ring.getSweepAngle(), 0);
    }

    @Test
    public void playerButtonOpensThePlayingScreenWhoseControlPausesAndResumes() throws Exception {
        MainActivity main = launch(MainActivity.class);
        playTwoTracks("The Roman Road");
        main.findViewById(R.id.menu_player).performClick();
        PlayingActivity playing = (PlayingActivity) follow(main);
        // Track name and album appear together in one text, separated by a newline.
        assertTrue(texts(playing).contains("Track 101\nThe Roman Road"));
        playing.findViewById(R.id.playing_control).performClick();
        idle();
        assertFalse(MusicPlayer.isPlaying());
        playing.findViewById(R.id.playing_control).performClick();
        idle();
        assertTrue(MusicPlayer.isPlaying());
    }

    @Test
    public void playerButtonDoesNothingWithoutAQueueAndClearsAQueueWithoutAlbum() {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.menu_player).performClick();
        // With an empty queue the click starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        playTwoTracks(null);
        assertEquals(2, MusicPlayer.getQueueSize());
        main.findViewById(R.id.menu_player).performClick();
        // A queue whose tracks lack an album is cleared, 2 to 0, instead of opening the player.
        assertEquals(0, MusicPlayer.getQueueSize());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void playHistoryKeepsOneTrimmedEntryPerNameNewestFirstAndDeletes() throws Exception {
        PlayHistory history = PlayHistory.getInstance(app);
        // The 2 ms sleeps give distinct timestamps for newest-first order. " Roman Road " and
        // "roman road" collapse into one trimmed entry holding the later name and id "3". A blank
        // name and a null id are not stored.
        history.addPlayString(" Roman Road ", "1", "1");
        Thread.sleep(2);
        history.addPlayString("Stars", "2", "2");
        Thread.sleep(2);
        history.addPlayString("roman road", " 3 ", "1");
        history.addPlayString("   ", "4", "1");
        history.addPlayString("Kings", null, "1");
        assertEquals(Arrays.asList("roman road", "Stars"), history.getRecentPlay());
        assertEquals(Arrays.asList("3", "2"), history.getRecentPlayID());
        history.deleteRecentPlay("Stars");
        assertEquals(List.of("roman road"), history.getRecentPlay());
    }

    @Test
    public void downHistoryIsCappedAtTwentyFiveNewestFirstAndClears() throws Exception {
        DownHistory history = DownHistory.getInstance(app);
        // 30 names with the cap at 25 keep track 5 to track 29, newest first; the trailing null is
        // not added, so track 29 stays first.
        for (int i = 0; i < 30; i++) {
            history.addAudioName("track " + i);
            Thread.sleep(2);
        }
        history.addAudioName(null);
        List<String> recent = history.getRecentDown();
        assertEquals(25, recent.size());
        assertEquals("track 29", recent.get(0));
        history.deleteRecentDown("track 29");
        assertEquals("track 28", history.getRecentDown().get(0));
        history.deleteHistoryData();
        assertTrue(history.getRecentDown().isEmpty());
    }
}
