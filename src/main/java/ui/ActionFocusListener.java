/*
 * Focus listener with a mode, an untyped target and untyped data; only mode 1 does anything. In
 * mode 1 the target is a VodPlayerActivity and data the TextView for the name, which comes from
 * SeriesInfoActivity's static season list at the activity's next-season and next-episode indices.
 */
package ui;

import android.view.View;
import android.widget.TextView;

import com.garvevo.iptvplayer.activities.SeriesInfoActivity;
import com.garvevo.iptvplayer.activities.VodPlayerActivity;
import com.garvevo.iptvplayer.xtream.SeriesSeason;

/**
 * Mode 1: while the next-episode button has focus, its text view shows the next episode's name.
 */
public final class ActionFocusListener implements View.OnFocusChangeListener {
    public final int mode;
    public final Object target;
    public final Object data;

    /**
     * Argument order is target, mode, data, unlike the mode-first constructors of the tasks.
     */
    public ActionFocusListener(Object target, int mode, Object data) {
        this.mode = mode;
        this.target = target;
        this.data = data;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (mode) {
            case 1: {
                VodPlayerActivity activity = (VodPlayerActivity) target;
                TextView nameView = (TextView) data;
                if (hasFocus) {
                    // nextSeasonIndex and nextEpisodeIndex must point at an existing episode when
                    // focus arrives, or get() throws IndexOutOfBoundsException.
                    SeriesSeason season = SeriesInfoActivity.seasons.get(activity.nextSeasonIndex);
                    nameView.setText(season.getEpisodes().get(activity.nextEpisodeIndex).getTitle());
                    nameView.setVisibility(View.VISIBLE);
                } else {
                    // Losing focus hides the name but leaves its text in place.
                    nameView.setVisibility(View.GONE);
                }
            }
            break;
        }
    }
}
