/*
 * Adapts one raw list to a dropdown or list view in one of three layouts, picked by mode. Mode 0
 * binds channels. Every other mode binds label and value pairs and marks the one whose value
 * equals the owning screen's current setting. The adapter reads that setting from the context on
 * each getView, so notifyDataSetChanged is enough to move the mark after a change.
 */
package app.iptv.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.VodActivity;
import com.garvevo.iptvplayer.xtream.LiveStream;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

/**
 * Mode 0 lists the live player's channels (number, logo, name). Mode 1 lists the player's aspect
 * ratios and mode 2 VodActivity's sort modes (Map.Entry of label and value), the one in use marked.
 */
public final class SortAdapter extends BaseAdapter {
    public final int mode;
    public final Context context;
    /**
     * Raw list: mode 0 holds LiveStream, other modes hold Map.Entry, and the casts in getView
     * depend on that.
     */
    public final List entries;

    public SortAdapter(Context context, List entries, int mode) {
        this.mode = mode;
        this.context = context;
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a click handler gets the entry's index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (mode) {
            case 0: {
                // A recycled view is reused as is. That is safe because one adapter always
                // inflates a single layout for its fixed mode.
                View view = convertView != null ? convertView
                        : LayoutInflater.from(context).inflate(R.layout.item_player_channel, parent, false);
                LiveStream stream = (LiveStream) entries.get(position);
                ((TextView) view.findViewById(R.id.channel_item_number)).setText(String.valueOf(position + 1));
                ((TextView) view.findViewById(R.id.channel_item_name)).setText(stream.getName());
                ImageView logo = view.findViewById(R.id.channel_item_logo);
                // a null path (no icon) shows the placeholder and drops a recycled row's request
                Picasso.get().load(stream.getStreamIcon().isEmpty() ? null : stream.getStreamIcon()).placeholder(R.drawable.placeholder).into(logo);
                return view;
            }
            default: {
                // The root of item_player_choice must be a TextView, or this cast fails.
                TextView view = (TextView) (convertView != null ? convertView
                        : LayoutInflater.from(context).inflate(R.layout.item_player_choice, parent, false));
                Map.Entry entry = (Map.Entry) entries.get(position);
                view.setText((String) entry.getKey());
                // The context must be a BasePlayerActivity in mode 1, or a VodActivity in any
                // other non-zero mode.
                Object current = mode == 1 ? (Object) ((BasePlayerActivity) context).aspectRatio : (Object) ((VodActivity) context).sortMode;
                // equals compares boxed values, so entry values must have the same type as the
                // setting. Example: entry ("A-Z", Integer 1) with sortMode 1 is marked.
                view.setActivated(entry.getValue().equals(current));
                return view;
            }
        }
    }
}
