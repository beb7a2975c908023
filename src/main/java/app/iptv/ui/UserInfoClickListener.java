/*
 * Dispatches the account screen's buttons by mode, fixed per button: close the screen, open the
 * login dialog, or run a fresh LoginTask against the current playlist.
 */
package app.iptv.ui;

import android.view.View;

import com.garvevo.iptvplayer.activities.MainActivity;
import com.garvevo.iptvplayer.activities.UserInfoActivity;

import app.dialog.LoginDialog;
import storage.PlaylistStorage;
import tasks.LoginTask;

/**
 * Buttons of the account screen: 0 goes back, 1 switches server through the login dialog and 2
 * logs in again with the stored URL. onLoginResult enables both buttons again.
 */
public final class UserInfoClickListener implements View.OnClickListener {
    public final UserInfoActivity activity;
    public final int mode;

    public UserInfoClickListener(UserInfoActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
        // Mode 0 only closes the screen.
        activity.finish();
            } break;

            case 1: {
        new LoginDialog(activity).show();
            } break;

            default: {
        // Both buttons are disabled before the task starts, so a second login cannot be launched
        // while one is running.
        activity.switchServerButton.setEnabled(false);
        activity.reloadButton.setEnabled(false);
        // A new LoginTask is built on every click, because an AsyncTask instance can execute only
        // once. It is kept on the activity.
        activity.loginTask = new LoginTask(activity);
        // The URL is looked up by the current playlist's name, so MainActivity.playlist must be
        // set.
        activity.loginTask.execute(PlaylistStorage.getPlayerApiUrl(activity, MainActivity.playlist.getName()));
            }
        }
    }
}
