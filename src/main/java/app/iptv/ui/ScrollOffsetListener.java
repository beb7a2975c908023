/*
 * Measures the on-screen part of the programme list on every global layout, not just once, and
 * centres the timeline on the current time the first time that part has a width. The centring
 * depends on timelineWidth, startTime and endTime on the activity.
 */
package app.iptv.ui;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import com.garvevo.iptvplayer.activities.TvGuideActivity;

/**
 * After each layout of the guide, measures the part of the programme rows that shows on screen:
 * its width is the visible span of the timeline, kept in TvGuideActivity.visibleWidth. On the
 * first layout that shows the rows, the timeline scrolls so the current time is in the middle.
 */
public final class ScrollOffsetListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final TvGuideActivity activity;
    public final Rect visibleRect;

    public ScrollOffsetListener(TvGuideActivity activity, Rect visibleRect) {
        this.activity = activity;
        this.visibleRect = visibleRect;
    }

    @Override
    public void onGlobalLayout() {
        activity.programList.getLocalVisibleRect(visibleRect);
        // A stored width of 0 means no layout has shown the rows yet. A later layout that measures
        // 0 resets this, so the next visible layout centres again.
        boolean first = activity.visibleWidth == 0;
        activity.visibleWidth = visibleRect.width();
        if (first && activity.visibleWidth > 0) {
            long sinceStart = System.currentTimeMillis() - activity.startTime;
            // sinceStart is a long, so the product is computed in long and cannot overflow int.
            // Example: timelineWidth 3000 px, a 3-hour range and now 1 hour after start give nowX
            // = 3000 * 3600000 / 10800000 = 1000.
            int nowX = (int) (activity.timelineWidth * sinceStart / (activity.endTime - activity.startTime));
            // With visibleWidth 800, this scrolls to 1000 - 400 = 600, putting now at the middle.
            activity.timelineScroll.scrollTo(nowX - activity.visibleWidth / 2, 0);
        }
    }
}
