/*
 * Walks the book screens against the test server: the home pager, a book's detail, collecting,
 * scoring, sharing, search, and the bodan albums with their login and VIP checks. Each test opens
 * the screens as a user would, through AppTestBase's launch, follow and click. Network answers are
 * awaited with waitFor rather than assumed, and the test server's stored state is read back to
 * confirm what the app sent. Logged-in tests save a uid first; uid 1 is paid and uid 2 is not.
 */
package com.velrelor.candypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velrelor.candypro.activity.BodanActivity;
import com.velrelor.candypro.activity.BookinfoActivity;
import com.velrelor.candypro.activity.MainActivity;
import com.velrelor.candypro.activity.NetSearchWordsActivity;
import com.velrelor.candypro.my.widget.MineActivity;
import com.velrelor.candypro.service.MusicPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class BookTest extends AppTestBase {

    @Test
    public void homeListsTheRecommendedBooksAndHomeOrLogoGoBackToTheFirstPage() {
        MainActivity main = home();
        ViewPager2 pager = main.findViewById(R.id.tab_pager);
        pager.setCurrentItem(1);
        main.findViewById(R.id.lay_menu_home).performClick();
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1);
        main.findViewById(R.id.ab_logo).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void bookScreenWithoutExtrasHidesTheHeader() {
        // Without the extras that a tap on a book supplies, the header has nothing to show and
        // stays hidden.
        BookinfoActivity book = launch(BookinfoActivity.class);
        assertEquals(android.view.View.GONE, book.findViewById(R.id.headerdetail).getVisibility());
    }

    @Test
    public void bookDetailShowsHeaderDetailAndTracks() throws Exception {
        BookinfoActivity book = openBook("The Roman Road");
        assertEquals("The Roman Road", ((TextView) book.findViewById(R.id.book_title)).getText().toString());
        assertEquals("Anna Marsh", ((TextView) book.findViewById(R.id.book_auth)).getText().toString());
        assertEquals("25300", ((TextView) book.findViewById(R.id.album_play_count)).getText().toString());
        // A count past ten thousand is shown in ten-thousands with the wan_str unit, here 2.
        assertTrue(((TextView) book.findViewById(R.id.playlist_listen_count)).getText().toString()
                .endsWith(" 2" + book.getString(R.string.wan_str)));
        // The rating is compared as a float, to within 0.01.
        assertEquals(4.0f, ((RatingBar) book.findViewById(R.id.book_score)).getRating(), 0.01);
        assertNotNull(((SimpleDraweeView) book.findViewById(R.id.book_img)).getController());
        // Tracks, category and description come from later requests, so they are awaited rather
        // than read at once.
        waitFor(() -> texts(book).contains("Chapter 1: Milestones") && texts(book).contains("History")
                && texts(book).contains("A walk along the roads that held an empire together."));
        // The cover art is loaded separately and appears only once its drawable is set.
        waitFor(() -> ((ImageView) book.findViewById(R.id.book_art)).getDrawable() != null);
    }

    @Test
    public void listenCountsUpToTenThousandShowInFull() throws Exception {
        BookinfoActivity book = openBook("Stars for Beginners");
        assertTrue(((TextView) book.findViewById(R.id.playlist_listen_count)).getText().toString().endsWith(" 8420"));
    }

    @Test
    public void collectFollowsTheServerForALoggedInUser() throws Exception {
        // Collecting needs a logged-in user; uid 1 is used here.
        login(1);
        BookinfoActivity book = openBook("The Roman Road");
        TextView label = book.findViewById(R.id.book_collect_txt);
        book.findViewById(R.id.book_collect_button).performClick();
        waitFor(() -> app.getString(R.string.collection_success).equals(toast()));
        assertEquals(app.getString(R.string.book_collected), label.getText().toString());
        // A second opening must read the collected state back from the server before the tap, so
        // that the tap cancels it.
        BookinfoActivity again = openBook("The Roman Road");
        TextView checked = again.findViewById(R.id.book_collect_txt);
        waitFor(() -> app.getString(R.string.book_collected).contentEquals(checked.getText()));
        again.findViewById(R.id.book_collect_button).performClick();
        waitFor(() -> app.getString(R.string.collection_cancel_success).equals(toast()));
        assertEquals(app.getString(R.string.book_collect), checked.getText().toString());
    }

    @Test
    public void loggedOutCollectAsksToLogIn() throws Exception {
        BookinfoActivity book = openBook("The Roman Road");
        // A logged-out tap must not reach the server; it opens the login dialog instead.
        book.findViewById(R.id.book_collect_button).performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.need_login), shadowOf(dialog).getMessage().toString());
        // Confirming the dialog must open MineActivity with toLogin set to 1.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MineActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("toLogin", 0));
    }

    @Test
    public void scoreDialogSendsTheChosenGrade() throws Exception {
        BookinfoActivity book = openBook("The Roman Road");
        book.findViewById(R.id.view_score).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.book_do_score)).setRating(4);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The success toast comes only after the server has answered.
        waitFor(() -> "评分成功".equals(toast()));
        // The server keeps grades as arrays under keys; under "1", the first grade must be 4.
        assertEquals(4, serverState().getAsJsonObject("scores").getAsJsonArray("1").get(0).getAsInt());
    }

    @Test
    public void shareReportsToTheServerAndOpensTheChooser() throws Exception {
        login(1);
        BookinfoActivity book = openBook("The Roman Road");
        book.findViewById(R.id.share_book_button).performClick();
        // The chooser opens at once, but the share report travels over the network, so it is
        // polled for afterwards.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(book).getNextStartedActivity().getAction());
        waitFor(() -> {
            try {
                return serverState().getAsJsonArray("share_reports").size() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("1", serverState().getAsJsonArray("share_reports").get(0).getAsJsonObject().get("gid").getAsString());
    }

    @Test
    public void searchFindsBooksByKeywordAndAnEmptyKeywordOnlyHints() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.btn_search).performClick();
        NetSearchWordsActivity search = (NetSearchWordsActivity) follow(main);
        // An empty keyword only shows the search_empty toast and sends no search.
        search.findViewById(R.id.search_go).performClick();
        assertEquals(app.getString(R.string.search_empty), toast());
        ((EditText) search.findViewById(R.id.search_edit)).setText("anna");
        search.findViewById(R.id.search_go).performClick();
        // The keyword matches two books and must leave out the third.
        waitFor(() -> texts(search).contains("The Roman Road") && texts(search).contains("Kings and Castles"));
        assertFalse(texts(search).contains("Stars for Beginners"));
    }

    /**
     * Opens the bodan tab from home, waits for both section titles, turns the pager to the given
     * page and waits for that album to show.
     */
    private BodanActivity bodans(int page, String album) throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.lay_menu_bodan).performClick();
        BodanActivity bodan = (BodanActivity) follow(main);
        waitFor(() -> texts(bodan).contains("Free Listening") && texts(bodan).contains("Editor's Picks"));
        ((ViewPager2) bodan.findViewById(R.id.bodan_pager)).setCurrentItem(page);
        waitFor(() -> texts(bodan).contains(album));
        return bodan;
    }

    @Test
    public void bodanAlbumTapLoadsEveryAlbumAndPlaysFromTheFirstTrack() throws Exception {
        login(1);
        // Launching MainActivity loads the user; the wait makes sure the paid flag is set before
        // the album is tapped.
        launch(MainActivity.class);
        waitFor(() -> MainApplication.getInstance().isPaid);
        BodanActivity bodan = bodans(0, "Sleep Stories");
        click(bodan.getWindow().getDecorView(), "Sleep Stories");
        // A loading dialog covers the fetching of the album's tracks and must close once they
        // arrive.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        // The clock is moved 70 ms so that the playback start, which was due later, runs.
        advance(70);
        // Seven tracks in the queue means every album's tracks were loaded, and play must begin
        // with the first of them.
        waitFor(() -> MusicPlayer.getQueueSize() == 7 && MusicPlayer.isPlaying());
        assertEquals("Chapter 1: Milestones", MusicPlayer.getTrackName());
    }

    @Test
    public void bodanAlbumTapWithTheServerGoneStillClosesTheLoadingDialog() throws Exception {
        login(1);
        BodanActivity bodan = bodans(0, "Sleep Stories");
        // The server is stopped only after the page has loaded, so the tap's own request fails,
        // yet the dialog must still close and nothing may be queued.
        stopServer();
        click(bodan.getWindow().getDecorView(), "Sleep Stories");
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertEquals(0, MusicPlayer.getQueueSize());
    }

    @Test
    public void bodanWithAPricedAlbumShowsTheVipNoticeToAnUnpaidUser() throws Exception {
        login(2);
        // Page 1 holds a priced album; unpaid uid 2 gets the VIP notice, and nothing is queued.
        BodanActivity bodan = bodans(1, "Kings and Castles");
        click(bodan.getWindow().getDecorView(), "Kings and Castles");
        assertEquals(app.getString(R.string.bodan_need_buy_vip), toast());
        assertEquals(0, MusicPlayer.getQueueSize());
    }

    @Test
    public void loggedOutBodanTapAsksToLogIn() throws Exception {
        BodanActivity bodan = bodans(0, "Sleep Stories");
        // Logged out, a tap on an album must show the need_login dialog.
        click(bodan.getWindow().getDecorView(), "Sleep Stories");
        assertEquals(app.getString(R.string.need_login),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
