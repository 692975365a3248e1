/*
 * Checks downloading a book's tracks: the notice shown off wifi, the download list, encrypted
 * files on disk, the history rebuilt from the download folder, and each refusal (no login, no
 * payment, no tracks, no URL). Robolectric only records the service starts, so one test builds
 * DownService itself and hands it each recorded download intent. The saved file names are checked
 * by decrypting them with DesUtil and the download key.
 */
package com.velrelor.candypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.velrelor.candypro.activity.BookinfoActivity;
import com.velrelor.candypro.activity.DownActivity;
import com.velrelor.candypro.activity.DownAllActivity;
import com.velrelor.candypro.activity.MainActivity;
import com.velrelor.candypro.activity.NetSearchWordsActivity;
import com.velrelor.candypro.commons.Const;
import com.velrelor.candypro.downmusic.Down;
import com.velrelor.candypro.downmusic.DownService;
import com.velrelor.candypro.provider.DownHistory;
import com.velrelor.candypro.uitl.MusicUtils;
import com.velrelor.candypro.uitl.file.DesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadTest extends AppTestBase {

    private void network(int type) {
        // Sets the active network to a connected one of the given type, such as TYPE_MOBILE or
        // TYPE_WIFI, for the app's network checks.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private BookinfoActivity paidUserBook(int network) throws Exception {
        network(network);
        login(1);
        launch(MainActivity.class);
        // Downloads need a paid user, so the paid flag must be set before the book is opened.
        waitFor(() -> MainApplication.getInstance().isPaid);
        return openBook("The Roman Road");
    }

    private DownAllActivity downloadList(BookinfoActivity book) throws Exception {
        // The download list is started only after the notice is confirmed or an answer arrives, so
        // the start is awaited before it is followed.
        waitFor(() -> shadowOf(book).peekNextStartedActivity() != null);
        return (DownAllActivity) follow(book);
    }

    @Test
    public void offWifiWithNetLimitTheNoticeAsksFirstThenTheTracksAreListed() throws Exception {
        BookinfoActivity book = paidUserBook(ConnectivityManager.TYPE_MOBILE);
        book.findViewById(R.id.download_book_button).performClick();
        // On mobile data, a tap must first show the net-limit notice.
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(notice.getWindow().getDecorView()).contains(app.getString(R.string.net_limit_notice_msg)));
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DownAllActivity list = downloadList(book);
        // Once the notice is confirmed, all three of the book's tracks are listed.
        assertEquals(3, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void downloadAllSavesEncryptedFilesAndTheDownTabListsTheirNames() throws Exception {
        BookinfoActivity book = paidUserBook(ConnectivityManager.TYPE_WIFI);
        book.findViewById(R.id.download_book_button).performClick();
        DownAllActivity list = downloadList(book);
        list.findViewById(R.id.list_action).performClick();
        // Robolectric only records service starts, so a DownService is built here and handed each
        // recorded download intent.
        DownService service = Robolectric.buildService(DownService.class).create().get();
        int started = 0;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if ("com.velrelor.candypro.downtaskadd".equals(intent.getAction())) {
                // Intents with any other action are skipped; start ids run 1, 2, 3 as in a real
                // start sequence.
                service.onStartCommand(intent, 0, ++started);
            }
        }
        assertEquals(3, started);
        // The history fills as files finish, so it is awaited until it holds three names.
        waitFor(() -> DownHistory.getInstance(app).getRecentDown().size() == 3);
        DesUtil des = new DesUtil(Const.DOWN_DES_KEY);
        List<String> saved = new ArrayList<>();
        for (File file : MusicUtils.getDownDir().listFiles()) {
            // Each file is named by the encrypted track title plus ".mp3", so decrypting the name
            // without that suffix gives the title back.
            saved.add(des.decrypt(file.getName().replace(".mp3", "")));
        }
        assertTrue(saved.containsAll(Arrays.asList("Chapter 1: Milestones", "Chapter 2: Bridges", "Chapter 3: Legions")));
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.lay_menu_down).performClick();
        DownActivity down = (DownActivity) follow(main);
        String shown = texts(down);
        // The trailing newlines make each title match a whole line.
        assertTrue(shown, shown.contains("Chapter 1: Milestones\n") && shown.contains("Chapter 3: Legions\n"));
    }

    @Test
    public void downloadIsRefusedWithoutLoginPaymentOrTracks() throws Exception {
        BookinfoActivity loggedOut = openBook("The Roman Road");
        loggedOut.findViewById(R.id.download_book_button).performClick();
        // Logged out, the download is refused with the need_login dialog.
        assertEquals(app.getString(R.string.need_login), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        login(2);
        MainActivity main = home();
        main.findViewById(R.id.btn_search).performClick();
        NetSearchWordsActivity search = (NetSearchWordsActivity) follow(main);
        ((android.widget.EditText) search.findViewById(R.id.search_edit)).setText("castles");
        search.findViewById(R.id.search_go).performClick();
        waitFor(() -> texts(search).contains("Kings and Castles"));
        click(search.getWindow().getDecorView(), "Kings and Castles");
        BookinfoActivity priced = (BookinfoActivity) follow(search);
        priced.findViewById(R.id.download_book_button).performClick();
        // Unpaid uid 2 opening a priced book is refused with the need_pay dialog.
        assertEquals(app.getString(R.string.need_pay), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // On wifi no notice is shown, so the tap goes straight to loading the tracks.
        network(ConnectivityManager.TYPE_WIFI);
        ((android.widget.EditText) search.findViewById(R.id.search_edit)).setText("not recorded");
        search.findViewById(R.id.search_go).performClick();
        waitFor(() -> texts(search).contains("Coming Soon"));
        click(search.getWindow().getDecorView(), "Coming Soon");
        BookinfoActivity empty = (BookinfoActivity) follow(search);
        empty.findViewById(R.id.download_book_button).performClick();
        // A book with no tracks only shows the load_nodata toast.
        waitFor(() -> app.getString(R.string.load_nodata).equals(toast()));
    }

    @Test
    public void launchRebuildsTheHistoryFromTheDownloadFolderOrLeavesItWithoutOne() throws Exception {
        DownHistory history = DownHistory.getInstance(app);
        history.addAudioName("kept");
        // With no download folder, launching leaves the history as it was.
        launch(MainActivity.class);
        assertEquals(List.of("kept"), history.getRecentDown());
        File dir = MusicUtils.getDownDir();
        assertTrue(dir.mkdirs());
        assertTrue(new File(dir, new DesUtil(Const.DOWN_DES_KEY).encrypt("Saved track") + ".mp3").createNewFile());
        // Once the folder holds an encrypted file, launching replaces the history with the
        // decrypted names, so "kept" is gone.
        launch(MainActivity.class);
        assertEquals(List.of("Saved track"), history.getRecentDown());
    }

    @Test
    public void downBookWithoutUrlOnlyToasts() {
        // A null URL gives only a toast and starts no service.
        Down.downBook(app, null, "1", "name", "artist", "album");
        assertEquals("该歌曲没有下载连接", toast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void desRoundTripGivesFileSafeText() throws Exception {
        DesUtil des = new DesUtil(Const.DOWN_DES_KEY);
        String secret = des.encrypt("Chapter 1: Milestones / 第一章");
        // Encrypted text uses only letters, digits, "_" and "-", so it can serve as a file name;
        // another key gives other text, and decrypting returns the input.
        assertTrue(secret.matches("[A-Za-z0-9_-]+"));
        assertNotEquals(secret, new DesUtil("another_key").encrypt("Chapter 1: Milestones / 第一章"));
        assertEquals("Chapter 1: Milestones / 第一章", des.decrypt(secret));
    }
}
