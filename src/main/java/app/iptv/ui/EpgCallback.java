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

/**
 * The constructor arguments change meaning with the mode. Mode 0 takes a LiveStreamAdapter, a
 * title TextView and a time TextView. Other modes take an EpgController, a LiveStream and a
 * RelativeLayout.
 */
public final class EpgCallback implements EpgListingCallback {
    public final int mode;
    public final Object adapterUi;
    public final Object streamTvGuideGridViewBase;
    public final View titleTimeLayout;

    public EpgCallback(Object adapter, Object epgTitle, View epgTime, int mode) {
        this.mode = mode;

        adapterUi = adapter;
        streamTvGuideGridViewBase = epgTitle;
        this.titleTimeLayout = epgTime;
    }

    @Override
    public void onListing(EpgListing initial) {
        switch (mode) {
            case 0: {
            Context context = ((LiveStreamAdapter) adapterUi).activity;
            TextView epgTitle = (TextView) streamTvGuideGridViewBase;

            // A null listing shows "unknown" and leaves the time view unchanged.
            if (initial != null) {
                epgTitle.setText(initial.getTitle());
                PlaylistStorage.showListingTime(initial, (TextView) titleTimeLayout, context);
            } else {
                epgTitle.setText(context.getResources().getString(R.string.stream_epg_unknown));
            }

            break;
            }

            default: {
        
        EpgController controller = (EpgController) adapterUi;

        XtreamPlaylist playlist = MainActivity.playlist;
        LiveStream stream = (LiveStream) streamTvGuideGridViewBase;
        // This mode ignores the listing passed in and reads the stream's full list from the
        // playlist. A null or empty list adds no grid, nor does a row bound again since (its tag
        // is then another callback).
        List<EpgListing> listingList = playlist.getEpgListings(stream.getEpgChannelId());

        if (listingList != null && !listingList.isEmpty()) {
            if (titleTimeLayout.getTag() == this) {
                EpgGridView epgGridView = new EpgGridView((TvGuideActivity) controller.activity, controller, listingList, stream);
                epgGridView.setOnEpgFocusChangeListener(new EpgFocusHandler(0, controller));
                RelativeLayout epgGridLayout = (RelativeLayout) titleTimeLayout;
                epgGridLayout.addView(epgGridView);
            }
        }
        
            }
        }
    }
}
