/*
 * Shows the account and server details held in MainActivity.playlist's login info, and handles the
 * result of a login request. onCreate wires the back, switch-server and reload buttons to
 * UserInfoClickListener with codes 0, 1 and 2, wires a password toggle, and then fills every text
 * view. As a LoginCallback, showProgress shows a loading overlay and onLoginResult hides it.
 * onLoginResult then reports an error code, or saves a newly authenticated response per playlist
 * and refreshes the screen. onPause cancels any pending loginTask.
 */
package com.garvevo.iptvplayer.activities;

import app.iptv.ui.ActionClickListener3;
import app.iptv.ui.BaseActivity;
import app.iptv.ui.UserInfoClickListener;

import network.LoginResult;
import tasks.LoginTask;

import storage.PlaylistStorage;

import callbacks.LoginCallback;

import prefs.PrefsHelper;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.xtream.LoginInfo;
import com.garvevo.iptvplayer.xtream.XtreamHelper;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

public class UserInfoActivity extends BaseActivity implements LoginCallback {

    public static final int DEFAULT_MODE = 0;
    public RelativeLayout switchServerButton;
    public RelativeLayout reloadButton;
    /**
     * Set to true in onCreate before the toggle listener is attached. That listener receives this
     * activity and the eye icon.
     */
    public boolean passwordMasked;
    /**
     * Only a task that has been assigned is cancelled in onPause. Its outcome reaches this
     * activity through onLoginResult.
     */
    public LoginTask loginTask;
    public RelativeLayout loadingOverlay;
    public TextView usernameText, passwordText, expirationText, createdAtText, maxConnectionsText, activeConnectionsText, protocolText, urlText, portText, timeZoneText;
    /**
     * Reads every value from the playlist's current login info, so that info must be set before
     * this runs. onLoginResult calls it again after replacing the info. Connection counts are
     * formatted with %d. Dates go through PlaylistStorage.setDateText, which gets true for the
     * expiration date and false for the creation date.
     */
    public final void showAccountInfo() {
        usernameText.setText(MainActivity.playlist.getLoginInfo().getUserInfo().getUsername());
        passwordText.setText(MainActivity.playlist.getLoginInfo().getUserInfo().getPassword());
        PlaylistStorage.setDateText(MainActivity.playlist.getLoginInfo().getUserInfo().getExpirationDate(), expirationText, true, this);
        PlaylistStorage.setDateText(MainActivity.playlist.getLoginInfo().getUserInfo().getCreatedAt(), createdAtText, false, this);
        protocolText.setText(MainActivity.playlist.getLoginInfo().getServerInfo().getProtocol());
        urlText.setText(MainActivity.playlist.getLoginInfo().getServerInfo().getUrl());
        portText.setText(MainActivity.playlist.getLoginInfo().getServerInfo().getPortCalculated());
        activeConnectionsText.setText(String.format("%d", MainActivity.playlist.getLoginInfo().getUserInfo().getActiveConnections()));
        maxConnectionsText.setText(String.format("%d", MainActivity.playlist.getLoginInfo().getUserInfo().getMaxConnections()));
        timeZoneText.setText(MainActivity.playlist.getLoginInfo().getServerInfo().getTimeZone());
    }

    @Override
    public final void showProgress() {
        // Only shows the overlay. onLoginResult hides it again on every outcome.
        loadingOverlay.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        RelativeLayout backButton = findViewById(R.id.btn_back_cat);
        // All three buttons share UserInfoClickListener and are passed 0, 1 and 2 to tell them
        // apart.
        backButton.setOnClickListener(new UserInfoClickListener(this, 0));
        switchServerButton = findViewById(R.id.switch_server_button);
        switchServerButton.setOnClickListener(new UserInfoClickListener(this, 1));
        reloadButton = findViewById(R.id.user_info_reload_button);
        reloadButton.setOnClickListener(new UserInfoClickListener(this, 2));
        loadingOverlay = findViewById(R.id.user_info_loading_overlay);
        usernameText = findViewById(R.id.account_username_text);
        passwordText = findViewById(R.id.account_password_text);
        ImageView passwordEyeIcon = findViewById(R.id.password_eye_icon);
        passwordMasked = true;
        RelativeLayout passwordToggle = findViewById(R.id.refresh_title_tooltip);
        ActionClickListener3 passwordToggleListener = new ActionClickListener3(this, 3, passwordEyeIcon);
        passwordToggle.setOnClickListener(passwordToggleListener);
        expirationText = findViewById(R.id.account_expiration_text);
        createdAtText = findViewById(R.id.account_created_at_text);
        protocolText = findViewById(R.id.server_protocol_text);
        urlText = findViewById(R.id.server_url_text);
        portText = findViewById(R.id.server_port_text);
        activeConnectionsText = findViewById(R.id.active_connections_text);
        maxConnectionsText = findViewById(R.id.max_connections_text);
        timeZoneText = findViewById(R.id.server_time_zone_text);
        // Runs only after every text view has been looked up, because showAccountInfo writes to
        // each of them.
        showAccountInfo();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (loginTask != null) {
            loginTask.cancel(true);
        }
    }

