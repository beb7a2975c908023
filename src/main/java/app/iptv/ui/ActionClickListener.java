/*
 * Routes one button click by mode to the guide screen, an info dialog or the login dialog. target
 * is cast to the type that mode expects, so a mismatched pair fails with a ClassCastException only
 * when clicked.
 */
package app.iptv.ui;

import android.view.View;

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

            // Every mode other than 0 and 4 lands here, so target must be a LoginDialog.
            default: {
        LoginDialog dialog = (LoginDialog) target;
        dialog.playlistName = dialog.nameInput.getText().toString();
        // The server, username and password fields are joined into one player API URL, which the
        // login task then receives.
        dialog.serverUrl = XtreamHelper.getPlayerApiUrl(dialog.serverInput.getText().toString(), dialog.usernameInput.getText().toString(), dialog.passwordInput.getText().toString());
        // onLoginResult enables save again for every result.
        dialog.saveButton.setEnabled(false);
        // Disabling save before this keeps a second tap from starting another task while this one
        // runs.
        dialog.loginTask = new LoginTask(dialog);
        dialog.loginTask.execute(dialog.serverUrl);
            }
        }
    }
}
