/*
 * Handles item clicks for two lists of VodActivity, chosen by mode. In mode 0 it opens an info
 * screen for the clicked vod. In mode 1 it applies the chosen sort mode, saves it for the current
 * playlist, re-sorts the rows and grid, and closes the menu.
 */
package app.iptv.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.garvevo.iptvplayer.activities.MainActivity;
import com.garvevo.iptvplayer.activities.MovieInfoActivity;
import com.garvevo.iptvplayer.activities.SeriesInfoActivity;
import com.garvevo.iptvplayer.activities.VodActivity;
import com.garvevo.iptvplayer.xtream.Vod;

import java.util.Map;

import prefs.PrefsHelper;

/**
 * Mode 0: a search grid item opens its info screen. Mode 1: a sort menu entry becomes the sort
 * mode of the screen.
 */
public final class VodItemClickListener implements AdapterView.OnItemClickListener {
    public final VodActivity activity;
    public final int mode;

    public VodItemClickListener(VodActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (mode) {
            case 0:
                // As a row item does (ActionClickListener3 mode 4): the vod goes through the
                // static field, type 2 opens series info and movies open movie info.
                VodActivity.lastOpenedVod = (Vod) activity.vodGridAdapter.getItem(position);
                activity.startActivity(new Intent(activity, activity.vodType == 2 ? SeriesInfoActivity.class : MovieInfoActivity.class));
                break;
            default:
                // The entry's value, not its position, is the mode (see VodActivity.onCreate).
                Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) parent.getItemAtPosition(position);
                activity.sortMode = entry.getValue();
                // The key is "sort_" plus the playlist name, so each playlist keeps its own order.
                PrefsHelper.getPreferences(activity).edit().putInt("sort_" + MainActivity.playlist.getName(), activity.sortMode).apply();
                // Rows sort themselves when bound again; the grid sorts its lists in place.
                activity.categoryAdapter.notifyDataSetChanged();
                activity.vodGridAdapter.refreshSort();
                // Redrawing the menu moves the marked entry, because SortAdapter compares each
                // entry against sortMode.
                activity.sortAdapter.notifyDataSetChanged();
                activity.toggleSortMenu();
                break;
        }
    }
}
