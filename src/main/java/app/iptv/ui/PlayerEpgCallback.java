/*
 * Receives a channel's EPG result through EpgListingCallback and writes it into the player's title
 * and time views. It keeps only the activity, and touches its views whenever the callback fires.
 */
package app.iptv.ui;

import android.view.View;

import app.epg.EpgListingCallback;
import storage.PlaylistStorage;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.LivePlayerActivity;
import com.garvevo.iptvplayer.xtream.EpgListing;

/**
 * Shows the live player's programme on air once its channel's EPG has arrived; without one the
 * time is hidden and the title says it was not found.
 */
public final class PlayerEpgCallback implements EpgListingCallback {
    public final LivePlayerActivity activity;

    public PlayerEpgCallback(LivePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onListing(EpgListing listing) {
        // A null listing is the not-found case.
        if (listing != null) {
            activity.epgTitleText.setText(listing.getTitle());
            // Formatting and showing the start and end is left to PlaylistStorage.
            PlaylistStorage.showListingTime(listing, activity.epgTimeText, activity);
        } else {
            activity.epgTimeText.setVisibility(View.GONE);
            activity.epgTitleText.setText(activity.getResources().getString(R.string.epg_not_found));
        }
    }
}
