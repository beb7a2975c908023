/*
 * Checks the account screen, opened from the main screen's playlist panel: it shows the stored
 * login, toggles password masking, reloads account data from the server and switches server
 * through LoginDialog. The stored login is altered so its port differs from the server's, so the
 * first reload has to replace it. A second alteration only changes max_connections, so that reload
 * updates the account data without flagging the lists. The static MainActivity.needsReload links
 * the screens: the account screen sets it, and MainActivity's resume clears it and reloads.
 */
package com.garvevo.iptvplayer.main;

import static com.garvevo.iptvplayer.AppFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.MainActivity;
import com.garvevo.iptvplayer.activities.UserInfoActivity;
import com.garvevo.iptvplayer.xtream.XtreamHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dialog.LoginDialog;
import prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    static String text(UserInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void accountShowsStoredLoginTogglesPasswordAndReloadsOrSwitchesServer() throws Exception {
        // Stores the DEMO playlist with the demo credentials and the server's base URL.
        storePlaylist(DEMO, "demo", "demo", stub().baseUrl());
        // The stored login names another port than the server now answers with.
        SharedPreferences prefs = PrefsHelper.getPreferences(org.robolectric.RuntimeEnvironment.getApplication());
        String port = "\"port\":\"" + stub().port() + "\"";
        // Rewrites the stored login JSON so its "port" field reads "1" instead of the server's
        // real port.
        prefs.edit().putString("login_info" + DEMO, prefs.getString("login_info" + DEMO, "").replace(port, "\"port\":\"1\"")).commit();
        MainActivity.needsReload = false;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitUntil(() -> loaded(main), 20000);
        main.playlistPanel.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        UserInfoActivity account = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();

        assertEquals("demo", text(account, R.id.account_username_text));
        // The screen shows the stored login as it is, port "1" included, not what the server would
        // report now.
        assertEquals("127.0.0.1", text(account, R.id.server_url_text));
        assertEquals("1", text(account, R.id.server_port_text));
        assertEquals("http", text(account, R.id.server_protocol_text));
        assertEquals("1", text(account, R.id.max_connections_text));
        // The server time zone shown equals the JVM's default zone id.
        assertEquals(java.util.TimeZone.getDefault().getID(), text(account, R.id.server_time_zone_text));
        assertNotEquals(main.getString(R.string.date_unlimited), text(account, R.id.account_expiration_text));
        // The expiry is not shown as unlimited, and the creation date contains a four-digit year.
        assertTrue(text(account, R.id.account_created_at_text).matches(".*\\d{4}.*"));

        TextView password = account.passwordText;
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        View eye = account.findViewById(R.id.refresh_title_tooltip);
        // Clicking the eye removes the transformation so the password shows in plain text; a
        // second click masks it again.
        eye.performClick();
        assertNull(password.getTransformationMethod());
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // Reload: the server details changed, so the stored login is replaced.
        account.reloadButton.performClick();
        // Both buttons stay disabled and the overlay shows while the request runs.
        assertFalse(account.reloadButton.isEnabled() || account.switchServerButton.isEnabled());
        assertEquals(View.VISIBLE, account.loadingOverlay.getVisibility());
        waitUntil(() -> account.reloadButton.isEnabled(), 10000);
        assertEquals(main.getString(R.string.playlist_updated), ShadowToast.getTextOfLatestToast());
        // The stored login holds the server's real port again, the port field shows it, and
        // needsReload is set because the server details changed.
        assertTrue(prefs.getString("login_info" + DEMO, "").contains(port));
        assertEquals(String.valueOf(stub().port()), text(account, R.id.server_port_text));
        assertTrue(MainActivity.needsReload);

        // Reload again: same server, fresher account data: stored and shown, the lists are not reloaded.
        String stale = prefs.getString("login_info" + DEMO, "").replace("\"max_connections\":\"1\"", "\"max_connections\":\"9\"");
        prefs.edit().putString("login_info" + DEMO, stale).commit();
        MainActivity.playlist.setLoginInfo(XtreamHelper.getLoginInfo(stale));
        MainActivity.needsReload = false;
        ShadowToast.reset();
        account.reloadButton.performClick();
        waitUntil(() -> account.reloadButton.isEnabled(), 10000);
        assertEquals(main.getString(R.string.playlist_updated), ShadowToast.getTextOfLatestToast());
        // Only account data differed, so needsReload stays false while the stored and shown value
        // return to 1.
        assertFalse(MainActivity.needsReload);
        assertTrue(prefs.getString("login_info" + DEMO, "").contains("\"max_connections\":\"1\""));
        assertEquals("1", text(account, R.id.max_connections_text));

        // Switch server: the login dialog for this playlist with its server filled in.
        account.switchServerButton.performClick();
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        assertEquals(DEMO, dialog.nameInput.getText().toString());
        // The name field holds DEMO and is disabled, so switching server keeps the same playlist.
        assertFalse(dialog.nameInput.isEnabled());
        assertEquals(stub().baseUrl(), dialog.serverInput.getText().toString());
        dialog.usernameInput.setText("trial");
        dialog.passwordInput.setText("trial123");
        dialog.saveButton.performClick();
        waitUntil(() -> !dialog.isShowing(), 10000);
        assertEquals("trial", text(account, R.id.account_username_text));
        // The stored player_api URL ends with the new credentials, and the lists are flagged for
        // reload.
        assertTrue(prefs.getString("player_api" + DEMO, "").endsWith("username=trial&password=trial123"));
        assertTrue(MainActivity.needsReload);

        // Back on the main screen the playlist is loaded again with the new login.
        account.findViewById(R.id.btn_back_cat).performClick();
        assertTrue(account.isFinishing());
        // Pausing and resuming MainActivity clears needsReload and loads the playlist with the
        // trial login.
        controller.pause().resume();
        assertFalse(MainActivity.needsReload);
        waitUntil(() -> loaded(main), 20000);
        assertEquals("trial", MainActivity.playlist.getLoginInfo().getUserInfo().getUsername());
    }
}
