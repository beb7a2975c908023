/*
 * Builds and holds one playlist's four category lists, live, radio, movies and series, together
 * with a map from category id to category for each. The initialize methods reset a list to its
 * three special categories. The add methods then append the server's categories and place each
 * item in the category its id maps to. An unknown id makes a lazily created uncategorized
 * category, stored in the map under the key null. EPG handling takes three steps in order:
 * prepareEpg, then optional addEpgListener calls, then downloadEpg, whose callback stores the
 * listings and notifies the listeners.
 */
package com.garvevo.iptvplayer.xtream;

import android.content.Context;
import android.os.AsyncTask;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.epg.EpgListingCallback;
import callbacks.LoginCallback;
import network.LoginResult;
import storage.PlaylistStorage;
import tasks.LoginTask;

/**
 * One loaded playlist: its login, its categories and the EPG fetched so far. Each category list
 * starts with three special categories, then the server's in its order, then one for items whose
 * category the server did not list (made when first needed). Live and radio: 0 all, 1 favorites,
 * 2 history. Movies and series: 0 recently watched ("watched"), 1 favorites ("favorites"),
 * 2 recently added ("added", movies) or updated ("updated", series). The server's live categories
 * serve both live and radio. Items keep the playlist, which builds their stream URLs.
 */
public class XtreamPlaylist {
    private final String name;
    private final String uncategorizedLabel;
    private final String allLabel;
    private final String favoritesLabel;
    private final String historyLabel;
    private final String recentLabel;
    private final String addedLabel;
    private final String updatedLabel;
    /**
     * Null until setLoginInfo is called; nothing in this class sets it.
     */
    private LoginInfo loginInfo;

    private final ArrayList<LiveCategory> liveCategories = new ArrayList<>();
    private final ArrayList<LiveCategory> radioCategories = new ArrayList<>();
    private final ArrayList<VodCategory> movieCategories = new ArrayList<>();
    private final ArrayList<VodCategory> seriesCategories = new ArrayList<>();
    /**
     * The live and radio maps never hold the three special categories, because initializeLive adds
     * them only to the list. The movie and series maps do hold "watched", "favorites" and the
     * third special id. So addLiveStream with "favorites" ends up uncategorized, while addMovie
     * with "favorites" reaches the favorites category.
     */
    private final Map<String, LiveCategory> liveById = new HashMap<>();
    private final Map<String, LiveCategory> radioById = new HashMap<>();
    private final Map<String, VodCategory> moviesById = new HashMap<>();
    private final Map<String, VodCategory> seriesById = new HashMap<>();

    // EPG state by epg channel id, touched on the main thread only: listings once downloaded,
    // listeners while a download runs.
    private final Map<String, List<EpgListing>> epgListings = new HashMap<>();
    private final Map<String, List<EpgListingCallback>> epgListeners = new HashMap<>();

    public XtreamPlaylist(String name, String uncategorizedLabel, String allLabel, String favoritesLabel, String historyLabel, String recentLabel, String addedLabel, String updatedLabel) {
        this.name = name;
        this.uncategorizedLabel = uncategorizedLabel;
        this.allLabel = allLabel;
        this.favoritesLabel = favoritesLabel;
        this.historyLabel = historyLabel;
        this.recentLabel = recentLabel;
        this.addedLabel = addedLabel;
        this.updatedLabel = updatedLabel;
        // Each list starts with its special categories at indexes 0 to 2, which the index-based
        // methods below rely on.
        initializeLive();
        initializeRadio();
        initializeMovies();
        initializeSeries();
    }

