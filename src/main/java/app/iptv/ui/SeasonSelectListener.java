/*
 * Reacts to a season choice by pointing both the episode list adapter and the scroller adapter at
 * that season's episodes and redrawing them. It also records the index on the activity for later
 * use.
 */
package app.iptv.ui;

import android.view.View;
import android.widget.AdapterView;

import com.garvevo.iptvplayer.activities.SeriesInfoActivity;

import java.util.List;

/**
 * The season spinner: the episode list and the scroller switch to the chosen season, whose index
 * the screen keeps in selectedSeasonIndex (passed on to the player).
 */
public final class SeasonSelectListener implements AdapterView.OnItemSelectedListener {
    public final SeriesInfoActivity activity;
    public final EpisodeAdapter scrollerAdapter;

    public SeasonSelectListener(SeriesInfoActivity activity, EpisodeAdapter scrollerAdapter) {
        this.activity = activity;
        this.scrollerAdapter = scrollerAdapter;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // The position indexes the static seasons list, so the spinner's entries must keep the
        // same order as SeriesInfoActivity.seasons.
        List episodes = SeriesInfoActivity.seasons.get(position).getEpisodes();
        activity.selectedSeasonIndex = position;
        // Both adapters get the same list reference. Each needs its own notifyDataSetChanged, or
        // it keeps drawing the old season.
        activity.episodeAdapter.episodes = episodes;
        activity.episodeAdapter.notifyDataSetChanged();
        scrollerAdapter.episodes = episodes;
        scrollerAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
        // A filled spinner always has a season selected; the lists keep what they show.
    }
}
