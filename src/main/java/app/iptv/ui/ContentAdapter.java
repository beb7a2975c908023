/*
 * Supplies one RecyclerView list whose row type is fixed by which constructor was used.
 * onCreateViewHolder inflates the layout for the mode and looks up its child views, and
 * onBindViewHolder fills them and attaches click, focus and long-click handlers. In category mode
 * each row holds its own horizontal list of Vod items, re-sorted only when the screen's sort mode
 * differs from the sort last applied to that category.
 */
package app.iptv.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.MainActivity;
import com.garvevo.iptvplayer.activities.TvGuideActivity;
import com.garvevo.iptvplayer.activities.VodActivity;
import com.garvevo.iptvplayer.xtream.LiveStream;
import com.garvevo.iptvplayer.xtream.Vod;
import com.garvevo.iptvplayer.xtream.VodCategory;

import java.util.ArrayList;
import java.util.List;


/**
 * Serves three kinds of list, chosen by the constructor through mode. Item type, holder type and
 * layout all follow mode, so onBindViewHolder must cast to the holder type that
 * onCreateViewHolder built for the same mode.
 */
public final class ContentAdapter extends RecyclerView.Adapter {
    // 0: playlist names, 1: guide channels, 2: VOD categories
    public final int mode;
    /**
     * Raw list whose element type follows mode: String in mode 0, LiveStream in mode 1,
     * VodCategory in mode 2.
     */
    public final List items;
    /**
     * Taken from the second constructor argument, which need not be the same object as activity.
     */
    public final LayoutInflater inflater;
    public final BaseActivity activity;

    /**
     * Mode 1: items must be LiveStream objects.
     */
    public ContentAdapter(TvGuideActivity activity, TvGuideActivity guide, List list) {
        mode = 1;
        this.activity = activity;
        items = list;
        inflater = (LayoutInflater) guide.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Mode 0. Items must be playlist name strings, and activity must be a MainActivity because
     * onBindViewHolder casts it.
     */
    public ContentAdapter(MainActivity activity, MainActivity main, ArrayList list) {
        mode = 0;
        this.activity = activity;
        items = list;
        inflater = (LayoutInflater) main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Mode 2: items must be VodCategory objects, and activity must be a VodActivity because
     * onBindViewHolder casts it.
     */
    public ContentAdapter(VodActivity activity, VodActivity main, ArrayList list) {
        mode = 2;
        this.activity = activity;
        items = list;
        inflater = (LayoutInflater) main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (mode) {
            case 1:
                LiveStreamViewHolder vh1 = (LiveStreamViewHolder) holder;
                LiveStream item1 = (LiveStream) items.get(position);
                // The handler gets the position at bind time. If the list changes without a
                // rebind, it keeps the old index.
                vh1.container.setOnClickListener(new ItemClickHandler(this, position, 1));
                // Passes the holder so the focus handler can act on this row's views.
                vh1.container.setOnFocusChangeListener(new ItemFocusListener(this, 0, vh1));
                // An empty icon string falls back to the empty_tv drawable. Otherwise Picasso
                // loads the icon URL into the view.
                if (!item1.getStreamIcon().isEmpty()) {
                    Picasso.get()
                            .load(item1.getStreamIcon())
                            .into(vh1.icon);
                } else {
                    vh1.icon.setImageResource(R.drawable.empty_tv);
                }
                // Numbers shown start at 1, so position 0 shows "1". The format uses the default
                // locale's digits.
                vh1.numberText.setText(String.format("%d", position + 1));
                vh1.nameText.setText(item1.getName());
                break;
            case 0:
                ItemViewHolder vh0 = (ItemViewHolder) holder;
                String item0 = (String) items.get(position);
                MainActivity main0 = (MainActivity) activity;
                // The row whose name equals the activity's selectedPlaylist gets the selected
                // background, and every other row gets the normal one. Setting both cases resets
                // recycled rows.
                if (item0.equals(main0.selectedPlaylist)) {
                    vh0.container.setBackground(ContextCompat.getDrawable(main0, R.drawable.bg_selected_item));
                } else {
                    vh0.container.setBackground(ContextCompat.getDrawable(main0, R.drawable.bg_home_item));
                }
                vh0.container.setOnClickListener(new ItemClickHandler(this, position, 0));
                // The long-click handler gets the playlist name, not the position.
                vh0.container.setOnLongClickListener(new ItemLongClickHandler(this, item0));
                vh0.title.setText(item0);
                break;
            default:
                VodCategoryViewHolder vh2 = (VodCategoryViewHolder) holder;
                VodCategory category = (VodCategory) items.get(position);
                VodActivity vodActivity = (VodActivity) activity;
                // A new layout manager and inner adapter are made on every bind, so a recycled row
                // never keeps the previous category's list.
                LinearLayoutManager layoutManager = new LinearLayoutManager(vodActivity, LinearLayoutManager.HORIZONTAL, false);
                vh2.list.setLayoutManager(layoutManager);
                List<Vod> vods;
                // Sort mode 0 uses the category's own order. Any other mode sorts the separate
                // sorted list in place, only when it differs from the category's lastSort. For
                // example, with sortMode 1 and lastSort 1 the sort is skipped.
                if (vodActivity.sortMode == 0) {
                    vods = category.getVods();
                } else {
                    vods = category.getSortedVods();
                    if (vodActivity.sortMode != category.getLastSort()) {
                        vods.sort(vodActivity.sortComparator);
                        category.setLastSort(vodActivity.sortMode);
                    }
                }
                VodRecyclerAdapter adapter = new VodRecyclerAdapter(vodActivity, vodActivity, vods, position);
                vh2.list.setAdapter(adapter);
                String name = category.getName();
                vh2.title.setText(name);
                // The count comes from the unsorted list, so sorting never changes it.
                vh2.subtitle.setText(String.format("%d", category.getVods().size()));
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view;
        switch (mode) {
            case 1:
                view = inflater.inflate(R.layout.item_guide_channel, parent, false);
                LiveStreamViewHolder vh1 = new LiveStreamViewHolder(view);
                // Each cast must match the view type in the inflated layout, or a
                // ClassCastException is thrown when the holder is created.
                vh1.container = (LinearLayout) view.findViewById(R.id.channel_container);
                vh1.icon = (ImageView) view.findViewById(R.id.channel_icon);
                vh1.numberText = (TextView) view.findViewById(R.id.channel_number);
                vh1.nameText = (TextView) view.findViewById(R.id.channel_name);
                return vh1;
            case 0:
                view = inflater.inflate(R.layout.item_home_link, parent, false);
                ItemViewHolder vh0 = new ItemViewHolder(view);
                vh0.container = (RelativeLayout) view.findViewById(R.id.container);
                vh0.title = (TextView) view.findViewById(R.id.title_text);
                return vh0;
            default:
                view = inflater.inflate(R.layout.item_vod_category, parent, false);
                VodCategoryViewHolder vh2 = new VodCategoryViewHolder(view);
                vh2.list = (RecyclerView) view.findViewById(R.id.vod_list);
                vh2.title = (TextView) view.findViewById(R.id.category_name);
                vh2.subtitle = (TextView) view.findViewById(R.id.items_count);
                return vh2;
        }
    }
}
