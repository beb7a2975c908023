/*
 * Routes the two buttons of the movie and series screen to VodActivity; each button gets an
 * instance with its own mode.
 */
package app.iptv.ui;

import android.view.View;

import com.garvevo.iptvplayer.activities.VodActivity;

/**
 * Buttons of the movie and series screen: mode 0 is the back button, 1 the sort button.
 */
public final class VodClickListener implements View.OnClickListener {
    public final VodActivity activity;
    public final int mode;

    public VodClickListener(VodActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                activity.finish();
                break;
            // Every mode other than 0 toggles the sort menu.
            default:
                activity.toggleSortMenu();
                break;
        }
    }
}
