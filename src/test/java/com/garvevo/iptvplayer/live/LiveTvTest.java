/*
 * Drives the live browser and the TV guide through Robolectric, starting from MainActivity's live
 * button, and checks results in the rendered list rows, in static activity state, in started
 * intents and in PlaylistStorage. Every test calls open() first, because it sets the live field
 * that the list helpers (child, rows, click, longPress, type, key) read. The guide tests then
 * build guide from live's next started intent, and only after that can grid, text(int) and xOf be
 * used. Most checks poll with waitUntil, because lists and EPG data fill in asynchronously. The
 * helpers take adapter positions and turn them into child indexes.
 */
package com.garvevo.iptvplayer.live;

import static com.garvevo.iptvplayer.AppFixture.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.garvevo.iptvplayer.AppFixture;
import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.*;
import com.garvevo.iptvplayer.xtream.EpgListing;
import com.garvevo.iptvplayer.xtream.LiveStream;

import java.text.SimpleDateFormat;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.OptionDialog;
import app.iptv.ui.ChannelHolder;
import app.iptv.ui.EpgController;
import app.tvguide.EpgGridView;
import app.tvguide.EpgItemCell;
import storage.PlaylistStorage;

/** The live browser and its TV guide as a user drives them from the main screen, against the Xtream stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class LiveTvTest {
    /**
     * The browser under test, set by open(); longPress and type read it directly.
     */
    LiveStreamActivity live;
    /**
     * Set only by the guide tests; xOf, grid and text(int) read its startTime, lists and window.
     */
    TvGuideActivity guide;

    /**
     * Starts the app, clicks the live load button, and builds LiveStreamActivity from the intent
     * that click started, so the activity gets the extras the app itself passes. Returns once the
     * stream grid has at least one child, waiting up to 5 seconds.
     */
    LiveStreamActivity open() throws Exception {
        MainActivity main = AppFixture.start();
        main.findViewById(R.id.live_load_button).performClick();
        live = Robolectric.buildActivity(LiveStreamActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitUntil(() -> live.gridView.getChildCount() > 0, 5000);
        return live;
    }

    /**
     * Waits until the list has more children than the position, then turns the adapter position
     * into a child index by subtracting the first visible position; with the list at the top,
     * position 3 is child 3.
     */
    View child(AbsListView list, int position) {
        waitUntil(() -> list.getChildCount() > position, 5000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /**
     * Idles the main looper first so posted adapter updates are laid out, then joins each
     * on-screen child's two text views with a space, e.g. "News 2" for name News and count 2; rows
     * scrolled off screen are not read.
     */
    List<String> rows(AbsListView list, int nameId, int secondId) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), nameId) + " " + text(list.getChildAt(i), secondId));
        }
        return rows;
    }

    /**
     * Returns the resource id Robolectric's shadow recorded when it created the drawable, so
     * backgrounds and icons can be compared with R.drawable constants.
     */
    static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Passes the row's view and the adapter's item id, so the list's item click listener gets the
     * same arguments a real tap would give it.
     */
    void click(AbsListView list, int position) {
        list.performItemClick(child(list, position), position, list.getAdapter().getItemId(position));
    }

    /**
     * Calls the grid's long-click listener directly instead of simulating a press, using the
     * stream adapter's id for that position.
     */
    void longPress(int position) {
        View view = child(live.gridView, position);
        live.gridView.getOnItemLongClickListener().onItemLongClick(live.gridView, view, position, live.streamAdapter.getItemId(position));
    }

    /**
     * Waits until both the adapter count and the laid-out child count equal expectedCount, so the
     * filtered result has been rendered and not only computed.
     */
    void type(int viewId, String text, int expectedCount, AbsListView list) {
        ((EditText) live.findViewById(viewId)).setText(text);
        waitUntil(() -> list.getAdapter().getCount() == expectedCount && list.getChildCount() == expectedCount, 5000);
    }

    /**
     * Sends a full press, down then up, through the activity's dispatchKeyEvent, so whichever half
     * the activity handles gets delivered.
     */
    void key(int code) {
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /**
     * Keeps list order, so the reordering asserts compare the sequence of stream ids.
     */
    List<Integer> ids(List<LiveStream> streams) {
        List<Integer> ids = new ArrayList<>();
        for (LiveStream stream : streams) {
            ids.add(stream.getStreamId());
        }
        return ids;
    }

    @Test
    public void browseShowsCategoriesCountsAndStreams() throws Exception {
        open();
        ListView categories = live.findViewById(R.id.category_list);
        // Rows read as name plus count: All counts every stream (4), News and Sports have 2 each,
        // and Favourites and History are empty on a fresh start.
        assertEquals(Arrays.asList("All 4", "Favourites 0", "History 0", "News 2", "Sports 2"),
                rows(categories, R.id.category_name, R.id.category_count));
        // no favourites yet: starts on all, highlighted
        assertSame(live.playlist.getLiveCategories().get(0), LiveStreamActivity.currentCategory);
        // The selected category's row uses the selected background.
        assertEquals(R.drawable.desktop_category_selected_light, resId(child(categories, 0).getBackground()));

        // Rows read as number plus name, numbered from 1 in category order.
        assertEquals(Arrays.asList("1 News One", "2 News Two", "3 Sports Live", "4 Sports Extra"),
                rows(live.gridView, R.id.stream_number, R.id.stream_name));
        View newsTwo = child(live.gridView, 1);
        // Row 1, News Two, shows the placeholder logo, hides the archive icon and hides the
        // favourite marker; row 0 shows the archive icon.
        assertEquals(R.drawable.logo_placeholder_dark, resId(((ImageView) newsTwo.findViewById(R.id.stream_logo)).getDrawable()));
        assertEquals(View.GONE, newsTwo.findViewById(R.id.stream_archive).getVisibility());
        assertEquals(View.GONE, newsTwo.findViewById(R.id.stream_favorite).getVisibility());
        assertEquals(View.VISIBLE, child(live.gridView, 0).findViewById(R.id.stream_archive).getVisibility());
        // the EPG on air arrives; a stream without EPG says so
        waitUntil(() -> live.playlist.getCurrentEpgListing("news1.stub") != null
                && text(child(live.gridView, 0), R.id.stream_epg_title).equals(live.playlist.getCurrentEpgListing("news1.stub").getTitle()), 10000);
        // Once the EPG has arrived, the row's time text is filled in as well.
        assertFalse(text(child(live.gridView, 0), R.id.stream_epg_time).isEmpty());
        // Row 3, Sports Extra, gets the unknown-EPG string.
        assertEquals(live.getString(R.string.stream_epg_unknown), text(child(live.gridView, 3), R.id.stream_epg_title));

        // Position 4 is Sports in the list above; its two streams are renumbered from 1 and its
        // row takes the selected background.
        click(categories, 4);
        waitUntil(() -> live.gridView.getChildCount() == 2, 5000);
        assertEquals("Sports", LiveStreamActivity.currentCategory.getName());
        assertEquals(Arrays.asList("1 Sports Live", "2 Sports Extra"), rows(live.gridView, R.id.stream_number, R.id.stream_name));
        assertEquals(R.drawable.desktop_category_selected_light, resId(child(categories, 4).getBackground()));
    }

    @Test
    public void searchNarrowsAndWidensAndKeepsFullListNumbers() throws Exception {
        open();
        ListView categories = live.findViewById(R.id.category_list);
        // Matching ignores case and looks for a substring. Of All, Favourites, History, News and
        // Sports, only All lacks an s, so "S" and "s" leave 4 rows, while "sp" and "spORTs" leave
        // only Sports.
        type(R.id.category_search, "S", 4, categories);
        type(R.id.category_search, "sp", 1, categories);
        type(R.id.category_search, "s", 4, categories);
        type(R.id.category_search, "spORTs", 1, categories);
        // the visible row 0 is the full list's category 4
        click(categories, 0);
        waitUntil(() -> "Sports".equals(LiveStreamActivity.currentCategory.getName()), 5000);
        // Clearing the search brings back all 5 categories.
        type(R.id.category_search, "", 5, categories);

        // Position 0 is All, so the stream grid holds all four streams before the stream search
        // starts.
        click(categories, 0);
        // "news" matches News One and News Two, and "news t" matches across the space to leave
        // only News Two. "e" occurs in all four names, and "EXTRA" leaves only Sports Extra.
        type(R.id.stream_search, "news", 2, live.gridView);
        type(R.id.stream_search, "news t", 1, live.gridView);
        // The filtered row keeps number 2, its number in the full list.
        assertEquals(Arrays.asList("2 News Two"), rows(live.gridView, R.id.stream_number, R.id.stream_name));
        type(R.id.stream_search, "e", 4, live.gridView);
        type(R.id.stream_search, "EXTRA", 1, live.gridView);
        assertEquals(Arrays.asList("4 Sports Extra"), rows(live.gridView, R.id.stream_number, R.id.stream_name));
        // a stream clicked in the filtered grid opens at its full-list index
        click(live.gridView, 0);
        Intent intent = shadowOf(live).getNextStartedActivity();
        // Sports Extra is number 4 in the full list, so its zero-based index is 3, although it is
        // row 0 of the filtered grid.
        assertEquals(3, intent.getIntExtra("channel_id_key", -1));
    }

    @Test
    public void radioSwitchAndBack() throws Exception {
        open();
        ListView categories = live.findViewById(R.id.category_list);
        // The category filter is set first so the test can check that the mode switch clears it.
        type(R.id.category_search, "news", 1, categories);
        // The more-settings button switches to radio: 4 categories with their own All count of 2,
        // the guide button hidden, the radio icon shown and liveMode false.
        live.findViewById(R.id.more_settings_layout).performClick();
        waitUntil(() -> categories.getChildCount() == 4, 5000);
        assertEquals("", ((EditText) live.findViewById(R.id.category_search)).getText().toString());
        assertEquals(Arrays.asList("All 2", "Favourites 0", "History 0", "Radio 2"), rows(categories, R.id.category_name, R.id.category_count));
        assertEquals(Arrays.asList("1 Radio Jazz", "2 Radio Talk"), rows(live.gridView, R.id.stream_number, R.id.stream_name));
        assertEquals(View.GONE, live.findViewById(R.id.current_btn).getVisibility());
        assertEquals(R.drawable.ic_radio, resId(((ImageView) live.findViewById(R.id.more_settings)).getDrawable()));
        assertFalse(live.liveMode);

        // A second click returns to live, with 5 categories and 4 streams again, the guide button
        // visible and liveMode true.
        live.findViewById(R.id.more_settings_layout).performClick();
        waitUntil(() -> categories.getChildCount() == 5 && live.gridView.getChildCount() == 4, 5000);
        assertEquals(View.VISIBLE, live.findViewById(R.id.current_btn).getVisibility());
        assertEquals(R.drawable.ic_live_tv, resId(((ImageView) live.findViewById(R.id.more_settings)).getDrawable()));
        assertTrue(live.liveMode);
    }

    @Test
    public void longPressTogglesFavouriteAndInFavouritesOffersRemove() throws Exception {
        open();
        ListView categories = live.findViewById(R.id.category_list);
        // A long press on row 1, News Two, adds stream id 102 to the static
        // MainActivity.liveFavorites and to the list stored under "favorites_" for the DEMO
        // playlist.
        longPress(1);
        assertEquals(Arrays.asList(102), MainActivity.liveFavorites);
        assertEquals(Arrays.asList(102), PlaylistStorage.loadList(AppFixture.DEMO, "favorites_", live));
        // Favourites' count in category row 1 becomes 1, and the star shows on the row.
        waitUntil(() -> text(child(categories, 1), R.id.category_count).equals("1")
                && child(live.gridView, 1).findViewById(R.id.stream_favorite).getVisibility() == View.VISIBLE, 5000);
        // A second long press on the same row toggles it off again, in storage and in the count.
        longPress(1);
        assertEquals(Arrays.asList(), PlaylistStorage.loadList(AppFixture.DEMO, "favorites_", live));
        waitUntil(() -> text(child(categories, 1), R.id.category_count).equals("0"), 5000);

        // Rows 0 and 1 (ids 101 and 102) become favourites, and then category position 1,
        // Favourites, is opened with those two.
        longPress(0);
        longPress(1);
        click(categories, 1);
        waitUntil(() -> live.gridView.getChildCount() == 2, 5000);
        // Inside Favourites a long press opens an OptionDialog instead of toggling. Its second
        // option removes the pressed stream 101 and closes the dialog, leaving only 102 stored and
        // News Two alone in the grid.
        longPress(0);
        OptionDialog dialog = (OptionDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.secondOption.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(102), PlaylistStorage.loadList(AppFixture.DEMO, "favorites_", live));
        waitUntil(() -> live.gridView.getChildCount() == 1, 5000);
        assertEquals("News Two", text(child(live.gridView, 0), R.id.stream_name));
    }

    @Test
    public void reorderFavouritesByKeysAndTouchIsSavedAndSurvivesRestart() throws Exception {
        open();
        // Ids 101, 102 and 103 become favourites. In Favourites, the first option of the
        // long-press dialog starts moving row 0 and disables the grid.
        longPress(0);
        longPress(1);
        longPress(2);
        click(live.findViewById(R.id.category_list), 1);
        waitUntil(() -> live.gridView.getChildCount() == 3, 5000);
        longPress(0);
        ((OptionDialog) ShadowDialog.getLatestDialog()).firstOption.performClick();
        assertTrue(live.reordering);
        assertFalse(live.gridView.isEnabled());
        // The move arrows show on the item being moved.
        waitUntil(() -> child(live.gridView, 0).findViewById(R.id.stream_move_right).getVisibility() == View.VISIBLE, 5000);

        // The key presses below change this list itself, so later ids(favourites) calls see each
        // move.
        List<LiveStream> favourites = LiveStreamActivity.currentCategory.getLiveStreams();
        key(KeyEvent.KEYCODE_DPAD_LEFT);   // at the start: stays
        key(KeyEvent.KEYCODE_DPAD_UP);     // first row: stays
        key(KeyEvent.KEYCODE_DPAD_DOWN);   // no full row below: stays
        assertEquals(Arrays.asList(101, 102, 103), ids(favourites));
        // Two presses move 101 from index 0 to index 2, and the third is refused at the end. That
        // gives 102, 103, 101, with live.position 2.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);  // at the end: stays
        assertEquals(Arrays.asList(102, 103, 101), ids(favourites));
        assertEquals(2, live.position);
        // Centre ends reordering, re-enables the grid and saves the new order.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(live.reordering);
        assertTrue(live.gridView.isEnabled());
        assertEquals(Arrays.asList(102, 103, 101), PlaylistStorage.loadList(AppFixture.DEMO, "favorites_", live));

        // touchscreen: the item's left triangle moves back one, its centre ends
        shadowOf(live.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
        // Row 2 now holds 101; its long-press dialog starts another move, this time with touch
        // controls.
        longPress(2);
        ((OptionDialog) ShadowDialog.getLatestDialog()).firstOption.performClick();
        waitUntil(() -> child(live.gridView, 2).findViewById(R.id.stream_move_left).getVisibility() == View.VISIBLE, 5000);
        View item = child(live.gridView, 2);
        // x = 2 lands on the item's left edge, its left triangle, which moves 101 back from index
        // 2 to index 1 and gives 102, 101, 103.
        touch(item, 2, item.getHeight() / 2f);
        assertEquals(Arrays.asList(102, 101, 103), ids(favourites));
        waitUntil(() -> child(live.gridView, 1).findViewById(R.id.stream_move_left).getVisibility() == View.VISIBLE, 5000);
        View moved = child(live.gridView, 1);
        // A touch at the centre of the moved item ends reordering and saves the order.
        touch(moved, moved.getWidth() / 2f, moved.getHeight() / 2f);
        assertFalse(live.reordering);
        assertEquals(Arrays.asList(102, 101, 103), PlaylistStorage.loadList(AppFixture.DEMO, "favorites_", live));

        // A fresh MainActivity reads the saved order back into the Favourites category at index 1.
        MainActivity main = AppFixture.launch();
        assertEquals(Arrays.asList(102, 101, 103), ids(MainActivity.playlist.getLiveCategories().get(1).getLiveStreams()));
        // with favourites the browser starts on them
        main.findViewById(R.id.live_load_button).performClick();
        // Setup alone is enough here, because currentCategory is already chosen when the activity
        // is set up and the grid does not have to fill first.
        Robolectric.buildActivity(LiveStreamActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        assertSame(MainActivity.playlist.getLiveCategories().get(1), LiveStreamActivity.currentCategory);
    }

    /**
     * Sends only an ACTION_DOWN, at view-local coordinates; the item's move controls react to it
     * with no up event.
     */
    void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void streamOpensPlayerAndGuideButtonOpensGuide() throws Exception {
        open();
        // Row 1, News Two, starts LivePlayerActivity with its zero-based index 1 in the current
        // category and tv_mode_key set.
        click(live.gridView, 1);
        Intent intent = shadowOf(live).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("channel_id_key", -1));
        assertTrue(intent.getBooleanExtra("tv_mode_key", false));

        // The guide button starts TvGuideActivity.
        live.findViewById(R.id.current_btn).performClick();
        intent = shadowOf(live).getNextStartedActivity();
        assertEquals(TvGuideActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w1280dp-h320dp-land")
    public void guideOpensAtNowAndRowsScrollWithTheChannelColumnAndTheTimeline() throws Exception {
        open();
        live.findViewById(R.id.current_btn).performClick();
        guide = Robolectric.buildActivity(TvGuideActivity.class, shadowOf(live).getNextStartedActivity()).setup().get();
        EpgGridView row = grid(0);
        // the timeline opens with the current time on screen; the span line shows from its left edge
        int left = guide.timelineScroll.getScrollX();
        // Converts the current time to a timeline x; it must lie between the scroll position and
        // the right edge of the visible width.
        int nowX = xOf(System.currentTimeMillis());
        assertTrue(left + " " + nowX, left < nowX && nowX < left + guide.timelineScroll.getWidth());
        // the window's next draw tells scroll listeners; Robolectric draws no frames
        ReflectionHelpers.callInstanceMethod(guide.timelineScroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        // Integer division of the left scroll offset in pixels by the pixels in one minute gives
        // whole minutes from startTime. For example, at 4 px a minute, left 1000 gives 250
        // minutes, so shown is startTime plus 250 minutes.
        long shown = guide.startTime + left / xOf(guide.startTime + 60000) * 60000L;
        assertTrue(text(R.id.epg_time_duration).contains(PlaylistStorage.formatTime(shown, guide)));

        // Scrolling the channel column by 30 px must move the first programme row by the same 30
        // px, keeping rows level with their channels.
        int top = guide.programList.getChildAt(0).getTop();
        guide.channelList.scrollBy(0, 30);
        waitUntil(() -> guide.programList.getChildAt(0).getTop() == top - 30, 5000);
        // the timeline carries the rows sideways and shows the span on screen
        int[] before = new int[2], after = new int[2];
        row.getLocationOnScreen(before);
        // At 4 dp a minute, 240 dp is 60 minutes. The span text should then show a time one hour
        // (3600000 ms) later, and the row should move 240 dp to the left on screen.
        guide.timelineScroll.scrollBy(PlaylistStorage.dpToPx(240, guide), 0);
        ReflectionHelpers.callInstanceMethod(guide.timelineScroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        waitUntil(() -> text(R.id.epg_time_duration).contains(PlaylistStorage.formatTime(shown + 3600000, guide)), 5000);
        row.getLocationOnScreen(after);
        assertEquals(before[0] - PlaylistStorage.dpToPx(240, guide), after[0]);
    }

    /** The place of a time on the guide's timeline: 4 dp a minute from its start. */
    int xOf(long time) {
        // Minutes are truncated toward zero before scaling: 90 seconds after start gives 1 minute,
        // or 4 dp, and 90 seconds before start gives -4 dp.
        return PlaylistStorage.dpToPx((int) ((time - guide.startTime) / 60000) * 4, guide);
    }

    /**
     * Waits up to 10 seconds for the ChannelHolder at that adapter position to exist with its row
     * filled, then returns the row's first child as that channel's EpgGridView.
     */
    EpgGridView grid(int row) {
        waitUntil(() -> {
            ChannelHolder holder = (ChannelHolder) guide.programList.findViewHolderForAdapterPosition(row);
            return holder != null && holder.row.getChildCount() > 0;
        }, 10000);
        return (EpgGridView) ((ChannelHolder) guide.programList.findViewHolderForAdapterPosition(row)).row.getChildAt(0);
    }

    /**
     * Looks up the id anywhere in the guide's window, including the header.
     */
    String text(int id) {
        return text(guide.getWindow().getDecorView(), id);
    }

    /**
     * Sends only an ACTION_UP, in the grid's own coordinates, 1 px inside the cell's left edge at
     * y 5; the grid picks the cell from this event alone.
     */
    void tap(EpgGridView grid, EpgItemCell cell) {
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, cell.left + 1, 5, 0));
    }

    @Test
    public void guideShowsTimelineListingsAndPlaysAndReplays() throws Exception {
        open();
        // Category position 3 is News, so guide rows 0 and 1 are News One (stream 101, with
        // archive) and News Two.
        click(live.findViewById(R.id.category_list), 3);
        live.findViewById(R.id.current_btn).performClick();
        guide = Robolectric.buildActivity(TvGuideActivity.class, shadowOf(live).getNextStartedActivity()).setup().get();

        // a label every 30 minutes, centred on its time's place
        RelativeLayout labels = guide.findViewById(R.id.programs_container);
        // first is the first half-hour boundary after startTime: subtract the remainder modulo 30
        // minutes, then add 30 minutes. A start 10 minutes past a boundary gives the next
        // boundary, 20 minutes later. A start exactly on a boundary gives the one 30 minutes
        // later. Labels run from first to endTime inclusive, hence the division plus 1.
        long first = guide.startTime - guide.startTime % 1800000 + 1800000;
        assertEquals((guide.endTime - first) / 1800000 + 1, labels.getChildCount());
        // Label 5 belongs to first plus five half hours, and its centre must settle within 1 px of
        // that time's x.
        TextView label = (TextView) labels.getChildAt(5);
        long time = first + 5 * 1800000L;
        assertEquals(PlaylistStorage.formatTime(time, guide), label.getText().toString());
        int x = xOf(time);
        waitUntil(() -> Math.abs(label.getLeft() + label.getWidth() / 2 - x) <= 1, 5000);

        // every listing of the two days either side as a cell at its time; the one on air is active
        EpgGridView news = grid(0);
        EpgGridView newsTwo = grid(1);
        // items holds the cells in listing order, and each cell's left edge is xOf its listing's
        // start.
        assertTrue(news.items.size() > 40);
        EpgItemCell cell = (EpgItemCell) news.items.get(10);
        assertEquals(xOf(cell.listing.getStart()), cell.left);
        // opened is startTime plus two days. The active listing must have started by now and must
        // still run after opened.
        long now = System.currentTimeMillis(), opened = guide.startTime + 2 * 24 * 60 * 60 * 1000L;
        EpgGridView active = ((EpgController) guide.programList.getAdapter()).activeGrid;
        assertNotNull(active.activeItem);
        assertTrue(active.activeItem.listing.getStart() <= now && opened < active.activeItem.listing.getEnd());
        assertEquals(View.VISIBLE, guide.headerRow.getVisibility());

        // tap a listing: the header shows it and plays its channel
        tap(newsTwo, (EpgItemCell) newsTwo.items.get(3));
        EpgListing picked = ((EpgItemCell) newsTwo.items.get(3)).listing;
        assertEquals(picked.getTitle(), text(R.id.epg_current_date));
        assertEquals(picked.getDescription(), text(R.id.epg_end_time));
        assertEquals(guide.getString(R.string.epg_time_range, PlaylistStorage.formatTime(picked.getStart(), guide),
                PlaylistStorage.formatTime(picked.getEnd(), guide)), text(R.id.epg_start_time));
        // an ended listing without archive offers no replay
        assertEquals(View.GONE, guide.replayButton.getVisibility());
        // The channel header plays the tapped listing's channel, News Two at index 1, in TV mode.
        guide.channelHeader.performClick();
        Intent play = shadowOf(guide).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("channel_id_key", -1));
        assertTrue(play.getBooleanExtra("tv_mode_key", false));

        // D-pad: right from the channel column enters the nearest row, centre selects its cell
        guide.channelList.findViewHolderForAdapterPosition(0).itemView.requestFocus();
        // Focusing channel 0 sets focusedRow to 0, and right then moves focus into that channel's
        // grid.
        assertEquals(0, guide.focusedRow);
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(news.hasFocus());
        // at the listing on air, in the middle of the timeline that opened at now
        EpgListing entered = news.focusedItem.listing;
        // The focused cell is the one running within two minutes either side of now.
        assertTrue(entered.getStart() <= now + 120000 && now - 120000 < entered.getEnd());
        // Left, down then up, moves focus one cell back. Centre on release makes that cell active
        // and puts its title in the header.
        news.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        news.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        EpgItemCell focused = news.focusedItem;
        news.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(focused, news.activeItem);
        assertEquals(focused.listing.getTitle(), text(R.id.epg_current_date));

        // catch-up of an ended listing on an archive channel: timeshift URL, 5 minutes either side
        EpgItemCell ended = (EpgItemCell) news.items.get(10);
        tap(news, ended);
        assertEquals(View.VISIBLE, guide.replayButton.getVisibility());
        guide.replayButton.performClick();
        Intent replay = shadowOf(guide).getNextStartedActivity();
        // The start is 5 minutes (300000 ms) before the listing: the yyyy-MM-dd date, a colon,
        // then formatTime's text with ':' changed to '-'. The duration is the listing's minutes
        // plus 10, so a 30-minute listing gives 40. Both go into a timeshift.php URL with the demo
        // credentials and stream 101.
        long start = ended.listing.getStart() - 300000;
        String startText = new SimpleDateFormat("yyyy-MM-dd").format(new Date(start)) + ":" + PlaylistStorage.formatTime(start, guide).replace(":", "-");
        int minutes = (int) ((ended.listing.getEnd() - ended.listing.getStart()) / 60000) + 10;
        assertEquals(startText, replay.getStringExtra("key_replay_start"));
        assertEquals(minutes, replay.getIntExtra("key_replay_duration", -1));
        assertTrue(replay.getStringExtra("key_url"), replay.getStringExtra("key_url").endsWith(
                "/timeshift.php?username=demo&password=demo&stream=101&start=" + startText + "&duration=" + minutes));
    }
}
