/*
 * Collects a playlist name, username, password and server for an account login, then handles the
 * result. The constructor registers this dialog as the TextWatcher of every input, so the save
 * button is enabled only while all four fields hold text. The save and password-visibility buttons
 * go to shared click handlers. The running task is kept in loginTask so cancelling the dialog can
 * stop it, and onLoginResult receives its outcome. On success the server and the raw response are
 * saved in preferences under keys suffixed with the playlist name, and the hosting activity either
 * creates the playlist or refreshes the current one.
 */
package app.dialog;

import network.LoginResult;
import tasks.LoginTask;
import storage.PlaylistStorage;
import callbacks.LoginCallback;

import app.iptv.ui.ActionClickListener;
import app.iptv.ui.ActionClickListener3;
import app.iptv.ui.BaseActivity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.MainActivity;
import com.garvevo.iptvplayer.activities.UserInfoActivity;
import com.garvevo.iptvplayer.xtream.LoginInfo;
import com.garvevo.iptvplayer.xtream.XtreamHelper;

import prefs.PrefsHelper;

import java.nio.charset.StandardCharsets;

public final class LoginDialog extends Dialog implements LoginCallback, TextWatcher
{
	public final BaseActivity activity;

	public final EditText nameInput;
	public final EditText usernameInput;
	public final EditText passwordInput;
	public final EditText serverInput;
	public final RelativeLayout saveButton;

	/**
	 * Tracks whether the password is hidden; set true in the constructor, before the visibility
	 * handler is attached.
	 */
	public boolean passwordMasked;

	/**
	 * Saved as the player_api preference for playlistName when a login succeeds. The constructor
	 * never sets serverUrl, and sets playlistName only when editing, so both must be set before a
	 * result arrives.
	 */
	public String serverUrl;
	public String playlistName;
	public LoginTask loginTask;
	public final ProgressBar progressBar;

	/**
	 * False only when the dialog is opened from the account info screen, where an existing
	 * playlist is edited instead of created.
	 */
	public boolean isNewLogin;

	public LoginDialog(BaseActivity baseActivity)
	{
		super(baseActivity);

		this.activity = baseActivity;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_xc_login);
		setCanceledOnTouchOutside(true);

		getWindow().setLayout(PlaylistStorage.dpToPx(416.0F, baseActivity), -2);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setOnCancelListener(new DialogCancelListener(this));

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		nameInput = (EditText) findViewById(R.id.name_input);
		nameInput.addTextChangedListener(this);

		usernameInput = (EditText) findViewById(R.id.username_input);
		usernameInput.addTextChangedListener(this);

		passwordInput = (EditText) findViewById(R.id.password_input);
		passwordInput.addTextChangedListener(this);

		ImageView imageView = (ImageView) findViewById(R.id.password_visibility);
		passwordMasked = true;

		RelativeLayout passwordVisibilityButton = (RelativeLayout) findViewById(R.id.password_visibility_button);
		passwordVisibilityButton.setOnClickListener(new ActionClickListener3(this, 6, imageView));

		serverInput = (EditText) findViewById(R.id.server_input);
		serverInput.addTextChangedListener(this);

		saveButton = (RelativeLayout) findViewById(R.id.save_button);
		saveButton.setOnClickListener( new ActionClickListener(5, this));
		saveButton.setEnabled(false);

