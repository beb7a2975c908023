/*
 * Receives EPG results for a channel and shows them in one of two places. Mode 0 serves a
 * LiveStreamAdapter row, putting the listing's title and time into two text views; any other mode
 * serves the TV guide, building an EpgGridView inside a row layout. The three untyped fields are
 * cast per mode, so a caller that mixes them up gets a ClassCastException when the callback fires.
 */
package app.iptv.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.MainActivity;
import com.garvevo.iptvplayer.activities.TvGuideActivity;
import com.garvevo.iptvplayer.xtream.EpgListing;
import com.garvevo.iptvplayer.xtream.LiveStream;
import com.garvevo.iptvplayer.xtream.XtreamPlaylist;

import app.epg.EpgListingCallback;
import storage.PlaylistStorage;
import app.tvguide.EpgGridView;

import java.util.List;

public final class EpgCallback implements EpgListingCallback {
    public final int mode;
    /**
     * Holds a LiveStreamAdapter in mode 0 and an EpgController otherwise; titleOrStream is the
     * title TextView or the LiveStream, and timeOrRow the time TextView or the row RelativeLayout.
     */
    public final Object adapter;
    public final Object titleOrStream;
    public final View timeOrRow;

    public EpgCallback(Object adapter, Object titleOrStream, View timeOrRow, int mode) {
        this.mode = mode;

        this.adapter = adapter;
        this.titleOrStream = titleOrStream;
        this.timeOrRow = timeOrRow;
    }

    @Override
    public void onListing(EpgListing initial) {
        switch (mode) {
            case 0: {
            Context context = ((LiveStreamAdapter) adapter).activity;
            TextView epgTitle = (TextView) titleOrStream;

            if (initial != null) {
                epgTitle.setText(initial.getTitle());
                PlaylistStorage.showListingTime(initial, (TextView) timeOrRow, context);
            } else {
                // With no listing only the title changes; the time view keeps whatever it held.
                epgTitle.setText(context.getResources().getString(R.string.stream_epg_unknown));
            }

            break;
            }

            default: {
        
        EpgController controller = (EpgController) adapter;

        XtreamPlaylist playlist = MainActivity.playlist;
        LiveStream stream = (LiveStream) titleOrStream;
        // This mode ignores the listing passed in and reads the stream's full list from the
        // playlist. A null or empty list adds no grid, nor does a row bound again since (its tag
        // is then another callback).
        List<EpgListing> listingList = playlist.getEpgListings(stream.getEpgChannelId());

        if (listingList != null && !listingList.isEmpty()) {
            if (timeOrRow.getTag() == this) {
                // The controller's activity must be a TvGuideActivity, and focus changes in the
                // new grid go back to the same controller through EpgFocusHandler mode 0.
                EpgGridView epgGridView = new EpgGridView((TvGuideActivity) controller.activity, controller, listingList, stream);
                epgGridView.setOnEpgFocusChangeListener(new EpgFocusHandler(0, controller));
                RelativeLayout epgGridLayout = (RelativeLayout) timeOrRow;
                epgGridLayout.addView(epgGridView);
            }
        }
        
            }
        }
    }
}