    public String getName() {
        return name;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    public List<LiveCategory> getLiveCategories() {
        return liveCategories;
    }

    public List<LiveCategory> getRadioCategories() {
        return radioCategories;
    }

    public List<VodCategory> getMovieCategories() {
        return movieCategories;
    }

    public List<VodCategory> getSeriesCategories() {
        return seriesCategories;
    }

    private void initializeLive(ArrayList<LiveCategory> categories, Map<String, LiveCategory> byId) {
        // Clearing both the list and the map lets a reload start over without the stale server
        // categories or the old uncategorized entry.
        categories.clear();
        byId.clear();
        categories.add(new LiveCategory("all", allLabel));
        categories.add(new LiveCategory("favorites", favoritesLabel));
        categories.add(new LiveCategory("history", historyLabel));
    }

    private void initializeVod(ArrayList<VodCategory> categories, Map<String, VodCategory> byId, String lastId, String lastLabel) {
        categories.clear();
        byId.clear();
        addVodCategory(categories, byId, new VodCategory("watched", recentLabel));
        addVodCategory(categories, byId, new VodCategory("favorites", favoritesLabel));
        addVodCategory(categories, byId, new VodCategory(lastId, lastLabel));
    }

    private static void addVodCategory(ArrayList<VodCategory> categories, Map<String, VodCategory> byId, VodCategory category) {
        categories.add(category);
        // HashMap accepts the null id of the uncategorized category. When an id is repeated, the
        // map keeps only the later category, while the list keeps both.
        byId.put(category.id, category);
    }

    public void initializeLive() {
        initializeLive(liveCategories, liveById);
    }

    public void initializeRadio() {
        initializeLive(radioCategories, radioById);
    }

    public void initializeMovies() {
        initializeVod(movieCategories, moviesById, "added", addedLabel);
    }

    public void initializeSeries() {
        initializeVod(seriesCategories, seriesById, "updated", updatedLabel);
    }

    /**
     * Adds the server's category to live and a namesake to radio.
     */
    public void addLiveCategory(LiveCategory category) {
        // Radio gets its own category object with the same id and name, so live and radio streams
        // never share a stream list.
        liveCategories.add(category);
        liveById.put(category.id, category);
        LiveCategory radioCategory = new LiveCategory(category.id, category.getName());
        radioCategories.add(radioCategory);
        radioById.put(category.id, radioCategory);
    }

    public void addMovieCategory(VodCategory category) {
        addVodCategory(movieCategories, moviesById, category);
    }

    public void addSeriesCategory(VodCategory category) {
        addVodCategory(seriesCategories, seriesById, category);
    }

    private void addStream(ArrayList<LiveCategory> categories, Map<String, LiveCategory> byId, LiveStream stream, String categoryId) {
        stream.playlist = this;
        // Every stream first goes into "all" at index 0, whichever category it then lands in.
        categories.get(0).getLiveStreams().add(stream);
        LiveCategory category = byId.get(categoryId);
        // Unknown and null ids fall back to the null-keyed category. It is created on first need
        // and appended at the end, so server categories added after that point come after it in
        // the list.
        if (category == null) {
            category = byId.get(null);
            if (category == null) {
                category = new LiveCategory(null, uncategorizedLabel);
                categories.add(category);
                byId.put(null, category);
            }
        }
        category.getLiveStreams().add(stream);
    }

    public void addLiveStream(LiveStream stream, String categoryId) {
        addStream(liveCategories, liveById, stream, categoryId);
    }

    public void addRadioStream(LiveStream stream, String categoryId) {
        addStream(radioCategories, radioById, stream, categoryId);
    }

    public void addFavoriteLiveStream(LiveStream stream) {
        // Only the flag and the favorites list (index 1) are touched; the stream is not added to
        // "all" or to any server category here.
        stream.setFavorite(true);
        liveCategories.get(1).getLiveStreams().add(stream);
    }

    public void addFavoriteRadioStream(LiveStream stream) {
        stream.setFavorite(true);
        radioCategories.get(1).getLiveStreams().add(stream);
    }

    public void addHistoryLiveStream(LiveStream stream) {
        liveCategories.get(2).getLiveStreams().add(stream);
    }

    public void addHistoryRadioStream(LiveStream stream) {
        radioCategories.get(2).getLiveStreams().add(stream);
    }

    /**
     * Drops the server's categories that got no stream, in live and in radio; the three special
     * categories stay.
     */
    public void removeEmptyLiveCategories() {
        // The loop runs backwards so that a removal never shifts the indexes it has yet to visit.
        // It stops at index 3, which keeps indexes 0 to 2.
        for (List<LiveCategory> categories : Arrays.asList(liveCategories, radioCategories)) {
            for (int i = categories.size() - 1; i > 2; i--) {
                if (categories.get(i).getLiveStreams().isEmpty()) {
                    categories.remove(i);
                }
            }
        }
    }

    private void addVod(ArrayList<VodCategory> categories, Map<String, VodCategory> byId, Vod vod, String categoryId) {
        // Unlike live streams, a movie or series is not also added to an "all" list; it goes into
        // exactly one category.
        VodCategory category = byId.get(categoryId);
        if (category == null) {
            category = byId.get(null);
            if (category == null) {
                category = new VodCategory(null, uncategorizedLabel);
                addVodCategory(categories, byId, category);
            }
        }
        category.addVod(vod);
    }

    /**
     * categoryId is the server's, or "watched", "favorites" or "added".
     */
    public void addMovie(Movie movie, String categoryId) {
        movie.playlist = this;
        addVod(movieCategories, moviesById, movie, categoryId);
    }

    /**
     * categoryId is the server's, or "watched", "favorites" or "updated".
     */
    public void addSeries(Series series, String categoryId) {
        addVod(seriesCategories, seriesById, series, categoryId);
    }

    /**
     * Moves the movie or series to the front of its recently watched category.
     */
    public void addRecentlyWatchedVod(Vod vod) {
        // Anything that is not a Movie is treated as a series and goes into the series' "watched"
        // list at index 0.
        VodCategory recent = vod instanceof Movie ? movieCategories.get(0) : seriesCategories.get(0);
        // Removing first keeps the vod from appearing twice: with the list [A, B, C], watching C
        // gives [C, A, B].
        recent.removeVod(vod);
        recent.addVodFirst(vod);
    }

    /**
     * Marks the channel's EPG as downloading; listeners may be added until downloadEpg ends.
     */
    public void prepareEpg(String channelId) {
        // A second call for the same channel puts in a new, empty listener list, in place of the
        // one registered before.
        epgListeners.put(channelId, new ArrayList<>());
    }

    public boolean isDownloadingEpg(String channelId) {
        return epgListeners.containsKey(channelId);
    }

    public boolean isDownloadedEpg(String channelId) {
        return epgListings.containsKey(channelId);
    }

    public void addEpgListener(String channelId, EpgListingCallback listener) {
        // prepareEpg must have run for this channel and the download must still be pending.
        // Otherwise get returns null and add throws NullPointerException.
        epgListeners.get(channelId).add(listener);
    }

    /**
     * Fetches the channel's EPG in the background: now and next (get_short_epg) when shortEpg,
     * else the whole table (get_simple_data_table). On the main thread the listings replace the
     * channel's (a failed fetch leaves an empty list) and every listener gets the current one.
     * Call prepareEpg first.
     */
    public void downloadEpg(String channelId, int streamId, boolean shortEpg, Context context) {
        // The base URL comes from storage under this playlist's name, not from loginInfo.
        String playerApiUrl = PlaylistStorage.getPlayerApiUrl(context, name);
        String url = shortEpg ? XtreamHelper.getEpgListingsUrl(playerApiUrl, streamId) : XtreamHelper.getSimpleDataTableUrl(playerApiUrl, streamId);
        new LoginTask(new LoginCallback() {
            @Override
            public void showProgress() {
                // Nothing shows an EPG download.
            }

            @Override
            public void onLoginResult(LoginResult result) {
                // A code above 0 is an HTTP status, so an error status such as 404 still has its
                // body parsed. A code of 0 or below skips parsing.
                List<EpgListing> listings = result.code > 0 ? XtreamHelper.getEpgListings(new String(result.body, StandardCharsets.UTF_8)) : null;
                // Listings are stored before the listener list is removed, so isDownloadedEpg
                // turns true before isDownloadingEpg turns false and there is no moment where a
                // caller sees neither. A null from parsing or a failed fetch is stored as an empty
                // list.
                epgListings.put(channelId, listings != null ? listings : new ArrayList<>());
                List<EpgListingCallback> listeners = epgListeners.remove(channelId);
                if (listeners != null) {
                    // Computed once and given to every listener. It can be null when no listing
                    // covers the present time.
                    EpgListing current = getCurrentEpgListing(channelId);
                    for (EpgListingCallback listener : listeners) {
                        listener.onListing(current);
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * The downloaded listing on air now, or null.
     */
    public EpgListing getCurrentEpgListing(String channelId) {
        List<EpgListing> listings = epgListings.get(channelId);
        if (listings != null) {
            // The comparison expects start and end in epoch milliseconds. The interval is
            // half-open: with start 1000, end 2000 and now 2000, this listing does not match and a
            // later one that starts at 2000 does. The first match in list order wins.
            long now = System.currentTimeMillis();
            for (EpgListing listing : listings) {
                if (listing.getStart() <= now && now < listing.getEnd()) {
                    return listing;
                }
            }
        }
        return null;
    }

    public List<EpgListing> getEpgListings(String channelId) {
        // Null until downloadEpg has finished for this channel; after a failed fetch it is an
        // empty list.
        return epgListings.get(channelId);
    }
}
