/*
 * Handles the two options of the dialog that a long press on a live stream opens: action 0 starts
 * reordering, any other value toggles the favourite, and both dismiss the dialog.
 */
package app.iptv.ui;

import android.view.View;

import com.garvevo.iptvplayer.activities.LiveStreamActivity;
import com.garvevo.iptvplayer.xtream.LiveCategory;

import app.dialog.OptionDialog;

public final class DialogClickListener implements View.OnClickListener {
    public final int action;
    public final LiveStreamActivity activity;
    public final OptionDialog dialog;

    public DialogClickListener(LiveStreamActivity activity, OptionDialog dialog, int action) {
        this.action = action;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        OptionDialog dialog = this.dialog;
        LiveStreamActivity activity = this.activity;
        switch (this.action) {
            case 0:
                activity.reordering = true;
                // The stream grid is disabled while reordering, and the stream list is redrawn
                // so it reflects reordering.
                activity.gridView.setEnabled(false);
                activity.streamAdapter.notifyDataSetChanged();
                dialog.dismiss();
                return;
            default:
                LiveCategory category = LiveStreamActivity.currentCategory;
                // It takes no argument; MediaLongClickListener stores the pressed stream and its
                // position on the activity before showing this dialog.
                activity.toggleFavorite();
                dialog.dismiss();
        }
    }
}
