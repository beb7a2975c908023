/*
 * Click listener bound to one adapter position, with three uses chosen by mode: switching
 * MainActivity's playlist, starting live playback from the TV guide, or picking a value in a
 * ChoiceDialog. The position is captured when the listener is made, so it stays the bound index
 * even if the list later shifts.
 */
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
 * The mode decides the cast of adapter: ContentAdapter for 0 and 1, ChoiceAdapter otherwise. A
 * mismatch throws ClassCastException.
 */
public final class ItemClickHandler implements View.OnClickListener {
    public final int mode;

    public final RecyclerView.Adapter adapter;
    public final int position;

    public ItemClickHandler(RecyclerView.Adapter adapter, int position, int mode) {
        this.mode = mode;

        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
        ContentAdapter adapter = (ContentAdapter) this.adapter;
        int position = this.position;
        MainActivity activity = (MainActivity) adapter.activity;
        // The position indexes activity.playlistNames, so the adapter rows must follow that list's
        // order.
        String name = (String) activity.playlistNames.get(position);

        // Switching is ignored while any content kind is loading or when the name is
        // already selected.
        if (!activity.liveLoading && !activity.moviesLoading && !activity.seriesLoading && !name.equals(activity.selectedPlaylist)) {
            activity.loadPlaylist(name);
        }
            } break;

            case 1: {
        ContentAdapter adapter = (ContentAdapter) this.adapter;
        TvGuideActivity activity = (TvGuideActivity) adapter.activity;
        Intent intent = new Intent(activity, LivePlayerActivity.class);
        // The row position itself is sent as the channel id.
        intent.putExtra("channel_id_key", position);
        // the guide shows live channels only
        intent.putExtra("tv_mode_key", true);
        activity.startActivity(intent);
            } break;

            default: {
        ChoiceAdapter adapter = (ChoiceAdapter) this.adapter;
        // selectedIndex is read at click time, unlike position.
        int selectedIndex = adapter.selectedIndex;
        int position = this.position;
        ChoiceDialog dialog = adapter.owner;

        // Tapping the already selected choice skips select but the dialog is still dismissed
        // below.
        if (position != selectedIndex) {
            ChoiceDialog.select(dialog, adapter.choices[position]);
        }

        dialog.dialog.dismiss();
            }
        }
    }
}
