/*
 * Long-press listener for a playlist row in MainActivity that asks for confirmation before
 * deleting it.
 */
package app.iptv.ui;

import android.view.View;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.MainActivity;

import app.dialog.InfoDialog;

public final class ItemLongClickHandler implements View.OnLongClickListener {
    public final ContentAdapter owner;
    /**
     * Playlist name captured at bind time; it fills the dialog message and is passed to the delete
     * action.
     */
    public final String name;

    public ItemLongClickHandler(ContentAdapter owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    /**
     * Opens a confirmation to delete the named playlist. The positive button goes to
     * ActionClickListener2 mode 1. Returning true consumes the long press.
     */
    @Override
    public boolean onLongClick(View view) {
        ContentAdapter owner = this.owner;
        String name = this.name;
        // The adapter's activity must be a MainActivity, else this cast throws.
        MainActivity activity = (MainActivity) owner.activity;
        InfoDialog dialog = new InfoDialog(activity);
        dialog.positiveButton.setOnClickListener(new ActionClickListener2(owner, name, dialog, 1));
        String s = activity.getResources().getString(R.string.delete_playlist_title);
        dialog.titleView.setText(s);
        // The name is substituted into the message's format string.
        s = activity.getResources().getString(R.string.delete_playlist_message, name);
        dialog.messageView.setText(s);
        dialog.show();
        return true;
    }
}
