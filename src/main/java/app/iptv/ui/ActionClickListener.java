package app.iptv.ui;

import android.view.View;
import android.widget.Toast;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.MainActivity;
import com.garvevo.iptvplayer.activities.TvGuideActivity;
import com.garvevo.iptvplayer.xtream.XtreamHelper;

import app.dialog.InfoDialog;
import app.dialog.LoginDialog;
import tasks.LoginTask;

/**
 * mode 0 closes the guide screen, 4 dismisses an InfoDialog and 5 submits the LoginDialog.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public ActionClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
        ((TvGuideActivity) target).finish();
            } break;

            case 4: {
        ((InfoDialog) target).dismiss();
            } break;

            default: {
        LoginDialog dialog = (LoginDialog) target;
        String name = dialog.nameInput.getText().toString();
        // A new playlist may not take the name of a stored one, whose rows and preferences are
        // keyed by that name.
        if (dialog.isNewLogin && ((MainActivity) dialog.activity).playlistNames.contains(name)) {
            Toast.makeText(dialog.activity, dialog.activity.getResources().getString(R.string.playlist_exists), Toast.LENGTH_SHORT).show();
            return;
        }
        dialog.playlistName = name;
        dialog.serverUrl = XtreamHelper.getPlayerApiUrl(dialog.serverInput.getText().toString(), dialog.usernameInput.getText().toString(), dialog.passwordInput.getText().toString());
        // onLoginResult enables save again for every result.
        dialog.saveButton.setEnabled(false);
        dialog.showProgress();
        dialog.loginTask = new LoginTask(dialog);
        dialog.loginTask.execute(dialog.serverUrl);
            }
        }
    }
}
