/*
 * Robolectric tests of VodPlayerActivity: seeking and the hiding of controls, saving progress and
 * resuming from it, the next-episode switch with a cast session, replay format fallback, and track
 * and aspect-ratio choices. movie(id) logs in through Players.start, finds the movie in the loaded
 * playlist and opens the player with the same extras its play button sends. Saved progress is read
 * straight from the SQLite progress table. codec registers shadow decoders, so the sample's tracks
 * can be decoded and listed. The @After step closes the players and clears the decoder cache, so a
 * later test sees only the codecs it registers itself.
 */
package com.garvevo.iptvplayer.player;

import static com.garvevo.iptvplayer.player.Players.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.media3.ui.AspectRatioFrameLayout;

import com.garvevo.iptvplayer.AppFixture;
import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.*;
import com.garvevo.iptvplayer.chromecast.CastOptionsProvider;
import com.garvevo.iptvplayer.xtream.*;
import com.google.android.gms.cast.framework.CastOptions;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import prefs.PrefsHelper;
import storage.PlaylistStorage;

/** The VOD player against the Xtream stand-in (a 3 s sample). */
@RunWith(RobolectricTestRunner.class)
public class VodPlayerTest {

    @After
    public void close() {
        Players.closeAll();
        // MediaCodecUtil caches decoder lookups; clearing the cache makes the next test query the
        // codec list again.
        MediaCodecUtil.clearDecoderInfoCache();
    }

    /** As the movie's play button starts it. */
    ActivityController<VodPlayerActivity> movie(int id) throws Exception {
        Players.start();
        // Searches every movie category for the id; get() throws if no movie has it. The URL is
        // read through a Movie cast.
        Vod vod = MainActivity.playlist.getMovieCategories().stream().flatMap(c -> c.getVods().stream()).filter(v -> v.getId() == id).findFirst().get();
        return open(VodPlayerActivity.class, new Intent().putExtra("key_title", vod.getName()).putExtra("key_movie_id", id)
                .putExtra("key_cover", vod.getCover()).putExtra("key_url", ((Movie) vod).getUrl()));
    }

