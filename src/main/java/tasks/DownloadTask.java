/*
 * Ties one DownloadManager request to three views and keeps them current by polling. start()
 * enqueues, shows the percent text and bar, and runs the first poll at once; each poll reposts
 * itself on the main-looper handler only while the download is neither done nor failed. progress
 * holds the last percentage so open() can report it while the file is not ready. downloadId lives
 * only in this instance, so open() finds the file only through the instance start() was called on.
 */
package tasks;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvevo.iptvplayer.R;

/**
 * Downloads a movie (mode 1) or an episode (mode 2) through the system DownloadManager into the
 * app's own Downloads folder on external storage (no storage permission needed). downloadId
 * stays -1 until start(); while the download runs, run() polls its state every second into the
 * icon, the percent text and the progress bar.
 */
public final class DownloadTask implements Runnable {
    public final Context context;
    public final String name;
    public final String extension;
    public final String url;
    public final int id;
    public final int mode;
    public final ImageView icon;
    public final TextView percentText;
    public final ProgressBar progressBar;
    /**
     * Bound to the main looper, so every repost of run() touches the views on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reset to -1 after a failure, so the state matches a task that was never started.
     */
    public long downloadId = -1;
    /**
     * Percent from 0 to 100 kept between polls; it keeps its last value while the total size is
     * still unknown.
     */
    public int progress;

    public DownloadTask(Context context, String name, String extension, String url, int id, int mode, ImageView icon, TextView percentText, ProgressBar progressBar) {
        this.context = context;
        this.name = name;
        this.extension = extension;
        this.url = url;
        this.id = id;
        this.mode = mode;
        this.icon = icon;
        this.percentText = percentText;
        this.progressBar = progressBar;
    }

    public final void start() {
        // File name example: mode 1, id 42, name Film, extension mp4 gives m_42_Film.mp4 in the
        // app's external Downloads dir.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(name);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file name starts with the movie ("m_") or episode ("s_") id, as the progress keys
        // do, so two titles that read the same do not clash.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, (mode == 1 ? "m_" : "s_") + id + "_" + name + "." + extension);
        // enqueue returns the id that every later query and open() rely on.
        downloadId = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        percentText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // One poll now so the views show the state before the first second passes; that poll
        // schedules the rest.
        run();
    }

    @Override
    public final void run() {
        Cursor cursor = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(downloadId));
        // No row, as for -1 or a removed download: nothing updates and no repost happens, so
        // polling stops.
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            long total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            long done = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            // Success does not repost, which ends the polling.
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                progress = 100;
                icon.setImageResource(R.drawable.ic_download_done);
            } else if (status == DownloadManager.STATUS_FAILED) {
                // Back to the start: the next click downloads again.
                downloadId = -1;
                percentText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else {
                // The total is unknown (-1) until the server has answered.
                if (total > 0) progress = (int) (100 * done / total);
                handler.postDelayed(this, 1000);
            }
            // Runs for every row found, including a failure, where the views have just been
            // hidden.
            percentText.setText(progress + "%");
            progressBar.setProgress(progress);
        }
        cursor.close();
    }

    /**
     * Opens the finished file with a video player; before that, shows how far it is.
     */
    public final void open() {
        // Null while the file is not complete, which sends the click to the toast branch.
        Uri uri = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getUriForDownloadedFile(downloadId);
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/*");
            // Lets the chosen player read the content URI that DownloadManager hands out.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, context.getString(R.string.download_progress, progress), Toast.LENGTH_SHORT).show();
        }
    }
}
