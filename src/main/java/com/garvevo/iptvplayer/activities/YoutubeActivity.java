/*
 * Opens a full-screen YouTube player for the trailer id passed in the intent's
 * "key_youtube_trailer" extra. The player view observes this activity's lifecycle, and a
 * TrailerListener is attached to it.
 */
package com.garvevo.iptvplayer.activities;

import app.iptv.ui.BaseActivity;

import youtube.TrailerListener;

import android.os.Bundle;

import com.garvevo.iptvplayer.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

public class YoutubeActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_youtube);

        String trailer = getIntent().getExtras().getString("key_youtube_trailer");
        YouTubePlayerView youTubePlayerView = findViewById(R.id.trailerPlayer);
        // Adding the view as a lifecycle observer lets it follow the activity's lifecycle events.
        getLifecycle().addObserver(youTubePlayerView);
        youTubePlayerView.addYouTubePlayerListener(new TrailerListener(2, trailer));

    }
}
