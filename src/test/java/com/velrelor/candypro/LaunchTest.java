/*
 * Tests MainActivity's launch path under Robolectric: the storage-permission refusal dialog and
 * initialisation after the user returns from Settings, the splash overlay and its removal, the tab
 * labels, and the double-back exit that sends a stop intent to MediaService. It also checks two
 * static helpers, lacksPermissions and deleteDirWihtFile. Each test starts from launch and then
 * drives pending work and time through the base class's idle, advance and waitFor, mixed with real
 * sleeps where the test needs the real clock to pass.
 */
package com.velrelor.candypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrelor.candypro.activity.MainActivity;
import com.velrelor.candypro.service.MediaService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class LaunchTest extends AppTestBase {
    /**
     * JUnit gives each test a fresh folder here and deletes it afterwards; only the
     * deleteDirWihtFile test writes to it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The splash counts as shown only while an ImageView is the last, topmost child of the decor
     * view, so this turns false once that overlay is no longer the last child.
     */
    private static boolean splashShown(MainActivity main) {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        View top = decor.getChildAt(decor.getChildCount() - 1);
        return top instanceof ImageView;
    }

    @Test
    public void deniedStoragePermissionShowsTheSettingsDialogAndAGrantThereInitialisesOnReturn() {
        // Denying before launch makes MainActivity start without read access.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = launch(MainActivity.class);
        // The results mark the first permission denied and the second granted; one denial is
        // enough for the dialog asserted below.
        main.onRequestPermissionsResult(0, MainActivity.permissionsREAD,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_permission_con), shadowOf(dialog).getMessage().toString());
        // An empty main_content shows nothing was initialised while the permission stayed refused.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.main_content)).getChildCount());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // Granting and then running stop, restart and resume acts out the return from Settings;
        // the home text appearing proves initialisation runs on that return.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        controllerOf(main).pause().stop().restart().resume();
        waitFor(() -> texts(main).contains("The Roman Road"));
    }

    @Test
    public void grantedLaunchShowsTabsHomePageAndDropsTheSplashAfterASecond() {
        MainActivity main = launch(MainActivity.class);
        assertTrue(splashShown(main));
        waitFor(() -> texts(main).contains("The Roman Road"));
        String shown = texts(main);
        for (int tab : new int[]{R.string.tab_home, R.string.tab_bodan, R.string.tab_down, R.string.tab_mine}) {
            assertTrue(shown.contains(app.getString(tab)));
        }
        // After one second on the advanced clock the splash must be gone.
        advance(1000);
        assertFalse(splashShown(main));
    }

    @Test
    public void backOnceHintsAndTwiceWithinASecondStopsPlaybackAndFinishes() {
        MainActivity main = launch(MainActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(app.getString(R.string.exit_str), toast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        Intent stop = null;
        // Drains every started service intent and keeps the one with STOP_ACTION, since other
        // service starts can come before it.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (MediaService.STOP_ACTION.equals(started.getAction())) {
                stop = started;
            }
        }
        assertNotNull(stop);
        // Robolectric does not run a started service on its own, so the intent is handed to
        // mediaService directly to prove it stops itself.
        mediaService.onStartCommand(stop, 0, 1);
        assertTrue(shadowOf(mediaService).isStoppedBySelf());
    }

    @Test
    public void backTwiceMoreThanASecondApartOnlyHintsAgain() throws Exception {
        MainActivity main = launch(MainActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // 1100 ms on the real clock is 100 ms past the one-second window, so the second press must
        // only hint again.
        Thread.sleep(1100);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
    }

    @Test
    public void lacksPermissionsIsTrueWhenAnyIsMissing() {
        // Everything is granted by default, and an empty array has nothing to lack; both give
        // false.
        assertFalse(MainActivity.lacksPermissions(app, MainActivity.permissionsREAD));
        assertFalse(MainActivity.lacksPermissions(app, new String[0]));
        // Denying only WRITE flips the result, so one missing entry in permissionsREAD is enough.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(MainActivity.lacksPermissions(app, MainActivity.permissionsREAD));
    }

    @Test
    public void deleteDirWihtFileRemovesNestedFoldersAndIgnoresFiles() throws Exception {
        File root = tmp.newFolder("root");
        File deep = new File(root, "a/b");
        assertTrue(deep.mkdirs());
        assertTrue(new File(deep, "x.mp3").createNewFile());
        assertTrue(new File(root, "y.txt").createNewFile());
        File lone = tmp.newFile("lone.txt");
        // A plain file is left in place; only the folder tree, here root/a/b/x.mp3 plus
        // root/y.txt, is removed.
        MainActivity.deleteDirWihtFile(lone);
        assertTrue(lone.exists());
        MainActivity.deleteDirWihtFile(root);
        assertFalse(root.exists());
    }
}
