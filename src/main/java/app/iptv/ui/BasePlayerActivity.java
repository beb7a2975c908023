/*
 * Shows one stream at a time in an ExoPlayer that subclasses aim through streamUrl and
 * getStreamUrl, and listens to that player for its state, errors, tracks and video size. Touches,
 * keys and panel actions all pass through resetHideTimer, which shows the controls and reschedules
 * hideControls on hideHandler. Errors on live streams and replays step through URL_FORMATS with
 * nextFormat and restart. The player's tracks fill three TrackAdapters that share one list in the
 * settings panel. onCreate must run first, as it builds the player and finds every view the other
 * methods use.
 */
package app.iptv.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import app.player.TapDetector;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.MainActivity;
import com.garvevo.iptvplayer.chromecast.RemoteSession;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import prefs.PrefsHelper;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The player screens' base: an ExoPlayer in a PlayerView with controls that hide after a while,
 * the channel list, the URL-format fallback, the settings panel (aspect ratio and track lists)
 * and the cast session when one is active.
 */
public abstract class BasePlayerActivity extends BaseActivity implements Player.Listener {

    /** Tried in this order, from the current one, when a stream fails. */
    public static final String[] URL_FORMATS = {"", "m3u8", "ts"};
    /**
     * In milliseconds, as postDelayed takes them: the controls hide 5000 ms after the last touch,
     * key or panel action.
     */
    public static final int HIDE_DELAY = 5000;

    public ExoPlayer player;
    public PlayerView playerView;
    public AspectRatioFrameLayout aspectFrame;
    public String streamUrl;
    /**
     * Only the live fallback changes urlFormat and only the replay fallback changes replayFormat;
     * savedUrlFormat is where each new channel starts.
     */
    public String urlFormat = "", savedUrlFormat = "", replayFormat, bestReplayFormat;
    /**
     * streamStarted is cleared by startPlayback and set by the first STATE_READY after it, so
     * onStreamStarted runs once per start.
     */
    public boolean isLive, isReplay, streamStarted;
    // formats tried for the current stream
    public int formatTries;

    public View controlsView, bottomPanel;
    public ListView channelList;
    /**
     * Posting to the main looper runs hideControls on the UI thread, where view changes belong.
     */
    public final Handler hideHandler = new Handler(Looper.getMainLooper());
    /**
     * Setting GONE is what lets the next resetHideTimer see hidden controls and show them again
     * with focus on bottomPanel.
     */
    public final Runnable hideControls = () -> controlsView.setVisibility(View.GONE);

    // settings panel
    public float aspectRatio;
    public SortAdapter aspectRatioAdapter;
    public ListView aspectRatioView, trackList;
    public TrackAdapter audioTrackAdapter, subtitleTrackAdapter, videoTrackAdapter;
    /**
     * Set back to 0 by prepareForNewStream for every new channel.
     */
    public int audioIndex, subtitleIndex, videoIndex;
    public TextView infoText;

    public final RemoteSession remoteSession = new RemoteSession();
    /**
     * True only when onCreate found a connected cast session; remoteSession.client is set in the
     * same step.
     */
    public boolean remoteActive;

    /** The URL of the current stream in the current urlFormat (or replayFormat). */
    public abstract String getStreamUrl();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        player = new ExoPlayer.Builder(this).build();
        // The activity listens to its own player, so every Player.Listener override below hears
        // only this instance.
        player.addListener(this);
        playerView = findViewById(R.id.player_view);
        playerView.setPlayer(player);
        // without a controller of its own the view takes no touch; clickable, it takes the DOWN,
        // so the tap detector hears the UP
        playerView.setClickable(true);
        playerView.setOnTouchListener(new ViewTouchListener(1, new TapDetector(this)));
        aspectFrame = findViewById(R.id.aspect_frame);

        controlsView = findViewById(R.id.controls);
        bottomPanel = findViewById(R.id.player_buttons);
        channelList = findViewById(R.id.channel_list);
        infoText = findViewById(R.id.info_text);
        // The fullscreen button hides the controls at once instead of waiting for the timer.
        findViewById(R.id.exo_fullscreen).setOnClickListener(v -> hideControls.run());

        // aspect ratio, saved per playlist; 0 keeps the video's own
        ArrayList<AbstractMap.SimpleEntry<String, Float>> ratios = new ArrayList<>(Arrays.asList(
                new AbstractMap.SimpleEntry<>(getString(R.string.player_aspect_original), 0f),
                new AbstractMap.SimpleEntry<>("16:9", 16f / 9f),
                new AbstractMap.SimpleEntry<>("4:3", 4f / 3f),
                new AbstractMap.SimpleEntry<>("21:9", 21f / 9f)));
        // The key joins a fixed prefix with the playlist name, so playlist "Home" reads
        // "aspect_ratio_string_Home"; with nothing saved, the default 0 keeps the original ratio.
        aspectRatio = PrefsHelper.getPreferences(this).getFloat("aspect_ratio_string_" + MainActivity.playlist.getName(), 0f);
        aspectRatioAdapter = new SortAdapter(this, ratios, 1);
        aspectRatioView = findViewById(R.id.aspect_ratio_list);
        aspectRatioView.setAdapter(aspectRatioAdapter);
        aspectRatioView.setOnItemClickListener(new ItemSelectListener(this, 0));
        // Applied here so the saved ratio holds from the first frame.
        applyAspectRatio(aspectRatio);

