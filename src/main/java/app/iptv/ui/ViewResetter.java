/*
 * Runnable that puts MainActivity's status and loading views back in their idle state; since it
 * touches views it has to run on the UI thread. Modes 0 to 4 and the default only set a status
 * text to status_ok, while 5 to 7 end a live, movies or series load by hiding its panel,
 * re-enabling refresh and clearing the loading flag.
 */
package app.iptv.ui;

import android.view.View;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.MainActivity;

public final class ViewResetter implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public ViewResetter(MainActivity activity, int mode) {
        this.mode = mode;

        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
            // Modes 0 and 3 act the same, as do 1 and 4, and 2 and the default.
            case 0: {
        activity.liveStatusText.setText(activity.getResources().getString(R.string.status_ok));
            } break;

            case 1: {
        activity.seriesStatusText.setText(activity.getResources().getString(R.string.status_ok));
            } break;

            case 2: {
        activity.moviesStatusText.setText(activity.getResources().getString(R.string.status_ok));
            } break;

            case 3: {
        activity.liveStatusText.setText(activity.getResources().getString(R.string.status_ok));
            } break;

            case 4: {
        activity.seriesStatusText.setText(activity.getResources().getString(R.string.status_ok));
            } break;

            case 5: {
        activity.livePanel.setVisibility(View.GONE);
        // The load button comes back only if the first live category has streams; get(0) throws
        // when there are no categories.
        if (!MainActivity.playlist.getLiveCategories().get(0).getLiveStreams().isEmpty()) {
            activity.liveLoadButton.setEnabled(true);
        }

        activity.liveRefreshLayout.setEnabled(true);
        // Clearing the loading flag lets ItemClickHandler switch playlists again.
        activity.liveLoading = false;
            } break;

            case 6: {
        activity.moviesPanel.setVisibility(View.GONE);
        // Movies need more than three categories to enable loading, so exactly 3 leaves the button
        // disabled; series below use the same rule.
        if (MainActivity.playlist.getMovieCategories().size() > 3) {
            activity.moviesLoadButton.setEnabled(true);
        }

        // Refresh is re-enabled whatever the count.
        activity.moviesRefreshLayout.setEnabled(true);
        activity.moviesLoading = false;
            } break;

            case 7: {
        activity.seriesPanel.setVisibility(View.GONE);
        if (MainActivity.playlist.getSeriesCategories().size() > 3) {
            activity.seriesLoadButton.setEnabled(true);
        }

        activity.seriesRefreshLayout.setEnabled(true);
        activity.seriesLoading = false;
            } break;

            default: {
        activity.moviesStatusText.setText(activity.getResources().getString(R.string.status_ok));
            }
        }
    }
}
