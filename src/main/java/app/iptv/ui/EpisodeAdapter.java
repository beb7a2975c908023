/*
 * Binds a season's SeriesEpisode list to rows in one of two layouts chosen by mode: full episode
 * rows with artwork, watch progress and a download link, or number-only rows. Both modes give
 * exactly one row per episode. episodes is public and not final; after it is replaced, the list
 * redraws only once the adapter is notified.
 */
package app.iptv.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.MainActivity;
import com.garvevo.iptvplayer.activities.SeriesInfoActivity;
import com.garvevo.iptvplayer.xtream.SeriesEpisode;
import com.squareup.picasso.Picasso;

import java.util.List;

import tasks.DownloadTask;

/**
 * Episodes of the selected season. Mode 1 is the episode list, mode 0 the scroller beside it
 * with the episode numbers; SeasonSelectListener swaps episodes when the season changes.
 */
public final class EpisodeAdapter extends RecyclerView.Adapter {
    public final SeriesInfoActivity activity;
    public final Context context;
    /**
     * Replaced when the season changes; every element must be a SeriesEpisode, as binding casts
     * it.
     */
    public List episodes;
    public final int mode;
    public final LayoutInflater inflater;

    public EpisodeAdapter(SeriesInfoActivity activity, Context context, List episodes, int mode) {
        this.activity = activity;
        this.context = context;
        this.episodes = episodes;
        this.mode = mode;
        // The inflater comes from the given context, not from activity.
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getItemCount() {
        return episodes.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EpisodeViewHolder episodeHolder = (EpisodeViewHolder) holder;
        SeriesEpisode episode = (SeriesEpisode) episodes.get(position);
        // Mode 1 fills the full row; every other mode binds only the number.
        switch (mode) {
            case 1:
                // Listeners are set on every bind, because holders are reused for other episodes.
                episodeHolder.container.setOnClickListener(new ActionClickListener2(this, episode, episodeHolder, 4));
                episodeHolder.titleText.setText(episode.getTitle());
                episodeHolder.durationText.setText(episode.getDuration());
                episodeHolder.plotText.setText(episode.getPlot());
                // A null or empty backdrop shows the placeholder. Setting it explicitly also
                // replaces an image that a reused holder still shows from an earlier episode.
                if (episode.getBackdrop() != null && !episode.getBackdrop().isEmpty()) {
                    Picasso.get().load(episode.getBackdrop()).into(episodeHolder.image);
                } else {
                    episodeHolder.image.setImageResource(R.drawable.vod_placeholder);
                }
                // Episode progress keys carry an "s_" prefix; a missing key shows 0.
                String key = "s_" + episode.getId();
                // For an episode with id 812 the lookup key is "s_812"; the stored entry's
                // getProgress value goes straight to the bar.
                episodeHolder.progressBar.setProgress(MainActivity.vodProgress.containsKey(key) ? MainActivity.vodProgress.get(key).getProgress() : 0);
                // A fresh DownloadTask is built on every bind with this holder's icon, text and
                // progress bar, so download state is drawn into the row that currently shows this
                // episode. It is only created here and is handed to the click listener on the next
                // line.
                DownloadTask downloadTask = new DownloadTask(context, episode.getTitle(), episode.getExtension(), episode.getUrl(), episode.getId(), 2, episodeHolder.downloadIcon, episodeHolder.downloadText, episodeHolder.downloadProgress);
                episodeHolder.downloadLayout.setOnClickListener(new ActionClickListener3(this, 1, downloadTask));
                break;
            default:
                // The number comes from getNumber, not from the position, so gaps in the numbering
                // show as they are.
                episodeHolder.numberText.setText(String.valueOf(episode.getNumber()));
                break;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        EpisodeViewHolder holder;
        switch (mode) {
            case 1:
                view = inflater.inflate(R.layout.item_episode, parent, false);
                holder = new EpisodeViewHolder(view);
                holder.container = (RelativeLayout) view.findViewById(R.id.episode_container);
                holder.image = (ImageView) view.findViewById(R.id.episode_image);
                holder.titleText = (TextView) view.findViewById(R.id.episode_title);
                holder.durationText = (TextView) view.findViewById(R.id.episode_duration);
                holder.plotText = (TextView) view.findViewById(R.id.episode_plot);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.episode_progress);
                holder.downloadLayout = (LinearLayout) view.findViewById(R.id.download_link_layout);
                holder.downloadIcon = (ImageView) view.findViewById(R.id.download_icon);
                holder.downloadText = (TextView) view.findViewById(R.id.download_progress_text);
                holder.downloadProgress = (ProgressBar) view.findViewById(R.id.download_progress);
                return holder;
            default:
                // Every mode except 1 inflates the number layout and fills only numberText; the
                // row fields stay null.
                view = inflater.inflate(R.layout.item_episode_number, parent, false);
                holder = new EpisodeViewHolder(view);
                holder.numberText = (TextView) view.findViewById(R.id.episode_number);
                return holder;
        }
    }
}
