/*
 * Mirrors vertical scrolling between the channel column and the programme rows. Two instances
 * share one peers array, indexed 0 and 1 like this class's index, and each one drives the list it
 * does not listen to.
 */
package app.iptv.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.garvevo.iptvplayer.activities.TvGuideActivity;

/**
 * Keeps the guide's channel column (index 0) and programme rows (index 1) at the same vertical
 * position: a scroll of one list scrolls the other by the same amount. The other list's listener
 * is taken off while it follows, so the scroll does not come back.
 */
public final class SyncScrollListener extends RecyclerView.OnScrollListener {
    public final TvGuideActivity activity;
    public final RecyclerView.OnScrollListener[] peers;
    public final int index;

    public SyncScrollListener(TvGuideActivity activity, RecyclerView.OnScrollListener[] peers, int index) {
        this.activity = activity;
        this.peers = peers;
        this.index = index;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView other = index == 0 ? activity.programList : activity.channelList;
        // 1 - index selects the other instance: 0 gives 1 and 1 gives 0.
        RecyclerView.OnScrollListener peer = peers[1 - index];
        other.removeOnScrollListener(peer);
        // Only dy is passed on. Horizontal movement of the programme rows is left alone.
        other.scrollBy(0, dy);
        // The peer is added back after the follow scroll, so the other list's own scrolls keep
        // driving this one.
        other.addOnScrollListener(peer);
    }
}
