/*
 * Robolectric tests of LivePlayerActivity running against the stub server: how stream formats fall
 * back and which one is kept, channel moves by method, key, list and typed digits, and the
 * now-playing EPG and live history. Each player is opened through Players.open, which moves the
 * request cursor, so streamRequests returns only the URLs that player asked for. The @After step
 * destroys every opened player, so none keeps loading into the next test. The helpers here set up
 * a player as the browser would, read the saved format, send key releases and advance the main
 * looper's clock.
 */
package com.garvevo.iptvplayer.player;

import static com.garvevo.iptvplayer.AppFixture.waitUntil;
import static com.garvevo.iptvplayer.player.Players.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.*;

import com.garvevo.iptvplayer.AppFixture;
import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.*;
import com.garvevo.iptvplayer.xtream.*;

import java.time.Duration;
import java.util.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import prefs.PrefsHelper;
import storage.PlaylistStorage;

/** The live player against the Xtream stand-in (channels 101 "", m3u8, ts; 102 m3u8, ts; 103 ts; 104 none). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class LivePlayerTest {

    /** Plays channel index of the (live TV) category, as the browser starts it. */
    LivePlayerActivity play(LiveCategory category, int index) {
        // The category goes to the player through this static field, not the intent, which carries
        // only the index and the TV flag; so it has to be set before the player is built.
        LiveStreamActivity.currentCategory = category;
        return Players.open(LivePlayerActivity.class, new Intent().putExtra("channel_id_key", index).putExtra("tv_mode_key", true)).get();
    }

    String savedFormat() {
        // The kept format is stored per playlist under "best_url_format_" plus the playlist name;
        // it is null until some format has played.
        return PrefsHelper.getPreferences(RuntimeEnvironment.getApplication()).getString("best_url_format_" + AppFixture.DEMO, null);
    }

    /** The player acts on key release. */
    void key(LivePlayerActivity player, int code) {
        // Only an ACTION_UP event is sent, with no matching ACTION_DOWN, so this checks the
        // release handling on its own.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    void idle(long ms) {
        // Advances the main looper's virtual clock, so delayed tasks such as the digit timer run
        // without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @After
    public void close() {
        // Releases every player this test opened.
        Players.closeAll();
    }

    @Test
    public void playsFromBrowserFallsBackInOrderAndKeepsTheFormatThatPlayed() throws Exception {
        MainActivity main = Players.start();
        main.findViewById(R.id.live_load_button).performClick();
        // The browser is built from the intent the main screen started, as it would be on a
        // device.
        LiveStreamActivity live = Robolectric.buildActivity(LiveStreamActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitUntil(() -> live.gridView.getChildCount() > 1, 5000);
        // Position 1 of the grid is the second channel, 102.
        live.gridView.performItemClick(live.gridView.getChildAt(1), 1, live.gridView.getAdapter().getItemId(1));
        LivePlayerActivity player = Players.open(LivePlayerActivity.class, shadowOf(live).getNextStartedActivity()).get();
        // News Two has no plain path: "" fails, m3u8 plays and is kept
        ready(player);
        // The plain path with no extension is tried first and then m3u8, which plays; ts is never
        // requested.
        assertEquals(Arrays.asList("/demo/demo/102", "/live/demo/demo/102.m3u8"), streamRequests());
        assertEquals("m3u8", savedFormat());
        assertEquals(AppFixture.stub().baseUrl() + "/live/demo/demo/102.m3u8", player.streamUrl);

        // next channel starts on the kept format: Sports Live has ts only
        player.nextChannel();
        ready(player);
        // Playback starts on the kept m3u8; 103 has only ts, so ts plays and replaces the kept
        // format.
        assertEquals(Arrays.asList("/live/demo/demo/103.m3u8", "/live/demo/demo/103.ts"), streamRequests());
        assertEquals("ts", savedFormat());
        // Sports Extra has no format: each is tried once, then an error; the kept one stays
        player.nextChannel();
        Players.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(player.getString(R.string.player_error), ShadowToast.getTextOfLatestToast());
        // The order starts with the kept ts and then goes on with the remaining formats in their
        // base order, "" then m3u8; each is tried once. The saved format stays ts because nothing
        // played.
        assertEquals(Arrays.asList("/live/demo/demo/104.ts", "/demo/demo/104", "/live/demo/demo/104.m3u8"), streamRequests());
        assertEquals("ts", savedFormat());

        // a new player starts on the kept format
        LivePlayerActivity again = play(MainActivity.playlist.getLiveCategories().get(0), 0);
        ready(again);
        // Channel index 0 is 101; ts is kept and 101 serves ts, so ts is the only stream
        // requested.
        assertEquals(Arrays.asList("/live/demo/demo/101.ts"), streamRequests());
    }

    @Test
    public void channelListNextPreviousKeysAndDigits() throws Exception {
        Players.start();
        LivePlayerActivity player = play(MainActivity.playlist.getLiveCategories().get(0), 0);
        // The first category holds four channels, 101 to 104.
        assertEquals(4, player.channelList.getAdapter().getCount());
        player.previousChannel();
        // Moving back from index 0 wraps round to the last index, 3, and moving forward from 3
        // wraps to 0.
        assertEquals(3, player.channelIndex);
        player.nextChannel();
        assertEquals(0, player.channelIndex);
        key(player, KeyEvent.KEYCODE_CHANNEL_DOWN);
        assertEquals(3, player.channelIndex);
        key(player, KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals(0, player.channelIndex);
        player.findViewById(R.id.next).performClick();
        assertEquals(1, player.channelIndex);
        // A list click with a null view still selects position 2: the position text is 1-based
        // ("3") and the URL is for stream 103.
        player.channelList.performItemClick(null, 2, 2);
        assertEquals(2, player.channelIndex);
        assertEquals("3", player.positionText.getText().toString());
        assertTrue(player.streamUrl.contains("/103"));

        // digits: the jump comes 3.5 s after the first one
        key(player, KeyEvent.KEYCODE_4);
        // The typed number is shown at once, but the jump waits for the timer.
        assertEquals(View.VISIBLE, player.channelNumberText.getVisibility());
        idle(3400);
        // At 3400 ms the index is unchanged; at 3500 ms digit 4 selects index 3, because the typed
        // number is 1-based.
        assertEquals(2, player.channelIndex);
        idle(100);
        assertEquals(3, player.channelIndex);
        assertEquals(View.GONE, player.channelNumberText.getVisibility());
        key(player, KeyEvent.KEYCODE_1);
        idle(1000);
        key(player, KeyEvent.KEYCODE_2);
        assertEquals("12", player.channelNumberText.getText().toString());
        // 1000 + 2500 = 3500 ms after the first digit, so the second digit did not restart the
        // timer.
        idle(2500);
        // 12 is out of range: nothing changes
        assertEquals(3, player.channelIndex);
        // The typed buffer is cleared even when the number is rejected.
        assertEquals("", player.numberInput);
    }

    @Test
    public void historyMovesToFrontOnceAndNowPlayingShowsEpgOrNotFound() throws Exception {
        Players.start();
        // Requests made before the player opens are skipped when the EPG calls are counted.
        int before = AppFixture.stub().requests().size();
        List<LiveCategory> categories = MainActivity.playlist.getLiveCategories();
        LivePlayerActivity player = play(categories.get(0), 0);
        // the EPG arrives after the player asked for it, once
        waitUntil(() -> MainActivity.playlist.getCurrentEpgListing("news1.stub") != null
                && player.epgTitleText.getText().toString().equals(MainActivity.playlist.getCurrentEpgListing("news1.stub").getTitle()), 10000);
        // When a listing is shown, its time line is visible and not empty.
        assertEquals(View.VISIBLE, player.epgTimeText.getVisibility());
        assertFalse(player.epgTimeText.getText().toString().isEmpty());
        waitUntil(() -> player.logoView.getDrawable() != null, 5000);
        player.nextChannel();
        player.previousChannel();
        // Moving away from 101 and back again makes no second short-EPG request for 101, so the
        // listing fetched first is reused.
        assertEquals(1, AppFixture.stub().requests().stream().skip(before).filter(r -> r.contains("get_short_epg&stream_id=101")).count());
        String shown = player.epgTitleText.getText().toString();
        // The title shown is one of the listings stored for news1.stub.
        assertTrue(MainActivity.playlist.getEpgListings("news1.stub").stream().anyMatch(l -> l.getTitle().equals(shown)));
        // Sports Extra has no EPG
        player.previousChannel();
        // Going back from index 0 wraps to 104, which has no listing: the not-found text is shown
        // and the time line is hidden.
        assertEquals(player.getString(R.string.epg_not_found), player.epgTitleText.getText().toString());
        assertEquals(View.GONE, player.epgTimeText.getVisibility());

        // 101, 102, 101 (moved, not doubled), 104
        LiveCategory history = categories.get(2);
        // The stored history is newest first; the history category is index 2 and holds the same
        // three streams.
        assertEquals(Arrays.asList(104, 101, 102), PlaylistStorage.loadList(AppFixture.DEMO, "live_history_", player));
        assertEquals(3, history.getLiveStreams().size());
        assertEquals(104, history.getLiveStreams().get(0).getStreamId());
        // played from history itself: left as it is
        LivePlayerActivity fromHistory = play(history, 2);
        // Playing index 2 of the history category (102) does not move that stream to the front.
        assertEquals(Arrays.asList(104, 101, 102), PlaylistStorage.loadList(AppFixture.DEMO, "live_history_", fromHistory));
    }
}
