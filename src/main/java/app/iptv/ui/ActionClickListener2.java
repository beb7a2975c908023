/*
 * Runs one of several click actions, chosen by the action code given at construction: switching
 * the live screen between live and radio lists, deleting a playlist, confirming a download,
 * playing a series episode, opening a catch-up replay of a guide listing, and toggling a VOD
 * favourite. The three Object fields carry whatever each action needs and are cast inside its
 * branch, so the caller must pass the types that branch expects or the click throws
 * ClassCastException. Branches read and write shared state on their activity and on MainActivity's
 * static playlist and recent-series list.
 */
package app.iptv.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.LiveStreamActivity;
import com.garvevo.iptvplayer.activities.MainActivity;
import com.garvevo.iptvplayer.activities.MovieInfoActivity;
import com.garvevo.iptvplayer.activities.SeriesInfoActivity;
import com.garvevo.iptvplayer.activities.TvGuideActivity;
import com.garvevo.iptvplayer.activities.VodPlayerActivity;
import com.garvevo.iptvplayer.xtream.EpgListing;
import com.garvevo.iptvplayer.xtream.LiveCategory;
import com.garvevo.iptvplayer.xtream.LiveStream;
import com.garvevo.iptvplayer.xtream.SeriesEpisode;
import com.garvevo.iptvplayer.xtream.ServerInfo;
import com.garvevo.iptvplayer.xtream.UserInfo;
import com.garvevo.iptvplayer.xtream.Vod;
import com.garvevo.iptvplayer.xtream.XtreamHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.dialog.InfoDialog;
import app.dialog.OptionDialog;
import tasks.DownloadTask;
import storage.PlaylistStorage;
import runnables.LoginUiUpdate;

import prefs.PrefsHelper;

public final class ActionClickListener2 implements View.OnClickListener {
    /**
     * Codes 0 to 5 pick a case below; any other value runs the default favourite toggle.
     */
    public final int action;
    /**
     * secondary, target and tertiary have no fixed type; for action 5, for example, they are the
     * listing, the guide activity and the stream.
     */
    public final Object secondary;
    public final Object target;
    public final Object tertiary;

