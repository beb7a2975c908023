/*
 * View holder for one guide row; EpgController.onCreateViewHolder sets row after construction, so
 * row is null until then.
 */
package app.iptv.ui;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One programme row of the TV guide. row holds the channel's EpgGridView once its EPG is there.
 */
public final class ChannelHolder extends RecyclerView.ViewHolder {
    public RelativeLayout row;

    public ChannelHolder(View root) {
        super(root);
    }
}
