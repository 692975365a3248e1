/*
 * Tests what MainActivity does with the server after launch. It covers the unread badge count, the
 * login report carrying the uid or null, the paid flag, the system notice shown on the first
 * launch only, the prompt for a recent official notice, and marking notices read. It also covers
 * quiet behaviour when there is no notice list or no server, plus two time helpers in Common.
 * Server-side effects are read back from the serverState JSON, using its login_reports,
 * notice_reads and mail_reads. startServerWithNotices rewrites a copy of the seed data and
 * restarts the server with it.
 */
package com.velrelor.candypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrelor.candypro.activity.MainActivity;
import com.velrelor.candypro.activity.NoticeActivity;
import com.velrelor.candypro.commons.Common;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessagesTest extends AppTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Counts login_reports entries whose uid matches. A null uid matches only JSON-null entries,
     * so reports with uid "1" and null give 1 for "1" and 1 for null.
     */
    private static int loginReports(String uid) throws Exception {
        int count = 0;
        for (var report : serverState().getAsJsonArray("login_reports")) {
            var reported = report.getAsJsonObject().get("uid");
            // The isJsonNull test runs before getAsString, so null entries are never read as
            // strings.
            if (uid == null ? reported.isJsonNull() : !reported.isJsonNull() && uid.equals(reported.getAsString())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Any failure reading the server state counts as not reported, so waitFor keeps polling
     * instead of failing.
     */
    private static boolean reported(String uid) {
        try {
            return loginReports(uid) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void loggedInLaunchLoadsThePaidUserBadgeAndReportsTheUid() {
        login(1);
        MainActivity main = launch(MainActivity.class);
        // three unread type-2 notices and two unread mails
        waitFor(() -> "5".equals(badge(main.getWindow().getDecorView())));
        waitFor(() -> reported("1"));
        // isPaid is set in the background, so it is polled rather than asserted at once.
        waitFor(() -> MainApplication.getInstance().isPaid);
        assertEquals(1, MainApplication.getInstance().mUserId);
    }

    @Test
    public void lapsedUserIsNotPaid() {
        login(2);
        // isPaid is preset to true, so only the launch's own check for user 2 can clear it.
        MainApplication.getInstance().isPaid = true;
        launch(MainActivity.class);
        waitFor(() -> !MainApplication.getInstance().isPaid);
    }

    @Test
    public void loggedOutLaunchHidesTheBadgeAndReportsWithoutUid() {
        MainActivity main = launch(MainActivity.class);
        waitFor(() -> reported(null));
        assertEquals(-1, MainApplication.getInstance().mUserId);
        assertNull(badge(main.getWindow().getDecorView()));
    }

    @Test
    public void systemNoticeShowsOnTheFirstLaunchOnly() throws Exception {
        launch(MainActivity.class);
        waitFor(() -> dialogs().contains(app.getString(R.string.str_notice)));
        // Clears Robolectric's record of shown dialogs, so dialogs() below covers only the second
        // launch.
        org.robolectric.shadows.ShadowDialog.reset();
        launch(MainActivity.class);
        // Two null-uid reports mean the second launch's login round has finished before the check
        // for no dialog.
        waitFor(() -> {
            try {
                return loginReports(null) == 2;
            } catch (Exception e) {
                return false;
            }
        });
        settle();
        assertEquals("", dialogs());
    }

    @Test
    public void recentOfficialNoticePromptsOnResume() {
        login(1);
        launch(MainActivity.class);
        waitFor(() -> dialogs().contains(app.getString(R.string.notice_new)));
    }

    @Test
    public void officialNoticeOlderThanADayDoesNotPrompt() throws Exception {
        // 2 * 86400 = 172800 seconds, two days ago, which is past the one-day window.
        startServerWithNotices("create_time_ago", 2 * 86400);
        login(1);
        MainActivity main = launch(MainActivity.class);
        // Waiting for both the badge and the system notice shows the notice data has arrived
        // before the prompt's absence is checked.
        waitFor(() -> "5".equals(badge(main.getWindow().getDecorView())) && dialogs().contains(app.getString(R.string.str_notice)));
        settle();
        assertFalse(dialogs().contains(app.getString(R.string.notice_new)));
    }

    /**
     * Restarts the server with every official (timed) notice's field set to the value.
     */
    private void startServerWithNotices(String field, int value) throws Exception {
        // Only notices that have create_time_ago, the timed ones, are changed; the edited copy
        // goes to a temp file, so stubs/seed.json itself stays as it is.
        JsonObject seed = JsonParser.parseString(Files.readString(new File("stubs/seed.json").toPath())).getAsJsonObject();
        for (var notice : seed.getAsJsonArray("notices")) {
            if (notice.getAsJsonObject().has("create_time_ago")) {
                notice.getAsJsonObject().addProperty(field, value);
            }
        }
        File changed = tmp.newFile("seed.json");
        Files.writeString(changed.toPath(), seed.toString(), StandardCharsets.UTF_8);
        startServer(changed);
    }

    @Test
    public void withNoOfficialNoticesTheServerSendsNoListAndTheMailsStillShow() throws Exception {
        // Giving every timed notice type_id 1 leaves no official notice for the server to list.
        startServerWithNotices("type_id", 1);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Exceptions on background threads are collected rather than printed, and the previous
        // handler is restored in finally for later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            login(1);
            MainActivity main = launch(MainActivity.class);
            main.findViewById(R.id.img_ab_msg).performClick();
            ListView list = follow(main).findViewById(R.id.list);
            // Two rows are the two mails of user 1.
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
            assertEquals(List.of(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void readingTheMessagesClearsTheBadgeAndMarksThemReadOnTheServer() throws Exception {
        login(1);
        MainActivity main = launch(MainActivity.class);
        waitFor(() -> "5".equals(badge(main.getWindow().getDecorView())));
        main.findViewById(R.id.img_ab_msg).performClick();
        NoticeActivity notices = (NoticeActivity) follow(main);
        ListView list = notices.findViewById(R.id.list);
        // Five rows are 3 notices plus 2 mails; mIsReadMsg shows the read marking has gone
        // through.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5 && MainApplication.getInstance().mIsReadMsg);
        notices.finish();
        // Pausing and resuming main makes it recount, which should now hide the badge.
        controllerOf(main).pause().resume();
        waitFor(() -> badge(main.getWindow().getDecorView()) == null);
        JsonObject state = serverState();
        // Server read records are keyed by user id: 3 notices and 2 mails for user "1".
        assertEquals(3, state.getAsJsonObject("notice_reads").getAsJsonArray("1").size());
        assertEquals(2, state.getAsJsonObject("mail_reads").getAsJsonArray("1").size());
    }

    @Test
    public void withTheServerDownTheAppStartsQuietly() throws Exception {
        stopServer();
        login(1);
        MainActivity main = launch(MainActivity.class);
        // Two settle rounds give failed requests time to finish before asserting that nothing
        // appeared.
        settle();
        settle();
        assertNull(badge(main.getWindow().getDecorView()));
        assertEquals("", dialogs());
        assertFalse(main.isFinishing());
    }

    @Test
    public void oneDayPassesAtExactly86400Seconds() {
        // isPassOneDay(start, now) needs a gap of 86400 seconds or more: 86399 is false, 86400 is
        // true, and a negative gap (500 − 1000) is false.
        assertFalse(Common.isPassOneDay(1000, 1000 + 86399));
        assertTrue(Common.isPassOneDay(1000, 1000 + 86400));
        assertFalse(Common.isPassOneDay(1000, 500));
    }

    @Test
    public void validityEndsAtTheSystemTime() {
        // Times are in seconds. A time 60 s ahead is valid; one second behind, or 0, is not.
        long now = System.currentTimeMillis() / 1000;
        assertTrue(Common.getIsValidBySystemTime(now + 60));
        assertFalse(Common.getIsValidBySystemTime(now - 1));
        assertFalse(Common.getIsValidBySystemTime(0));
    }
}
