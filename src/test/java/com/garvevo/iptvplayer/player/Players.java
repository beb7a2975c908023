/*
 * Shared steps for the player tests: logging in, opening players from an intent, waiting for
 * playback and reading which stream URLs were requested. The static seen is a cursor into the
 * stub's request log: open sets it, streamRequests reads from it and moves it on. The static
 * opened list collects every controller, so closeAll can destroy the players after each test. The
 * usual order is open, then ready or until, then streamRequests.
 */
package com.garvevo.iptvplayer.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.media3.common.Player;

import app.iptv.ui.BasePlayerActivity;

import com.garvevo.iptvplayer.AppFixture;
import com.garvevo.iptvplayer.activities.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The player tests' steps: the app logged in to the stand-in, players started by intent. */
final class Players {
    /**
     * An index into the request log; it is static, so it carries over between calls until open or
     * streamRequests moves it.
     */
    static int seen;
    static final List<ActivityController<?>> opened = new ArrayList<>();

    static MainActivity start() throws Exception {
        return AppFixture.start();
    }

    /** Starts a player with the extras of intent, as the screen that sends it would. */
    static <T extends BasePlayerActivity> ActivityController<T> open(Class<T> type, Intent intent) {
        // Set before setup, so requests made while the activity is created are counted as the
        // player's own.
        seen = AppFixture.stub().requests().size();
        // The extras are copied onto an explicit intent for the type, so callers can pass an
        // intent with no component, whether a bare new Intent() or one taken from
        // getNextStartedActivity. setup runs create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtras(intent)).setup();
        opened.add(controller);
        return controller;
    }

    /** Destroys the players opened (their players released), so none loads on into the next test. */
    static void closeAll() {
        for (ActivityController<?> controller : opened) {
            // Steps through pause, stop and destroy in lifecycle order.
            controller.pause().stop().destroy();
        }
        // The list is static, so it is cleared here and the next test starts empty.
        opened.clear();
    }

    static void ready(BasePlayerActivity player) throws InterruptedException {
        // Both conditions are needed: the player must be in STATE_READY and the activity's
        // streamStarted flag must be set.
        until(() -> player.player.getPlaybackState() == Player.STATE_READY && player.streamStarted);
    }

    /** AppFixture.waitUntil in 100 ms steps of the looper's clock: load retries come sooner. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // The limit is 20 s of real time. Each round advances the looper by 100 ms and then sleeps
        // 2 ms of real time, which lets loading threads outside the looper move on.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(2)) {
            assertTrue("not reached in 20 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Stream URLs asked for (no API, images, HLS segments) since the last open or call, each once. */
    static List<String> streamRequests() {
        List<String> all = AppFixture.stub().requests();
        // A LinkedHashSet keeps the order of first request and drops repeats, so a retried URL
        // appears once.
        Set<String> streams = new LinkedHashSet<>();
        for (String r : all.subList(seen, all.size())) {
            // The regex drops paths that end in digits/digits.ts; "/live/demo/demo/103.ts" is
            // kept, because "demo" is not digits.
            if (!r.startsWith("/player_api") && !r.startsWith("/images") && !r.matches(".*/[0-9]+/[0-9]+\\.ts")) {
                streams.add(r);
            }
        }
        // The cursor moves to the end, so the next call sees only newer requests.
        seen = all.size();
        return new ArrayList<>(streams);
    }
}
