/*
 * Sends what the player is showing to a cast receiver. The caller fills the public fields and sets
 * client, then calls load. Every call builds a fresh request from the fields as they are at that
 * moment.
 */
package com.garvevo.iptvplayer.chromecast;

import android.net.Uri;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

/**
 * What the player shows, on the cast receiver of the active session (client).
 */
public class RemoteSession {
    public String title, imageUrl, mediaUrl, contentType;
    // MediaInfo.STREAM_TYPE_BUFFERED or STREAM_TYPE_LIVE
    public int streamType;
    /**
     * Must be set before load, or the final call throws NullPointerException.
     */
    public RemoteMediaClient client;

    /** Loads the title, image and URL on the receiver, playing from position (ms). */
    public void load(long position) {
        // Every item is sent with the movie metadata type, live streams included.
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, title);
        // A null or empty image URL sends no image, and the receiver shows the title alone.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            metadata.addImage(new WebImage(Uri.parse(imageUrl)));
        }
        MediaInfo info = new MediaInfo.Builder(mediaUrl).setStreamType(streamType).setContentType(contentType).setMetadata(metadata).build();
        // Autoplay is on, so playback starts at position without a separate play call.
        client.load(new MediaLoadRequestData.Builder().setMediaInfo(info).setAutoplay(true).setCurrentTime(position).build());
    }
}
