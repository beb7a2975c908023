package app.iptv.ui;

import com.garvevo.iptvplayer.activities.MainActivity;

import storage.PlaylistStorage;

// mode 0 loads live and radio, 1 loads series, any other value loads movies
public final class ContentLoader implements Runnable {
    public final int mode;

    public final MainActivity activity;
    public final boolean refresh;
    public final String categoryId;

    /**
     * itemIndex is the refresh flag and inputValue becomes categoryId.
     */
    public ContentLoader(MainActivity activity, boolean itemIndex, String inputValue, int mode) {
        this.mode = mode;

        this.refresh = itemIndex;
        this.activity = activity;
        this.categoryId = inputValue;
    }

    /**
     * Here it runs through activity.executor after MainMenuClickListener submits it. categoryId is
     * fixed at construction, but selectedPlaylist is read when run() executes.
     */
    @Override
    public void run() {
        switch (mode) {
            case 0: {
        String categoryId = this.categoryId;
        boolean refresh = this.refresh;
        MainActivity activity = this.activity;
        // On refresh, two cache entries for this content kind are cleared before the playlist
        // re-initializes it.
        if (refresh) {
            PlaylistStorage.clearCached(3, activity, activity.selectedPlaylist);
            PlaylistStorage.clearCached(0, activity, activity.selectedPlaylist);
        }
        MainActivity.playlist.initializeLive();
        MainActivity.playlist.initializeRadio();
        activity.loadLiveCategories(categoryId, true);
            } break;

            case 1: {
        String categoryId = this.categoryId;
        boolean refresh = this.refresh;
        MainActivity activity = this.activity;
        if (refresh) {
            PlaylistStorage.clearCached(5, activity, activity.selectedPlaylist);
            PlaylistStorage.clearCached(2, activity, activity.selectedPlaylist);
        }
        MainActivity.playlist.initializeSeries();
        activity.loadSeriesCategories(categoryId, true);
            } break;

            default: {
        String categoryId = this.categoryId;
        boolean refresh = this.refresh;
        MainActivity activity = this.activity;
        if (refresh) {
            PlaylistStorage.clearCached(4, activity, activity.selectedPlaylist);
            PlaylistStorage.clearCached(1, activity, activity.selectedPlaylist);
        }
        MainActivity.playlist.initializeMovies();
        activity.loadVodCategories(categoryId, true);
            }
        }
    }
}
