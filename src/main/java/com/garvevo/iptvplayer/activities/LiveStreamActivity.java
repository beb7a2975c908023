/*
 * Browser for live and radio categories: a category list beside a grid of the selected category's
 * streams. selectCategory stores the choice in the static currentCategory, which
 * LivePlayerActivity reads for its channel list. While reordering is set, D-pad keys move the item
 * at position, each move swapping the stream and its favorite id and saving the ids;
 * toggleFavorite adds or removes selectedStream. Category index 1 of each mode is treated as
 * favorites.
 */
package com.garvevo.iptvplayer.activities;

import app.iptv.ui.ActivityClickListener;
import app.iptv.ui.BaseActivity;
import app.iptv.ui.ItemClickListener;
import app.iptv.ui.LiveStreamAdapter;
import app.iptv.ui.SearchTextWatcher;
import app.iptv.ui.MediaLongClickListener;
import app.iptv.ui.ActionClickListener2;

import storage.PlaylistStorage;

import widget.NoOpItemSelectedListener;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.xtream.LiveCategory;
import com.garvevo.iptvplayer.xtream.LiveStream;
import com.garvevo.iptvplayer.xtream.XtreamPlaylist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Xtream LIVE STREAMS ACTIVITY (BROWSER ACTIVITY)
 */

public class LiveStreamActivity extends BaseActivity {

    // variables

    public boolean  liveMode;

    /**
     * Set from MainActivity.playlist in onCreate.
     */
    public XtreamPlaylist  playlist;
    public LiveCategory lastCategory;
    /**
     * Stream acted on by toggleFavorite and by reordering; cleared when reordering ends.
     */
    public LiveStream    selectedStream;
    /**
     * While true, D-pad keys move the item at position instead of moving focus.
     */
    public boolean reordering;
    /**
     * Index in currentCategory's stream list of the item being moved; moveItem advances it with
     * each step.
     */
    public int position;

    /**
     * Static; LivePlayerActivity reads it for its channel list and to tell whether it is playing
     * from the history category.
     */
    public static LiveCategory			currentCategory;

    // views

    public EditText streamSearch;
    public EditText categorySearch;
    /**
     * One adapter is built on the category list, the other gets the current category's streams in
     * selectCategory.
     */
    public LiveStreamAdapter categoryAdapter, streamAdapter;

    public GridView gridView;

