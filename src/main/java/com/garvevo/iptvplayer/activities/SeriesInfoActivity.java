/*
 * Detail screen for the series in VodActivity.lastOpenedVod, cast to Series. onCreate fills the
 * header fields and then calls loadSeasons. loadSeasons either starts a LoginTask to fetch seasons
 * or builds two EpisodeAdapters over the first non-empty season's episodes. Those adapters back a
 * list and a scroller whose scrolling is kept in step, and a spinner of season names is wired to a
 * SeasonSelectListener. seasons is static, so it is replaced for each series opened, and onResume
 * refreshes the episode rows in the played range.
 */
package com.garvevo.iptvplayer.activities;

import callbacks.ActionCallback;

import androidx.core.content.ContextCompat;

import app.iptv.ui.BaseActivity;
import app.iptv.ui.EpisodeAdapter;
import app.iptv.ui.EpisodeScrollListener;
import app.iptv.ui.InfoClickListener;
import app.iptv.ui.SeasonSelectListener;

import tasks.LoginTask;

import storage.PlaylistStorage;

import com.squareup.picasso.Picasso;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.xtream.Series;
import com.garvevo.iptvplayer.xtream.SeriesSeason;
import com.garvevo.iptvplayer.xtream.XtreamHelper;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.DividerItemDecoration;

public class SeriesInfoActivity extends BaseActivity {

	/**
	 * Holds only seasons with episodes, in the same order as the spinner names, so spinner
	 * position i is seasons.get(i).
	 */
	public static ArrayList<SeriesSeason> seasons;
	/**
	 * Static, so it is kept across activity instances; it starts at -1.
	 */
	public static int lastPlayedIndex = -1;

