/*
 * Main screen that lists saved playlists and loads the chosen one into static fields (playlist,
 * the favorites and history lists, vodProgress) that other screens read; MovieInfoActivity, for
 * example, reads vodProgress and playlist. loadPlaylist rebuilds those fields and then submits
 * three ContentLoader tasks to the executor, one per section. Each section runs a two-step chain:
 * categories, then streams. Each step reads a gzip cache slot. When the slot is absent and
 * fetchIfMissing is true, the step hands the fetch to a RemoteLoadTask with a PendingAction
 * instead. View changes from the chain are posted to the main looper, and each chain ends in a
 * finish method that posts a ViewResetter.
 */
package com.garvevo.iptvplayer.activities;

import app.iptv.ui.BaseActivity;
import app.iptv.ui.ContentAdapter;
import app.iptv.ui.ContentLoader;
import app.iptv.ui.MainMenuClickListener;
import app.iptv.ui.PendingAction;
import app.iptv.ui.ViewResetter;

import tasks.RemoteLoadTask;

import storage.PlaylistStorage;

import database.PlaylistDbHelper;

import app.AppInitializer;

import runnables.LoginUiUpdate;

import prefs.PrefsHelper;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.xtream.LoginInfo;
import com.garvevo.iptvplayer.xtream.VodProgress;
import com.garvevo.iptvplayer.xtream.XtreamHelper;
import com.garvevo.iptvplayer.xtream.XtreamPlaylist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.GZIPInputStream;

public class MainActivity extends BaseActivity {

	/**
	 * Current playlist, shared with other activities. Each loadPlaylist replaces it whole, and
	 * every load step compares its name against this playlist's name to drop work meant for an
	 * earlier playlist.
	 */
	public static XtreamPlaylist playlist;
	/**
	 * Checked in onResume: when true, the reload panel is hidden and the current playlist is
	 * loaded again, so the flag must only be set after a playlist exists.
	 */
	public static boolean needsReload = false;
	/**
	 * Raw lists filled by PlaylistStorage.loadList for each playlist and key prefix; the parsers
	 * receive them in loadLiveStreams, loadSeries and loadMovies.
	 */
	public static ArrayList liveFavorites;
	public static ArrayList radioFavorites;
	public static ArrayList liveHistory;
	public static ArrayList radioHistory;
	public static ArrayList recentMovies;
	public static ArrayList movieFavorites;
	public static ArrayList seriesFavorites;
	public static ArrayList recentSeries;
	public static PlaylistDbHelper dbHelper;
	/**
	 * Saved playback state for the current playlist, keyed by the progress table's episode_id
	 * column; other screens look up keys such as "m_" plus a movie id.
	 */
	public static HashMap<String, VodProgress> vodProgress;

