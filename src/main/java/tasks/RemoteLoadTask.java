/*
 * Fetches a server list on AsyncTask into the playlist's cache slot, gzip-compressed as
 * PlaylistStorage.openCachedStream reads it, then hands the next load step to the activity's
 * executor. slot picks the file and action.step the step, and the two numberings differ: step 0,
 * live categories, reads slot 3. onPostExecute ignores whether saving worked; the step runs either
 * way and finds the slot as it now stands.
 */
package tasks;

import android.os.AsyncTask;

import com.garvevo.iptvplayer.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import app.iptv.ui.PendingAction;
import storage.PlaylistStorage;

/**
 * Downloads one list of the server into the playlist's cache slot, then goes on with the load
 * step named by the action's position: 0 live categories, 1 live streams, 2 movie categories,
 * 3 movies, 4 series categories, 5 series. That step reads the slot without fetching again, so
 * a failed download ends in the cache error.
 */
public final class RemoteLoadTask extends AsyncTask<String, Void, Boolean> {
    public final PendingAction action;
    public final String playlistName;
    public final int slot;
    public final MainActivity activity;

    public RemoteLoadTask(PendingAction action, String playlistName, int slot, MainActivity activity) {
        this.action = action;
        this.playlistName = playlistName;
        this.slot = slot;
        this.activity = activity;
    }

    /**
     * Writes to a side file first, so a broken download never leaves a partial slot.
     */
    @Override
    protected Boolean doInBackground(String... urls) {
        File target = PlaylistStorage.getCacheFile(slot, activity, playlistName);
        // list_1_Demo.gz is written as list_1_Demo.gz.part and renamed only after every byte has
        // gone through.
        File part = new File(target.getPath() + ".part");
        try {
            // A URL that is not http(s) fails this cast with ClassCastException, caught below as a
            // RuntimeException.
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(15000);
            // 60 s per read; a stalled transfer throws and ends in the catch that deletes the part
            // file.
            connection.setReadTimeout(60000);
            // Both streams close before renameTo, so the gzip trailer is written before the file
            // becomes the slot.
            try (InputStream in = connection.getInputStream(); OutputStream out = new GZIPOutputStream(new FileOutputStream(part))) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            return part.renameTo(target);
        } catch (IOException | RuntimeException e) {
            // Drops a half-written part file; an existing slot file is left as it was.
            part.delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        // Built here and submitted, not run, so onPostExecute itself only queues work on the main
        // thread.
        Runnable next = () -> {
            String name = action.playlistName;
            switch (action.step) {
                case 0:
                    action.activity.loadLiveCategories(name, false);
                    break;
                case 1:
                    action.activity.loadLiveStreams(name, false);
                    break;
                case 2:
                    action.activity.loadVodCategories(name, false);
                    break;
                case 3:
                    action.activity.loadMovies(name, false);
                    break;
                case 4:
                    action.activity.loadSeriesCategories(name, false);
                    break;
                // default covers step 5 and any other value, so an unexpected step loads series.
                default:
                    action.activity.loadSeries(name, false);
            }
        };
        activity.executor.submit(next);
    }
}
