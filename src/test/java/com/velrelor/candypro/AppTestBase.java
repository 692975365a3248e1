package com.velrelor.candypro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.allenliu.badgeview.BadgeView;
import com.velrelor.candypro.activity.BookinfoActivity;
import com.velrelor.candypro.activity.MainActivity;
import com.velrelor.candypro.commons.SharedPreManager;
import com.velrelor.candypro.provider.DownHistory;
import com.velrelor.candypro.provider.MusicDB;
import com.velrelor.candypro.provider.MusicPlaybackState;
import com.velrelor.candypro.provider.PlayHistory;
import com.velrelor.candypro.service.MediaService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The host's part: starts the server stand-in, grants storage, lets bindService reach the real
 * MediaService, gives Robolectric's MediaPlayer a 3 s length for every track, and steps the looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected MediaService mediaService;
    private Process server;
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @Before
    public void setUpHost() throws Exception {
        // a fresh process: Robolectric keeps static fields from the test before
        for (Class<?> holder : List.of(MusicDB.class, PlayHistory.class, DownHistory.class, MusicPlaybackState.class)) {
            Field instance = holder.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        startServer(null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mediaService = Robolectric.buildService(MediaService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaService.class), mediaService.onBind(null));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : controllers.values()) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed
            }
        }
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
    }

    /**
     * (Re)starts the server on port 80, from its own seed or the one given.
     */
    protected void startServer(File seed) throws Exception {
        stopServer();
        List<String> command = new ArrayList<>(List.of("python3", "stubs/server.py", "80"));
        if (seed != null) {
            command.add(seed.getPath());
        }
        server = new ProcessBuilder(command).inheritIO().start();
        waitFor(() -> {
            try (Socket ignored = new Socket("127.0.0.1", 80)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * What the server stand-in keeps (GET /_state).
     */
    protected static JsonObject serverState() throws Exception {
        try (InputStream in = new URL("http://api.example/_state").openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    protected void login(int uid) {
        new SharedPreManager(app).saveInt(SharedPreManager.USER_KEY, uid);
    }

    /**
     * Runs the main looper until the condition holds (network answers arrive on other threads).
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Under Robolectric an open dialog is redrawn without end once frames run (a clock jump or a
     * new window), so a step that runs frames closes the dialogs first.
     */
    protected static void closeDialogs() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }

    /**
     * Moves the clock on and runs what fell due.
     */
    protected static void advance(long ms) {
        closeDialogs();
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        idle();
    }

    /**
     * Lets answers under way arrive (about a third of a second) without moving the clock.
     */
    protected static void settle() {
        for (int i = 0; i < 10; i++) {
            idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T launch(Class<T> activityClass) {
        return launch(activityClass, new Intent(app, activityClass));
    }

    protected <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        closeDialogs();
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    protected Map<Activity, ActivityController<?>> controllers() {
        return controllers;
    }

    protected ActivityController<?> controllerOf(Activity activity) {
        return controllers.get(activity);
    }

    protected MainActivity home() {
        MainActivity main = launch(MainActivity.class);
        waitFor(() -> texts(main).contains("The Roman Road"));
        return main;
    }

    /**
     * From the home page, opens the book's detail.
     */
    protected BookinfoActivity openBook(String name) throws Exception {
        MainActivity main = home();
        click(main.getWindow().getDecorView(), name);
        return (BookinfoActivity) follow(main);
    }

    /**
     * Starts the activity the given one asked for, as the system would.
     */
    @SuppressWarnings("unchecked")
    protected Activity follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /**
     * Taps the row or button that shows this text.
     */
    protected static void click(View root, String text) {
        View view = find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /**
     * The first view in the tree, depth first, that matches.
     */
    protected static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The count on the unread badge, or null when no badge shows.
     */
    protected static String badge(View view) {
        View badge = find(view, v -> v instanceof BadgeView && v.isShown());
        return badge == null ? null : texts(badge).trim();
    }

    /**
     * The message of each alert dialog shown so far.
     */
    protected static String dialogs() {
        StringBuilder out = new StringBuilder();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.AlertDialog && dialog.isShowing()) {
                out.append(shadowOf((android.app.AlertDialog) dialog).getMessage()).append('|')
                        .append(shadowOf((android.app.AlertDialog) dialog).getTitle()).append('\n');
            }
        }
        return out.toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Every text shown in the view tree, one string.
     */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
