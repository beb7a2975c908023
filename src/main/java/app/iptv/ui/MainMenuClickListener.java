/*
 * Click handler for MainActivity's menu, one instance per button, with action choosing the
 * response. Actions 0 to 3 open other screens, 4 to 6 start a refreshing reload of live, movies or
 * series on activity.executor, and any other value opens the login dialog. The reload actions map
 * to ContentLoader modes 0, 2 and 1 in that order; action 5 uses mode 2, which the loader handles
 * as movies.
 */
package app.iptv.ui;

import android.content.Intent;
import android.view.View;

import com.garvevo.iptvplayer.activities.LiveStreamActivity;
import com.garvevo.iptvplayer.activities.MainActivity;
import com.garvevo.iptvplayer.activities.UserInfoActivity;
import com.garvevo.iptvplayer.activities.VodActivity;

import app.dialog.LoginDialog;

public final class MainMenuClickListener implements View.OnClickListener {
    public final MainActivity activity;
    /**
     * Values below 0 or above 6 fall to the login dialog.
     */
    public final int action;

    public MainMenuClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0: {
        activity.startActivity(new Intent(activity, UserInfoActivity.class));
            } break;

            case 1: {
        activity.startActivity(new Intent(activity, LiveStreamActivity.class));
            } break;

            case 2: {
        Intent intent = new Intent(activity, VodActivity.class);
        // Actions 2 and 3 open the same activity and differ only in this extra, 1 or 2.
        intent.putExtra("type", 1);
        activity.startActivity(intent);
            } break;

            case 3: {
        Intent intent = new Intent(activity, VodActivity.class);
        intent.putExtra("type", 2);
        activity.startActivity(intent);
            } break;

            // The panel is shown and load and refresh are disabled before the loader is queued, so
            // a second tap cannot queue another load. ViewResetter modes 5 to 7 undo this. The
            // loading flag keeps ItemClickHandler from switching playlists meanwhile.
            case 4: {
        // The name is read on the click, and ContentLoader keeps it even if the selection changes
        // before the task runs.
        String s = activity.selectedPlaylist;
        activity.livePanel.setVisibility(View.VISIBLE);
        activity.liveLoading = true;
        activity.liveLoadButton.setEnabled(false);
        activity.liveRefreshLayout.setEnabled(false);
        // refresh is true, so the loader clears the cached data before reloading.
        ContentLoader loader = new ContentLoader(activity, true, s, 0);
        activity.executor.submit(loader);
            } break;

            case 5: {
        String s = activity.selectedPlaylist;
        activity.moviesPanel.setVisibility(View.VISIBLE);
        activity.moviesLoading = true;
        activity.moviesLoadButton.setEnabled(false);
        activity.moviesRefreshLayout.setEnabled(false);
        ContentLoader loader = new ContentLoader(activity, true, s, 2);
        activity.executor.submit(loader);
            } break;

            case 6: {
        String s = activity.selectedPlaylist;
        activity.seriesPanel.setVisibility(View.VISIBLE);
        activity.seriesLoading = true;
        activity.seriesLoadButton.setEnabled(false);
        activity.seriesRefreshLayout.setEnabled(false);
        ContentLoader loader = new ContentLoader(activity, true, s, 1);
        activity.executor.submit(loader);
            } break;

            default: {
        // Each click builds a new dialog.
        new LoginDialog(activity).show();
            }
        }
    }
}
