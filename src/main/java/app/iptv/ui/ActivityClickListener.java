/*
 * Click listener bound to one LiveStreamActivity; the mode fixed at construction picks, on every
 * click, between closing that activity and starting another screen from it.
 */
package app.iptv.ui;

import android.content.Intent;
import android.view.View;

import com.garvevo.iptvplayer.activities.LiveStreamActivity;
import com.garvevo.iptvplayer.activities.TvGuideActivity;

/**
 * Buttons of the live browser. Mode 0 is the back button, mode 1 opens the TV guide for the shown
 * category (LiveStreamActivity.currentCategory).
 */
public final class ActivityClickListener implements View.OnClickListener {
    public final LiveStreamActivity activity;
    public final int mode;

    public ActivityClickListener(LiveStreamActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                activity.finish();
                break;
            // Every mode other than 0 takes this branch; the intent names TvGuideActivity and
            // carries no extras.
            default:
                activity.startActivity(new Intent(activity, TvGuideActivity.class));
                break;
        }
    }
}
