/*
 * Plain view holder whose container and title start null and are filled in by whoever creates it.
 */
package app.iptv.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout container;
    public TextView title;

    public ItemViewHolder(View root) {
        super(root);
    }
}