    @Override
    public final void onLoginResult(LoginResult loginResult) {
        loadingOverlay.setVisibility(View.GONE);
        // Codes -5 through -1 each map to a fixed error toast. Any other code, including zero and
        // positive values, is treated as a response body to parse.
        switch (loginResult.code) {
            case -5:
                Toast.makeText(this, getResources().getString(R.string.xc_error_login_format), Toast.LENGTH_SHORT).show();
                break;
            case -4:
                Toast.makeText(this, getResources().getString(R.string.xc_error_denied), Toast.LENGTH_SHORT).show();
                break;
            case -3:
                Toast.makeText(this, getResources().getString(R.string.xc_error_connection), Toast.LENGTH_SHORT).show();
                break;
            case -2:
                Toast.makeText(this, getResources().getString(R.string.xc_error_invalid_url), Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(this, getResources().getString(R.string.xc_cancelled), Toast.LENGTH_SHORT).show();
                break;
            default:
                String playlistName;
                // The body bytes are decoded as UTF-8 before parsing. If XtreamHelper.getLoginInfo
                // returns null, the invalid-response toast is shown.
                String response = new String(loginResult.body, StandardCharsets.UTF_8);
                LoginInfo loginInfo = XtreamHelper.getLoginInfo(response);
                if (loginInfo != null) {
                    // Only auth == 1 counts as success. Missing user info or any other auth value
                    // shows the login error.
                    if (loginInfo.getUserInfo() != null && loginInfo.getUserInfo().getAuth() == 1) {
                        boolean serverChanged = true;
                        LoginInfo oldLoginInfo = MainActivity.playlist.getLoginInfo();
                        // The server counts as unchanged when both server infos are null, or when
                        // protocol, port, HTTPS port and URL all match. Objects.equals treats two
                        // null fields as equal. Example: the same URL with port 80 before and 8080
                        // after marks the server as changed.
                        if ((oldLoginInfo.getServerInfo() == null && loginInfo.getServerInfo() == null) || (oldLoginInfo.getServerInfo() != null && loginInfo.getServerInfo() != null && Objects.equals(oldLoginInfo.getServerInfo().getProtocol(), loginInfo.getServerInfo().getProtocol()) && Objects.equals(oldLoginInfo.getServerInfo().getPort(), loginInfo.getServerInfo().getPort()) && Objects.equals(oldLoginInfo.getServerInfo().getPortHttps(), loginInfo.getServerInfo().getPortHttps()) && Objects.equals(oldLoginInfo.getServerInfo().getUrl(), loginInfo.getServerInfo().getUrl())))
                            serverChanged = false;
                        playlistName = MainActivity.playlist.getName();
                        // The raw response is stored per playlist under "login_info" plus the
                        // playlist name; MainActivity is flagged for a reload only when the server
                        // details differ.
                        PrefsHelper.getPreferences(this).edit().putString("login_info" + playlistName, response).apply();
                        if (serverChanged) {
                            MainActivity.needsReload = true;
                        }
                        // Reads back and parses the string that was just saved, so the playlist
                        // ends up holding the stored response. apply() updates the in-memory
                        // preferences at once, so this read returns the new value.
                        loginInfo = XtreamHelper.getLoginInfo(PrefsHelper.getPreferences(this).getString("login_info" + playlistName, ""));
                        MainActivity.playlist.setLoginInfo(loginInfo);
                        showAccountInfo();
                        Toast.makeText(this, getResources().getString(R.string.playlist_updated), Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.xc_error_login), Toast.LENGTH_SHORT).show();
                        break;
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.xc_invalid_response), Toast.LENGTH_SHORT).show();
                    break;
                }
        }
        // Runs after every branch, including errors and cancellation, so both buttons are enabled
        // again whatever the outcome.
        switchServerButton.setEnabled(true);
        reloadButton.setEnabled(true);
    }
}
