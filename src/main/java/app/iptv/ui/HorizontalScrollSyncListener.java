/*
 * Runs on every scroll of the view tree it is registered on. It reads how much of the guide's
 * programList is on screen and turns that pixel span into times from activity.startTime. The Rect
 * it reads into is overwritten on each call.
 */
package app.iptv.ui;

import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.TvGuideActivity;

import storage.PlaylistStorage;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * When the guide's timeline scrolls, shows the span of time now on screen (day, first and last
 * time) in the duration text. The programme rows scroll with the timeline, as they sit in it.
 */
public final class HorizontalScrollSyncListener implements ViewTreeObserver.OnScrollChangedListener {
    public final TvGuideActivity activity;
    public final Rect visibleRect;
    public final TextView durationText;

    public HorizontalScrollSyncListener(TvGuideActivity activity, Rect visibleRect, TextView durationText) {
        this.activity = activity;
        this.visibleRect = visibleRect;
        this.durationText = durationText;
    }

    @Override
    public void onScrollChanged() {
        // When no part of the list is visible, the text is left as it was.
        if (!activity.programList.getLocalVisibleRect(visibleRect)) {
            return;
        }
        // pixels per minute of the timeline
        float minuteWidth = activity.timelineWidth / (float) ((activity.endTime - activity.startTime) / 60000);
        // For example, a 3-hour span (180 minutes) on a 3600-pixel timeline gives 20 pixels per
        // minute. visibleRect.left 400 is then 20 minutes, so from is startTime plus 1,200,000 ms;
        // the cast drops partial minutes.
        long from = activity.startTime + (long) (visibleRect.left / minuteWidth) * 60000;
        long to = activity.startTime + (long) (visibleRect.right / minuteWidth) * 60000;
        // The day is formatted from from alone in the device locale, so a span that crosses
        // midnight names only the first day.
        String day = new SimpleDateFormat("EEE d MMM", activity.getResources().getConfiguration().locale).format(new Date(from));
        durationText.setText(activity.getString(R.string.epg_time_range,
                day + " " + PlaylistStorage.formatTime(from, activity), PlaylistStorage.formatTime(to, activity)));
    }
}
