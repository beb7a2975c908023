/*
 * Starts a screen for one of three buttons on the movie details page. Playing the movie also moves
 * it to the front of the recent list and saves that list.
 */
package app.iptv.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.MainActivity;
import com.garvevo.iptvplayer.activities.MovieInfoActivity;
import com.garvevo.iptvplayer.activities.VodPlayerActivity;
import com.garvevo.iptvplayer.activities.YoutubeActivity;

import storage.PlaylistStorage;

/**
 * One listener for three buttons, chosen by mode: 0 goes back, 1 plays the movie, any
 * other value opens the trailer.
 */
public final class MovieInfoClickListener implements View.OnClickListener {
  public final MovieInfoActivity activity;
  public final int mode;

  public MovieInfoClickListener(MovieInfoActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    switch (mode) {
      default:
        Intent intent = new Intent(activity, YoutubeActivity.class);
        // The trailer value is passed as is, with no check for null or empty.
        intent.putExtra("key_youtube_trailer", activity.movie.getVodInfo().getYoutubeTrailer());
        activity.startActivity(intent);
        break;
      case 1:
        // A null or empty stream URL shows an error toast and neither records nor plays the movie.
        if (activity.movie.getUrl() != null && !activity.movie.getUrl().isEmpty()) {
          MainActivity.playlist.addRecentlyWatchedVod(activity.movie);
          // Integer.valueOf makes this remove the id as a value rather than the element at that
          // index. For id 5 it removes the entry 5, not index 5, so the re-add below leaves no
          // duplicate.
          MainActivity.recentMovies.remove(Integer.valueOf(activity.movie.getId()));
          MainActivity.recentMovies.add(0, activity.movie.getId());
          // Saves the reordered ids under the "movies_recent_watch_" prefix and the playlist name.
          PlaylistStorage.saveIds(MainActivity.playlist.getName(), MainActivity.recentMovies, "movies_recent_watch_", activity);
          Intent i = new Intent(activity, VodPlayerActivity.class);
          i.putExtra("key_title", activity.movie.getName());
          i.putExtra("key_movie_id", activity.movie.getId());
          i.putExtra("key_cover", activity.movie.getCover());
          i.putExtra("key_url", activity.movie.getUrl());
          activity.startActivity(i);
        } else {
          Toast.makeText(activity, activity.getResources().getString(R.string.default_error_msg), Toast.LENGTH_SHORT).show();
        }
        break;
      case 0:
        activity.finish();
        break;
    }
  }
}
