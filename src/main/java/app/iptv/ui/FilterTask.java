/*
 * Filters an adapter's list by a typed query in one of three modes: 0 matches LiveCategory names
 * and 1 matches LiveStream names in a LiveStreamAdapter, while any other value matches series or
 * VOD entries in a VodListAdapter. performFiltering builds the matching list and records the query
 * on the adapter, then publishResults installs that list as the adapter's shown items and redraws.
 * Android's Filter runs the first on a worker thread and the second on the UI thread. When a query
 * grows longer than the one before, matching searches only the previous results instead of the
 * full list.
 */
package app.iptv.ui;

import android.widget.BaseAdapter;
import android.widget.Filter;

import com.garvevo.iptvplayer.xtream.LiveCategory;
import com.garvevo.iptvplayer.xtream.LiveStream;
import com.garvevo.iptvplayer.xtream.Series;
import com.garvevo.iptvplayer.xtream.Vod;

import java.util.ArrayList;
import java.util.List;

public final class FilterTask extends Filter {
    public final BaseAdapter adapter;
    /**
     * 0, 1 or any other value; it also decides which adapter type the adapter field is cast to.
     */
    public final int mode;

    public FilterTask(BaseAdapter adapter, int mode) {
        this.mode = mode;
        this.adapter = adapter;
    }

    @Override
    public final Filter.FilterResults performFiltering(CharSequence constraint) {
        Filter.FilterResults results;
        switch (this.mode) {
            case 0:
                results = new Filter.FilterResults();
                LiveStreamAdapter adapter = (LiveStreamAdapter) this.adapter;
                // A null or empty query matches everything, and the allItems list itself is
                // returned.
                if (constraint != null && constraint.length() != 0) {
                    ArrayList filtered = new ArrayList();
                    // Matching is a case-insensitive substring test, lowering both sides with the
                    // default locale.
                    String constraintStr = constraint.toString().toLowerCase();
                    // A query longer than the last one can only narrow the results, so it searches
                    // visibleItems: typing 'ne' then 'new' filters the 'ne' matches, while going
                    // back to 'ne' restarts from allItems.
                    List source = (adapter.filterText == null || constraint.length() <= adapter.filterText.length())
                        ? adapter.allItems
                        : adapter.visibleItems;
                    
                    for (LiveCategory category : (List<LiveCategory>) source) {
                        // Items with a null name never match.
                        if (category.getName() != null && category.getName().toLowerCase().contains(constraintStr)) {
                            filtered.add(category);
                        }
                    }
                    results.count = filtered.size();
                    results.values = filtered;
                } else {
                    results.count = adapter.allItems.size();
                    results.values = adapter.allItems;
                }
                // Stored after filtering so the next call can compare lengths against it.
                adapter.filterText = constraint;
                break;
            case 1:
                results = new Filter.FilterResults();
                LiveStreamAdapter adapter2 = (LiveStreamAdapter) this.adapter;
                if (constraint != null && constraint.length() != 0) {
                    ArrayList filtered2 = new ArrayList();
                    String constraintStr2 = constraint.toString().toLowerCase();
                    // Same narrowing rule as mode 0, applied to streams.
                    List source2 = (adapter2.filterText == null || constraint.length() <= adapter2.filterText.length())
                        ? adapter2.allItems
                        : adapter2.visibleItems;
                    
                    for (LiveStream stream : (List<LiveStream>) source2) {
                        if (stream.getName() != null && stream.getName().toLowerCase().contains(constraintStr2)) {
                            filtered2.add(stream);
                        }
                    }
                    results.count = filtered2.size();
                    results.values = filtered2;
                } else {
                    results.count = adapter2.allItems.size();
                    results.values = adapter2.allItems;
                }
                adapter2.filterText = constraint;
                break;
            default:
                results = new Filter.FilterResults();
                VodListAdapter listAdapter = (VodListAdapter) this.adapter;
                if (constraint != null && constraint.length() != 0) {
                    ArrayList filtered3 = new ArrayList();
                    String constraintStr3 = constraint.toString().toLowerCase();
                    
                    List source3;
                    // Same narrowing rule, but filterPending (set by a sort reset) forces a
                    // restart from sortedItems. Clearing it limits the effect to this pass.
                    if (listAdapter.filterPending || listAdapter.lastQuery == null || constraint.length() <= listAdapter.lastQuery.length()) {
                        source3 = listAdapter.sortedItems;
                    } else {
                        source3 = listAdapter.displayedItems;
                    }
                    listAdapter.filterPending = false;
                    
                    // Anything that is not a Series is cast to Vod, so the list may hold only
                    // these two kinds.
                    for (Object object : source3) {
                        if (object instanceof Series) {
                            Series series = (Series) object;
                            // A series matches when any of name, cast, director or genre contains
                            // the query; a VOD entry is matched on its name alone.
                            if ((series.getName() != null && series.getName().toLowerCase().contains(constraintStr3)) ||
                                (series.getCast() != null && series.getCast().toLowerCase().contains(constraintStr3)) ||
                                (series.getDirector() != null && series.getDirector().toLowerCase().contains(constraintStr3)) ||
                                (series.getGenre() != null && series.getGenre().toLowerCase().contains(constraintStr3))) {
                                
                                filtered3.add(series);
                            }
                        } else if (((Vod) object).getName() != null && ((Vod) object).getName().toLowerCase().contains(constraintStr3)) {
                            filtered3.add((Vod) object);
                        }
                    }
                    // Only values is set in this mode; publishResults reads nothing else.
                    results.values = filtered3;
                } else {
                    // An empty query shows the adapter's items list, not sortedItems.
                    results.values = listAdapter.items;
                }
                listAdapter.lastQuery = constraint;
                break;
        }
        return results;
    }

    @Override
    public final void publishResults(CharSequence constraint, Filter.FilterResults results) {
        switch (this.mode) {
            case 0:
                // Each mode replaces the adapter's shown list and calls notifyDataSetChanged so
                // the view redraws from it.
                List list = (List) results.values;
                LiveStreamAdapter adapter = (LiveStreamAdapter) this.adapter;
                adapter.visibleItems = list;
                adapter.notifyDataSetChanged();
                break;
            case 1:
                ArrayList list2 = (ArrayList) results.values;
                LiveStreamAdapter adapter2 = (LiveStreamAdapter) this.adapter;
                adapter2.visibleItems = list2;
                adapter2.notifyDataSetChanged();
                break;
            default:
                ArrayList list3 = (ArrayList) results.values;
                ((VodListAdapter) this.adapter).displayedItems = list3;
                this.adapter.notifyDataSetChanged();
                break;
        }
    }
}