    /** Called when keys are pressed */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While reordering, D-pad presses are consumed so the grid does not move focus; the move
        // itself happens on release.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (reordering) {
                        return true;
                    }
            }
        }
        else if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (reordering) {
                        // Each direction checks bounds first because moveItem swaps without
                        // checks; left needs an item before position.
                        if (position > 0) {
                            moveItem(-1);
                        }
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (reordering) {
                        // Right needs an item after position: with 10 streams, position 9 stays.
                        if (position < currentCategory.getLiveStreams().size() - 1) {
                            moveItem(+1);
                        }
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (reordering) {
                        // Up moves a whole row: with 4 columns, position 5 goes to 1, while
                        // positions 0 to 3 stay.
                        if (position >= gridView.getNumColumns()) {
                            moveItem(-gridView.getNumColumns());
                        }
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (reordering) {
                        // The bound check for down is inside moveDown.
                        moveDown();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (reordering) {
                        // Center ends reordering, clears selectedStream and re-enables the grid.
                        reordering = false;
                        selectedStream = null;
                        streamAdapter.notifyDataSetChanged();
                        gridView.setEnabled(true);
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public final void moveDown() {
        // if can go down one row
        if (position < currentCategory.getLiveStreams().size() - gridView.getNumColumns()) {
            moveItem(gridView.getNumColumns());
        }
    }

    public final void moveItem(int steps) {
        ArrayList<Integer> favorites;
        String favoritesLabel;
        // Chooses the favorites id list and storage label of the current mode.
        if (liveMode) {
            favorites = MainActivity.liveFavorites;
            favoritesLabel = "favorites_";
        }
        else {
            favorites = MainActivity.radioFavorites;
            favoritesLabel = "radio_favorites_";
        }

        // swap the stream and its saved id
        Collections.swap(currentCategory.getLiveStreams(), position, position + steps);
        // The stream list and the favorites id list are swapped at the same indices, so both must
        // be in the same order; the ids are saved after every single step.
        Collections.swap(favorites, position, position + steps);

        // save favorites
        PlaylistStorage.saveIds(MainActivity.playlist.getName(), favorites, favoritesLabel, LiveStreamActivity.this);

        // follow the moved stream
        position += steps;
        streamAdapter.notifyDataSetChanged();
        // Keeps the moved item in view, offset half the grid height from the top.
        gridView.setSelectionFromTop(position, gridView.getHeight() / 2);
    }

    public final void selectCategory(int index) {
        // update current category
        currentCategory = liveMode ? playlist.getLiveCategories().get(index) : playlist.getRadioCategories().get(index);
        // lastCategory and the static currentCategory hold the same category after each selection.
        lastCategory = currentCategory;

        List<LiveStream> streams = currentCategory.getLiveStreams();
        // allItems and visibleItems start as the same list, so every stream of the category is
        // shown.
        streamAdapter.allItems = streamAdapter.visibleItems = streams;
        streamAdapter.notifyDataSetChanged();

        // notify the category adapter
        categoryAdapter.notifyDataSetChanged();

        // reset stream search
        streamSearch.getText().clear();
    }

    public final void toggleFavorite() {

        // add to favorites category
        ArrayList<Integer> favorites;
        String favoritesLabel;
        List<LiveStream> favoriteStreams;
        if (liveMode) {
            favorites = MainActivity.liveFavorites;
            favoritesLabel = "favorites_";
            // Index 1 of each mode's category list is the favorites category kept in step with the
            // id list.
            favoriteStreams = playlist.getLiveCategories().get(1).getLiveStreams();
        }
        else {
            favorites = MainActivity.radioFavorites;
            favoritesLabel = "radio_favorites_";
            favoriteStreams = playlist.getRadioCategories().get(1).getLiveStreams();
        }

        // add or remove the selected stream
        if (selectedStream.isFavorite()) {
            // selectedStream must be set; Integer.valueOf makes the remove match the id value, not
            // an index.
            favoriteStreams.remove(selectedStream);
            favorites.remove(Integer.valueOf(selectedStream.getStreamId()));
            selectedStream.setFavorite(false);
        }
        else {
            // New favorites go to the end of both lists, keeping them in the same order for
            // moveItem.
            favoriteStreams.add(selectedStream);
            favorites.add(selectedStream.getStreamId());
            selectedStream.setFavorite(true);
        }

        // save favorites
        PlaylistStorage.saveIds(MainActivity.playlist.getName(), favorites, favoritesLabel, LiveStreamActivity.this);

        // Both adapters are refreshed so the favorites category and the stream grid show the
        // change.
        categoryAdapter.notifyDataSetChanged();
        streamAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_channels);

        playlist = MainActivity.playlist;
        // Starts in live mode; the radio switch flips liveMode.
        liveMode = true;

        findViewById(R.id.btn_back_cat).setOnClickListener(new ActivityClickListener(LiveStreamActivity.this, 0));

        // categories
        ListView categoryList = findViewById(R.id.category_list);
        NoOpItemSelectedListener noOpListener = new NoOpItemSelectedListener();

        categoryList.setOnItemClickListener(new ItemClickListener(LiveStreamActivity.this, 0));
        categoryList.setOnItemSelectedListener(noOpListener);

        // The category adapter is built on the live categories.
        categoryAdapter = new LiveStreamAdapter(this, playlist.getLiveCategories());
        categoryList.setAdapter(categoryAdapter);

        // select first category with streams
        int startCategoryIndex = 1;
        // Starts on the favorites category (index 1) unless it has no streams, then on index 0.
        if (playlist.getLiveCategories().get(1).getLiveStreams().isEmpty()) {
            startCategoryIndex = 0;
        }

        // category search
        categorySearch = findViewById(R.id.category_search);
        categorySearch.addTextChangedListener(new SearchTextWatcher(LiveStreamActivity.this, 0));

        // streams
        LinearLayout currentBtn = findViewById(R.id.current_btn);
        currentBtn.setOnClickListener(new ActivityClickListener(LiveStreamActivity.this, 1));
        gridView = findViewById(R.id.grid);
        gridView.setOnItemSelectedListener(noOpListener);
        gridView.setOnItemClickListener(new ItemClickListener(LiveStreamActivity.this, 1));
        gridView.setOnItemLongClickListener(new MediaLongClickListener(LiveStreamActivity.this, 0));
        // The stream adapter gets its items in selectCategory, which runs before it is attached to
        // the grid.
        streamAdapter = new LiveStreamAdapter(this);

        streamSearch = findViewById(R.id.stream_search);
        streamSearch.addTextChangedListener(new SearchTextWatcher(LiveStreamActivity.this, 1));

        // stream settings
        ImageView moreSettings = findViewById(R.id.more_settings);
        RelativeLayout moreSettingsLayout = findViewById(R.id.more_settings_layout);
        moreSettingsLayout.setOnClickListener(new ActionClickListener2(LiveStreamActivity.this, moreSettings, currentBtn, 0));

        // show the start category
        selectCategory(startCategoryIndex);

        // after all preparing, init the adapter
        gridView.setAdapter(streamAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes both lists on return, since LivePlayerActivity reorders the history lists
        // while playing.
        if (streamAdapter != null) {
            streamAdapter.notifyDataSetChanged();
        }
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
    }

}
