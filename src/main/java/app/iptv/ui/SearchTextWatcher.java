/*
 * Reacts to each change of a search box's text; the other two callbacks do nothing. Mode 0 filters
 * the live screen's categories, mode 1 its streams, and any other mode drives the VOD search,
 * which swaps the category list for the results grid.
 */
package app.iptv.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.garvevo.iptvplayer.activities.LiveStreamActivity;
import com.garvevo.iptvplayer.activities.VodActivity;

public final class SearchTextWatcher implements TextWatcher {
    public final BaseActivity activity;
    public final int mode;

    public SearchTextWatcher(BaseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (this.mode) {
            case 0:
                LiveStreamAdapter adapter = ((LiveStreamActivity) this.activity).categoryAdapter;
                // A new FilterTask is made for every change, with the mode matching the adapter
                // passed in.
                new FilterTask(adapter, 0).filter(s);
                return;
            case 1:
                LiveStreamAdapter adapter2 = ((LiveStreamActivity) this.activity).streamAdapter;
                new FilterTask(adapter2, 1).filter(s);
                return;
            default:
                VodActivity activity = (VodActivity) this.activity;
                // An empty box shows the category list again and runs no filter, so the hidden
                // grid keeps its last results.
                if (s.length() == 0) {
                    activity.categoryList.setVisibility(View.VISIBLE);
                    activity.vodGrid.setVisibility(View.GONE);
                } else {
                    activity.categoryList.setVisibility(View.GONE);
                    activity.vodGrid.setVisibility(View.VISIBLE);
                    // The sort is brought in line with the activity's sort mode first, so
                    // filtering reads the current sortedItems.
                    activity.vodGridAdapter.refreshSort();
                    VodListAdapter listAdapter = activity.vodGridAdapter;
                    new FilterTask(listAdapter, 2).filter(s);
                }
        }
    }
}
