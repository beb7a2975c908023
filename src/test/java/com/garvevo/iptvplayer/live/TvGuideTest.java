package com.garvevo.iptvplayer.live;

import static com.garvevo.iptvplayer.AppFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvevo.iptvplayer.AppFixture;
import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.LivePlayerActivity;
import com.garvevo.iptvplayer.activities.LiveStreamActivity;
import com.garvevo.iptvplayer.activities.MainActivity;
import com.garvevo.iptvplayer.activities.TvGuideActivity;
import com.garvevo.iptvplayer.xtream.EpgListing;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.iptv.ui.ChannelHolder;
import app.iptv.ui.EpgController;
import app.tvguide.EpgGridView;
import app.tvguide.EpgItemCell;
import storage.PlaylistStorage;

/** The TV guide opened from the live browser's guide button on the News category. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class TvGuideTest {
    TvGuideActivity guide;

    EpgGridView grid(int row) {
        waitUntil(() -> {
            ChannelHolder holder = (ChannelHolder) guide.programList.findViewHolderForAdapterPosition(row);
            return holder != null && holder.row.getChildCount() > 0;
        }, 10000);
        return (EpgGridView) ((ChannelHolder) guide.programList.findViewHolderForAdapterPosition(row)).row.getChildAt(0);
    }

    String text(int id) {
        return ((TextView) guide.findViewById(id)).getText().toString();
    }

    void tap(EpgGridView grid, EpgItemCell cell) {
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, cell.left + 1, 5, 0));
    }

    @Test
    public void guideShowsTimelineListingsAndPlaysAndReplays() throws Exception {
        MainActivity main = AppFixture.start();
        main.findViewById(R.id.live_load_button).performClick();
        LiveStreamActivity live = Robolectric.buildActivity(LiveStreamActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        live.selectCategory(3);
        live.findViewById(R.id.current_btn).performClick();
        guide = Robolectric.buildActivity(TvGuideActivity.class, shadowOf(live).getNextStartedActivity()).setup().get();

        // a label every 30 minutes, centred on its time's place
        RelativeLayout labels = guide.findViewById(R.id.programs_container);
        long first = guide.startTime - guide.startTime % 1800000 + 1800000;
        assertEquals((guide.endTime - first) / 1800000 + 1, labels.getChildCount());
        TextView label = (TextView) labels.getChildAt(5);
        long time = first + 5 * 1800000L;
        assertEquals(PlaylistStorage.formatTime(time, guide), label.getText().toString());
        int x = PlaylistStorage.dpToPx((int) ((time - guide.startTime) / 60000) * 4, guide);
        waitUntil(() -> Math.abs(label.getLeft() + label.getWidth() / 2 - x) <= 1, 5000);

        // every listing of the two days either side as a cell at its time; the one on air is active
        EpgGridView news = grid(0);
        EpgGridView newsTwo = grid(1);
        assertTrue(news.items.size() > 40);
        EpgItemCell cell = (EpgItemCell) news.items.get(10);
        assertEquals(PlaylistStorage.dpToPx((int) ((cell.listing.getStart() - guide.startTime) / 60000) * 4, guide), cell.left);
        long now = System.currentTimeMillis();
        EpgGridView active = ((EpgController) guide.programList.getAdapter()).activeGrid;
        assertNotNull(active.activeItem);
        assertTrue(active.activeItem.listing.getStart() <= now && now < active.activeItem.listing.getEnd());
        assertEquals(View.VISIBLE, guide.headerRow.getVisibility());

        // tap a listing: the header shows it and plays its channel
        tap(newsTwo, (EpgItemCell) newsTwo.items.get(3));
        EpgListing picked = ((EpgItemCell) newsTwo.items.get(3)).listing;
        assertEquals(picked.getTitle(), text(R.id.epg_current_date));
        assertEquals(picked.getDescription(), text(R.id.epg_end_time));
        assertEquals(guide.getString(R.string.epg_time_range, PlaylistStorage.formatTime(picked.getStart(), guide),
                PlaylistStorage.formatTime(picked.getEnd(), guide)), text(R.id.epg_start_time));
        // an ended listing without archive offers no replay
        assertEquals(View.GONE, guide.timeBarContainer.getVisibility());
        guide.channelHeader.performClick();
        Intent play = shadowOf(guide).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("channel_id_key", -1));
        assertTrue(play.getBooleanExtra("tv_mode_key", false));

        // D-pad: right from the channel column enters the nearest row, centre selects its cell
        guide.channelList.findViewHolderForAdapterPosition(0).itemView.requestFocus();
        assertEquals(0, guide.focusedRow);
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(news.hasFocus());
        news.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        news.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        EpgItemCell focused = news.focusedItem;
        news.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(focused, news.activeItem);
        assertEquals(focused.listing.getTitle(), text(R.id.epg_current_date));

        // catch-up of an ended listing on an archive channel: timeshift URL, 5 minutes either side
        EpgItemCell ended = (EpgItemCell) news.items.get(10);
        tap(news, ended);
        assertEquals(View.VISIBLE, guide.timeBarContainer.getVisibility());
        guide.timeBarContainer.performClick();
        Intent replay = shadowOf(guide).getNextStartedActivity();
        long start = ended.listing.getStart() - 300000;
        String startText = new SimpleDateFormat("yyyy-MM-dd").format(new Date(start)) + ":" + PlaylistStorage.formatTime(start, guide).replace(":", "-");
        int minutes = (int) ((ended.listing.getEnd() - ended.listing.getStart()) / 60000) + 10;
        assertEquals(startText, replay.getStringExtra("key_replay_start"));
        assertEquals(minutes, replay.getIntExtra("key_replay_duration", -1));
        assertTrue(replay.getStringExtra("key_url"), replay.getStringExtra("key_url").endsWith(
                "/timeshift.php?username=demo&password=demo&stream=101&start=" + startText + "&duration=" + minutes));
    }
}
