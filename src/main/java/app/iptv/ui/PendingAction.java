package app.iptv.ui;

import com.garvevo.iptvplayer.activities.MainActivity;

/**
 * Holds a load step, activity and playlist name together; it has no behaviour of its own.
 */
public final class PendingAction {
    public final String playlistName;
    public final int step;
    public final MainActivity activity;

    public PendingAction(int step, MainActivity activity, String playlistName) {
        this.step = step;
        this.activity = activity;
        this.playlistName = playlistName;
    }
}
