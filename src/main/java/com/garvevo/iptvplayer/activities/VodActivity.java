/*
 * Shows movie categories or series categories from the shared playlist, together with a grid of
 * every item in them. onCreate builds the shown category list, skipping empty categories, and
 * builds the grid without duplicate ids. It also wires the search, sort and back handling and
 * loads the saved sort mode. The playlist's category lists keep the recent category at index 0 and
 * favorites at index 1. toggleFavorite and onResume rely on those positions when they add, remove
 * or refresh rows. Both methods change the shown list in place and then notify categoryAdapter.
 */
package com.garvevo.iptvplayer.activities;

import app.iptv.ui.BackPressCallback;
import app.iptv.ui.BaseActivity;
import app.iptv.ui.VodCategoryViewHolder;
import app.iptv.ui.ContentAdapter;
import app.iptv.ui.MediaLongClickListener;
import app.iptv.ui.SearchTextWatcher;
import app.iptv.ui.SortAdapter;
import app.iptv.ui.SortComparator;
import app.iptv.ui.VodClickListener;
import app.iptv.ui.VodItemClickListener;
import app.iptv.ui.VodListAdapter;
import app.iptv.ui.VodRecyclerAdapter;

import storage.PlaylistStorage;

import widget.NoOpItemSelectedListener;

