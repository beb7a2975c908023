package app.iptv.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class VodCategoryViewHolder extends v1.W_2 {
    public TextView subtitle;
    public RecyclerView list;
    public TextView title;

    public VodCategoryViewHolder(View itemView) {
        super(itemView);
    }
}
