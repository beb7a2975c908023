/*
 * Holds one category row's title, subtitle and nested RecyclerView; the constructor leaves all
 * three null for the caller to assign.
 */
package app.iptv.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class VodCategoryViewHolder extends RecyclerView.ViewHolder {
    public TextView subtitle;
    public RecyclerView list;
    public TextView title;

    public VodCategoryViewHolder(View itemView) {
        super(itemView);
    }
}