		isNewLogin = true;
		// Editing an existing account locks the name to the current playlist and prefills the
		// server field from the stored player API URL.
		if (baseActivity instanceof UserInfoActivity)
		{
			isNewLogin = false;

			playlistName = MainActivity.playlist.getName();
			nameInput.setEnabled(false);
			nameInput.setText(playlistName);

			String value = PlaylistStorage.getPlayerApiUrl(baseActivity, playlistName);
			// Keeps only the text before the first "/player_api". A stored value of the form base
			// + "/player_api..." shows just base, and a value without that marker is shown whole.
			serverInput.setText(value.split("/player_api", 2)[0]);
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
	{
	}

	@Override
	public final void afterTextChanged(Editable paramEditable)
	{
	}

	@Override
	public final void showProgress()
	{
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
	{
		// Recomputed on every text change in any field. For example, when editing, name and server
		// are prefilled by setText, which also runs this method, but the button stays disabled
		// until username and password are typed too.
		saveButton.setEnabled((this.nameInput.length() > 0) && (this.usernameInput.getText().length() > 0) && (
										  this.passwordInput.getText().length() > 0) && (
										  this.serverInput.getText().length() > 0));
	}

	/**
	 * Shows the outcome of the login request; on success the server URL and the login info
	 * are stored and the playlist is added or refreshed.
	 */
	@Override
	public final void onLoginResult(LoginResult result)
	{
		// The spinner is hidden for every outcome, including cancellation and errors.
		progressBar.setVisibility(View.GONE);
		int code = result.code;
		switch (code)
		{
			// Negative codes are failures reported as a toast and leave the dialog open; any other
			// code is taken as a response body to parse.
			case -6:
			case -2:
				Toast.makeText(activity, this.getContext().getResources().getString(R.string.xc_error_invalid_url), Toast.LENGTH_SHORT).show();
				break;
			case -5:
				Toast.makeText(activity, this.getContext().getResources().getString(R.string.xc_error_login_format), Toast.LENGTH_SHORT).show();
				break;
			case -4:
				Toast.makeText(activity, this.getContext().getResources().getString(R.string.xc_error_denied), Toast.LENGTH_SHORT).show();
				break;
			case -3:
				Toast.makeText(activity, this.getContext().getResources().getString(R.string.xc_error_connection), Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(activity, this.getContext().getResources().getString(R.string.xc_cancelled), Toast.LENGTH_SHORT).show();
				break;
			default:
				String response = new String(result.body, StandardCharsets.UTF_8);
				LoginInfo loginInfo = XtreamHelper.getLoginInfo(response);
				if (loginInfo == null)
				{
					Toast.makeText(activity, this.getContext().getResources().getString(R.string.xc_invalid_response), Toast.LENGTH_SHORT).show();
					break;
				}
				// A parsed response counts as a login only when it carries user info whose auth
				// value is exactly 1.
				if ((loginInfo.getUserInfo() == null) || (loginInfo.getUserInfo().getAuth() != 1))
				{
					Toast.makeText(activity, this.getContext().getResources().getString(R.string.xc_error_login), Toast.LENGTH_SHORT).show();
					break;
				}

				// The raw response text is stored, not the parsed object, so it can be parsed
				// again later, as the account-info branch below does.
				SharedPreferences preferences = PrefsHelper.getPreferences(activity);
				preferences.edit().putString("player_api"+this.playlistName, this.serverUrl).apply();
				PrefsHelper.getPreferences(activity).edit().putString("login_info"+this.playlistName, response).apply();

				if (activity instanceof MainActivity)
				{
					MainActivity mainActivity = (MainActivity) activity;
					String playlistName = this.playlistName;

					SQLiteDatabase sqLiteDatabase = MainActivity.dbHelper.getWritableDatabase();
					ContentValues databaseValues = new ContentValues();
					databaseValues.put("playlist_name", playlistName);

					// insertOrThrow throws if the row cannot be inserted. That stops this method
					// before the in-memory list or the loaded playlist change and before the
					// dialog is dismissed.
					sqLiteDatabase.insertOrThrow("playlists", null, databaseValues);
					mainActivity.playlistNames.add(playlistName);

					mainActivity.loadPlaylist(playlistName);
					Toast.makeText(activity, this.getContext().getResources().getString(R.string.playlist_created), Toast.LENGTH_SHORT).show();
				}
				else if (activity instanceof UserInfoActivity)
				{
					UserInfoActivity userInfoActivity = (UserInfoActivity) activity;

					// Marks the main screen for reload, then rebuilds the current playlist's login
					// info from the preference just written, so the account screen shows the new
					// details.
					MainActivity.needsReload = true;
					String playlistName = MainActivity.playlist.getName();
					String pref = (PrefsHelper.getPreferences(userInfoActivity)).getString("login_info"+playlistName, "");
					LoginInfo loginDetails = XtreamHelper.getLoginInfo(pref);

					MainActivity.playlist.setLoginInfo(loginDetails);
					userInfoActivity.showAccountInfo();
					Toast.makeText(activity, this.getContext().getResources().getString(R.string.playlist_updated), Toast.LENGTH_SHORT).show();
				}

				// Only a successful login reaches this dismiss; an activity of any other type
				// still gets the preferences saved before the dialog closes.
				dismiss();
		}
		// Re-enabled after every outcome, so a failed attempt can be retried.
		saveButton.setEnabled(true);
	}
}
