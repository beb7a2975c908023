package app.iptv.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvevo.iptvplayer.activities.VodActivity;
import com.squareup.picasso.Picasso;
import com.garvevo.iptvplayer.xtream.Vod;

import java.util.List;

/**
 * The caller's items list is stored as given and read directly, so later changes to it show up in
 * getItemCount() and onBindViewHolder().
 */
public final class VodRecyclerAdapter extends RecyclerView.Adapter {
    public final VodActivity activity;
    public final LayoutInflater inflater;
    public final List items;
    public final int mode;

    public VodRecyclerAdapter(VodActivity activity, Context context, List items, int mode) {
        this.activity = activity;
        this.items = items;
        this.mode = mode;
        // "layout_inflater" is the Context.LAYOUT_INFLATER_SERVICE name.
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VodViewHolder vodHolder = (VodViewHolder) holder;
        Vod vod = (Vod) this.items.get(position);
        
        // Both listeners capture this position's vod, so they are set on every bind rather than
        // once per holder.
        View.OnClickListener playAction = new ActionClickListener3(this, 4, vod);
        vodHolder.container.setOnClickListener(playAction);
        
        View.OnLongClickListener longAction = new VodLongClickListener(this, vod, position);
        
        vodHolder.container.setOnLongClickListener(longAction);
        vodHolder.container.setOnFocusChangeListener(new VodFocusListener());
        
        // A null or empty cover falls back to a bundled placeholder image.
        if (vod.getCover() != null && !vod.getCover().isEmpty()) {
            Picasso.get().load(vod.getCover()).into(vodHolder.coverImage);
        } else {
            vodHolder.coverImage.setImageResource(2131231377);
        }
      
        vodHolder.nameText.setText(vod.getName());
      
        if (vod.hasRating()) {
            vodHolder.ratingText.setText(vod.getRating());
            // A recycled holder may have hidden it for an unrated title.
            vodHolder.ratingText.setVisibility(0);
        } else {
            // 8 is View.GONE, so the rating takes no space.
            vodHolder.ratingText.setVisibility(8);
        }
      
        if (vod.isFavorite()) {
            // 0 is View.VISIBLE and 8 is View.GONE. Both branches set it explicitly.
            vodHolder.favoriteIcon.setVisibility(0);
        } else {
            vodHolder.favoriteIcon.setVisibility(8);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(2131558487, parent, false);
        
        VodViewHolder holder = new VodViewHolder(view);
        
        // Views are looked up once per created holder, so binding never calls findViewById.
        holder.container = (RelativeLayout) view.findViewById(2131362199);
        holder.coverImage = (ImageView) view.findViewById(2131362200);
        holder.favoriteIcon = (ImageView) view.findViewById(2131362201);
        holder.ratingText = (TextView) view.findViewById(2131362202);
        holder.nameText = (TextView) view.findViewById(2131362203);
        
        return holder;
    }
}
