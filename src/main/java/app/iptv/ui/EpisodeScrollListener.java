/*
 * Scroll listener that copies each scroll delta of its list onto peerView, keeping two lists
 * aligned pixel for pixel.
 */
package app.iptv.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the episode list and its number scroller in step: whatever one scrolls, the other
 * (peerView) scrolls too. Their rows are equally tall, so the same distance keeps them aligned.
 * peers[index] is this listener, peers[1 - index] the one on peerView; that one is taken off
 * while peerView follows, so it does not scroll this list back.
 */
public final class EpisodeScrollListener extends RecyclerView.OnScrollListener {
    public final RecyclerView peerView;
    public final RecyclerView.OnScrollListener[] peers;
    public final int index;

    public EpisodeScrollListener(RecyclerView peerView, RecyclerView.OnScrollListener[] peers, int index) {
        this.peerView = peerView;
        this.peers = peers;
        this.index = index;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.OnScrollListener peerListener = peers[1 - index];
        // Detaching the peer's listener around scrollBy keeps the copied scroll from bouncing
        // back. A 30-pixel scroll of one list moves the other 30 pixels once, not back and forth
        // without end. Adding the listener again keeps the pair working for later scrolls.
        peerView.removeOnScrollListener(peerListener);
        peerView.scrollBy(dx, dy);
        peerView.addOnScrollListener(peerListener);
    }
}
