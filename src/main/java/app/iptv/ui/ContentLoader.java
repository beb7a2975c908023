/*
 * Runnable that reloads one content kind of the playlist held in the static MainActivity.playlist.
 * When refresh is set it first clears two cache slots through PlaylistStorage, then reinitializes
 * that kind's lists, then hands off to the activity's category loader for playlistName. Mode picks
 * the cache slots, the initialize calls and the loader; MainMenuClickListener sends 0 for live, 1
 * for series and 2 for movies.
 */
package app.iptv.ui;

import com.garvevo.iptvplayer.activities.MainActivity;

import storage.PlaylistStorage;

// mode 0 loads live and radio, 1 loads series, any other value loads movies
public final class ContentLoader implements Runnable {
    public final int mode;

    public final MainActivity activity;
    public final boolean refresh;
    public final String playlistName;

    public ContentLoader(MainActivity activity, boolean refresh, String playlistName, int mode) {
        this.mode = mode;

        this.refresh = refresh;
        this.activity = activity;
        this.playlistName = playlistName;
    }

    /**
     * It runs on activity.executor (submitted by MainActivity.loadPlaylist and MainMenuClickListener).
     * playlistName is fixed at construction, but selectedPlaylist is read when run() executes.
     */
    @Override
    public void run() {
        // Mode 2 from the menu, or any value besides 0 and 1, falls to the movies branch.
        switch (mode) {
            case 0: {
        String playlistName = this.playlistName;
        boolean refresh = this.refresh;
        MainActivity activity = this.activity;
        if (refresh) {
            PlaylistStorage.clearCached(3, activity, activity.selectedPlaylist);
            PlaylistStorage.clearCached(0, activity, activity.selectedPlaylist);
        }
        // Radio is reset together with live in this mode, and both resets come after the cache
        // clear and before the category load is requested.
        MainActivity.playlist.initializeLive();
        MainActivity.playlist.initializeRadio();
        activity.loadLiveCategories(playlistName, true);
            } break;

            case 1: {
        String playlistName = this.playlistName;
        boolean refresh = this.refresh;
        MainActivity activity = this.activity;
        if (refresh) {
            PlaylistStorage.clearCached(5, activity, activity.selectedPlaylist);
            PlaylistStorage.clearCached(2, activity, activity.selectedPlaylist);
        }
        MainActivity.playlist.initializeSeries();
        activity.loadSeriesCategories(playlistName, true);
            } break;

            default: {
        String playlistName = this.playlistName;
        boolean refresh = this.refresh;
        MainActivity activity = this.activity;
        if (refresh) {
            PlaylistStorage.clearCached(4, activity, activity.selectedPlaylist);
            PlaylistStorage.clearCached(1, activity, activity.selectedPlaylist);
        }
        MainActivity.playlist.initializeMovies();
        activity.loadVodCategories(playlistName, true);
            }
        }
    }
}
