/*
 * Tests MainActivity's playlist lifecycle against XtreamStub servers. It covers opening the stored
 * playlist on start, caching each content kind so a second launch downloads nothing, refreshing
 * one kind, failed refreshes, adding a playlist through LoginDialog and deleting playlists by long
 * press. Downloads are counted with requests(), by action parameter; storage effects are read back
 * from PrefsHelper's SharedPreferences and from MainActivity.dbHelper's tables through rows().
 */
package com.garvevo.iptvplayer.main;

import static com.garvevo.iptvplayer.AppFixture.*;
import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dialog.InfoDialog;
import app.dialog.LoginDialog;
import prefs.PrefsHelper;
import storage.PlaylistStorage;
import stubs.XtreamStub;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Counts every request the server logged whose text contains "action=" followed by the given
     * action.
     */
    static long requests(XtreamStub server, String action) {
        return server.requests().stream().filter(r -> r.contains("action=" + action)).count();
    }

    static String text(MainActivity main, int id) {
        return ((android.widget.TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Counts the table's rows whose playlist_name equals the name.
     */
    static int rows(String table, String name) {
        return (int) android.database.DatabaseUtils.queryNumEntries(MainActivity.dbHelper.getReadableDatabase(), table, "playlist_name = ?", new String[]{name});
    }

    @Test
    public void startReopensLastPlaylistLoadsEachKindOnceAndRefreshDownloadsAgain() throws Exception {
        // Taken before start, so the assert after it proves start downloaded the live streams
        // exactly once.
        long before = requests(stub(), "get_live_streams");
        MainActivity main = start();
        assertEquals(DEMO, main.selectedPlaylist);
        assertEquals(DEMO, text(main, R.id.playlist_name_text));
        assertTrue(text(main, R.id.header_text).startsWith("Account expires: "));
        for (int id : new int[]{R.id.live_status_text, R.id.movies_status_text, R.id.series_status_text}) {
            assertEquals("Up to date", text(main, id));
        }
        // Every load button and refresh layout is enabled once loading has ended.
        for (View v : new View[]{main.liveLoadButton, main.moviesLoadButton, main.seriesLoadButton, main.liveRefreshLayout, main.moviesRefreshLayout, main.seriesRefreshLayout}) {
            assertTrue(v.isEnabled());
        }
        assertEquals(View.GONE, main.livePanel.getVisibility());
        assertFalse(MainActivity.playlist.getLiveCategories().get(0).getLiveStreams().isEmpty());
        assertEquals(before + 1, requests(stub(), "get_live_streams"));

        // A second start reads the cache: nothing is downloaded again.
        long all = stub().requests().size();
        // A second MainActivity leaves the server's request total unchanged, so everything comes
        // from the cache.
        launch();
        assertEquals(all, stub().requests().size());

        // Refresh of one kind downloads that kind only.
        long movies = requests(stub(), "get_vod_streams");
        // The refresh layout stays disabled while it downloads. Only the live-stream count rises
        // by one; the movie count stays the same.
        main.liveRefreshLayout.performClick();
        assertFalse(main.liveRefreshLayout.isEnabled());
        waitUntil(() -> main.liveRefreshLayout.isEnabled(), 10000);
        assertEquals(before + 2, requests(stub(), "get_live_streams"));
        assertEquals(movies, requests(stub(), "get_vod_streams"));
        assertEquals("Up to date", text(main, R.id.live_status_text));
    }

    @Test
    public void missingCacheWithServerGoneEndsInCacheError() throws Exception {
        // A second server serves only this playlist and is stopped after launch, so the series
        // refresh cannot connect.
        XtreamStub gone = XtreamStub.start();
        storePlaylist("Gone", "demo", "demo", gone.baseUrl());
        MainActivity main = launch();
        gone.stop();
        main.seriesRefreshLayout.performClick();
        waitUntil(() -> main.seriesRefreshLayout.isEnabled(), 10000);
        assertEquals(main.getString(R.string.cache_error), ShadowToast.getTextOfLatestToast());
        // The refresh ends with the cache error toast, and nothing is cached for "Gone".
        assertNull(PlaylistStorage.openCachedStream(5, main, "Gone"));
    }

    @Test
    public void addPlaylistNeedsAllFourFieldsAndStoresOnlyAGoodLogin() {
        MainActivity main = launch();
        // With no playlist stored, the header shows the no-playlist text.
        assertEquals(main.getString(R.string.no_playlist), text(main, R.id.header_text));
        main.findViewById(R.id.replace_executor_button).performClick();
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        dialog.nameInput.setText("Home");
        dialog.usernameInput.setText("demo");
        dialog.passwordInput.setText("demo");
        // Save stays disabled until all four fields are filled; the server field is the last one
        // here.
        assertFalse(dialog.saveButton.isEnabled());
        dialog.serverInput.setText(stub().baseUrl());
        assertTrue(dialog.saveButton.isEnabled());
        dialog.dismiss();

        // Started and stopped at once, so its URL refuses connections.
        XtreamStub down = XtreamStub.start();
        down.stop();
        // A wrong password, a server without a scheme and a stopped server each map to their own
        // error toast. The dialog stays open with save enabled, and neither preferences nor the
        // playlists table get an entry.
        String[][] bad = {{"demo", "wrong", stub().baseUrl(), main.getString(R.string.xc_error_login)},
                {"demo", "demo", "127.0.0.1:" + stub().port(), main.getString(R.string.xc_error_invalid_url)},
                {"demo", "demo", down.baseUrl(), main.getString(R.string.xc_error_connection)}};
        SharedPreferences prefs = PrefsHelper.getPreferences(main);
        for (String[] b : bad) {
            LoginDialog d = addPlaylist(main, "Bad", b[0], b[1], b[2]);
            assertEquals(b[3], ShadowToast.getTextOfLatestToast());
            assertTrue(d.isShowing());
            assertTrue(d.saveButton.isEnabled());
            assertFalse(prefs.contains("player_api" + "Bad") || prefs.contains("login_info" + "Bad"));
            assertEquals(0, rows("playlists", "Bad"));
            d.dismiss();
        }

        // A good login closes the dialog and stores the player_api URL built from the base URL and
        // the credentials, plus login JSON containing "auth":1 and one playlists row. "Home" is
        // then the first name and is loaded as the selection.
        LoginDialog good = addPlaylist(main, "Home", "demo", "demo", stub().baseUrl());
        assertEquals(main.getString(R.string.playlist_created), ShadowToast.getTextOfLatestToast());
        assertFalse(good.isShowing());
        assertEquals(stub().baseUrl() + "/player_api.php?username=demo&password=demo", prefs.getString("player_apiHome", null));
        assertTrue(prefs.getString("login_infoHome", "").contains("\"auth\":1"));
        assertEquals(1, rows("playlists", "Home"));
        assertEquals("Home", main.playlistNames.get(0));
        waitUntil(() -> loaded(main), 20000);
        assertEquals("Home", main.selectedPlaylist);
        assertTrue(main.seriesLoadButton.isEnabled());
    }

    @Test
    public void switchIgnoredWhileLoadingThenDeleteByLongPressLoadsNextOrShowsEmptyState() throws Exception {
        // Two playlists on the same server, A and B.
        storePlaylist("A", "demo", "demo", stub().baseUrl());
        storePlaylist("B", "demo", "demo", stub().baseUrl());
        MainActivity.needsReload = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.playlist_recycler_view);
        // B is the stored selection and is still loading, then refreshing: a tap on A does nothing.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("B", main.selectedPlaylist);
        waitUntil(() -> loaded(main), 20000);
        // A live refresh counts as loading too, so the tap is ignored again. Only after it ends
        // does the tap select A.
        main.liveRefreshLayout.performClick();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("B", main.selectedPlaylist);
        waitUntil(() -> loaded(main), 20000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("A", main.selectedPlaylist);
        waitUntil(() -> loaded(main), 20000);
        // A step of B's chain that ends after the switch adds nothing to A's lists.
        int streams = MainActivity.playlist.getLiveCategories().get(0).getLiveStreams().size();
        // Runs a B load after the switch; A's live stream count must stay the same.
        main.loadLiveStreams("B", false);
        assertEquals(streams, MainActivity.playlist.getLiveCategories().get(0).getLiveStreams().size());

        // Adds a progress row and two preferences ending in "A", so the delete can be checked to
        // remove them.
        ContentValues progress = new ContentValues();
        progress.put("playlist_name", "A");
        progress.put("episode_id", "m_1");
        MainActivity.dbHelper.getWritableDatabase().insert("progress", null, progress);
        PrefsHelper.getPreferences(main).edit().putString("favorites_A", "1").putString("best_url_format_A", "ts").commit();

        // Each pass long-presses position 0, which is A first and B second. It confirms the dialog
        // that names the playlist and waits until loading is done, the playlists row is gone and
        // nothing is cached.
        for (String name : new String[]{"A", "B"}) {
            waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 5000);
            list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
            InfoDialog confirm = (InfoDialog) ShadowDialog.getLatestDialog();
            assertTrue(confirm.messageView.getText().toString().contains(name));
            confirm.positiveButton.performClick();
            waitUntil(() -> loaded(main) && rows("playlists", name) == 0 && PlaylistStorage.openCachedStream(0, main, name) == null, 20000);
            assertEquals(0, rows("progress", name));
            // Every preference key ending in the playlist name is removed, so name-suffixed keys
            // cannot outlive their playlist.
            for (String key : PrefsHelper.getPreferences(main).getAll().keySet()) {
                assertFalse(key, key.endsWith(name));
            }
            // Deleting A selects the remaining playlist, B, and shows its name.
            if (name.equals("A")) {
                assertEquals("B", main.selectedPlaylist);
                assertEquals("B", text(main, R.id.playlist_name_text));
            }
        }
        // With both deleted, the screen shows the empty state: no-playlist header, hidden panel,
        // disabled buttons and no stored selection.
        assertEquals(main.getString(R.string.no_playlist), text(main, R.id.header_text));
        assertEquals(View.GONE, main.playlistPanel.getVisibility());
        assertFalse(main.liveLoadButton.isEnabled() || main.seriesRefreshLayout.isEnabled());
        assertNull(PrefsHelper.getPreferences(main).getString("selected_list", null));
    }
}
