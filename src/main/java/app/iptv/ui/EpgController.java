/*
 * Adapter for the guide's programme rows: it binds each LiveStream in items to a row. On each bind
 * it either shows a listing now, waits for a running download, or starts a full table download
 * through MainActivity.playlist. tableChannels lives as long as the adapter, so later binds of a
 * channel already in it wait for or read that table instead of settling for now and next. Recycled
 * rows are cleared and bound again for every channel they show.
 */
package app.iptv.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.MainActivity;
import com.garvevo.iptvplayer.activities.TvGuideActivity;
import com.garvevo.iptvplayer.xtream.LiveStream;
import com.garvevo.iptvplayer.xtream.XtreamPlaylist;

import app.tvguide.EpgGridView;

import java.util.HashSet;
import java.util.List;

/**
 * Programme rows of the TV guide, one per channel, in the order of the channel column. A row gets
 * the channel's EpgGridView at once when its EPG table is downloaded, else when the download ends.
 * The live browser may have fetched only now and next for a channel, so the guide fetches each
 * channel's whole table once (tableChannels). activeGrid is the one grid whose listing is shown in
 * the header.
 */
public final class EpgController extends RecyclerView.Adapter {
    public final TvGuideActivity activity;
    public final List items;
    public final LayoutInflater inflater;
    public EpgGridView activeGrid;
    /**
     * EPG channel ids whose full table this adapter has requested; entries are never removed.
     */
    public final HashSet<String> tableChannels = new HashSet<>();

    public EpgController(TvGuideActivity activity, TvGuideActivity guide, List list) {
        this.activity = activity;
        items = list;
        // The inflater comes from guide, not from activity, though both are TvGuideActivity
        // references.
        inflater = (LayoutInflater) guide.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChannelHolder channelHolder = (ChannelHolder) holder;
        // Items must be LiveStreams, as this cast requires.
        LiveStream stream = (LiveStream) items.get(position);
        // A reused row drops the grid of the channel it showed before.
        channelHolder.row.removeAllViews();
        EpgCallback callback = new EpgCallback(this, stream, channelHolder.row, 1);
        // only the row's latest callback may fill it
        channelHolder.row.setTag(callback);
        // Channels without EPG keep an empty row.
        if (!stream.hasEpg()) {
            return;
        }
        XtreamPlaylist playlist = MainActivity.playlist;
        // While a download runs, a channel already in tableChannels gets its callback. Any other
        // channel gets a listener that rebinds the position captured at this bind when the
        // download ends. That rebind reaches the last branch, because the channel is then
        // downloaded but not yet in tableChannels.
        if (playlist.isDownloadingEpg(stream.getEpgChannelId())) {
            // a now-and-next download still running binds the row again when it ends, which then
            // fetches the table
            playlist.addEpgListener(stream.getEpgChannelId(), tableChannels.contains(stream.getEpgChannelId()) ? callback : listing -> notifyItemChanged(position));
        } else if (playlist.isDownloadedEpg(stream.getEpgChannelId()) && tableChannels.contains(stream.getEpgChannelId())) {
            // The table is already there, so the current listing is handed over at once, inside
            // this bind.
            callback.onListing(playlist.getCurrentEpgListing(stream.getEpgChannelId()));
        } else {
            // the full table, not only now and next
            tableChannels.add(stream.getEpgChannelId());
            // The channel is marked before the download starts, so a rebind during the download
            // takes the callback path of the first branch.
            playlist.prepareEpg(stream.getEpgChannelId());
            playlist.addEpgListener(stream.getEpgChannelId(), callback);
            playlist.downloadEpg(stream.getEpgChannelId(), stream.getStreamId(), false, activity);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_guide_programs, parent, false);
        ChannelHolder holder = new ChannelHolder(view);
        holder.row = (RelativeLayout) view.findViewById(R.id.epg_row);
        return holder;
    }
}