    public ActionClickListener2(Object target, Object secondary, Object tertiary, int action) {
        this.action = action;
        this.target = target;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    @Override
    public final void onClick(View view) {
        Object tertiary = this.tertiary;
        Object secondary = this.secondary;
        Object target = this.target;
        switch (this.action) {
            case 0: {
                LiveStreamActivity activity = (LiveStreamActivity) target;
                int categoryIndex;
                
                // When liveMode is true this branch loads the radio lists; the flag itself is
                // flipped only after both branches, at the end.
                if (activity.liveMode) {
                    ((ImageView) secondary).setImageResource(R.drawable.ic_radio);
                    ((LinearLayout) tertiary).setVisibility(View.GONE);
                    
                    List items = activity.playlist.getRadioCategories();
                    // The category at index 1 is selected when it holds any streams, otherwise
                    // index 0; get(1) throws unless the list has at least two categories.
                    categoryIndex = !((LiveCategory) items.get(1)).getLiveStreams().isEmpty() ? 1 : 0;
                    
                    LiveStreamAdapter adapter = activity.categoryAdapter;
                    // The list is fetched again and set as both visibleItems and allItems, so the
                    // adapter shows it unfiltered and later searches start from it.
                    items = activity.playlist.getRadioCategories();
                    adapter.visibleItems = items;
                    adapter.allItems = items;
                } else {
                    ((ImageView) secondary).setImageResource(R.drawable.ic_live_tv);
                    ((LinearLayout) tertiary).setVisibility(View.VISIBLE);
                    
                    List items = activity.playlist.getLiveCategories();
                    // Same choice of index 1 or 0 as the radio branch, applied to the live
                    // categories.
                    categoryIndex = !((LiveCategory) items.get(1)).getLiveStreams().isEmpty() ? 1 : 0;
                    
                    LiveStreamAdapter adapter = activity.categoryAdapter;
                    items = activity.playlist.getLiveCategories();
                    adapter.visibleItems = items;
                    adapter.allItems = items;
                }
                
                activity.liveMode = !activity.liveMode;
                // The query typed for the previous list is cleared so it does not stand over the
                // new one.
                activity.categorySearch.getText().clear();
                activity.selectCategory(categoryIndex);
                return;
            }
                
            case 1: {
                MainActivity mainActivity = (MainActivity) ((ContentAdapter) target).activity;
                String name = (String) secondary;
                
                // The removal is handed to LoginUiUpdate with code 5 on the activity's executor;
                // the in-memory list and views below change at once, without waiting for that
                // task.
                LoginUiUpdate deleteTask = new LoginUiUpdate(mainActivity, 5, name);
                mainActivity.executor.submit(deleteTask);
                
                mainActivity.playlistNames.remove(name);
                mainActivity.playlistAdapter.notifyDataSetChanged();
                
                // Only deleting the selected playlist changes the selection; selectedPlaylist must
                // be non-null here or equals throws.
                if (mainActivity.selectedPlaylist.equals(name)) {
                    if (!mainActivity.playlistNames.isEmpty()) {
                        // The first remaining name takes over: deleting A from [A, B] while A is
                        // selected loads B.
                        mainActivity.loadPlaylist((String) mainActivity.playlistNames.get(0));
                    } else {
                        // With no playlists left, the stored selection is cleared (a null value
                        // removes the key), the live, movies and series load buttons and refresh
                        // layouts are disabled, and the header shows the no-playlist text.
                        PrefsHelper.getPreferences(mainActivity).edit().putString("selected_list", null).apply();
                        mainActivity.liveLoadButton.setEnabled(false);
                        mainActivity.moviesLoadButton.setEnabled(false);
                        mainActivity.seriesLoadButton.setEnabled(false);
                        mainActivity.liveRefreshLayout.setEnabled(false);
                        mainActivity.moviesRefreshLayout.setEnabled(false);
                        mainActivity.seriesRefreshLayout.setEnabled(false);
                        mainActivity.playlistNameText.setText("");
                        mainActivity.headerText.setText(mainActivity.getResources().getString(R.string.no_playlist));
                        mainActivity.playlistPanel.setVisibility(View.GONE);
                    }
                }
                ((InfoDialog) tertiary).dismiss();
                return;
            }
                
            case 2: {
                MovieInfoActivity movieActivity = (MovieInfoActivity) target;
                
                ((InfoDialog) secondary).dismiss();
                // The preference is applied before the task starts, so it is recorded even if the
                // download then fails.
                PrefsHelper.getPreferences(movieActivity).edit().putBoolean("download_flag_alert", true).apply();
                ((DownloadTask) tertiary).start();
                return;
            }
                
            case 3: {
                EpisodeAdapter episodeAdapter = (EpisodeAdapter) target;
                ((InfoDialog) secondary).dismiss();
                
                // Same as action 2, except the context for the preferences is the adapter's
                // activity.
                PrefsHelper.getPreferences(episodeAdapter.activity).edit().putBoolean("download_flag_alert", true).apply();
                ((DownloadTask) tertiary).start();
                return;
            }
                
            // Plays an episode. A null or empty URL only shows a short toast.
            case 4: {
                EpisodeAdapter episodeAdapter2 = (EpisodeAdapter) target;
                SeriesEpisode episode = (SeriesEpisode) secondary;
                
                SeriesInfoActivity seriesActivity = episodeAdapter2.activity;
                if (episode.getUrl() == null || episode.getUrl().isEmpty()) {
                    Toast.makeText(seriesActivity, seriesActivity.getResources().getString(R.string.default_error_msg), Toast.LENGTH_SHORT).show();
                } else {
                    // The series, not the episode, is recorded as recently watched.
                    MainActivity.playlist.addRecentlyWatchedVod(seriesActivity.series);
                    // Integer.valueOf makes remove drop the id by value, not by index; removing
                    // then inserting at 0 moves it to the front, so [7, 3, 9] with id 9 becomes
                    // [9, 7, 3] without a duplicate.
                    MainActivity.recentSeries.remove(Integer.valueOf(seriesActivity.series.getId()));
                    MainActivity.recentSeries.add(0, Integer.valueOf(seriesActivity.series.getId()));
                    
                    String playlistName = MainActivity.playlist.getName();
                    // The reordered id list is saved under the series_recent_watch_ prefix
                    // together with the current playlist's name.
                    PlaylistStorage.saveIds(playlistName, MainActivity.recentSeries, "series_recent_watch_", seriesActivity);
                    
                    EpisodeViewHolder holder = (EpisodeViewHolder) tertiary;
                    // The tapped row's adapter position is kept on the activity and also sent as
                    // the episode index.
                    seriesActivity.firstPlayedIndex = holder.getAdapterPosition();
                    
                    Intent intent = new Intent(seriesActivity, VodPlayerActivity.class);
                    intent.putExtra("key_title", episode.getTitle());
                    intent.putExtra("key_cover", seriesActivity.series.getCover());
                    intent.putExtra("key_episode_id", episode.getId());
                    intent.putExtra("key_episode_index", holder.getAdapterPosition());
                    intent.putExtra("key_season_index", seriesActivity.selectedSeasonIndex);
                    intent.putExtra("key_url", episode.getUrl());
                    
                    seriesActivity.startActivity(intent);
                }
                return;
            }

            case 5: {
                TvGuideActivity guideActivity = (TvGuideActivity) target;
                EpgListing listing = (EpgListing) secondary;
                
                // Add 5 mins padding
                long fiveMinutesMillis = 300000L;
                // Start and end are in milliseconds, each widened by five minutes: a listing from
                // 20:00 to 21:00 becomes 19:55 to 21:05.
                long startTime = listing.getStart() - fiveMinutesMillis;
                long endTime = listing.getEnd() + fiveMinutesMillis;
                
                // The date is formatted with the configuration's locale and the default time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", guideActivity.getResources().getConfiguration().locale);
                String dateStr = dateFormat.format(new Date(startTime));
                // The start is written as the date, a colon, then PlaylistStorage.formatTime's
                // output with each colon turned into a hyphen.
                String timeStr = dateStr + ":" + PlaylistStorage.formatTime(startTime, guideActivity).replace(":", "-");
                
                long durationMillis = endTime - startTime;
                // Integer division drops partial minutes; the padded 20:00 to 21:00 listing spans
                // 4,200,000 ms, which gives 70.
                int durationMinutes = (int) (durationMillis / 60000L);
                
                LiveStream stream = (LiveStream) tertiary;
                int streamId = stream.getStreamId();
                
                Intent intent = new Intent(guideActivity, VodPlayerActivity.class);
                intent.putExtra("key_title", listing.getTitle());
                intent.putExtra("key_cover", stream.getStreamIcon());
                
                ServerInfo serverInfo = MainActivity.playlist.getLoginInfo().getServerInfo();
                UserInfo userInfo = MainActivity.playlist.getLoginInfo().getUserInfo();
                
                String serverUrl = serverInfo.getUrl();
                String serverProto = serverInfo.getProtocol();
                String username = userInfo.getUsername();
                String password = userInfo.getPassword();
                String serverPort = serverInfo.getPortCalculated();
                
                String playlistName = MainActivity.playlist.getName();
                String prefKey = "best_replay_format_" + playlistName;
                // The replay format is stored per playlist name; an empty string comes back when
                // nothing is stored.
                String replayFormat = PrefsHelper.getPreferences(guideActivity).getString(prefKey, "");
                
                // All the parts are handed to XtreamHelper.getTimeShiftUrl, which assembles the
                // replay URL.
                String replayUrl = XtreamHelper.getTimeShiftUrl(serverProto, serverUrl, serverPort, username, password, streamId, timeStr, durationMinutes, replayFormat);
                
                intent.putExtra("key_url", replayUrl);
                // The stream id, start string and duration are also sent separately, alongside the
                // finished URL.
                intent.putExtra("key_replay_stream_id", streamId);
                intent.putExtra("key_replay_start", timeStr);
                intent.putExtra("key_replay_duration", durationMinutes);
                
                guideActivity.startActivity(intent);
                return;
            }

            default: {
                // Toggles the favourite flag of a Vod through the adapter's activity, then closes
                // the option dialog.
                VodRecyclerAdapter adapter = (VodRecyclerAdapter) target;
                adapter.activity.toggleFavorite((Vod) secondary);
                ((OptionDialog) tertiary).dismiss();
            }
        }
    }
}
