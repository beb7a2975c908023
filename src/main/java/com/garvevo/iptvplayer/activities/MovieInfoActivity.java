/*
 * Detail screen for the movie last opened in VodActivity; it reads VodActivity.lastOpenedVod and
 * casts it to Movie, so that field must hold a Movie before this screen starts. onCreate fills the
 * fields known from the list item and then calls loadVodInfo. loadVodInfo either fills the
 * extended fields or starts a LoginTask to fetch them and returns. onResume shows watched progress
 * from MainActivity.vodProgress.
 */
package com.garvevo.iptvplayer.activities;

import callbacks.ActionCallback;

import app.iptv.ui.ActionClickListener3;
import app.iptv.ui.BaseActivity;
import app.iptv.ui.MovieInfoClickListener;

import tasks.DownloadTask;
import tasks.LoginTask;

import storage.PlaylistStorage;

import com.squareup.picasso.Picasso;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.xtream.Movie;
import com.garvevo.iptvplayer.xtream.XtreamHelper;

public class MovieInfoActivity extends BaseActivity {

	public Movie movie;
	public ProgressBar progressBar;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_info_page);

		movie = (Movie)VodActivity.lastOpenedVod;

		RelativeLayout backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(new MovieInfoClickListener(this, 0));

		LinearLayout playButton = findViewById(R.id.play_button);
		playButton.setOnClickListener(new MovieInfoClickListener(this, 1));

		LinearLayout downloadLinkLayout = findViewById(R.id.download_link_layout);
		ImageView downloadLinkIcon = findViewById(R.id.download_icon);
		TextView downloadPercentText = findViewById(R.id.download_progress_text);
		ProgressBar downloadProgressBar = findViewById(R.id.download_progress);

		// The DownloadTask is built here once, with the views it updates, and handed to the click
		// listener rather than started.
		DownloadTask downloadTask = new DownloadTask(this, movie.getName(), movie.getExtension(), movie.getUrl(), movie.getId(), 1, downloadLinkIcon, downloadPercentText, downloadProgressBar);
		downloadLinkLayout.setOnClickListener(new ActionClickListener3(this, 0, downloadTask));

		TextView nameText = findViewById(R.id.name_text);
		nameText.setText(movie.getName());

		progressBar = findViewById(R.id.progress_bar);
		RatingBar ratingBar = findViewById(R.id.rating_bar);
		if (movie.hasRating()) {
			// The rating is halved for the bar: "7.6" becomes 3.8. When hasRating is true,
			// getRating must parse as a float, or parseFloat throws.
			ratingBar.setRating(Float.parseFloat(movie.getRating()) / 2);
		} else {
			ratingBar.setRating(0);
		}

		ImageView posterView = findViewById(R.id.poster_view);
		if (movie.getCover() == null || movie.getCover().isEmpty()) {
			posterView.setImageResource(R.drawable.logo);
		} else {
			Picasso.get().load(movie.getCover()).into(posterView);
		}
		loadVodInfo();
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		// Movie progress is keyed as "m_" plus the id, for example "m_42"; an id with no entry
		// sets the bar to 0.
		String id = "m_" + movie.getId();
		
		if (MainActivity.vodProgress.containsKey(id)) {
			progressBar.setProgress(MainActivity.vodProgress.get(id).getProgress());
		} else {
			progressBar.setProgress(0);
		}
	}

	public final void loadVodInfo() {
		// Without vod info, the fetch runs through an ActionCallback with code 2, and nothing
		// below runs on this call.
		if (movie.getVodInfo() == null) {
			LoginTask loginTask = new LoginTask(new ActionCallback(2, this));
			loginTask.execute(new String[]{XtreamHelper.getVodInfoUrl(PlaylistStorage.getPlayerApiUrl(this, MainActivity.playlist.getName()), movie.getId())});
			return;
		}
		ImageView bannerView = findViewById(R.id.banner_view);
		// The banner prefers the backdrop, falls back to the cover, and otherwise keeps what the
		// layout gives it.
		if (movie.getVodInfo().getBackdrop() != null && !movie.getVodInfo().getBackdrop().isEmpty()) {
			Picasso.get().load(movie.getVodInfo().getBackdrop()).into(bannerView);
		} else if (movie.getCover() != null && !movie.getCover().isEmpty()) {
			Picasso.get().load(movie.getCover()).into(bannerView);
		}

		TextView timeText = findViewById(R.id.time_text);
		timeText.setText(movie.getVodInfo().getDuration());

		TextView plotText = findViewById(R.id.plot_text);
		plotText.setText(movie.getVodInfo().getPlot());

		TextView dirText = findViewById(R.id.dir_text);
		dirText.setText(movie.getVodInfo().getDirector());

		TextView releaseDateText = findViewById(R.id.release_date_text);
		releaseDateText.setText(movie.getVodInfo().getReleaseDate());

		TextView genreText = findViewById(R.id.genre_text);
		genreText.setText(movie.getVodInfo().getGenre());

		TextView castText = findViewById(R.id.cast_text);
		castText.setText(movie.getVodInfo().getCast());

		LinearLayout trailerLayout = findViewById(R.id.trailer_button);

		// The trailer button is only made visible and given a listener when a trailer value is
		// present.
		if (movie.getVodInfo().getYoutubeTrailer() != null && !movie.getVodInfo().getYoutubeTrailer().isEmpty()) {
			trailerLayout.setVisibility(View.VISIBLE);
			trailerLayout.setOnClickListener(new MovieInfoClickListener(this, 2));
		}
	}
}
