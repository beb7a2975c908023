package app.iptv.ui;

import com.garvevo.iptvplayer.activities.MainActivity;

/**
 * Holds a position, activity and playlist id together; it has no behaviour of its own.
 */
public final class PendingAction {
    public final String id;
    public final int position;
    public final MainActivity activity;

    public PendingAction(int position, MainActivity activity, String id) {
        this.position = position;
        this.activity = activity;
        this.id = id;
    }
}
