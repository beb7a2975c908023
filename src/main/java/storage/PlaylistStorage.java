/*
 * Keeps per-playlist data in shared preferences and in gzip files under the cache dir, and formats
 * dates, times and sizes for views. Id lists round-trip as comma-joined strings: saveIds writes
 * what loadList reads, under the same prefix + name key. Cache slots are written as gzip and read
 * back through openCachedStream, whose caller owns the returned stream and has to close it. Dates
 * and times follow the locale of the context's configuration.
 */
package storage;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.xtream.EpgListing;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import prefs.PrefsHelper;

/**
 * What the app keeps per playlist outside the database, and small view helpers. Id lists (favorites,
 * history) are preferences named prefix + playlist name. The server's lists are cached gzipped
 * in the cache dir, one file per slot: 0 live streams, 1 movies, 2 series, 3 live categories,
 * 4 movie categories, 5 series categories.
 */
public final class PlaylistStorage {

    public static ArrayList<Integer> loadList(String name, String prefix, Context context) {
        ArrayList<Integer> ids = new ArrayList<>();
        String text = PrefsHelper.getPreferences(context).getString(prefix + name, "");
        // Android's TextUtils.split gives an empty array for "", so a missing key yields an empty
        // list; an entry that is not a plain number, such as " 1", makes Integer.valueOf throw
        // NumberFormatException.
        for (String id : TextUtils.split(text, ",")) {
            ids.add(Integer.valueOf(id));
        }
        return ids;
    }

    public static void saveIds(String name, List<Integer> ids, String prefix, Context context) {
        // TextUtils.join writes [3, 17, 42] as "3,17,42", the form loadList splits; apply() saves
        // in the background while the in-memory preferences already hold the new value.
        PrefsHelper.getPreferences(context).edit().putString(prefix + name, TextUtils.join(",", ids)).apply();
    }

    public static File getCacheFile(int slot, Context context, String playlistName) {
        // Uri.encode keeps the playlist name a single file name: slot 3 of "My List" is
        // list_3_My%20List.gz.
        return new File(context.getCacheDir(), "list_" + slot + "_" + Uri.encode(playlistName) + ".gz");
    }

    /**
     * The slot's content, or null when it is not cached or not readable.
     */
    public static GZIPInputStream openCachedStream(int slot, Context context, String playlistName) {
        File file = getCacheFile(slot, context, playlistName);
        if (!file.exists()) {
            return null;
        }
        try {
            // The GZIPInputStream constructor reads the gzip header, so a file that is not gzip
            // fails here with an IOException and gives null.
            return new GZIPInputStream(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    public static void clearCached(int slot, Context context, String playlistName) {
        // A missing file makes delete() return false, which is ignored.
        getCacheFile(slot, context, playlistName).delete();
    }

    /**
     * The stored player_api URL (with user name and password) of the playlist.
     */
    public static String getPlayerApiUrl(Context context, String playlistName) {
        return PrefsHelper.getPreferences(context).getString("player_api" + playlistName, "");
    }

    /**
     * Shows a server date (unix seconds) as a date. Without one the expiry (isExpiry) reads
     * "unlimited", any other date "unknown".
     */
    public static void setDateText(String seconds, TextView view, boolean isExpiry, Context context) {
        long time = 0;
        try {
            // trim() allows padding around the digits; null or non-numeric text throws a
            // RuntimeException that leaves time at 0.
            time = Long.parseLong(seconds.trim());
        } catch (RuntimeException ignored) {
        }
        if (time > 0) {
            // Server values are seconds and Date takes milliseconds, hence * 1000; 0, negatives
            // and unparsable text all take the else branch.
            view.setText(DateFormat.getDateInstance(DateFormat.MEDIUM, locale(context)).format(new Date(time * 1000)));
        } else {
            view.setText(context.getResources().getString(isExpiry ? R.string.date_unlimited : R.string.date_unknown));
        }
    }

    public static void showListingTime(EpgListing listing, TextView view, Context context) {
        view.setText(context.getResources().getString(R.string.epg_time_range, formatTime(listing.getStart(), context), formatTime(listing.getEnd(), context)));
    }

    public static String formatTime(long millis, Context context) {
        // HH:mm is the 24-hour clock, e.g. 21:05, in the JVM's default time zone; a new format
        // object is made on every call.
        return new SimpleDateFormat("HH:mm", locale(context)).format(new Date(millis));
    }

    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    public static int dpToPx(float dp, Context context) {
        // Math.round rounds half up: 3dp at density 1.5 is 4.5, giving 5 px; at density 2, 1.5dp
        // gives 3.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
