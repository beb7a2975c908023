/*
 * Back-press handler for a VodActivity: it closes the sort menu through toggleSortMenu while the
 * menu shows, and otherwise finishes the activity.
 */
package app.iptv.ui;

import android.view.View;

import androidx.activity.OnBackPressedCallback;

import com.garvevo.iptvplayer.activities.VodActivity;

/**
 * Back on the movie and series screen (mode 1): an open sort menu closes first, else the screen
 * is left.
 */
public final class BackPressCallback extends OnBackPressedCallback {
    public final VodActivity activity;
    public final int mode;

    public BackPressCallback(VodActivity activity, int mode) {
        // Created enabled, so once registered it takes every back press in place of the default
        // handling.
        super(true);
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void handleOnBackPressed() {
        if (activity.sortMenu.getVisibility() == View.VISIBLE) {
            activity.toggleSortMenu();
        } else {
            activity.finish();
        }
    }
}
