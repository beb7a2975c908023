/*
 * Fullscreen player for the live or radio streams of the category picked in LiveStreamActivity:
 * streams is that category's list, channelIndex picks the entry, and playStream does the work.
 * Each play moves the stream to the front of the mode's history, shows position, logo and current
 * EPG, restarts playback and updates an active remote session. Channel keys, the prev/next buttons
 * and list clicks all set channelIndex first and then call playStream, while digit keys build
 * numberInput. The URL format that starts a stream is remembered per playlist name.
 */
package com.garvevo.iptvplayer.activities;

import app.iptv.ui.BasePlayerActivity;
import app.iptv.ui.PlayerEpgCallback;
import app.iptv.ui.SortAdapter;

import storage.PlaylistStorage;

import com.google.android.gms.cast.MediaInfo;
import com.squareup.picasso.Picasso;

import tasks.ActivityTask;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.xtream.EpgListing;
import com.garvevo.iptvplayer.xtream.LiveCategory;
import com.garvevo.iptvplayer.xtream.LiveStream;

import prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 *  A FULLSCREEN MEDIA ACTIVITY (PLAYER ACTIVITY)
 */

public class LivePlayerActivity extends BasePlayerActivity {

    // variables

    public static final int DEFAULT_INDEX = 0;

    /**
     * Position in streams of the playing channel; every caller sets it before playStream, which
     * uses it for the list selection and the shown number.
     */
    public int								channelIndex;
    /**
     * True for TV, false for radio; picks between the live and radio history lists and category
     * lists.
     */
    public boolean							tvMode;
    public List<LiveStream>					streams;			// the streams of the current category
    /**
     * Digits typed so far; an empty string means no entry is in progress, which appendDigit uses
     * to decide when to show the number and post the timer.
     */
    public String							numberInput;
    public TextView						channelNumberText;
    public SortAdapter channelAdapter;
    public TextView						positionText;
    public ImageView						logoView;
    public TextView						epgTimeText;
    public TextView						epgTitleText;

    @Override
    public final String getStreamUrl() {
        // Clears the channel's stored url first, then asks for it in the current urlFormat.
        LiveStream channel = streams.get(channelIndex);
        channel.setUrl(null);
        return channel.getUrl(urlFormat);
    }

    @Override
    public final void restartPlayback() {
        // The position is read before startPlayback so the restarted stream can seek back to the
        // same point.
        long ms = player.getCurrentPosition();
        startPlayback();
        player.seekTo(ms);
    }

    @Override
    public final void onStreamStarted() {
        super.onStreamStarted();

        // set best url
        if (!urlFormat.equals(savedUrlFormat)) {
            // Saved under best_url_format_ plus the playlist name, e.g. playlist "Home" gives key
            // best_url_format_Home, which onCreate reads back; updating savedUrlFormat stops the
            // same value being written on later starts.
            String name = MainActivity.playlist.getName();
            PrefsHelper.getPreferences(LivePlayerActivity.this).edit().putString("best_url_format_" + name, urlFormat).apply();
            savedUrlFormat = urlFormat;
        }
    }

    public final void appendDigit(int digit) {

        // isFirst must be read before appending, since afterwards numberInput is never empty.
        // Example: pressing 1 then 2 shows "12", and only the press of 1 makes the text visible
        // and posts the task.
        boolean isFirst = false;
        if (numberInput.isEmpty()) {
            isFirst = true;
        }

        numberInput += digit;

        channelNumberText.setText(numberInput);

        // hide after a timeout
        if (isFirst) {
            channelNumberText.setVisibility(View.VISIBLE);
            final Handler handler = new Handler(Looper.getMainLooper());
            // Posted to the main looper 3500 ms after the first digit only; later digits do not
            // push the delay back.
            handler.postDelayed(new ActivityTask(4, LivePlayerActivity.this), 3500);
        }
    }

