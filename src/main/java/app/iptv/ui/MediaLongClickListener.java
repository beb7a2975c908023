/*
 * Handles long presses in two lists: mode 0 acts on a stream in the live screen, and any other
 * mode toggles the favourite of the pressed VOD item. Both return true, marking the long press as
 * consumed.
 */
package app.iptv.ui;

import android.view.View;
import android.widget.AdapterView;

import com.garvevo.iptvplayer.activities.LiveStreamActivity;
import com.garvevo.iptvplayer.activities.VodActivity;
import com.garvevo.iptvplayer.xtream.LiveCategory;
import com.garvevo.iptvplayer.xtream.LiveStream;
import com.garvevo.iptvplayer.xtream.Vod;

import java.util.List;

import app.dialog.OptionDialog;

public final class MediaLongClickListener implements AdapterView.OnItemLongClickListener {
    public final int mode;
    public final BaseActivity owner;

    public MediaLongClickListener(BaseActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, final int position, long id) {
        switch (this.mode) {
            case 0:
                LiveStreamActivity activity = (LiveStreamActivity) this.owner;
                
                // Index 1 of whichever list is currently shown, live or radio, is the category
                // compared below.
                LiveCategory category = activity.liveMode
                    ? activity.playlist.getLiveCategories().get(1)
                    : activity.playlist.getRadioCategories().get(1);
                
                // The pressed stream and position are stored before branching, since the dialog's
                // listeners and toggleFavorite both run without arguments.
                activity.selectedStream = (LiveStream) activity.streamAdapter.visibleItems.get(position);
                activity.position = position;
                
                // When category 1 equals currentCategory, a two-option dialog is shown.
                // Otherwise the favourite flag is toggled at once.
                if (LiveStreamActivity.currentCategory.equals(category)) {
                    OptionDialog dialog = new OptionDialog(activity);
                    
                    // Option one, action 0, starts reordering; option two toggles the favourite.
                    View.OnClickListener positiveAction = new DialogClickListener(activity, dialog, 0);
                    dialog.firstOption.setOnClickListener(positiveAction);
                    
                    View.OnClickListener negativeAction = new DialogClickListener(activity, dialog, 1);
                    dialog.secondOption.setOnClickListener(negativeAction);
                    
                    dialog.show();
                } else {
                    activity.toggleFavorite();
                }
                return true;
                
            default: 
                VodActivity vodActivity = (VodActivity) this.owner;
                // position indexes displayedItems, the filtered and sorted list the grid shows,
                // not sourceItems.
                List<Vod> items = vodActivity.vodGridAdapter.displayedItems;
                vodActivity.toggleFavorite(items.get(position));
                return true;
        }
    }
}
