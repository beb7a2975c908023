/*
 * YouTube player listener carrying a mode and untyped data; only onReady is overridden, and it
 * acts for mode 2 alone.
 */
package youtube;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

/**
 * Player listener. Mode 2, the trailer screen: once the player is ready it loads (and plays) the
 * video id in data.
 */
public final class TrailerListener extends AbstractYouTubePlayerListener {
    public final int mode;
    public final Object data;

    public TrailerListener(int mode, Object data) {
        this.mode = mode;
        this.data = data;
    }

    @Override
    public final void onReady(YouTubePlayer player) {
        switch (mode) {
            case 2:
                // data must be the video id String; 0f starts at the beginning, and loadVideo
                // starts playback too.
                player.loadVideo((String) data, 0f);
                break;
        }
    }
}