    public final void playStream(LiveStream stream) {

        // Highlights the channel in the list before history, EPG and playback are handled.
        channelList.setSelection(channelIndex);

        /*
		ADD HISTORY
		 */

        // history category of the current mode
        LiveCategory historyCategory;
        // Index 2 of each mode's category list is taken as the history category.
        if (tvMode) {
            historyCategory = MainActivity.playlist.getLiveCategories().get(2);
        }
        else {
            historyCategory = MainActivity.playlist.getRadioCategories().get(2);
        }
        // Playing from the history category itself leaves history unchanged; from any other
        // category the stream moves to the front.
        if (!LiveStreamActivity.currentCategory.equals(historyCategory)) {

            // add the stream to history
            ArrayList<Integer> history;
            String historyLabel;
            if (tvMode) {
                history = MainActivity.liveHistory;
                historyLabel = "live_history_";
            }
            else {
                history = MainActivity.radioHistory;
                historyLabel = "radio_history_";
            }
            List<LiveStream> historyStreams = historyCategory.getLiveStreams();
            // Removing before inserting keeps each stream at most once; Integer.valueOf makes
            // remove match the id as an object instead of treating it as an index.
            if (historyStreams.contains(stream)) {
                historyStreams.remove(stream);
                history.remove(Integer.valueOf(stream.getStreamId()));
            }

            // the latest history is in the first position
            historyStreams.add(0, stream);
            // The id list is kept in the same order as historyStreams and is passed to saveIds
            // with the playlist name and the mode's label.
            history.add(0, stream.getStreamId());

            PlaylistStorage.saveIds(MainActivity.playlist.getName(), history, historyLabel, LivePlayerActivity.this);
        }


        /*
		PLAYER
		 */

        // show position
        positionText.setText(String.format("%d", channelIndex + 1));  // start from position 1

        // show logo
        if (stream.getStreamIcon() != null && !stream.getStreamIcon().isEmpty()) {
            Picasso.get().load(stream.getStreamIcon()).into(logoView);
        } else {
            // A null or empty icon falls back to the placeholder image.
            logoView.setImageResource(R.drawable.placeholder);
        }

        // Both EPG texts are reset first so the previous channel's listing is not left on screen
        // while the new one is looked up.
        epgTimeText.setVisibility(View.VISIBLE);
        epgTimeText.setText("");
        epgTitleText.setText("");

        // get current epg
        if (stream.hasEpg()) {

            // Three EPG cases: a download in progress only gets a listener; no download yet is
            // prepared, listened to and started; a finished download is read at once.
            if (MainActivity.playlist.isDownloadingEpg(stream.getEpgChannelId())) {
                MainActivity.playlist.addEpgListener(stream.getEpgChannelId(), new PlayerEpgCallback(LivePlayerActivity.this));
            }
            else {
                if (!MainActivity.playlist.isDownloadedEpg(stream.getEpgChannelId())) {
                    // start download epg
                    MainActivity.playlist.prepareEpg(stream.getEpgChannelId());
                    // The listener is registered before downloadEpg is called.
                    MainActivity.playlist.addEpgListener(stream.getEpgChannelId(), new PlayerEpgCallback(LivePlayerActivity.this));
                    MainActivity.playlist.downloadEpg(stream.getEpgChannelId(), stream.getStreamId(), true, LivePlayerActivity.this);
                }
                else {
                    EpgListing currentListing = MainActivity.playlist.getCurrentEpgListing(stream.getEpgChannelId());
                    // No current listing hides the time and shows the not-found text, the same as
                    // a stream without EPG.
                    if (currentListing != null) {
                        epgTitleText.setText(currentListing.getTitle());
                        PlaylistStorage.showListingTime(currentListing, epgTimeText, LivePlayerActivity.this);
                    }
                    else {
                        epgTimeText.setVisibility(View.GONE);
                        epgTitleText.setText(getResources().getString(R.string.epg_not_found));
                    }
                }
            }

        }
        else {
            epgTimeText.setVisibility(View.GONE);
            epgTitleText.setText(getResources().getString(R.string.epg_not_found));
        }

        // prepareForNewStream runs before streamUrl is replaced and startPlayback is called.
        prepareForNewStream();

        // Built with urlFormat, which starts as the format saved for this playlist.
        streamUrl = stream.getUrl(urlFormat);

        startPlayback();

        // update the remote session when it is active
        if (remoteActive) {
            remoteSession.title = stream.getName();
            remoteSession.imageUrl = stream.getStreamIcon();
            remoteSession.mediaUrl = streamUrl;
            if (remoteSession.client != null) {
                // Remote fields are updated whenever remote is active, but load(0) runs only once
                // a client exists.
                remoteSession.load(0);
            }
        }

    }

