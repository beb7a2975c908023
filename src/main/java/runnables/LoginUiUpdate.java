/*
 * Runs one of two jobs chosen by mode, with data holding that job's input. Mode 5 deletes a
 * playlist's database rows, all its per-playlist preference keys and its six cache slots. Any
 * other mode treats data as LoginInfo and writes the header text. The caller must post each mode
 * to the right thread, because the class does no thread switching itself.
 */
package runnables;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.MainActivity;
import com.garvevo.iptvplayer.xtream.LoginInfo;

import prefs.PrefsHelper;
import storage.PlaylistStorage;

/**
 * Mode 5 runs on MainActivity.executor and deletes the playlist named by data: its rows, its
 * preferences and its cache slots. Mode 6 runs on the main looper and shows the LoginInfo in data
 * (null when none could be read) in the header.
 */
public final class LoginUiUpdate implements Runnable {
    // Every preference the app keeps per playlist is this prefix followed by the playlist name.
    public static final String[] PLAYLIST_KEYS = {"player_api", "login_info", "favorites_", "radio_favorites_", "live_history_", "radio_history_", "movies_recent_watch_", "movie_favorites_", "series_favorites_", "series_recent_watch_", "best_url_format_", "best_replay_format_", "sort_", "aspect_ratio_string_"};

    public final MainActivity activity;
    public final int mode;
    public final Object data;

    public LoginUiUpdate(MainActivity activity, int mode, Object data) {
        this.activity = activity;
        this.mode = mode;
        this.data = data;
    }

    @Override
    public void run() {
        // Only 5 is tested; every other mode, not just 6, falls to the default branch and casts
        // data to LoginInfo.
        switch (mode) {
            case 5: {
        String name = (String) data;
        SQLiteDatabase db = MainActivity.dbHelper.getWritableDatabase();
        // Both tables are cleared by playlist name, so progress rows for every movie and episode
        // of the playlist go too.
        db.delete("playlists", "playlist_name = ?", new String[]{name});
        db.delete("progress", "playlist_name = ?", new String[]{name});
        SharedPreferences.Editor editor = PrefsHelper.getPreferences(activity).edit();
        // Each key is the prefix plus the name; for a playlist "Home" this removes "player_api" +
        // "Home", "sort_" + "Home" and so on.
        for (String key : PLAYLIST_KEYS) {
            editor.remove(key + name);
        }
        // apply writes the removals asynchronously; reads made after this point already see the
        // keys as removed.
        editor.apply();
        // Slots 0 to 5 are cleared, six in all.
        for (int slot = 0; slot < 6; slot++) {
            PlaylistStorage.clearCached(slot, activity, name);
        }
            } break;

            default: {
        LoginInfo loginInfo = (LoginInfo) data;
        // A LoginInfo without user info gets the same "no playlist" text as a missing LoginInfo.
        if (loginInfo == null || loginInfo.getUserInfo() == null) {
            activity.headerText.setText(activity.getResources().getString(R.string.no_playlist));
        } else {
            // The header shows when the account expires.
            PlaylistStorage.setDateText(loginInfo.getUserInfo().getExpirationDate(), activity.headerText, true, activity);
            // The line above leaves the formatted date in headerText. This line reads it back and
            // wraps it in main_expires, so the two calls must stay in this order.
            activity.headerText.setText(activity.getResources().getString(R.string.main_expires, activity.headerText.getText()));
        }
            }
        }
    }
}