	/**
	 * All three flags are set true at the start of loadPlaylist.
	 */
	public boolean liveLoading;
	public boolean moviesLoading;
	public boolean seriesLoading;
	public String selectedPlaylist;
	public ArrayList playlistNames;
	public ContentAdapter playlistAdapter;
	/**
	 * Fixed pool of ten threads that runs the ContentLoader tasks. Tasks from an earlier playlist
	 * may still be running when a new one starts, which is why each load step checks the playlist
	 * name.
	 */
	public final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);

	public TextView playlistNameText;
	public RelativeLayout playlistPanel;
	public RelativeLayout livePanel;
	public RelativeLayout liveLoadButton;
	public LinearLayout liveRefreshLayout;
	public TextView liveStatusText;
	public RelativeLayout moviesPanel;
	public RelativeLayout moviesLoadButton;
	public LinearLayout moviesRefreshLayout;
	public TextView moviesStatusText;
	public RelativeLayout seriesPanel;
	public RelativeLayout seriesLoadButton;
	public LinearLayout seriesRefreshLayout;
	public TextView seriesStatusText;
	public LinearLayout reloadPanel;
	public TextView headerText;

	@Override
    public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Started again from the launcher while a task already exists: keep the running one.
		if (!isTaskRoot() && getIntent() != null && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
			finish();
			return;
		}
		setContentView(R.layout.main_page);
		try {
			// dbHelper must exist before setupViews, which queries the playlists table through it.
			dbHelper = new PlaylistDbHelper(this, "Playlists.db", null, 1);
			AppInitializer.initialize();
			// Last selection saved by loadPlaylist. It is null on first run, in which case nothing
			// loads and only the playlist row is shown.
			selectedPlaylist = PrefsHelper.getPreferences(this).getString("selected_list", null);
			setupViews();
			if (selectedPlaylist != null) {
				loadPlaylist(selectedPlaylist);
			}
		} catch (Exception ex) {
			// Any failure in setup or in the first load only shows its message; views set before
			// the failure stay in place.
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
    }

	@Override
	public final void onDestroy() {
		// A second instance that finished in onCreate made no helper; the running one's stays open.
		if (playlistNames != null) {
			dbHelper.close();
		}
		super.onDestroy();
	}

	@Override
    public final void onResume() {
		super.onResume();
		
		if (needsReload) {
			reloadPanel.setVisibility(View.GONE);
			
			needsReload = false;
			// Reloads by the current playlist's name, so every static list and vodProgress is read
			// fresh from storage.
			loadPlaylist(playlist.getName());
		}
    }

	/**
	 * Binds the panels and gives each button a MainMenuClickListener with its own code from 0 to
	 * 7. The load and refresh buttons start disabled, and loadPlaylist keeps them disabled while
	 * it starts loading.
	 */
	public final void setupViews() {
		livePanel = findViewById(R.id.live_panel);
		liveStatusText = findViewById(R.id.live_status_text);
		moviesPanel = findViewById(R.id.movies_panel);
		moviesStatusText = findViewById(R.id.movies_status_text);
		seriesPanel = findViewById(R.id.series_panel);
		seriesStatusText = findViewById(R.id.series_status_text);
		playlistNameText = findViewById(R.id.playlist_name_text);
		headerText = findViewById(R.id.header_text);
		reloadPanel = findViewById(R.id.reload_panel);
		playlistPanel = findViewById(R.id.playlist_panel);
		playlistPanel.setOnClickListener(new MainMenuClickListener(this, 0));
		liveLoadButton = findViewById(R.id.live_load_button);
		liveLoadButton.setOnClickListener(new MainMenuClickListener(this, 1));
		liveLoadButton.setEnabled(false);
		moviesLoadButton = findViewById(R.id.movies_load_button);
		moviesLoadButton.setOnClickListener(new MainMenuClickListener(this, 2));
		moviesLoadButton.setEnabled(false);
		seriesLoadButton = findViewById(R.id.series_load_button);
		seriesLoadButton.setOnClickListener(new MainMenuClickListener(this, 3));
		seriesLoadButton.setEnabled(false);
		liveRefreshLayout = findViewById(R.id.live_refresh_button);
		liveRefreshLayout.setOnClickListener(new MainMenuClickListener(this, 4));
		liveRefreshLayout.setEnabled(false);
		moviesRefreshLayout = findViewById(R.id.refresh_button);
		moviesRefreshLayout.setOnClickListener(new MainMenuClickListener(this, 5));
		moviesRefreshLayout.setEnabled(false);
		seriesRefreshLayout = findViewById(R.id.series_refresh_button);
		seriesRefreshLayout.setOnClickListener(new MainMenuClickListener(this, 6));
		seriesRefreshLayout.setEnabled(false);

		RelativeLayout addPlaylistButton = findViewById(R.id.replace_executor_button);
		addPlaylistButton.setOnClickListener(new MainMenuClickListener(this, 7));

		// Names come back in the table's own order, with no sorting, and an empty table gives an
		// empty row. After this, playlistNames is non-null, which onDestroy relies on.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList names = new ArrayList();

		Cursor cursor = db.rawQuery("SELECT playlist_name FROM playlists", null);
		while (cursor.moveToNext()) {
			names.add(cursor.getString(cursor.getColumnIndexOrThrow("playlist_name")));
		}
		cursor.close();
		playlistNames = names;

		RecyclerView recyclerView = findViewById(R.id.playlist_recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		playlistAdapter = new ContentAdapter(this, this, playlistNames);
		recyclerView.setAdapter(playlistAdapter);
	}

	/**
	 * Marks all three sections loading, replaces every static per-playlist field for name, then
	 * starts the live, movies and series loaders in parallel. The favorites and history lists must
	 * be loaded before the loaders are submitted, because the stream parsers receive them.
	 */
	public final void loadPlaylist(String name) {
		liveLoading = true;
		moviesLoading = true;
		seriesLoading = true;

		Resources resources = getResources();

		// The category and section labels come from string resources, so they follow the app's
		// localized strings.
		playlist = new XtreamPlaylist(name, resources.getString(R.string.action_categories), resources.getString(R.string.categories_all), resources.getString(R.string.categories_favorites), resources.getString(R.string.categories_history), resources.getString(R.string.search_movies), resources.getString(R.string.categories_added), resources.getString(R.string.categories_updated));
		liveFavorites = PlaylistStorage.loadList(name, "favorites_", this);
		radioFavorites = PlaylistStorage.loadList(name, "radio_favorites_", this);
		liveHistory = PlaylistStorage.loadList(name, "live_history_", this);
		radioHistory = PlaylistStorage.loadList(name, "radio_history_", this);
		recentMovies = PlaylistStorage.loadList(name, "movies_recent_watch_", this);
		movieFavorites = PlaylistStorage.loadList(name, "movie_favorites_", this);
		seriesFavorites = PlaylistStorage.loadList(name, "series_favorites_", this);
		recentSeries = PlaylistStorage.loadList(name, "series_recent_watch_", this);

		// Reads every saved progress row for this playlist into a new map and then swaps it in at
		// once; if two rows share an episode_id, the one read later wins.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String query = "SELECT episode_id, progress, position FROM progress WHERE playlist_name = ?";
		HashMap map = new HashMap();

		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(name)});
		while (cursor.moveToNext()) {
			String episodeId = cursor.getString(cursor.getColumnIndexOrThrow("episode_id"));
			long position = cursor.getLong(cursor.getColumnIndexOrThrow("position"));
			int progress = cursor.getInt(cursor.getColumnIndexOrThrow("progress"));
			VodProgress vodProgress = new VodProgress(position, progress);

			map.put(episodeId, vodProgress);
		}
		cursor.close();

		vodProgress = map;

		// Login details are stored per playlist under "login_info" plus the name; a missing entry
		// passes the empty string to getLoginInfo.
		LoginInfo loginInfo = XtreamHelper.getLoginInfo(PrefsHelper.getPreferences(this).getString("login_info" + name, ""));

		playlist.setLoginInfo(loginInfo);
		new Handler(Looper.getMainLooper()).post(new LoginUiUpdate(this, 6, loginInfo));

		livePanel.setVisibility(View.VISIBLE);
		liveLoadButton.setEnabled(false);
		liveRefreshLayout.setEnabled(false);

		// Loader codes are 0 for live, 2 for movies and 1 for series; each section's buttons are
		// disabled before its loader is submitted.
		ContentLoader liveLoader = new ContentLoader(this, false, name, 0);
		executor.submit(liveLoader);

		moviesPanel.setVisibility(View.VISIBLE);
		moviesLoadButton.setEnabled(false);
		moviesRefreshLayout.setEnabled(false);

		ContentLoader moviesLoader = new ContentLoader(this, false, name, 2);
		executor.submit(moviesLoader);

		seriesPanel.setVisibility(View.VISIBLE);
		seriesLoadButton.setEnabled(false);
		seriesRefreshLayout.setEnabled(false);

		ContentLoader seriesLoader = new ContentLoader(this, false, name, 1);
		executor.submit(seriesLoader);

		// The name is saved so the next onCreate reloads this playlist, and the adapter is
		// notified so its rows redraw against the new selectedPlaylist.
		selectedPlaylist = name;
		playlistAdapter.notifyDataSetChanged();
		PrefsHelper.getPreferences(this).edit().putString("selected_list", name).apply();
		playlistNameText.setText(name);
		playlistPanel.setVisibility(View.VISIBLE);
	}

	public final void loadLiveCategories(String playlistName, boolean fetchIfMissing) {
		// A step of an earlier playlist's chain that ends after loadPlaylist replaced the playlist
		// stops here, so its data never goes into the new one.
		if (!playlistName.equals(playlist.getName())) {
			return;
		}
		// Slot numbers per step: 3 live categories, 0 live streams, 4 movie categories, 1 movies,
		// 5 series categories, 2 series. Each step passes the same slot to both openCachedStream
		// and RemoteLoadTask.
		GZIPInputStream stream = PlaylistStorage.openCachedStream(3, this, playlistName);

		if (stream == null) {
			// Without fetchIfMissing, a missing cache is an error: a toast is posted and the
			// section's finish method still runs.
			if (!fetchIfMissing) {
				new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this, getResources().getString(R.string.cache_error), Toast.LENGTH_SHORT).show());
				finishLiveLoading();
				return;
			}
			// With fetchIfMissing, nothing is parsed here; the RemoteLoadTask gets a PendingAction
			// (code 0 here) for the same playlist name, plus the live categories URL.
			RemoteLoadTask remoteLoadTask = new RemoteLoadTask(new PendingAction(0, this, playlistName), playlistName, 3, this);
			remoteLoadTask.execute(new String[]{XtreamHelper.getLiveCategoriesUrl(PlaylistStorage.getPlayerApiUrl(this, playlistName))});
		} else {
			new Handler(Looper.getMainLooper()).post(new ViewResetter(this, 0));
			// Categories are parsed into playlist before the streams step. That step runs with
			// fetchIfMissing true, so cached categories can still lead to a network fetch of the
			// streams.
			XtreamHelper.loadLiveCategories(playlist, stream);
			loadLiveStreams(playlistName, true);
		}
	}

	public final void loadSeriesCategories(String playlistName, boolean fetchIfMissing) {
		// Same guard and chain as loadLiveCategories, for series, ending in loadSeries.
		if (!playlistName.equals(playlist.getName())) {
			return;
		}
		GZIPInputStream inputStream = PlaylistStorage.openCachedStream(5, this, playlistName);

		if (inputStream == null) {
			if (!fetchIfMissing) {
				new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this, getResources().getString(R.string.cache_error), Toast.LENGTH_SHORT).show());
				finishSeriesLoading();
				return;
			}
			RemoteLoadTask remoteLoadTask = new RemoteLoadTask(new PendingAction(4, this, playlistName), playlistName, 5, this);
			remoteLoadTask.execute(new String[]{XtreamHelper.getSeriesCategoriesUrl(PlaylistStorage.getPlayerApiUrl(this, playlistName))});
		} else {
			new Handler(Looper.getMainLooper()).post(new ViewResetter(this, 1));
			XtreamHelper.loadSeriesCategories(playlist, inputStream);
			loadSeries(playlistName, true);
		}
	}

	public final void loadVodCategories(String playlistName, boolean fetchIfMissing) {
		if (!playlistName.equals(playlist.getName())) {
			return;
		}
		GZIPInputStream stream = PlaylistStorage.openCachedStream(4, this, playlistName);

		if (stream == null) {
			if (!fetchIfMissing) {
				new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this, getResources().getString(R.string.cache_error), Toast.LENGTH_SHORT).show());
				finishMoviesLoading();
				return;
			}
			RemoteLoadTask remoteLoadTask = new RemoteLoadTask(new PendingAction(2, this, playlistName), playlistName, 4, this);
			remoteLoadTask.execute(new String[]{XtreamHelper.getVodCategoriesUrl(PlaylistStorage.getPlayerApiUrl(this, playlistName))});
		} else {
			new Handler(Looper.getMainLooper()).post(new ViewResetter(this, 2));
			// Movie categories feed loadMovies, which parses with movieFavorites and recentMovies.
			XtreamHelper.loadMovieCategories(playlist, stream);
			loadMovies(playlistName, true);
		}
	}

	/**
	 * Second step of the live chain; unlike the category step, it ends the section itself.
	 */
	public final void loadLiveStreams(String playlistName, boolean fetchIfMissing) {
		if (!playlistName.equals(playlist.getName())) {
			return;
		}
		GZIPInputStream inputStream = PlaylistStorage.openCachedStream(0, this, playlistName);

		if (inputStream == null) {
			if (!fetchIfMissing) {
				new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this, getResources().getString(R.string.cache_error), Toast.LENGTH_SHORT).show());
				finishLiveLoading();
				return;
			}
			RemoteLoadTask remoteLoadTask = new RemoteLoadTask(new PendingAction(1, this, playlistName), playlistName, 0, this);
			remoteLoadTask.execute(new String[]{XtreamHelper.getLiveStreamsUrl(PlaylistStorage.getPlayerApiUrl(this, playlistName))});
		} else {
			Looper mainLooper= Looper.getMainLooper();
			new Handler(mainLooper).post(new ViewResetter(this, 3));
			// Live and radio favorites and history are all passed, so these must be the lists
			// loadPlaylist set for this playlist.
			XtreamHelper.loadLiveStreams(playlist, inputStream, liveFavorites, radioFavorites, liveHistory, radioHistory);
			// Runs on the same thread after parsing, so the finish ViewResetter is posted only
			// once playlist holds the streams.
			finishLiveLoading();
		}
	}

	public final void loadSeries(String playlistName, boolean fetchIfMissing) {
		if (!playlistName.equals(playlist.getName())) {
			return;
		}
		GZIPInputStream inputStream = PlaylistStorage.openCachedStream(2, this, playlistName);

		if (inputStream == null) {
			if (!fetchIfMissing) {
				new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this, getResources().getString(R.string.cache_error), Toast.LENGTH_SHORT).show());
				finishSeriesLoading();
				return;
			}
			RemoteLoadTask remoteLoadTask = new RemoteLoadTask(new PendingAction(5, this, playlistName), playlistName, 2, this);
			remoteLoadTask.execute(new String[]{XtreamHelper.getSeriesUrl(PlaylistStorage.getPlayerApiUrl(this, playlistName))});
		} else {
			Looper mainLooper = Looper.getMainLooper();
			new Handler(mainLooper).post(new ViewResetter(this, 4));
			XtreamHelper.loadSeries(playlist, inputStream, seriesFavorites, recentSeries);
			finishSeriesLoading();
		}
	}

	public final void loadMovies(String playlistName, boolean fetchIfMissing) {
		if (!playlistName.equals(playlist.getName())) {
			return;
		}
		GZIPInputStream inputStream = PlaylistStorage.openCachedStream(1, this, playlistName);

		if (inputStream == null) {
			if (!fetchIfMissing) {
				new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this, getResources().getString(R.string.cache_error), Toast.LENGTH_SHORT).show());
				finishMoviesLoading();
				return;
			}
			RemoteLoadTask remoteLoadTask = new RemoteLoadTask(new PendingAction(3, this, playlistName), playlistName, 1, this);
			remoteLoadTask.execute(new String[]{XtreamHelper.getVodsUrl(PlaylistStorage.getPlayerApiUrl(this, playlistName))});
		} else {
			new Handler(Looper.getMainLooper()).post(new ViewResetter(this, 8));
			XtreamHelper.loadMovies(playlist, inputStream, movieFavorites, recentMovies);
			finishMoviesLoading();
		}
	}

	/**
	 * Each finish method posts a ViewResetter with its own code (5 live, 6 movies, 7 series), so
	 * the methods can be called from worker threads.
	 */
	public final void finishLiveLoading() {
		new Handler(Looper.getMainLooper()).post(new ViewResetter(this, 5));
	}

	public final void finishMoviesLoading() {
		new Handler(Looper.getMainLooper()).post(new ViewResetter(this, 6));
	}

	public final void finishSeriesLoading() {
		new Handler(Looper.getMainLooper()).post(new ViewResetter(this, 7));
	}
}