    public final void nextChannel() {
        // loop to first
        if (channelIndex == streams.size() - 1) {
            // Wraps around: with 5 streams, index 4 goes to 0.
            channelIndex = 0;
        }
        else {
            channelIndex += 1;
        }

        playStream(streams.get(channelIndex));
    }

    public final void previousChannel() {
        // loop to last
        if (channelIndex == 0) {
            // Wraps around: with 5 streams, index 0 goes to 4.
            channelIndex = streams.size() - 1;
        }
        else {
            channelIndex -= 1;
        }

        playStream(streams.get(channelIndex));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Handled on key release only; key presses and unlisted keys go to super.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_0:
                    // Number keys 0 to 9 each append their own digit and consume the event.
                    appendDigit(0);
                    return true;
                case KeyEvent.KEYCODE_1:
                    appendDigit(1);
                    return true;
                case KeyEvent.KEYCODE_2:
                    appendDigit(2);
                    return true;
                case KeyEvent.KEYCODE_3:
                    appendDigit(3);
                    return true;
                case KeyEvent.KEYCODE_4:
                    appendDigit(4);
                    return true;
                case KeyEvent.KEYCODE_5:
                    appendDigit(5);
                    return true;
                case KeyEvent.KEYCODE_6:
                    appendDigit(6);
                    return true;
                case KeyEvent.KEYCODE_7:
                    appendDigit(7);
                    return true;
                case KeyEvent.KEYCODE_8:
                    appendDigit(8);
                    return true;
                case KeyEvent.KEYCODE_9:
                    appendDigit(9);
                    return true;
                case KeyEvent.KEYCODE_CHANNEL_UP:
                    // Handle CHANNEL_UP button press
                    nextChannel();
                    return true;
                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                    // Handle CHANNEL_DOWN button press
                    previousChannel();
                    return true;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get params
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // channel_id_key is used as a position in streams, not a stream id; without extras
            // channelIndex stays 0 and tvMode false.
            channelIndex = intent.getExtras().getInt("channel_id_key");
            tvMode = intent.getExtras().getBoolean("tv_mode_key");
        }

        // Taken from the category LiveStreamActivity last selected.
        streams = LiveStreamActivity.currentCategory.getLiveStreams();

        // best url format
        String name = MainActivity.playlist.getName();
        // Both fields start from the saved format, or "" if none, so onStreamStarted writes only
        // when a different format ends up playing.
        savedUrlFormat = urlFormat = PrefsHelper.getPreferences(LivePlayerActivity.this).getString("best_url_format_" + name, "");
        isLive = true;

        // Marks the media as a live stream with the HLS mime type.
        setMediaType(MediaInfo.STREAM_TYPE_LIVE, "application/x-mpegURL");

        // enable views
        ((LinearLayout) findViewById(R.id.full_size_view)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.exo_live)).setVisibility(View.VISIBLE);

        // channel number
        numberInput = "";
        channelNumberText = findViewById(R.id.channel_number);

        bottomPanel = findViewById(R.id.full_size_bottom);
        positionText = findViewById(R.id.position_id);
        logoView = findViewById(R.id.ch_logo);
        epgTimeText = findViewById(R.id.epg_time);
        epgTitleText = findViewById(R.id.epg_title);

        ImageView close = findViewById(R.id.close);
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(v -> finish());

        // add adapter
        channelAdapter = new SortAdapter(LivePlayerActivity.this, streams, 0);
        channelList.setAdapter(channelAdapter);

        // handle list item select
        channelList.setOnItemClickListener((parent, view, position, id) -> {

            // get selected ch
            channelIndex = position;
            LiveStream stream = streams.get(position);
            playStream(stream);
        });

        ((RelativeLayout) findViewById(R.id.next)).setOnClickListener(v -> nextChannel());
        ((RelativeLayout) findViewById(R.id.prev)).setOnClickListener(v -> previousChannel());

        // full screen
        ((LinearLayout) findViewById(R.id.exo_fullscreen)).setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        // Every resume replays the channel at channelIndex, before super.onResume runs.
        playStream(streams.get(channelIndex));
        super.onResume();
    }

}
