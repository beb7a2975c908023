/*
 * Plays a movie, a series episode or a timeshift replay, and keeps watch progress in
 * MainActivity.vodProgress and in the SQLite "progress" table. Progress is keyed by contentKey,
 * which is "m_" or "s_" plus the id; a replay has no key, so nothing is stored for it. Timed
 * updates run through progressRunnable on a main-looper handler, which setProgressUpdates starts
 * and stops and onDestroy cancels. For episodes, prepareNextEpisode reads
 * SeriesInfoActivity.seasons to find the next one, and onPause saves progress before the activity
 * leaves the screen.
 */
package com.garvevo.iptvplayer.activities;

import app.iptv.ui.ActionClickListener3;
import ui.ActionFocusListener;
import app.iptv.ui.BasePlayerActivity;
import app.iptv.ui.PlayerSeekBarListener;
import app.iptv.ui.PlayerSeekClickListener;

import tasks.ProgressRunnable;

import com.google.android.gms.cast.MediaInfo;
import com.squareup.picasso.Picasso;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.xtream.SeriesEpisode;
import com.garvevo.iptvplayer.xtream.SeriesSeason;
import com.garvevo.iptvplayer.xtream.ServerInfo;
import com.garvevo.iptvplayer.xtream.UserInfo;
import com.garvevo.iptvplayer.xtream.VodProgress;
import com.garvevo.iptvplayer.xtream.XtreamHelper;

import prefs.PrefsHelper;

public class VodPlayerActivity extends BasePlayerActivity {

    /**
     * contentKey stays null unless a positive movie or episode id arrives in the intent.
     */
    public String title, cover, contentKey;

    /**
     * The next* fields are filled only by prepareNextEpisode and are read by the next-episode
     * button handlers.
     */
    public int episodeId, replayStreamId, replayDuration, seasonIndex, episodeIndex, nextEpisodeId, nextSeasonIndex, nextEpisodeIndex;
    public static final int UNSET = 0;

    public ImageView coverView;
    public TextView titleView, timeView;
    public SeekBar progressBar;
    public PlayerSeekBarListener seekListener;
    public Handler handler;
    public String replayStart;
    public ProgressRunnable progressRunnable;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title = getIntent().getExtras().getString("key_title");
        cover = getIntent().getExtras().getString("key_cover");
        streamUrl = getIntent().getExtras().getString("key_url");
        // The episode check runs after the movie check, so an intent carrying both ids ends with
        // an "s_" key.
        int movieId = getIntent().getExtras().getInt("key_movie_id");
        if (movieId > 0) {
            contentKey = "m_" + movieId;
        }
        episodeId = getIntent().getExtras().getInt("key_episode_id");
        if (episodeId > 0) {
            contentKey = "s_" + episodeId;
        }
        episodeIndex = getIntent().getExtras().getInt("key_episode_index");
        seasonIndex = getIntent().getExtras().getInt("key_season_index");
        isReplay = false;
        replayStreamId = getIntent().getExtras().getInt("key_replay_stream_id");
        if (replayStreamId > 0) {
            isReplay = true;
            // The preferred format is stored per playlist name and defaults to "" when none has
            // been saved yet.
            replayFormat = PrefsHelper.getPreferences(this).getString("best_replay_format_" + MainActivity.playlist.getName(), "");
            // Starting bestReplayFormat equal to replayFormat means updateProgressBar writes the
            // preference only after replayFormat changes.
            bestReplayFormat = replayFormat;
            replayStart = getIntent().getExtras().getString("key_replay_start");
            replayDuration = getIntent().getExtras().getInt("key_replay_duration");
            prepareReplay();
        }

        setMediaType(MediaInfo.STREAM_TYPE_BUFFERED, "video/mp4");

        LinearLayout buttons = findViewById(R.id.player_buttons);
        buttons.setVisibility(View.VISIBLE);
        coverView = findViewById(R.id.cover);
        titleView = findViewById(R.id.infoTitle);

        ImageView btnSeekStart = findViewById(R.id.btnSeekStart);
        btnSeekStart.setOnClickListener(new PlayerSeekClickListener(this, 0));
        ImageView btnSeekEnd = findViewById(R.id.btnSeekEnd);
        btnSeekEnd.setOnClickListener(new PlayerSeekClickListener(this, 1));
        ImageView btnSeekCenter = findViewById(R.id.btnSeekCenter);
        btnSeekCenter.setOnClickListener(new PlayerSeekClickListener(this, 2));

