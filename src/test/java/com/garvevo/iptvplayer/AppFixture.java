/*
 * Robolectric helpers that put a playlist in place and drive MainActivity the way a user would.
 * Data flows from the static XtreamStub over HTTP into preferences and the Playlists.db row that
 * MainActivity reads on creation, so storePlaylist has to run before launch. Every waiting helper
 * turns the main looper itself with idle or idleFor, letting posted work and background results
 * land while the test thread waits.
 */
package com.garvevo.iptvplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garvevo.iptvplayer.activities.MainActivity;
import com.garvevo.iptvplayer.xtream.XtreamHelper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.LoginDialog;
import database.PlaylistDbHelper;
import prefs.PrefsHelper;
import stubs.XtreamStub;

/**
 * Shared test fixture. stub(): the Xtream stand-in (one per test class loader, user demo/demo).
 * start(): stores playlist DEMO (demo/demo) as LoginDialog does, starts MainActivity, waits for the three loads.
 * storePlaylist(name, user, pass, baseUrl) then launch(): the same in two steps (launch starts on what is stored).
 * addPlaylist(main, name, user, pass, server): drives the add button and the login dialog until it has its answer.
 * waitUntil(cond, ms): pumps the main looper until cond holds, AssertionError at the deadline; loaded(main): no kind loading.
 * touch(activity, view, holdMs): a finger through the window at the view's centre, DOWN, held holdMs on the looper's clock, UP.
 */
public final class AppFixture {
    public static final String DEMO = "Demo";
    /**
     * Static, so one stub server serves every test in the class loader once stub() has started it.
     */
    static XtreamStub stub;

    public static XtreamStub stub() {
        if (stub == null) {
            stub = XtreamStub.start();
        }
        return stub;
    }

    public static MainActivity start() throws Exception {
        storePlaylist(DEMO, "demo", "demo", stub().baseUrl());
        return launch();
    }

    /** What LoginDialog.onLoginResult stores for a good login, plus the selection loadPlaylist keeps. */
    public static void storePlaylist(String name, String user, String pass, String baseUrl) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The login answer is fetched for real, so baseUrl must answer; an I/O failure propagates
        // as the thrown Exception.
        String url = XtreamHelper.getPlayerApiUrl(baseUrl, user, pass);
        String body;
        try (InputStream in = new URL(url).openStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // commit() writes synchronously, so the keys are stored before launch() creates the
        // activity.
        PrefsHelper.getPreferences(context).edit().putString("player_api" + name, url).putString("login_info" + name, body).putString("selected_list", name).commit();
        PlaylistDbHelper db = new PlaylistDbHelper(context, "Playlists.db", null, 1);
        ContentValues values = new ContentValues();
        values.put("playlist_name", name);
        // insertOrThrow turns an insert failure into an exception instead of a -1 row id.
        db.getWritableDatabase().insertOrThrow("playlists", null, values);
        db.close();
    }

    public static MainActivity launch() {
        // the host creates Picasso's provider; Robolectric does not
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // A static flag, so a value left by an earlier test would carry over; cleared before every
        // launch.
        MainActivity.needsReload = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Allows 20 s of wall time for all three loading flags to drop.
        waitUntil(() -> loaded(main), 20000);
        return main;
    }

    public static LoginDialog addPlaylist(MainActivity main, String name, String user, String pass, String server) {
        main.findViewById(R.id.replace_executor_button).performClick();
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        dialog.nameInput.setText(name);
        dialog.usernameInput.setText(user);
        dialog.passwordInput.setText(pass);
        dialog.serverInput.setText(server);
        dialog.saveButton.performClick();
        // Waits for the dialog to hide its progress bar, which marks that the login answer has
        // been handled.
        waitUntil(() -> dialog.progressBar.getVisibility() != View.VISIBLE, 10000);
        return dialog;
    }

    public static void touch(Activity activity, View view, long holdMs) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A view at (100, 200) in the window, 80 by 40, is touched at (140, 220).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the looper's clock by holdMs and runs what falls due, so delayed callbacks such
        // as a long-press check fire during the hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        // Same down time as ACTION_DOWN, so both events form one gesture.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean loaded(MainActivity main) {
        return !main.liveLoading && !main.moviesLoading && !main.seriesLoading;
    }

    public static void waitUntil(BooleanSupplier condition, long ms) {
        long deadline = System.currentTimeMillis() + ms;
        while (true) {
            // Each pass moves the looper 10 ms and runs due tasks before checking, so the
            // condition is tested at least once even when ms is 0.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is wall-clock time, independent of how far the looper's clock has
            // moved.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("not reached in " + ms + " ms");
            }
            try {
                // The real sleep gives background threads time to post their results.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
