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

/** Shared steps of the player tests: the app logged in to the stand-in, players started by intent. */
final class Players {
    static int seen;

    static MainActivity start() throws Exception {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        return AppFixture.start();
    }

    static <T extends BasePlayerActivity> ActivityController<T> open(Class<T> type, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
            } else if (extras[i + 1] instanceof Boolean) {
                intent.putExtra((String) extras[i], (boolean) (Boolean) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        seen = AppFixture.stub().requests().size();
        return Robolectric.buildActivity(type, intent).setup();
    }

    static void ready(BasePlayerActivity player) {
        until(() -> player.player.getPlaybackState() == Player.STATE_READY && player.streamStarted);
    }

    /** As AppFixture.waitUntil, in steps of 100 ms of the main looper's clock (load retries come sooner). */
    static void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("not reached in 20 s", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Distinct stream URLs asked for (no API calls, images or HLS segments) since the last open or call. */
    static List<String> streamRequests() {
        List<String> all = AppFixture.stub().requests();
        Set<String> streams = new LinkedHashSet<>();
        for (String r : all.subList(seen, all.size())) {
            if (!r.startsWith("/player_api") && !r.startsWith("/images") && !r.matches(".*/[0-9]+/[0-9]+\\.ts")) {
                streams.add(r);
            }
        }
        seen = all.size();
        return new ArrayList<>(streams);
    }
}
