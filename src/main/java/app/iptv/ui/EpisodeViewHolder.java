/*
 * Plain holder for the views of an episode row or of a number row. Every field starts null, and
 * only the fields for the holder's mode are set.
 */
package app.iptv.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * EpisodeAdapter fills these after construction: the episode row fields in mode 1, numberText in
 * mode 0 (the scroller).
 */
public final class EpisodeViewHolder extends RecyclerView.ViewHolder {
    /**
     * In mode 1 container takes the episode's click listener.
     */
    public RelativeLayout container;
    public ImageView image;
    public TextView titleText;
    public TextView durationText;
    public TextView plotText;
    public ProgressBar progressBar;
    /**
     * downloadLayout takes the download click; the three views after it are handed to that row's
     * DownloadTask.
     */
    public LinearLayout downloadLayout;
    public ImageView downloadIcon;
    public TextView downloadText;
    public ProgressBar downloadProgress;
    public TextView numberText;

    public EpisodeViewHolder(View itemView) {
        super(itemView);
    }
}
