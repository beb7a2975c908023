/*
 * Robolectric tests of VodActivity: category rows, the search grid, the sort menu, and the
 * favourites and recently-watched rows, for both movies and series. browse opens the browser from
 * a button on the main screen and idles the looper; row and item then read view holders after
 * layout, and search polls until the grid shows the expected names. Sort and favourites are
 * checked in saved preferences and id lists, and again after a relaunch. The four movie names are
 * kept in the short constants.
 */
package com.garvevo.iptvplayer.vod;

import static android.os.Looper.getMainLooper;
import static com.garvevo.iptvplayer.AppFixture.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.*;
import com.garvevo.iptvplayer.xtream.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

import app.dialog.OptionDialog;
import app.iptv.ui.*;
import prefs.PrefsHelper;
import storage.PlaylistStorage;

/** The movie and series browser, opened from the main screen on the stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h2400dp")
public class VodBrowserTest {
    static final String FL = "Fast Lane", NS = "Night Shift", LT = "Laugh Track", OT = "Old Town";

    /**
     * After the click, the browser is built from the intent the main screen started; idling lets
     * the posted row layout finish.
     */
    static ActivityController<VodActivity> browse(MainActivity main, View button) {
        button.performClick();
        ActivityController<VodActivity> c = Robolectric.buildActivity(VodActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        shadowOf(getMainLooper()).idle();
        return c;
    }

    /**
     * Takes a raw list of Vod or VodCategory items and maps each one to its name; any other type
     * throws ClassCastException.
     */
    static List<String> names(List vods) {
        List<String> names = new ArrayList<>();
        for (Object v : vods) names.add(v instanceof Vod ? ((Vod) v).getName() : ((VodCategory) v).getName());
        return names;
    }

    static VodCategoryViewHolder row(VodActivity a, int i) {
        // Idles first so that pending layout is done; the result is null if the row is not laid
        // out.
        shadowOf(getMainLooper()).idle();
        return (VodCategoryViewHolder) a.categoryList.findViewHolderForAdapterPosition(i);
    }

    static List<String> rowItems(VodActivity a, int i) {
        // Reads the names straight from the row adapter's items, not from the views on screen.
        return names(((VodRecyclerAdapter) row(a, i).list.getAdapter()).items);
    }

    static VodViewHolder item(VodActivity a, int row, int i) {
        return (VodViewHolder) row(a, row).list.findViewHolderForAdapterPosition(i);
    }

    static View gridItem(VodActivity a, int i) {
        waitUntil(() -> a.vodGrid.getChildCount() > i, 5000);
        // getChildAt takes an index among the children, so the first visible position is
        // subtracted to reach adapter position i.
        return a.vodGrid.getChildAt(i - a.vodGrid.getFirstVisiblePosition());
    }

    static void type(VodActivity a, String text) {
        ((EditText) a.findViewById(R.id.search_view)).setText(text);
    }

    static void search(VodActivity a, String text, String... expected) {
        type(a, text);
        // The grid updates after typing, so this polls for up to 5 s until the shown names match
        // in order.
        waitUntil(() -> names(a.vodGridAdapter.displayedItems).equals(asList(expected)), 5000);
    }

    static void sort(VodActivity a, int menuPosition) {
        a.findViewById(R.id.sort_button).performClick();
        // The menu must be open before an item is picked, and it closes once one is chosen.
        assertEquals(View.VISIBLE, a.sortMenu.getVisibility());
        a.sortMenu.performItemClick(null, menuPosition, menuPosition);
        assertEquals(View.GONE, a.sortMenu.getVisibility());
    }

    @Test
    public void rowsShowCategoriesCountsPostersAndRecentFirstOnReturn() throws Exception {
        MainActivity main = start();
        ActivityController<VodActivity> c = browse(main, main.moviesLoadButton);
        VodActivity a = c.get();
        // The row "Recently added" comes before the genre rows.
        assertEquals(asList("Recently added", "Action", "Comedy"), names(a.categories));
        // The Action row's subtitle is its count of items.
        assertEquals("2", row(a, 1).subtitle.getText().toString());
        VodViewHolder night = item(a, 1, 1);
        assertEquals(NS, night.nameText.getText().toString());
        // With no cover loaded, the holder shows the placeholder drawable.
        assertEquals(R.drawable.vod_placeholder, shadowOf(night.coverImage.getDrawable()).getCreatedFromResId());
        assertEquals("5.9", night.ratingText.getText().toString());
        assertEquals(View.GONE, night.favoriteIcon.getVisibility());
        VodViewHolder laugh = item(a, 2, 0);
        // Laugh Track has no rating, so its rating text is hidden.
        assertEquals(View.GONE, laugh.ratingText.getVisibility());
        // Recycled for the rated Old Town, the holder shows its rating again.
        ((VodRecyclerAdapter) row(a, 2).list.getAdapter()).onBindViewHolder(laugh, 1);
        // onBindViewHolder sets visibility in both cases, so a reused holder shows the rating
        // again.
        assertEquals(View.VISIBLE, laugh.ratingText.getVisibility());

        // A movie opened by D-pad and played from its info screen puts "Recently watched" on top when the browser returns.
        assertTrue(night.container.requestFocus());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // Both the press and the release of DPAD_CENTER are sent to open the focused item.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        MovieInfoActivity info = Robolectric.buildActivity(MovieInfoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The browser is paused while the info screen plays the movie and resumed afterwards, as
        // it is when it comes back on screen.
        c.pause();
        info.findViewById(R.id.play_button).performClick();
        c.resume();
        assertEquals(asList("Recently watched", "Recently added", "Action", "Comedy"), names(a.categories));
        // The new first row holds only the movie that was played.
        assertEquals(asList(NS), rowItems(a, 0));
    }

    @Test
    public void searchNarrowsWidensAndClearingShowsRows() throws Exception {
        MainActivity main = start();
        VodActivity a = browse(main, main.moviesLoadButton).get();
        search(a, "la", FL, LT);
        // While a search is shown, the rows are hidden.
        assertEquals(View.GONE, a.categoryList.getVisibility());
        search(a, "lan", FL);
        // Going back to a shorter text widens the results again.
        search(a, "la", FL, LT);
        // "Comedy" is Old Town's genre, which only series are searched by.
        search(a, "comedy");
        type(a, "");
        assertEquals(View.VISIBLE, a.categoryList.getVisibility());
        // Clearing the text brings back the rows and hides the grid.
        assertEquals(View.GONE, a.vodGrid.getVisibility());

        VodActivity s = browse(main, main.seriesLoadButton).get();
        assertEquals(asList("Recently updated", "Drama", "Kids"), names(s.categories));
        // The series search matches more than titles: "ro kind", "drama" and "kim" each find
        // series by text other than the title.
        search(s, "ro kind", "Paper Boats");
        search(s, "harbour", "Harbour Lights");
        search(s, "drama", "Harbour Lights", "Quiet Hills");
        search(s, "kim", "Harbour Lights");
    }

    @Test
    public void sortMenuMarksModeClosesOnBackFirstAndIsSavedPerPlaylist() throws Exception {
        MainActivity main = start();
        VodActivity a = browse(main, main.moviesLoadButton).get();
        // Position 2 of the menu is Z-A.
        sort(a, 2);

        a.findViewById(R.id.sort_button).performClick();
        shadowOf(getMainLooper()).idle();
        // When the menu opens again, the current mode's item is marked activated and the others
        // are not.
        assertTrue(a.sortMenu.getChildAt(2).isActivated());
        assertFalse(a.sortMenu.getChildAt(0).isActivated());
        a.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.GONE, a.sortMenu.getVisibility());
        // The first back press only closes the menu; the second one finishes the activity.
        assertFalse(a.isFinishing());
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(a.isFinishing());

        // The mode is saved per playlist under "sort_" plus the playlist name.
        assertEquals(2, PrefsHelper.getPreferences(main).getInt("sort_" + DEMO, 0));
        VodActivity series = browse(main, main.seriesLoadButton).get();
        // The series browser uses the same saved mode: Z-A puts Quiet Hills before Harbour Lights
        // in the Drama row.
        assertEquals(2, series.sortMode);
        assertEquals(asList("Quiet Hills", "Harbour Lights"), rowItems(series, 1));
    }

    @Test
    public void eachSortModeOrdersRowsAndGrid() throws Exception {
        MainActivity main = start();
        VodActivity a = browse(main, main.moviesLoadButton).get();
        // Menu positions of the modes 2 (Z-A), 1 (A-Z), 3 (rating), 4 (newest), 5 (oldest), 0 (default).
        int[] menu = {2, 1, 5, 3, 4, 0};
        // Each entry is the Action row followed by the Comedy row; in the default mode (i = 5)
        // that is FL, NS, then LT, OT.
        String[][] rows = {{NS, FL, OT, LT}, {FL, NS, LT, OT}, {FL, NS, OT, LT}, {FL, NS, LT, OT}, {NS, FL, OT, LT}, {FL, NS, LT, OT}};
        // Each entry is the grid for the search "t", which matches all four movies, ordered by the
        // same mode.
        String[][] grid = {{OT, NS, LT, FL}, {FL, LT, NS, OT}, {OT, FL, NS, LT}, {LT, FL, NS, OT}, {OT, NS, FL, LT}, {FL, LT, NS, OT}};
        for (int i = 0; i < menu.length; i++) {
            sort(a, menu[i]);
            List<String> shown = rowItems(a, 1);
            shown.addAll(rowItems(a, 2));
            assertEquals(asList(rows[i]), shown);
            search(a, "t", grid[i]);
            // Clearing the search brings the rows back for the next mode.
            type(a, "");
        }
    }

    @Test
    public void longPressInRowOrGridTogglesFavouritesAndSavesIdsAndGridTapOpensInfo() throws Exception {
        MainActivity main = start();
        VodActivity a = browse(main, main.moviesLoadButton).get();
        // A 1000 ms touch is a long press: Night Shift (id 1002) becomes a favourite and the
        // Favourites row appears first.
        touch(a, item(a, 1, 1).container, 1000);
        assertEquals(asList("Favourites", "Recently added", "Action", "Comedy"), names(a.categories));
        assertEquals("1", row(a, 0).subtitle.getText().toString());
        // With the Favourites row added, row 2 is Action, whose item 1 is Night Shift, now showing
        // the icon.
        assertEquals(View.VISIBLE, item(a, 2, 1).favoriteIcon.getVisibility());
        assertEquals(asList(1002), PlaylistStorage.loadList(DEMO, "movie_favorites_", a));

        search(a, "t", FL, LT, NS, OT);
        // Grid item 3 is Old Town (1004); it is added to the front of the list, giving 1004, 1002.
        touch(a, gridItem(a, 3), 1000);
        assertEquals(asList(1004, 1002), PlaylistStorage.loadList(DEMO, "movie_favorites_", a));
        touch(a, gridItem(a, 3), 1000);
        // A second long press on Old Town removes it, and one on Night Shift (item 2) leaves the
        // list empty.
        touch(a, gridItem(a, 2), 1000);
        // a tap opens the item's info screen
        touch(a, gridItem(a, 1), 0);
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
        // A plain tap on grid item 1 opens MovieInfoActivity for Laugh Track.
        assertEquals(MovieInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LT, VodActivity.lastOpenedVod.getName());
        type(a, "");
        assertEquals(asList("Recently added", "Action", "Comedy"), names(a.categories));
        assertEquals(asList(), PlaylistStorage.loadList(DEMO, "movie_favorites_", a));
        // Once the search is cleared, the empty Favourites row is gone and Night Shift's icon is
        // hidden.
        assertEquals(View.GONE, item(a, 1, 1).favoriteIcon.getVisibility());
    }

    @Test
    public void favouritesRowFollowsRecentRemovalAsksAndIdsComeBack() throws Exception {
        storePlaylist(DEMO, "demo", "demo", stub().baseUrl());
        // Id 1003 is saved as recently watched before launch, so the browser opens with that row.
        PlaylistStorage.saveIds(DEMO, new ArrayList<>(asList(1003)), "movies_recent_watch_", RuntimeEnvironment.getApplication());
        MainActivity main = launch();
        VodActivity a = browse(main, main.moviesLoadButton).get();
        // Row 2 is Action, below "Recently watched" and "Recently added"; its item 1 becomes a
        // favourite, and Favourites goes below "Recently watched".
        item(a, 2, 1).container.performLongClick();
        assertEquals(asList("Recently watched", "Favourites", "Recently added", "Action", "Comedy"), names(a.categories));

        item(a, 1, 0).container.performLongClick();
        OptionDialog dialog = (OptionDialog) ShadowDialog.getLatestDialog();
        // A long press inside the Favourites row asks first; the second option removes the item,
        // and the row goes away once it is empty.
        dialog.secondOption.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(asList("Recently watched", "Recently added", "Action", "Comedy"), names(a.categories));

        item(a, 2, 1).container.performLongClick();
        MainActivity restarted = launch();
        VodActivity again = browse(restarted, restarted.moviesLoadButton).get();
        // After a relaunch, the saved id brings back the Favourites row at index 1 with its icon
        // shown.
        assertEquals("Favourites", names(again.categories).get(1));
        assertEquals(View.VISIBLE, item(again, 1, 0).favoriteIcon.getVisibility());
    }
}
