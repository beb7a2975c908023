/*
 * Turns a click in one of the live browser's two lists into an action on LiveStreamActivity: a
 * category change, or a start of LivePlayerActivity with the clicked stream. The mode is fixed
 * when the listener is built, so each list gets its own instance.
 */
package app.iptv.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.garvevo.iptvplayer.activities.LivePlayerActivity;
import com.garvevo.iptvplayer.activities.LiveStreamActivity;

/**
 * Clicks in the live browser. Mode 0 is the category list, mode 1 the stream grid. The id given
 * by LiveStreamAdapter is the item's index in the full list, so a filtered list still selects and
 * plays the right item.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final LiveStreamActivity activity;
    public final int mode;

    public ItemClickListener(LiveStreamActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (mode) {
            case 0:
                // The cast to int is safe for ids from LiveStreamAdapter, which are list indexes.
                activity.selectCategory((int) id);
                break;
            // Any mode other than 0 takes this branch, so it plays rather than selects.
            default:
                Intent intent = new Intent(activity, LivePlayerActivity.class);
                // index in LiveStreamActivity.currentCategory's streams
                intent.putExtra("channel_id_key", (int) id);
                // liveMode is read at click time, so the player gets the browser's current mode.
                intent.putExtra("tv_mode_key", activity.liveMode);
                activity.startActivity(intent);
                break;
        }
    }
}