        progressBar = findViewById(R.id.progressBar);
        progressBar.setOnSeekBarChangeListener(seekListener = new PlayerSeekBarListener(this));
        handler = new Handler(Looper.getMainLooper());
        // handler is created before this runnable, so setProgressUpdates can post it once the
        // player asks for updates.
        progressRunnable = new ProgressRunnable(1, this);
        timeView = findViewById(R.id.timeView);

        LinearLayout seekNext = findViewById(R.id.btnSeekNext);
        // For a movie or a replay the next button's visibility is left as the layout sets it.
        if (episodeId > 0) {
            if (prepareNextEpisode()) {
                seekNext.setVisibility(View.VISIBLE);
                TextView nameNext = findViewById(R.id.nextEpisodeName);
                seekNext.setOnFocusChangeListener(new ActionFocusListener(this, 1, nameNext));
                seekNext.setOnClickListener(new ActionClickListener3(this, 5, seekNext));
            } else {
                seekNext.setVisibility(View.GONE);
            }
        }

        setMediaInfo(title, cover, streamUrl);
    }

    @Override
    public final void onDestroy() {
        // Pending progress callbacks are removed first so none runs against a destroyed activity.
        handler.removeCallbacks(progressRunnable); // stop progress updates
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // Progress is saved before super.onPause, while the player still reports its position and
        // duration.
        saveProgress();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        updateControls();
    }

    @Override
    public final void setProgressUpdates(boolean update) {
        if (update) {
            // A single post; any repeat scheduling is up to progressRunnable itself.
            handler.post(progressRunnable);
        } else {
            handler.removeCallbacks(progressRunnable);
        }
    }

    @Override
    public final String getStreamUrl() {
        // The timeshift URL is built from the playlist's login info plus the replay id, start,
        // duration and the currently chosen replayFormat.
        ServerInfo serverInfo = MainActivity.playlist.getLoginInfo().getServerInfo();
        UserInfo userInfo = MainActivity.playlist.getLoginInfo().getUserInfo();
        return XtreamHelper.getTimeShiftUrl(serverInfo.getProtocol(), serverInfo.getUrl(), serverInfo.getPortCalculated(),
                userInfo.getUsername(), userInfo.getPassword(), replayStreamId, replayStart, replayDuration, replayFormat);
    }

    @Override
    public final void restorePosition() {
        boolean atTheVeryEnd = player.getCurrentPosition() == player.getDuration();
        // Skips both updateControls and the seek when player.getCurrentPosition() equals player.getDuration().
        if (!atTheVeryEnd) {
            // The position is read before updateControls so the player can be sent back to the
            // same spot afterwards.
            long position = player.getCurrentPosition();
            updateControls();
            player.seekTo(position);
        }
    }

    @Override
    public final void updateProgressBar() {
        // The (int) cast limits the bar to durations up to Integer.MAX_VALUE.
        progressBar.setMax((int) player.getDuration());
        if (MainActivity.vodProgress.containsKey(contentKey)) {
            // A saved entry at 95% or more leaves the bar where it is, so a finished title is not
            // restored to its end.
            if (MainActivity.vodProgress.get(contentKey).getProgress() < 95) {
                progressBar.setProgress((int) MainActivity.vodProgress.get(contentKey).getPosition());
            }
        } else {
            // With no saved entry, a replay whose format differs from the stored one saves it for
            // the playlist, so onCreate starts the next replay with that format.
            if (isReplay && !replayFormat.equals(bestReplayFormat)) {
                PrefsHelper.getPreferences(this).edit().putString("best_replay_format_" + MainActivity.playlist.getName(), replayFormat).apply();
                bestReplayFormat = replayFormat;
            }
        }
        super.updateProgressBar();
    }

    /**
     * Moves by a fraction of player.getDuration(). With a duration of 600000 and multiple 0.1, position
     * 100000 gives 160000. A forward step that would reach or pass the duration leaves the position unchanged. A backward step
     * stops at 0, and a multiple of 0 also takes that branch.
     */
    public final long getSeekPosition(float multiple) {
        long position = player.getCurrentPosition();
        // The product is truncated toward zero, and a negative multiple gives a backward offset.
        long offset = (long) (player.getDuration() * multiple);
        long seekTo = position + offset;
        if (multiple > 0f) {
            if (seekTo < player.getDuration()) {
                position = Math.min(seekTo, player.getDuration());
            }
        } else {
            position = Math.max(seekTo, 0);
        }
        return position;
    }

    public final void saveProgress() {
        // Guards the division below. Nothing is stored while player.getDuration() is 0 or negative,
        // nor for a replay, which has no contentKey.
        if (player.getDuration() > 0 && contentKey != null) {
            if (episodeId > 0) {
                SeriesInfoActivity.lastPlayedIndex = episodeIndex; // remember the episode index for SeriesInfoActivity
            }
            long position = player.getCurrentPosition();
            // The multiplication happens in long, so it cannot overflow int; for example, position
            // 450000 of duration 600000 gives 75.
            int progress = (int) (100 * position / player.getDuration());
            // Checked before the put, because it decides between an UPDATE and an INSERT below.
            boolean saved = MainActivity.vodProgress.containsKey(contentKey);
            MainActivity.vodProgress.put(contentKey, new VodProgress(position, progress));
            String playlistName = MainActivity.playlist.getName();
            if (saved) {
                SQLiteDatabase db = MainActivity.dbHelper.getWritableDatabase();
                ContentValues vals = new ContentValues();
                vals.put("playlist_name", playlistName);
                // The episode_id column holds the full contentKey for movies as well as episodes.
                vals.put("episode_id", contentKey);
                vals.put("position", position);
                vals.put("progress", progress);
                String selection = "playlist_name=? and episode_id=?";
                // Only the row for this playlist and this key is changed.
                db.update("progress", vals, selection,
                        new String[]{String.valueOf(playlistName), String.valueOf(contentKey)});
            } else {
                SQLiteDatabase db = MainActivity.dbHelper.getWritableDatabase();
                ContentValues vals = new ContentValues();
                vals.put("playlist_name", playlistName);
                vals.put("episode_id", contentKey);
                vals.put("position", position);
                vals.put("progress", progress);
                db.insert("progress", null, vals);
            }
        }
    }

    public final void setMediaInfo(String title, String cover, String url) {
        this.title = title;
        this.cover = cover;
        this.streamUrl = url;
        // An empty or null cover hides coverView, and nothing in this method makes it visible
        // again.
        if (cover != null && !cover.isEmpty()) {
            Picasso.get().load(this.cover).into(coverView);
        } else {
            coverView.setVisibility(View.GONE);
        }
        titleView.setText(this.title);
        updateControls();

        // While casting, the remote session takes the same title, image and URL as the local
        // player.
        if (remoteActive) {
            remoteSession.title = title;
            remoteSession.imageUrl = cover;
            remoteSession.mediaUrl = url;
            // Only restarts from 0 when a stream is already attached to remoteSession.
            if (remoteSession.client != null) {
                remoteSession.load(0L);
            }
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (progressBar.isFocused()) {
            // Left and right step 10000 from player.getCurrentPosition() while the bar has focus. Both down and up
            // events are consumed, so the SeekBar's own key stepping never runs.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    long currentPosition = player.getCurrentPosition();
                    currentPosition += (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) ? 10000 : -10000;
                    // A negative result is clamped to 0 by SeekBar.setProgress.
                    progressBar.setProgress((int) currentPosition);
                    notifySeek();
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public final boolean prepareNextEpisode() {
        // seasonIndex must be a valid index into the seasons list held statically by
        // SeriesInfoActivity.
        SeriesSeason season = SeriesInfoActivity.seasons.get(seasonIndex); // here we can make use of static vars in SeriesInfoActivity
        // For example, in a season of 10 episodes, index 8 moves to 9 in the same season, while
        // index 9 falls through to the first episode of the next season.
        if (episodeIndex < season.getEpisodes().size() - 1) {
            // we're still within current season
            SeriesEpisode nextEpisode = season.getEpisodes().get(episodeIndex + 1);
            nextEpisodeIndex = episodeIndex + 1;
            nextEpisodeId = nextEpisode.getId();
            nextSeasonIndex = seasonIndex;
            return true;
        } else if (seasonIndex < SeriesInfoActivity.seasons.size() - 1) {
            // last episode of the current season, but there are more seasons
            SeriesSeason nextSeason = SeriesInfoActivity.seasons.get(seasonIndex + 1);
            SeriesEpisode nextEpisode = nextSeason.getEpisodes().get(0);
            nextEpisodeId = nextEpisode.getId();
            nextEpisodeIndex = 0;
            nextSeasonIndex = seasonIndex + 1;
            return true;
        } else {
            // last episode of the last season
            return false;
        }
    }

}
