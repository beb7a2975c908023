/*
 * Binds Vod entries from the caller's list into item_vod rows of a RecyclerView.
 * onCreateViewHolder inflates a row and looks up its views once into a VodViewHolder.
 * onBindViewHolder then fills them and attaches new click, long-click and focus listeners on every
 * bind, so a recycled row never keeps the previous entry's handlers.
 */
package app.iptv.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvevo.iptvplayer.R;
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
        // The inflater comes from the given context, which may differ from activity.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VodViewHolder vodHolder = (VodViewHolder) holder;
        Vod vod = (Vod) this.items.get(position);
        
        // Each bind makes a click listener carrying code 4 and this entry.
        View.OnClickListener playAction = new ActionClickListener3(this, 4, vod);
        vodHolder.container.setOnClickListener(playAction);
        
        // The long-click listener captures the entry and its position as of this bind.
        View.OnLongClickListener longAction = new VodLongClickListener(this, vod, position);
        
        vodHolder.container.setOnLongClickListener(longAction);
        vodHolder.container.setOnFocusChangeListener(new VodFocusListener());
        
        // A non-empty cover is loaded by Picasso; a null or empty one gets the placeholder
        // drawable.
        if (vod.getCover() != null && !vod.getCover().isEmpty()) {
            Picasso.get().load(vod.getCover()).into(vodHolder.coverImage);
        } else {
            vodHolder.coverImage.setImageResource(R.drawable.vod_placeholder);
        }
      
        vodHolder.nameText.setText(vod.getName());
      
        if (vod.hasRating()) {
            vodHolder.ratingText.setText(vod.getRating());
            // A recycled holder may have hidden it for an unrated title.
            vodHolder.ratingText.setVisibility(View.VISIBLE);
        } else {
            vodHolder.ratingText.setVisibility(View.GONE);
        }
      
        if (vod.isFavorite()) {
            // Both branches set it explicitly.
            vodHolder.favoriteIcon.setVisibility(View.VISIBLE);
        } else {
            vodHolder.favoriteIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent for its layout params but not attached, since RecyclerView adds
        // the row itself.
        View view = this.inflater.inflate(R.layout.item_vod, parent, false);
        
        VodViewHolder holder = new VodViewHolder(view);
        
        // Views are found once per holder here rather than on every bind.
        holder.container = (RelativeLayout) view.findViewById(R.id.vod_item_container);
        holder.coverImage = (ImageView) view.findViewById(R.id.vod_item_cover);
        holder.favoriteIcon = (ImageView) view.findViewById(R.id.vod_item_favorite);
        holder.ratingText = (TextView) view.findViewById(R.id.vod_item_rating);
        holder.nameText = (TextView) view.findViewById(R.id.vod_item_name);
        
        return holder;
    }
}
