/*
 * Toggles a vod's favourite state on long press. Adding happens at once through the activity.
 * Removal opens an OptionDialog and hands the choice to ActionClickListener2.
 */
package app.iptv.ui;

import android.view.View;

import com.garvevo.iptvplayer.xtream.Vod;

import app.dialog.OptionDialog;

/**
 * Long press on a row item: a vod that is not a favourite becomes one at once; removing one asks
 * first through the option dialog, whose remove option is ActionClickListener2's default branch.
 */
public final class VodLongClickListener implements View.OnLongClickListener {
    public final VodRecyclerAdapter adapter;
    public final Vod vod;

    public VodLongClickListener(VodRecyclerAdapter adapter, Vod vod, int position) {
        this.adapter = adapter;
        this.vod = vod;
    }

    @Override
    public final boolean onLongClick(View view) {
        if (vod.isFavorite()) {
            // The dialog is created on the adapter's activity.
            OptionDialog dialog = new OptionDialog(adapter.activity);
            // Vod rows cannot be reordered, so only the remove option is offered.
            dialog.firstOption.setVisibility(View.GONE);
            dialog.secondOption.setOnClickListener(new ActionClickListener2(adapter, vod, dialog, 6));
            dialog.show();
        } else {
            // toggleFavorite on a non-favourite vod adds it.
            adapter.activity.toggleFavorite(vod);
        }
        // Returning true consumes the long press, so no click fires after it.
        return true;
    }
}
