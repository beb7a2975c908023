/*
 * Adapter for LiveStreamActivity with two modes: a category list built from a given list, and a
 * stream grid whose lists start null and are set later. visibleItems is what is shown and allItems
 * the full list; item ids are positions in allItems, so a stream keeps its number when the view is
 * filtered through getFilter. getView inflates a fresh view on every call and styles it from the
 * activity's state and the shared static MainActivity.playlist, which also supplies and downloads
 * EPG data reported back through EpgCallback.
 */
package app.iptv.ui;

import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import storage.PlaylistStorage;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.LiveStreamActivity;
import com.garvevo.iptvplayer.activities.MainActivity;
import com.garvevo.iptvplayer.xtream.EpgListing;
import com.garvevo.iptvplayer.xtream.LiveCategory;
import com.garvevo.iptvplayer.xtream.LiveStream;

import java.util.List;

public final class LiveStreamAdapter extends BaseAdapter implements Filterable {

    // 0 lists categories, 1 lists the streams of a category
    public final int mode;

    /**
     * Subset currently displayed; getCount and getItem read it, so it must be set before the
     * adapter is used, which in stream mode means after construction.
     */
    public List visibleItems;
    public CharSequence filterText;
    /**
     * Full unfiltered list; getItemId looks items up in it.
     */
    public List allItems;

    public final LiveStreamActivity activity;

    /**
     * Stream mode: both lists are null here and must be assigned before the adapter is attached.
     */
    public LiveStreamAdapter(LiveStreamActivity activity) {
        mode = 1;

        this.activity = activity;
        this.allItems = null;
        this.visibleItems = null;
    }

    public LiveStreamAdapter(LiveStreamActivity activity, List items) {
        mode = 0;

        this.activity = activity;
        this.allItems = items;
        // Category mode starts unfiltered, with both fields referring to the same list.
        this.visibleItems = allItems;
    }

    @Override
    public int getCount() {
        switch (mode) {
            case 0: return visibleItems.size();
            
            default: return visibleItems.size();
        }
    }

    @Override
    public Object getItem(int pos) {
        switch (mode) {
            case 0: return (LiveCategory) visibleItems.get(pos);
            
            default: return (LiveStream) visibleItems.get(pos);
        }
    }

    @Override
    public long getItemId(int pos) {
        switch (mode) {
            // Ids come from indexOf, a linear equals search, so duplicates get the first index and
            // an item not in allItems gets -1. Example: allItems [A, B, C] filtered to [C] gives
            // position 0 the id 2.
            case 0: return allItems.indexOf(visibleItems.get(pos));
            
            default: return allItems.indexOf(visibleItems.get(pos));
        }
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        switch (mode) {
            case 0: {
                LiveCategory category = (LiveCategory) visibleItems.get(pos);
                // convertView is never reused, so each row starts from the layout's defaults and
                // gets its background set below.
                View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_item, parent, false);

                // Only the category equal to activity.lastCategory is drawn highlighted.
                if (category.equals(activity.lastCategory)) {
                    root.setBackground(ContextCompat.getDrawable(activity, R.drawable.desktop_category_selected_light));
                } else {
                    root.setBackground(ContextCompat.getDrawable(activity, R.drawable.desktop_category_unselected_dark));
                }

                TextView nameView = (TextView) root.findViewById(R.id.category_name);
                nameView.setText(category.getName());
                TextView streamCountView = (TextView) root.findViewById(R.id.category_count);
                // String.format here uses the default locale, so the digits follow it.
                streamCountView.setText(String.format("%d", category.getLiveStreams().size()));
                return root;
            }

            default: {
        
        LiveStream stream = (LiveStream) visibleItems.get(pos);

        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.stream_grid_item, parent, false);

        ImageView swapLeftView, moveLeftView, moveRightView, swapRightView;
        swapLeftView = (ImageView) root.findViewById(R.id.stream_swap_left);
        moveLeftView = (ImageView) root.findViewById(R.id.stream_move_left);
        moveRightView = (ImageView) root.findViewById(R.id.stream_move_right);
        swapRightView = (ImageView) root.findViewById(R.id.stream_swap_right);

        // Arrows and the touch pad are offered only when the current category equals the category
        // at index 1 of the live or radio list, chosen by liveMode. That get(1) throws if the
        // list holds fewer than two categories.
        boolean inFavorites = activity.liveMode
            ? LiveStreamActivity.currentCategory.equals(activity.playlist.getLiveCategories().get(1))
            : LiveStreamActivity.currentCategory.equals(activity.playlist.getRadioCategories().get(1));
        
        // Only the selected stream shows the move and swap arrows, and only while reordering.
        if (activity.reordering && inFavorites && stream.equals(activity.selectedStream)) {
            root.setBackground(ContextCompat.getDrawable(activity, R.drawable.desktop_item_selected_dark));

            swapLeftView.setVisibility(View.VISIBLE);
            swapRightView.setVisibility(View.VISIBLE);
            moveLeftView.setVisibility(View.VISIBLE);
            moveRightView.setVisibility(View.VISIBLE);

            // The touch pad is attached only on devices with a touchscreen; without one the arrows
            // still show but this row gets no touch handler.
            if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {
                root.setOnTouchListener(new StreamTouchListener(this, root));
            }
        } else {
            root.setBackground(ContextCompat.getDrawable(activity, R.drawable.desktop_item_unselected_dark));

            swapLeftView.setVisibility(View.GONE);
            swapRightView.setVisibility(View.GONE);
            moveLeftView.setVisibility(View.GONE);
            moveRightView.setVisibility(View.GONE);
        }

        TextView numberView = (TextView) root.findViewById(R.id.stream_number);
        // The shown number is the allItems index plus one, so the third stream of the full list
        // reads 3 even when filtering puts it first.
        numberView.setText(String.format("%d", getItemId(pos) + 1));

        ImageView imageView = (ImageView) root.findViewById(R.id.stream_logo);

        // An empty icon string counts as missing and gets the placeholder.
        if (stream.getStreamIcon() != null && !stream.getStreamIcon().isEmpty()) {
            Picasso.get().load(stream.getStreamIcon()).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.logo_placeholder_dark);
        }

