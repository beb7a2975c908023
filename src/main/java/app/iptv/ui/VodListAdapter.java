/*
 * Backs the VOD search grid. FilterTask in its default mode writes displayedItems and reads
 * sortedItems, lastQuery and filterPending, while refreshSort keeps sortedItems in step with the
 * activity's sort mode. getView builds a fresh item_vod view for every position and never reuses
 * convertView.
 */
package app.iptv.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.VodActivity;
import com.squareup.picasso.Picasso;
import com.garvevo.iptvplayer.xtream.Vod;

import java.util.ArrayList;

/**
 * Search adapter for VOD and series. displayedItems is what is shown, sortedItems the base for
 * restarted searches in the current sort, and sourceItems the original order.
 */
public final class VodListAdapter extends BaseAdapter implements Filterable {
    public final VodActivity activity;
    public ArrayList displayedItems;
    public ArrayList sortedItems;
    /**
     * The previous query, which FilterTask compares against to decide whether to narrow the last
     * results.
     */
    public CharSequence lastQuery;
    public final ArrayList sourceItems;
    /**
     * Shown for an empty query; it starts empty, and displayedItems first refers to this same
     * list.
     */
    public final ArrayList items;
    public boolean filterPending = false;
    /**
     * Sort mode last applied; 0 stands for the order of sourceItems.
     */
    public int sortState = 0;

    public VodListAdapter(VodActivity activity, ArrayList sourceItems) {
        this.activity = activity;
        this.sourceItems = sourceItems;
        // A copy, so sorting it never reorders sourceItems.
        this.sortedItems = new ArrayList(sourceItems);
        this.items = new ArrayList();
        this.displayedItems = this.items;
    }

    public final void refreshSort() {
        // Nothing happens unless the activity's sort mode has changed since the last call.
        if (sortState != this.activity.sortMode) {
            if (this.activity.sortMode != 0) {
                // A comparator only reorders, so the current results are sorted in place and need
                // no refiltering.
                this.sortedItems.sort(this.activity.sortComparator);
                this.displayedItems.sort(this.activity.sortComparator);
                notifyDataSetChanged();
            } else {
                // Mode 0 has no comparator, so the source order is rebuilt from a fresh copy and
                // the last query runs again, with filterPending forcing it to start from
                // sortedItems; a null lastQuery brings back items.
                this.sortedItems = new ArrayList(this.sourceItems);
                this.filterPending = true;
                new FilterTask(this, 2).filter(this.lastQuery);
            }
            // Recorded at once, before the filter publishes, because filter() returns before its
            // results arrive.
            sortState = this.activity.sortMode;
        }
    }

    @Override
    public final int getCount() {
        return this.displayedItems.size();
    }

    @Override 
    public final Filter getFilter() {
        return new FilterTask(this, 2);
    }

    @Override
    public final Object getItem(int position) {
        return (Vod) this.displayedItems.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is the entry's index in sourceItems, so it stays the same across sorting and
        // filtering; indexOf gives -1 if the entry is absent.
        return this.sourceItems.indexOf(this.displayedItems.get(position));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Vod vod = (Vod) this.displayedItems.get(position);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        
        View view = inflater.inflate(R.layout.item_vod, parent, false);
        // The grid takes the touches and keys of its items, so the clickable, focusable root that the
        // rows use is turned off here.
        view.setClickable(false);
        view.setFocusable(false);
        
        ImageView coverImage = (ImageView) view.findViewById(R.id.vod_item_cover);
        ImageView favoriteIcon = (ImageView) view.findViewById(R.id.vod_item_favorite);
        TextView ratingText = (TextView) view.findViewById(R.id.vod_item_rating);
        TextView nameText = (TextView) view.findViewById(R.id.vod_item_name);
        
        if (vod.getCover() != null && !vod.getCover().isEmpty()) {
            Picasso.get().load(vod.getCover()).into(coverImage);
        } else {
            coverImage.setImageResource(R.drawable.vod_placeholder);
        }
      
        nameText.setText(vod.getName());
      
        if (vod.hasRating()) {
            ratingText.setText(vod.getRating());
        } else {
            // Setting only GONE is enough here because every call inflates a new view.
            ratingText.setVisibility(View.GONE);
        }
        
        if (vod.isFavorite()) {
            favoriteIcon.setVisibility(View.VISIBLE);
        } else {
            favoriteIcon.setVisibility(View.GONE);
        }
        
        return view;
    }
}