        // one list for the audio, subtitle and video tracks
        audioTrackAdapter = new TrackAdapter(this, C.TRACK_TYPE_AUDIO);
        subtitleTrackAdapter = new TrackAdapter(this, C.TRACK_TYPE_TEXT);
        videoTrackAdapter = new TrackAdapter(this, C.TRACK_TYPE_VIDEO);
        // One ListView serves all three track lists; showTracks swaps in the adapter of the
        // pressed button.
        trackList = findViewById(R.id.track_list);
        trackList.setOnItemClickListener(new ItemSelectListener(this, 1));

        findViewById(R.id.btn_aspect_ratio).setOnClickListener(v -> showPanel(aspectRatioView));
        findViewById(R.id.btn_audio).setOnClickListener(v -> showTracks(audioTrackAdapter));
        findViewById(R.id.btn_subtitles).setOnClickListener(v -> showTracks(subtitleTrackAdapter));
        findViewById(R.id.btn_video).setOnClickListener(v -> showTracks(videoTrackAdapter));
        // touching a list keeps the controls up
        ViewTouchListener keepControls = new ViewTouchListener(0, this);
        // The same listener instance serves all three lists.
        channelList.setOnTouchListener(keepControls);
        aspectRatioView.setOnTouchListener(keepControls);
        trackList.setOnTouchListener(keepControls);

