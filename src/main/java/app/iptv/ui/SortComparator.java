/*
 * Orders vods for the movie and series screen. The criterion is read from activity.sortMode on
 * every compare, so one comparator instance follows later sort-mode changes without being rebuilt.
 */
package app.iptv.ui;

import com.garvevo.iptvplayer.activities.VodActivity;
import com.garvevo.iptvplayer.xtream.Vod;

import java.util.Comparator;

/**
 * The order of the movie and series screen for its current sortMode: 1 name A-Z, 2 name Z-A,
 * 3 rating high to low, 4 added newest first, 5 added oldest first; 0 keeps the order given.
 * Mode 0 of this class (the only one) is that vod order.
 */
public final class SortComparator implements Comparator<Vod> {
    public final VodActivity activity;

    public SortComparator(int mode, VodActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int compare(Vod first, Vod second) {
        switch (activity.sortMode) {
            case 1:
                // Case is ignored: "apple" sorts before "Banana".
                return first.getName().compareToIgnoreCase(second.getName());
            case 2:
                return second.getName().compareToIgnoreCase(first.getName());
            case 3:
                // Vods without a rating count as 0 and go last.
                return Float.compare(rating(second), rating(first));
            case 4:
                // The arguments are swapped for descending order: a larger added time, which is
                // newer, comes first.
                return Long.compare(second.getAdded(), first.getAdded());
            case 5:
                return Long.compare(first.getAdded(), second.getAdded());
            default:
                // Returning 0 for every pair keeps the input order, because List.sort is stable.
                return 0;
        }
    }

    private static float rating(Vod vod) {
        // A vod with no rating counts as 0.
        return vod.hasRating() ? Float.parseFloat(vod.getRating()) : 0;
    }
}
