/*
 * A single-method callback that receives one EpgListing, which may be null.
 */
package app.epg;

import com.garvevo.iptvplayer.xtream.EpgListing;

/**
 * Told on the main thread when a channel's EPG download ends, with the programme on air now
 * (null when there is none).
 */
public interface EpgListingCallback {
    void onListing(EpgListing listing);
}