    long[] saved(String key) {
        // The count must be exactly 1, which shows that a later pause updates the row instead of
        // adding one.
        try (Cursor c = MainActivity.dbHelper.getReadableDatabase().rawQuery("select position, progress from progress where episode_id=?", new String[]{key})) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return new long[]{c.getLong(0), c.getLong(1)};
        }
    }

    void click(VodPlayerActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** A finger on a shown control, through the window: its word lies on its middle and leaves it the touch. */
    void touch(VodPlayerActivity activity, int id) {
        AppFixture.touch(activity, activity.findViewById(id), 0);
    }

    /** A finger on the picture, through the window. */
    void tap(VodPlayerActivity p) {
        AppFixture.touch(p, p.playerView, 0);
    }

    @Test
    public void playsSeeksWithinBoundsAndControlsHideAndComeBack() throws Exception {
        // The first argument to seek from is the movie with id 1001.
        var p = movie(1001).get();
        ready(p);
        // The movie is played from its .mp4 path in a single request.
        assertEquals(Arrays.asList("/movie/demo/demo/1001.mp4"), streamRequests());
        long d = p.player.getDuration();
        assertTrue(d > 2500 && d < 3500);
        // The bar's maximum is the duration in milliseconds.
        assertEquals(d, p.progressBar.getMax());
        p.player.pause();
        // Waits until the time text ends with the total, 00:03.
        until(() -> p.timeView.getText().toString().endsWith("/ 00:03"));

        p.progressBar.setProgress(1000);
        touch(p, R.id.btnSeekCenter);
        // The center button steps forward a tenth of the duration from the bar's position; with d
        // = 3000 that is 1000 + 300 = 1300, within 1 ms.
        assertEquals(1000 + d / 10, p.player.getCurrentPosition(), 1);
        p.progressBar.setProgress(100);
        touch(p, R.id.btnSeekEnd);
        // btnSeekEnd steps back by d / 10 and stops at 0: 100 - 300 gives 0.
        assertEquals(0, p.player.getCurrentPosition());
        p.progressBar.setProgress((int) d - 100);
        touch(p, R.id.btnSeekCenter);
        // When the forward step would pass the end (d - 100 + d / 10 > d), the position stays at
        // the bar's d - 100.
        assertEquals(d - 100, p.player.getCurrentPosition());
        touch(p, R.id.btnSeekStart);
        // The start button brings the position to 0.
        assertEquals(0, p.player.getCurrentPosition());
        // D-pad on the bar: 10 s, held inside the bar
        p.progressBar.setProgress(1000);
        // Focus in touch mode is needed before requestFocus can succeed on the bar in this test.
        p.progressBar.setFocusableInTouchMode(true);
        assertTrue(p.progressBar.requestFocus());
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // DPAD_RIGHT adds 10 s to 1000, which is capped at the duration.
        assertEquals(d, p.player.getCurrentPosition(), 1);
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        // DPAD_LEFT takes 10 s off, which stops at 0.
        assertEquals(0, p.player.getCurrentPosition());

        // the controls hide after 5 s; a tap brings them back, a double tap plays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // With no input for 5 s, the controls are gone.
        assertEquals(View.GONE, p.controlsView.getVisibility());
        tap(p);
        assertEquals(View.VISIBLE, p.controlsView.getVisibility());
        tap(p);
        // The second tap comes soon enough to count as a double tap, which resumes playback; the
        // controls stay shown.
        assertTrue(p.player.getPlayWhenReady());
        assertEquals(View.VISIBLE, p.controlsView.getVisibility());
    }

    @Test
    public void progressInsertedOnceUpdatedAfterAndResumedBelow95() throws Exception {
        ActivityController<VodPlayerActivity> c = movie(1001);
        VodPlayerActivity p = c.get();
        ready(p);
        p.player.pause();
        p.progressBar.setProgress(1500);
        long d = p.player.getDuration();
        c.pause();
        // Pausing the activity stores the position and a whole-number percentage; with d = 3000
        // that is 1500 and 1500 * 100 / 3000 = 50.
        assertArrayEquals(new long[]{1500, 1500 * 100 / d}, saved("m_1001"));
        c.resume();
        ready(p);
        // After resume, playback starts at or after the saved 1500 ms.
        assertTrue(p.player.getCurrentPosition() >= 1500);
        p.player.pause();
        p.progressBar.setProgress((int) (d * 0.96));
        c.pause();
        // 96 % of the duration is stored as 96.
        assertEquals(96, saved("m_1001")[1]);
        // 95 % or more watched: starts from the beginning
        c.resume();
        ready(p);
        // Because 96 is at least 95, the resume starts from the beginning, under 1 s.
        assertTrue(p.player.getCurrentPosition() < 1000);
    }

    @Test
    public void nextEpisodeAcrossSeasonsThenHiddenAndCastSessionFollows() throws Exception {
        Players.start();
        String api = PlaylistStorage.getPlayerApiUrl(RuntimeEnvironment.getApplication(), AppFixture.DEMO);
        // The series info is fetched over HTTP from the stub and parsed.
        String body = new String(new URL(XtreamHelper.getSeriesInfoUrl(api, 3001)).openStream().readAllBytes(), "UTF-8");
        // The static seasons list is what the player searches for the episode after the current
        // one, so it is filled before the player opens.
        SeriesInfoActivity.seasons = new ArrayList<>(XtreamHelper.getSeriesInfo(MainActivity.playlist, body, RuntimeEnvironment.getApplication()));
        SeriesEpisode second = SeriesInfoActivity.seasons.get(0).getEpisodes().get(1);
        SeriesEpisode third = SeriesInfoActivity.seasons.get(1).getEpisodes().get(0);
        // Episode index 1 of season 0 is followed by the first episode of season 1, so the switch
        // crosses seasons.
        VodPlayerActivity p = open(VodPlayerActivity.class, new Intent().putExtra("key_title", second.getTitle()).putExtra("key_cover", "http://127.0.0.1:1/c.png")
                .putExtra("key_episode_id", second.getId()).putExtra("key_episode_index", 1).putExtra("key_season_index", 0).putExtra("key_url", second.getUrl())).get();
        ready(p);
        View next = p.findViewById(R.id.btnSeekNext);
        assertEquals(View.VISIBLE, next.getVisibility());
        // Calls the focus listener directly to bring up the name of the next episode.
        next.getOnFocusChangeListener().onFocusChange(next, true);
        assertEquals(third.getTitle(), ((TextView) p.findViewById(R.id.nextEpisodeName)).getText().toString());

        // with a cast session the receiver gets the new title, image and URL
        p.remoteActive = true;
        next.performClick();
        // Progress for the episode being left is kept under "s_" plus its id before the switch;
        // contentKey then names the new episode.
        assertTrue(MainActivity.vodProgress.containsKey("s_" + second.getId()));
        assertEquals("s_" + third.getId(), p.contentKey);
        assertEquals(third.getTitle(), p.titleView.getText().toString());
        // After the switch to the first episode of season 1, the next button is gone.
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(Arrays.asList(third.getTitle(), "http://127.0.0.1:1/c.png", third.getUrl()),
                Arrays.asList(p.remoteSession.title, p.remoteSession.imageUrl, p.remoteSession.mediaUrl));
        ready(p);
        // The new episode is played from its .ts path.
        assertTrue(streamRequests().contains("/series/demo/demo/" + third.getId() + ".ts"));

        // The provider's options are read with the activity as context.
        CastOptions options = new CastOptionsProvider().getCastOptions(p);
        assertEquals("CC1AD845", options.getReceiverApplicationId());
        assertEquals(0.05, options.getVolumeDeltaBeforeIceCreamSandwich(), 1e-6);
        assertTrue(options.getResumeSavedSession() && options.getEnableReconnectionService());
        // The provider adds no extra session providers.
        assertNull(new CastOptionsProvider().getAdditionalSessionProviders(p));
    }

    @Test
    public void replayTriesNextFormatAndKeepsIt() throws Exception {
        Players.start();
        ServerInfo server = MainActivity.playlist.getLoginInfo().getServerInfo();
        // The replay starts one hour ago, formatted as yyyy-MM-dd:HH-mm, and lasts 70; the last
        // argument is an empty extension.
        String start = new SimpleDateFormat("yyyy-MM-dd:HH-mm").format(new Date(System.currentTimeMillis() - 3600000));
        String url = XtreamHelper.getTimeShiftUrl(server.getProtocol(), server.getUrl(), server.getPortCalculated(), "demo", "demo", 103, start, 70, "");
        ActivityController<VodPlayerActivity> c = open(VodPlayerActivity.class, new Intent().putExtra("key_title", "Match").putExtra("key_url", url)
                .putExtra("key_replay_stream_id", 103).putExtra("key_replay_start", start).putExtra("key_replay_duration", 70));
        VodPlayerActivity p = c.get();
        ready(p);
        String path = "/timeshift/demo/demo/70/" + start + "/103.";
        // The first request is the URL as built, from /streaming on; then the timeshift path is
        // tried with m3u8 and then ts, which plays.
        assertEquals(Arrays.asList(url.substring(url.indexOf("/streaming")), path + "m3u8", path + "ts"), streamRequests());
        // The replay format is kept apart from the live one, under "best_replay_format_" plus the
        // playlist name.
        assertEquals("ts", PrefsHelper.getPreferences(p).getString("best_replay_format_" + AppFixture.DEMO, null));
        // A replay has no movie or episode id: pausing it keeps no progress.
        c.pause();
        // No entry is keyed by null, so pausing the replay saved no progress.
        assertFalse(MainActivity.vodProgress.containsKey(null));
    }

    /**
     * Registers a decoder under name for one MIME type, with 256 KiB input and output buffers and
     * codec as the byte transform.
     */
    static void codec(String name, String mime, ShadowMediaCodec.CodecConfig.Codec codec) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder
                .newBuilder().setMediaFormat(format).setColorFormats(mime.startsWith("video") ? new int[]{0x7F420888} : null).build()).build());
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(256 * 1024, 256 * 1024, codec));
    }

    @Test
    public void settingsAspectRatioSavedAndTracksFromTheMedia() throws Exception {
        // decoders for the sample's tracks (AAC: 1024 silent frames a unit)
        codec("fake.avc", "video/avc", (in, out) -> out.put(in));
        codec("fake.aac", "audio/mp4a-latm", (in, out) -> {
            // The audio decoder consumes the whole input and writes 2048 zero bytes.
            in.position(in.limit());
            out.put(new byte[2048]);
        });
        var p = movie(1001).get();
        ready(p);
        // The track lists fill only once the media is prepared, so this polls until the video list
        // holds "Auto" and the one track.
        until(() -> p.videoTrackAdapter.getCount() == 2);
        assertEquals(Arrays.asList("Auto", "160x90"), p.videoTrackAdapter.names);
        assertEquals(1, p.audioTrackAdapter.getCount());
        assertEquals(0, p.subtitleTrackAdapter.getCount());
        click(p, R.id.btn_video);
        assertEquals(View.VISIBLE, p.trackList.getVisibility());
        // Choosing item 1 closes the list and shows the info text.
        p.trackList.performItemClick(null, 1, 1);
        assertEquals(View.GONE, p.trackList.getVisibility());
        assertEquals(View.VISIBLE, p.infoText.getVisibility());
        // The override set for the track's group is the chosen track itself.
        assertEquals(p.videoTrackAdapter.tracks.get(1), p.player.getTrackSelectionParameters().overrides.get(p.videoTrackAdapter.tracks.get(1).mediaTrackGroup));
        click(p, R.id.btn_video);
        p.trackList.performItemClick(null, 0, 0);
        // Going back to Auto (item 0) hides the info text.
        assertEquals(View.GONE, p.infoText.getVisibility());

        click(p, R.id.btn_aspect_ratio);
        p.aspectRatioView.performItemClick(null, 1, 1);
        // Item 1 is 16:9, saved per playlist under "aspect_ratio_string_" plus the playlist name;
        // the player view switches to RESIZE_MODE_FILL.
        assertEquals(16f / 9f, PrefsHelper.getPreferences(p).getFloat("aspect_ratio_string_" + AppFixture.DEMO, 0), 1e-6);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, p.playerView.getResizeMode());
        var again = movie(1001).get();
        assertEquals(16f / 9f, again.aspectRatio, 1e-6);
        // A newly opened player loads the saved ratio and marks item 1 as activated in its list.
        assertTrue(again.aspectRatioAdapter.getView(1, null, again.aspectRatioView).isActivated());
    }
}