import prefs.PrefsHelper;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.xtream.Movie;
import com.garvevo.iptvplayer.xtream.Vod;
import com.garvevo.iptvplayer.xtream.VodCategory;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class VodActivity extends BaseActivity {
    public static Vod lastOpenedVod;
    /**
     * The value 2 selects series; any other value selects movies.
     */
    public int vodType;
    public RecyclerView categoryList;
    public GridView vodGrid;
    public BackPressCallback backCallback;
    public ListView sortMenu;
    /**
     * Saved per playlist under "sort_" plus the playlist name. The value 0 is the default order,
     * and toggleFavorite uses it to decide which position to remove from the row.
     */
    public int sortMode;
    /**
     * True from onCreate until the first onResume, so that first resume does not change the recent
     * category.
     */
    public boolean skipResume;
    public VodListAdapter vodGridAdapter;
    public SortAdapter sortAdapter;
    /**
     * The categories shown on screen, a filtered subset of the playlist's categories. It is
     * changed in place, and each change is followed by a matching categoryAdapter notification.
     */
    public ArrayList categories;
    public SortComparator sortComparator;
    public ContentAdapter categoryAdapter;

    /**
     * Flips the vod's favorite flag and keeps these in step: the favorites category at playlist
     * index 1, the matching id list in MainActivity, any visible rows and the saved ids. The
     * category key and the id list are chosen by whether the vod is a Movie.
     */
    public final void toggleFavorite(Vod vod) {
        ArrayList favoritesList;
        List<VodCategory> playlistCategories;
        int i;
        String favoritesLabel;
        if (vod instanceof Movie) {
            playlistCategories = MainActivity.playlist.getMovieCategories();
            favoritesList = MainActivity.movieFavorites;
            favoritesLabel = "movie_favorites_";
        } else {
            playlistCategories = MainActivity.playlist.getSeriesCategories();
            favoritesList = MainActivity.seriesFavorites;
            favoritesLabel = "series_favorites_";
        }
        VodCategory favoritesCategory = playlistCategories.get(1);
        // Returns -1 when the favorites category is not in the shown list, for example because it
        // was empty when the screen was built.
        int categoryIndex = categories.indexOf(favoritesCategory);
        VodRecyclerAdapter adapter = null;
        if (categoryIndex > -1) {
            // Returns null when the favorites row is off screen. In that case no item-level
            // notification is sent for it.
            VodCategoryViewHolder categoryHolder = (VodCategoryViewHolder) categoryList.findViewHolderForAdapterPosition(categoryIndex);
            if (categoryHolder != null) {
                adapter = (VodRecyclerAdapter) categoryHolder.list.getAdapter();
            }
        }
        int favoritesIndex;
        if (vod.isFavorite()) {
            vod.setFavorite(false);
            // This index is in unsorted order and is also used with favoritesList.remove, so the
            // id list must stay in the same order as getVods.
            favoritesIndex = favoritesCategory.getVods().indexOf(vod);
            // The shown position depends on the active sort order
            int shownIndex = favoritesIndex;
            // Must be read before removeVod. Example: favorites A, B, C sorted by name descending
            // show as C, B, A. Removing A gives a favoritesIndex of 0 but a shownIndex of 2.
            if (sortMode != 0) shownIndex = favoritesCategory.getSortedVods().indexOf(vod);
            favoritesCategory.removeVod(vod);
            favoritesList.remove(favoritesIndex);
            if (adapter != null) adapter.notifyItemRemoved(shownIndex);

        } else {
            vod.setFavorite(true);
            // New favorites go to the front of both the category and the id list, which keeps the
            // two in the same order. In the default sort they appear at position 0.
            favoritesCategory.addVodFirst(vod);
            favoritesList.add(0, vod.getId());
            if (adapter != null) adapter.notifyItemInserted(0);
        }
        // Every visible category row that contains the vod is notified of the change, so it
        // rebinds with the new flag.
        for (i = 0; i < categories.size(); i = i + 1) {
            VodCategoryViewHolder itemHolder = (VodCategoryViewHolder) categoryList.findViewHolderForAdapterPosition(i);
            if (itemHolder != null) {
                VodRecyclerAdapter itemAdapter = (VodRecyclerAdapter) itemHolder.list.getAdapter();
                if (itemAdapter != null) {
                    int vodIndex = itemAdapter.items.indexOf(vod);
                    if (vodIndex != -1) {
                        itemAdapter.notifyItemChanged(vodIndex);
                    }
                }
            }
        }
        // The id list is saved only after it has been updated in memory.
        PlaylistStorage.saveIds(MainActivity.playlist.getName(), favoritesList, favoritesLabel, this);
        if (categoryIndex == -1) {
            // Puts favorites directly after the recent category when that is shown, otherwise at
            // the top.
            categoryIndex = categories.contains(playlistCategories.get(0)) ? 1 : 0;
            categories.add(categoryIndex, favoritesCategory);
            categoryAdapter.notifyItemInserted(categoryIndex);
        } else {
            if (favoritesCategory.getVods().isEmpty()) {
                categories.remove(categoryIndex);
                categoryAdapter.notifyItemRemoved(categoryIndex);
            } else categoryAdapter.notifyItemChanged(categoryIndex);
        }
        // Both adapters get a full refresh after the targeted notifications.
        categoryAdapter.notifyDataSetChanged();
        vodGridAdapter.notifyDataSetChanged();
    }

    public final void toggleSortMenu() {
        // Bringing the menu to the front and giving it focus lets D-pad input reach the menu
        // items.
        if (sortMenu.getVisibility() == View.VISIBLE) {
            sortMenu.setVisibility(View.GONE);
        } else {
            sortMenu.setVisibility(View.VISIBLE);
            sortMenu.bringToFront();
            sortMenu.requestFocus();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod);
        vodType = getIntent().getExtras().getInt("type");
        skipResume = true;
        String playlistName = MainActivity.playlist.getName();
        // Falls back to 0, the default order, when no sort mode has been saved for this playlist.
        sortMode = PrefsHelper.getPreferences(this).getInt("sort_" + playlistName, 0);
        RelativeLayout backButton = findViewById(R.id.btn_back_cat);
        backButton.setOnClickListener(new VodClickListener(this, 0));
        EditText searchInput = findViewById(R.id.search_view);
        searchInput.addTextChangedListener(new SearchTextWatcher(this, 2));
        List<VodCategory> playlistCategories;
        if (vodType == 2) {
            searchInput.setHint(this.getResources().getString(R.string.search_hint_series));
            playlistCategories = MainActivity.playlist.getSeriesCategories();
        } else {
            searchInput.setHint(this.getResources().getString(R.string.search_hint_movies));
            playlistCategories = MainActivity.playlist.getMovieCategories();
        }
        // Empty categories are left out. An item that appears in several categories enters the
        // grid once, matched by id and kept in first-seen order.
        categories = new ArrayList();
        ArrayList vods = new ArrayList();
        HashSet vodIds = new HashSet();
        for (VodCategory category : playlistCategories) {
            if (category.getVods().isEmpty()) continue;
            categories.add(category);
            for (Vod vod : category.getVods()) {
                if (!vodIds.contains(vod.getId())) {
                    vods.add(vod);
                    vodIds.add(vod.getId());
                }
            }
        }
        categoryList = findViewById(R.id.categories_vod);
        categoryAdapter = new ContentAdapter(this, this, categories);
        categoryList.setAdapter(categoryAdapter);
        // No detached rows are kept in the view cache, so a row scrolled back into view is bound
        // again.
        categoryList.setItemViewCacheSize(0);
        vodGrid = findViewById(R.id.vod_grid);
        vodGridAdapter = new VodListAdapter(this, vods);
        vodGrid.setAdapter(vodGridAdapter);
        vodGrid.setOnItemClickListener(new VodItemClickListener(this, 0));
        vodGrid.setOnItemLongClickListener(new MediaLongClickListener(this, 1));
        vodGrid.setOnItemSelectedListener(new NoOpItemSelectedListener());
        RelativeLayout sortButton = findViewById(R.id.sort_button);
        sortButton.setOnClickListener(new VodClickListener(this, 1));
        sortMenu = findViewById(R.id.vod_sort_list);
        sortMenu.setOnItemClickListener(new VodItemClickListener(this, 1));
        // Each entry pairs a label with a mode id. The menu order does not follow the ids: rating,
        // with id 3, is listed last.
        ArrayList sortModes = new ArrayList();
        sortModes.add(new AbstractMap.SimpleEntry(this.getResources().getString(R.string.sort_default), Integer.valueOf(0)));
        sortModes.add(new AbstractMap.SimpleEntry(this.getResources().getString(R.string.sort_name_asc), Integer.valueOf(1)));
        sortModes.add(new AbstractMap.SimpleEntry(this.getResources().getString(R.string.sort_name_desc), Integer.valueOf(2)));
        sortModes.add(new AbstractMap.SimpleEntry(this.getResources().getString(R.string.sort_added_newest), Integer.valueOf(4)));
        sortModes.add(new AbstractMap.SimpleEntry(this.getResources().getString(R.string.sort_added_oldest), Integer.valueOf(5)));
        sortModes.add(new AbstractMap.SimpleEntry(this.getResources().getString(R.string.sort_rating), Integer.valueOf(3)));
        sortAdapter = new SortAdapter(this, sortModes, 2);
        sortMenu.setAdapter(sortAdapter);
        sortComparator = new SortComparator(0, this);
        backCallback = new BackPressCallback(this, 1);
        getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // When recents has items, the recent category is made the first row. It is refreshed if it
        // is already first and inserted at position 0 otherwise. Nothing changes when categories
        // is empty.
        if (!skipResume) {
            VodCategory recentCategory;
            List recentList;
            if (vodType == 2) {
                recentCategory = MainActivity.playlist.getSeriesCategories().get(0);
                recentList = MainActivity.recentSeries;
            } else {
                recentCategory = MainActivity.playlist.getMovieCategories().get(0);
                recentList = MainActivity.recentMovies;
            }
            if (!recentList.isEmpty() && !categories.isEmpty()) {
                VodCategory firstCategory = (VodCategory) categories.get(0);
                if (firstCategory.equals(recentCategory)) {
                    categoryAdapter.notifyItemChanged(0);
                } else {
                    categories.add(0, recentCategory);
                    categoryAdapter.notifyItemInserted(0);
                }
            }
        }
        // Cleared on every resume, so only the resume that follows onCreate is skipped.
        skipResume = false;
    }
}
