/*
 * Lists the tracks of one type for a choice menu and marks the selected row by comparing positions
 * with the player's index for that type. clear and add each notify the view, so the list redraws
 * whenever it is rebuilt.
 */
package app.iptv.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.TrackSelectionOverride;

import com.garvevo.iptvplayer.R;

import java.util.ArrayList;

/**
 * One kind of track of the playing media (C.TRACK_TYPE_*), the chosen one marked. A null track
 * is the player's own choice.
 */
public final class TrackAdapter extends BaseAdapter {
    public final BasePlayerActivity owner;
    public final int type;
    /**
     * tracks and names are parallel: entry i of each describes the same row. add and clear change
     * both together so they stay in step.
     */
    public final ArrayList<TrackSelectionOverride> tracks = new ArrayList<>();
    public final ArrayList<String> names = new ArrayList<>();

    public TrackAdapter(BasePlayerActivity owner, int type) {
        this.owner = owner;
        this.type = type;
    }

    public void clear() {
        tracks.clear();
        names.clear();
        notifyDataSetChanged();
    }

    public void add(TrackSelectionOverride track, String name) {
        tracks.add(track);
        names.add(name);
        // Notifying on every add redraws once per track. Building a menu of n tracks therefore
        // notifies n times.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public Object getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, matching the index the player keeps per type.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(owner).inflate(R.layout.item_player_choice, parent, false));
        view.setText(names.get(position));
        // Audio and text have their own index. Any other type, video included, uses videoIndex.
        // Example: audioIndex 2 marks the third audio row.
        int chosen = type == C.TRACK_TYPE_AUDIO ? owner.audioIndex : type == C.TRACK_TYPE_TEXT ? owner.subtitleIndex : owner.videoIndex;
        view.setActivated(position == chosen);
        return view;
    }
}
