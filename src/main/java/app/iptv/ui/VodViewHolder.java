package app.iptv.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * VodRecyclerAdapter.onCreateViewHolder fills these fields after construction, so they are null until then.
 */
public final class VodViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout container;
    public ImageView coverImage;
    public ImageView favoriteIcon;
    public TextView nameText;
    public TextView ratingText;

    public  VodViewHolder(View itemView) {
        super(itemView);
    }
}
