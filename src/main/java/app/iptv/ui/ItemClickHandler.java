package app.iptv.ui;

import android.content.Intent;
import android.view.View;

import com.garvevo.iptvplayer.activities.LivePlayerActivity;
import com.garvevo.iptvplayer.activities.MainActivity;
import com.garvevo.iptvplayer.activities.TvGuideActivity;

import app.choice.ChoiceAdapter;
import app.choice.ChoiceDialog;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The mode decides the cast of holder: ContentAdapter for 0 and 1, ChoiceAdapter otherwise. A
 * mismatch throws ClassCastException.
 */
public final class ItemClickHandler implements View.OnClickListener {
    public final int mode;

    public final RecyclerView.Adapter holder;
    public final int position;

    public ItemClickHandler(RecyclerView.Adapter adapter, int index, int mode) {
        this.mode = mode;

        holder = adapter;
        position = index;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
        ContentAdapter adapter = (ContentAdapter) holder;
        int position = this.position;
        MainActivity activity = (MainActivity) adapter.activity;
        String name = (String) activity.playlistNames.get(position);

        // Switching is ignored while any content kind is loading (dirty) or when the name is
        // already selected.
        if (!activity.liveDirty && !activity.moviesDirty && !activity.seriesDirty && !name.equals(activity.selectedPlaylist)) {
            activity.loadPlaylist(name);
        }
            } break;

            case 1: {
        ContentAdapter holder = (ContentAdapter) this.holder;
        TvGuideActivity activity = (TvGuideActivity) holder.activity;
        Intent intent = new Intent(activity, LivePlayerActivity.class);
        // The extra carries the row position, not a stream id.
        intent.putExtra("channel_id_key", position);
        // the guide shows live channels only
        intent.putExtra("tv_mode_key", true);
        activity.startActivity(intent);
            } break;

            default: {
        ChoiceAdapter adapter = (ChoiceAdapter) holder;
        int selectedIndex = adapter.selectedIndex;
        int position = this.position;
        ChoiceDialog dialog = adapter.owner;

        // Picking the already selected choice only closes the dialog.
        if (position != selectedIndex) {
            ChoiceDialog.select(dialog, adapter.choices[position]);
        }

        dialog.dialog.dismiss();
            }
        }
    }
}
