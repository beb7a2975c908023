/*
 * Holds the views of one channel row, so binding skips repeated lookups. The constructor sets none
 * of the fields; they stay null until assigned.
 */
package app.iptv.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One channel of the TV guide's channel column. ContentAdapter assigns the views.
 */
public final class LiveStreamViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout container;
    public ImageView icon;
    public TextView numberText;
    public TextView nameText;

    public LiveStreamViewHolder(View root) {
        super(root);
    }
}