        TextView nameView = (TextView) root.findViewById(R.id.stream_name);
        nameView.setText(stream.getName());

        TextView epgTitle = (TextView) root.findViewById(R.id.stream_epg_title);
        TextView epgTime = (TextView) root.findViewById(R.id.stream_epg_time);

        // EPG has three states: while a download runs, a callback is queued for this row; once
        // downloaded, the current listing is shown at once; otherwise the channel is prepared, the
        // callback registered, and only then the download started, so the listener is in place
        // before the download begins.
        if (stream.hasEpg()) {
            if (MainActivity.playlist.isDownloadingEpg(stream.getEpgChannelId())) {
                // The callback holds this row's own title and time views and reports through
                // EpgCallback mode 0.
                MainActivity.playlist.addEpgListener(stream.getEpgChannelId(), new EpgCallback(this, epgTitle, epgTime, 0));
            } else if (MainActivity.playlist.isDownloadedEpg(stream.getEpgChannelId())) {
                EpgListing listing = MainActivity.playlist.getCurrentEpgListing(stream.getEpgChannelId());

                if (listing != null) {
                    epgTitle.setText(listing.getTitle());
                    PlaylistStorage.showListingTime(listing, epgTime, activity);
                } else {
                    // As in EpgCallback mode 0, a missing listing shows the unknown text and
                    // leaves the time view untouched.
                    epgTitle.setText(activity.getResources().getString(R.string.stream_epg_unknown));
                }
            } else {
                MainActivity.playlist.prepareEpg(stream.getEpgChannelId());
                MainActivity.playlist.addEpgListener(stream.getEpgChannelId(), new EpgCallback(this, epgTitle, epgTime, 0));
                MainActivity.playlist.downloadEpg(stream.getEpgChannelId(), stream.getStreamId(), true, activity);
            }
        } else {
            epgTitle.setText(activity.getResources().getString(R.string.stream_epg_unknown));
        }

        ImageView archiveView = (ImageView) root.findViewById(R.id.stream_archive);
        
        if (stream.hasArchive()) {
            archiveView.setVisibility(View.VISIBLE);
        } else {
            archiveView.setVisibility(View.GONE);
        }

        ImageView favoriteView = (ImageView) root.findViewById(R.id.stream_favorite);

        if (stream.isFavorite()) {
            favoriteView.setVisibility(View.VISIBLE);
        } else {
            favoriteView.setVisibility(View.GONE);
        }

        return root;
        
            }
        }
    }

    @Override
    public Filter getFilter() {
        switch (mode) {
            // Both modes hand FilterTask this adapter and the mode, so one filter class serves
            // categories and streams.
            case 0: return new FilterTask(this, mode);
        
            default: return new FilterTask(this, mode);
        }
    }
}