        // the cast session, when Play services and a connected receiver are there
        try {
            CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
            // A session that exists but is not connected is ignored, which leaves remoteActive
            // false.
            if (session != null && session.isConnected()) {
                remoteActive = true;
                remoteSession.client = session.getRemoteMediaClient();
            }
        } catch (RuntimeException e) {
            // no Play services: the stream plays here only
        }
    }

    @Override
    public void onPause() {
        // stop leaves the player idle, so updateControls after the screen returns starts the
        // stream again through startPlayback instead of resuming it.
        player.stop();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The pending hide is dropped before release so it cannot run after the screen is
        // destroyed.
        hideHandler.removeCallbacks(hideControls);
        player.release();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key, D-pad presses included, shows the controls and restarts their countdown before
        // the key is handled.
        resetHideTimer();
        return super.dispatchKeyEvent(event);
    }

    /**
     * The stream type (1 buffered, 2 live) and MIME type the cast receiver gets. The local player
     * finds the source from the URL (.m3u8 is HLS; "" and ts formats are MPEG-TS), so every
     * format of the fallback can play.
     */
    public void setMediaType(int type, String mime) {
        // Only remoteSession keeps these values; the local player never reads them.
        remoteSession.streamType = type;
        remoteSession.contentType = mime;
    }

    /** Plays streamUrl from its start. */
    public void startPlayback() {
        // Cleared so the coming STATE_READY counts as a new start.
        streamStarted = false;
        // setMediaItem replaces the current item, and playback begins at its default position.
        player.setMediaItem(MediaItem.fromUri(streamUrl));
        player.prepare();
        player.play();
        // the progress display follows the new media from its start
        setProgressUpdates(true);
        resetHideTimer();
    }

    /**
     * (Re)starts the current media with its controls shown; media that is already loading or
     * playing streamUrl goes on (a screen that opens sets its media, then resumes).
     */
    public void updateControls() {
        MediaItem current = player.getCurrentMediaItem();
        // All three must hold: not idle, an item loaded, and that item's URI string equal to
        // streamUrl. The same stream while buffering only resets the timer; after onPause's stop
        // the player is idle, so the stream starts over.
        if (player.getPlaybackState() != Player.STATE_IDLE && current != null && current.localConfiguration.uri.toString().equals(streamUrl)) {
            resetHideTimer();
        } else {
            startPlayback();
        }
    }

    /** A new channel: formats are tried again from the saved one, tracks from the first. */
    public void prepareForNewStream() {
        formatTries = 0;
        // formatTries at 0 gives a new channel the whole set of fallback formats again.
        urlFormat = savedUrlFormat;
        audioIndex = subtitleIndex = videoIndex = 0;
    }

    /** A replay starts on the URL of the saved replay format. */
    public void prepareReplay() {
        formatTries = 0;
        // Only streamUrl changes here; nothing plays until startPlayback runs.
        streamUrl = getStreamUrl();
    }

    public void restartPlayback() {
        // Both steps are public and can be overridden; as written here, a restart plays streamUrl
        // from its beginning.
        restorePosition();
    }

    public void restorePosition() {
        startPlayback();
    }

    /** The stream played: the progress display starts. */
    public void onStreamStarted() {
        updateProgressBar();
    }

    public void updateProgressBar() {
        setProgressUpdates(true);
    }

    /** The live player shows no progress. */
    public void setProgressUpdates(boolean update) {
    }

    public void notifySeek() {
        setProgressUpdates(true);
        resetHideTimer();
    }

    public void resetHideTimer() {
        // Only hidden controls are shown and focused, so focus is not pulled back to bottomPanel
        // while the user moves through controls that are already visible.
        if (controlsView.getVisibility() != View.VISIBLE) {
            controlsView.setVisibility(View.VISIBLE);
            bottomPanel.requestFocus();
        }
        // Removing first keeps a single pending hide: presses at 0 s and 4 s hide the controls at
        // 9 s, not at 5 s.
        hideHandler.removeCallbacks(hideControls);
        hideHandler.postDelayed(hideControls, HIDE_DELAY);
    }

    public void onTouchDown() {
        resetHideTimer();
    }

    public void showPanel(View panel) {
        panel.setVisibility(View.VISIBLE);
        // bringToFront draws the panel above its siblings, such as the player view, and
        // requestFocus lets D-pad keys reach it.
        panel.bringToFront();
        panel.requestFocus();
        resetHideTimer();
    }

    public void showTracks(TrackAdapter adapter) {
        trackList.setAdapter(adapter);
        showPanel(trackList);
    }

    public void hidePanel(View panel) {
        // Hiding a panel still counts as activity and restarts the countdown.
        panel.setVisibility(View.GONE);
        resetHideTimer();
    }

    /** A ratio above 0 stretches the picture to it; 0 fits the video's own. */
    public void applyAspectRatio(float ratio) {
        aspectFrame.setAspectRatio(ratio);
        // For example, 16:9 passes about 1.78, and FILL stretches the picture to that frame; 0
        // uses FIT, which keeps the video's own shape.
        playerView.setResizeMode(ratio > 0 ? AspectRatioFrameLayout.RESIZE_MODE_FILL : AspectRatioFrameLayout.RESIZE_MODE_FIT);
    }

    public void applyTrack(TrackSelectionOverride track) {
        // setOverrideForType replaces only the override for the chosen track's type, so picking an
        // audio track keeps the subtitle and video choices.
        player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon().setOverrideForType(track).build());
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // STATE_READY also comes back after each rebuffer; the flag limits onStreamStarted to the
        // first one.
        if (state == Player.STATE_READY && !streamStarted) {
            streamStarted = true;
            onStreamStarted();
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Progress updates follow playback: pausing stops them and playing resumes them.
        setProgressUpdates(isPlaying);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // live streams and replays try the next URL format; the one that plays is kept
        if ((isLive || isReplay) && ++formatTries < URL_FORMATS.length) {
            if (isReplay) {
                replayFormat = nextFormat(replayFormat);
            } else {
                urlFormat = nextFormat(urlFormat);
            }
            // The URL is rebuilt from the changed format before restarting.
            streamUrl = getStreamUrl();
            restartPlayback();
        } else {
            Toast.makeText(this, getString(R.string.player_error), Toast.LENGTH_SHORT).show();
        }
    }

    public static String nextFormat(String format) {
        // Steps one place and wraps: "ts" at index 2 gives index 0, which is "". A value not in
        // the list, such as null, has index -1 and also gives "".
        return URL_FORMATS[(Arrays.asList(URL_FORMATS).indexOf(format) + 1) % URL_FORMATS.length];
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        // All three lists are rebuilt on every change, so no track of a previous stream stays. The
        // video list always begins with the auto entry, whose override is null.
        audioTrackAdapter.clear();
        subtitleTrackAdapter.clear();
        videoTrackAdapter.clear();
        videoTrackAdapter.add(null, getString(R.string.player_track_auto));
        for (Tracks.Group group : tracks.getGroups()) {
            for (int i = 0; i < group.length; i++) {
                // tracks a decoder is there for, as the player itself selects them
                if (!group.isTrackSupported(i, true)) {
                    continue;
                }
                Format format = group.getTrackFormat(i);
                // The label comes first, then the language; otherwise the name is numbered with i
                // + 1, so the first track of a group gets 1.
                String name = format.label != null ? format.label : format.language != null ? format.language
                        : getString(R.string.player_track_name, i + 1);
                // The override pins track i of this group.
                TrackSelectionOverride track = new TrackSelectionOverride(group.getMediaTrackGroup(), i);
                // Tracks of any type other than audio, text and video are skipped.
                if (group.getType() == C.TRACK_TYPE_AUDIO) {
                    audioTrackAdapter.add(track, name);
                } else if (group.getType() == C.TRACK_TYPE_TEXT) {
                    subtitleTrackAdapter.add(track, name);
                } else if (group.getType() == C.TRACK_TYPE_VIDEO) {
                    // Video entries are named by resolution, such as 1920x1080, not by label.
                    videoTrackAdapter.add(track, format.width + "x" + format.height);
                }
            }
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize size) {
        // shown while a video track is chosen (ItemSelectListener makes it visible)
        infoText.setText(size.width + "x" + size.height);
    }
}
