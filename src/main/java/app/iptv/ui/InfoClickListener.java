/*
 * Click listener for the series info screen; its fixed mode picks between finishing the activity
 * and starting YoutubeActivity.
 */
package app.iptv.ui;

import android.content.Intent;
import android.view.View;

import com.garvevo.iptvplayer.activities.SeriesInfoActivity;
import com.garvevo.iptvplayer.activities.YoutubeActivity;

/**
 * Buttons of the series info screen: mode 0 goes back, 1 opens the trailer.
 */
public final class InfoClickListener implements View.OnClickListener {
    public final SeriesInfoActivity activity;
    public final int mode;

    public InfoClickListener(SeriesInfoActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                activity.finish();
                break;
            // Every mode but 0 lands here. The trailer value of activity.series travels under the
            // extra key "key_youtube_trailer", which the receiving screen must read by that same
            // name.
            default:
                Intent intent = new Intent(activity, YoutubeActivity.class);
                intent.putExtra("key_youtube_trailer", activity.series.getYoutubeTrailer());
                activity.startActivity(intent);
                break;
        }
    }
}