	public Series series;
	public EpisodeAdapter episodeAdapter;
	public int selectedSeasonIndex = -1;
	public int firstPlayedIndex = -1;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.series_info_page);

		series = (Series)VodActivity.lastOpenedVod;

		RelativeLayout backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(new InfoClickListener(this, 0));

		TextView nameText = findViewById(R.id.series_name_text);
		nameText.setText(valueOrDefault(series.getName()));

		RatingBar ratingBar = findViewById(R.id.series_rating_bar);
		if (series.hasRating()) {
			// Halved for the bar: "9" gives 4.5. When hasRating is true, getRating must parse as a
			// float, or parseFloat throws.
			ratingBar.setRating(Float.parseFloat(series.getRating()) / 2);
		} else {
			ratingBar.setRating(0);
		}

		ImageView posterView = findViewById(R.id.series_poster_view);
		if (series.getCover() == null || series.getCover().isEmpty()) {
			posterView.setImageResource(R.drawable.logo);
		} else {
			Picasso.get().load(series.getCover()).into(posterView);
		}

		ImageView bannerView = findViewById(R.id.series_banner_view);
		// The banner takes the backdrop first, then the cover, and otherwise stays as laid out.
		if (series.getBackdrop() == null || series.getBackdrop().isEmpty()) {
			if (series.getCover() != null && !series.getCover().isEmpty()) {
				Picasso.get().load(series.getCover()).into(bannerView);
			}
		} else {
			Picasso.get().load(series.getBackdrop()).into(bannerView);
		}

		TextView dirText = findViewById(R.id.series_dir_text);
		dirText.setText(valueOrDefault(series.getDirector()));

		TextView releaseDateText = findViewById(R.id.series_release_date_text);
		releaseDateText.setText(valueOrDefault(series.getReleaseDate()));

		TextView genreText = findViewById(R.id.series_genre_text);
		genreText.setText(valueOrDefault(series.getGenre()));

		TextView castText = findViewById(R.id.series_cast_text);
		castText.setText(valueOrDefault(series.getCast()));

		TextView plotText = findViewById(R.id.series_plot_text);
		plotText.setText(series.getPlot());

		LinearLayout trailerLayout = findViewById(R.id.trailer_button);
		if (series.getYoutubeTrailer() != null && !series.getYoutubeTrailer().isEmpty()) {
			trailerLayout.setVisibility(View.VISIBLE);
			trailerLayout.setOnClickListener(new InfoClickListener(this, 1));
		}
		loadSeasons();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// After returning, refreshes episode rows from firstPlayedIndex to lastPlayedIndex. If
		// last is below first, it starts at 0: first 3 and last 7 gives 3 to 7, while first 5 and
		// last 2 gives 0 to 2. Nothing happens while firstPlayedIndex is still -1.
		if (firstPlayedIndex > -1) {
			for (int i = lastPlayedIndex >= firstPlayedIndex ? firstPlayedIndex : 0 ; i <= lastPlayedIndex ; i++) {
				episodeAdapter.notifyItemChanged(i);
			}
		}
	}

	public final void loadSeasons() {
		// Null seasons means they are not fetched yet, and the info request goes through an
		// ActionCallback with code 3. An empty list, by contrast, leaves the episode lists and the
		// spinner unset.
		if (series.getSeasons() == null) {
			LoginTask loginTask = new LoginTask(new ActionCallback(3, this));
			loginTask.execute(new String[]{XtreamHelper.getSeriesInfoUrl(PlaylistStorage.getPlayerApiUrl(this, MainActivity.playlist.getName()), series.getId())});
		} else if (!series.getSeasons().isEmpty()) {
			ArrayList names = new ArrayList();
			seasons = new ArrayList();

			for (SeriesSeason season : series.getSeasons()) {
				// Seasons with no episodes are dropped: S1 with 0 episodes and S2 with 5 give
				// names ["S2"], so the spinner's first entry maps to S2.
				if (!season.getEpisodes().isEmpty()) {
					names.add(season.getName());
					seasons.add(season);
				}
			}

			List episodes = new ArrayList();
			// If every season was empty, both adapters get an empty list and the spinner gets no
			// entries.
			if (!seasons.isEmpty()) {
				episodes = seasons.get(0).getEpisodes();
			}

			RecyclerView episodeListView = findViewById(R.id.episode_list_view);
			// Both adapters share the same episode list and differ only in the last argument: 1
			// for the list, 0 for the scroller.
			episodeAdapter = new EpisodeAdapter(this, this, episodes, 1);
			episodeListView.setAdapter(episodeAdapter);

			DividerItemDecoration dividerDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
			Drawable drawable = ContextCompat.getDrawable(this, R.drawable.divider);
			dividerDecoration.setDrawable(drawable);
			episodeListView.addItemDecoration(dividerDecoration);

			RecyclerView episodeScrollerView = findViewById(R.id.episode_scroller_view);
			EpisodeAdapter scrollerAdapter = new EpisodeAdapter(this, this, episodes, 0);
			episodeScrollerView.setAdapter(scrollerAdapter);

			// Each list scrolls the other one; both listeners share the peer array.
			RecyclerView.OnScrollListener[] scrollPeers = new RecyclerView.OnScrollListener[2];
			// The listener added to the list holds the scroller as its target with index 0; the
			// one added to the scroller holds the list with index 1.
			RecyclerView.OnScrollListener peerListener = new EpisodeScrollListener(episodeScrollerView, scrollPeers, 0);
			RecyclerView.OnScrollListener peerListener2 = new EpisodeScrollListener(episodeListView, scrollPeers, 1);
			scrollPeers[0] = peerListener;
			scrollPeers[1] = peerListener2;
			episodeListView.addOnScrollListener(peerListener);
			episodeScrollerView.addOnScrollListener(scrollPeers[1]);

			Spinner spinner = findViewById(R.id.season_spinner);
			ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, names);
			spinner.setAdapter(adapter);
			// The season listener is given the scroller's adapter, not the list's.
			spinner.setOnItemSelectedListener(new SeasonSelectListener(this, scrollerAdapter));
		}
	}

	/**
	 * Returns the not_available string for null or empty values, so blank fields show that text
	 * instead of nothing.
	 */
	public final String valueOrDefault(String value) {
		return value == null || value.isEmpty() ? getResources().getString(R.string.not_available) : value;
	}
}
