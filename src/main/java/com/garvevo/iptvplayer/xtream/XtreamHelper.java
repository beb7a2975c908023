/*
 * Turns the Xtream-style server's JSON responses into playlist objects, and builds the API and
 * playback URLs used to fetch and play them. The bulk loaders parse a whole JSON array and then
 * push each item into the given XtreamPlaylist under its own category and under fixed keys such as
 * "added", "watched" and "favorites". The saved favorite and history id lists are matched against
 * id maps built in the same pass. Detail parsers read one response string into MovieInfo, seasons
 * with episodes, login data or EPG listings. Parse failures are swallowed, leaving the playlist
 * unchanged or returning null.
 */
package com.garvevo.iptvplayer.xtream;

import app.AppInitializer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import strings.QueryBuilder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;

import com.garvevo.iptvplayer.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class XtreamHelper {

    /**
     * JSON keys read by the tree-based parsers below; both spellings of the release date key are
     * kept because the parsers accept either.
     */
    public static final String FIELD_NAME = "name";
    public static final String FIELD_RELEASE_DATE = "releaseDate";
    public static final String FIELD_RELEASE_DATE_SECONDARY = "releasedate";
    public static final String FIELD_PLOT = "plot";
    public static final String FIELD_GENRE = "genre";
    public static final String FIELD_COUNTRY = "country";
    public static final String FIELD_DURATION = "duration";
    public static final String FIELD_BACKDROP = "backdrop_path";
    public static final String FIELD_CAST = "cast";
    public static final String FIELD_DIRECTOR = "director";
    public static final String FIELD_RATING = "rating";
    public static final String FIELD_EPISODE_NUM = "episode_num";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_EXTENSION = "container_extension";
    public static final String FIELD_SEASON = "season";
    public static final String FIELD_MOVIE_IMAGE = "movie_image";
    public static final String FIELD_CHANNEL_ID = "channel_id";
    public static final String FIELD_EPG_ID = "epg_id";
    public static final String FIELD_ID = "id";
    public static final String FIELD_START = "start";
    public static final String FIELD_END = "end";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_START_TIMESTAMP = "start_timestamp";
    public static final String FIELD_STOP_TIMESTAMP = "stop_timestamp";
    public static final String FIELD_TRAILER = "youtube_trailer";
    public static final String FIELD_HAS_ARCHIVE = "has_archive";

    public static final String FIELD_EPG_LISTINGS = "epg_listings";
    public static final String FIELD_SEASONS = "seasons";
    public static final String FIELD_EPISODES = "episodes";
    public static final String FIELD_INFO = "info";
    public static final String FIELD_SEASON_NUMBER = "season_number";

    /**
     * Missing nodes give 0; Jackson's asInt also parses numeric text, so "3" gives 3, while
     * non-numeric text gives 0.
     */
    private static int getFieldInt(JsonNode json) {
        return json != null ? json.asInt():0;
    }
    /**
     * Missing nodes give "", but a node holding JSON null gives Jackson's text "null", not "".
     */
    private static String getFieldText(JsonNode json) {
        return json != null ? json.asText():"";
    }

    public static void loadLiveCategories(XtreamPlaylist source, InputStream stream) {
        try {
            // The whole array is read before any category is added, so an IOException leaves the
            // playlist without any of these categories, never a partial set.
            LiveCategory[] categories = AppInitializer.jsonMapper.readValue(stream, LiveCategory[].class);
            for (LiveCategory category : categories) {
                source.addLiveCategory(category);
            }
        } catch (IOException e) {
        }
    }

    /**
     * Splits streams into live and radio, then attaches favorites and history by stream id; the id
     * lists must be non-null and their order sets the order of the added entries.
     */
    public static void loadLiveStreams(XtreamPlaylist source, InputStream stream, List<Integer> favoriteLive, List<Integer> favoriteRadio, List<Integer> lastWatchedLive, List<Integer> lastWatchedRadio) {
        try {
            LiveStream[] streams = AppInitializer.jsonMapper.readValue(stream, LiveStream[].class);
            final Map<Integer, LiveStream> liveMap = new HashMap<>();
            final Map<Integer, LiveStream> radioMap = new HashMap<>();
            for (LiveStream data : streams) {
                // Only the exact type "radio_streams" counts as radio; any other value, null
                // included, is treated as live.
                if (!"radio_streams".equals(data.getType())) {
                    source.addLiveStream(data, data.getCategoryId());
                    // Keyed by stream id, so with duplicate ids the later stream wins the lookup
                    // while both were already added to the playlist.
                    liveMap.put(data.getStreamId(), data);
                } else {
                    source.addRadioStream(data, data.getCategoryId());
                    radioMap.put(data.getStreamId(), data);
                }
            }

            // Runs after every stream is placed and before favorites and history, so it sees only
            // the server's own categories.
            source.removeEmptyLiveCategories();

            // Saved ids that no longer exist on the server are skipped silently; the same holds
            // for the three loops below.
            for (Integer id : favoriteLive) {
                if (liveMap.containsKey(id)) {
                    source.addFavoriteLiveStream(liveMap.get(id));
                }
            }

            for (Integer id : favoriteRadio) {
                if (radioMap.containsKey(id)) {
                    source.addFavoriteRadioStream(radioMap.get(id));
                }
            }

            for (Integer id : lastWatchedLive) {
                if (liveMap.containsKey(id)) {
                    source.addHistoryLiveStream(liveMap.get(id));
                }
            }

            for (Integer id : lastWatchedRadio) {
                if (radioMap.containsKey(id)) {
                    source.addHistoryRadioStream(radioMap.get(id));
                }
            }

        } catch (IOException e) {
        }
    }

    public static void loadMovieCategories(XtreamPlaylist source, InputStream stream) {
        try {
            VodCategory[] categories = AppInitializer.jsonMapper.readValue(stream, VodCategory[].class);
            for (VodCategory category : categories) {
                source.addMovieCategory(category);
            }
        } catch (IOException e) {
        }
    }

    /**
     * Adds each movie to its own category and, when it applies, to "added", "watched" and
     * "favorites", so the same Movie object can appear in up to four lists.
     */
    public static void loadMovies(XtreamPlaylist source, InputStream stream, List<Integer> favoriteMovies, List<Integer> lastWatchedMovies) {
        try {
            Movie[] movies = AppInitializer.jsonMapper.readValue(stream, Movie[].class);
            final Map<Integer, Movie> movieMap = new HashMap<>();
            for (Movie movie : movies) {
                source.addMovie(movie, movie.getCategoryId());
                movieMap.put(movie.getId(), movie);

                // Movies added within the last week also go to "added"
                if (movie.getAdded() > System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000) {
                    source.addMovie(movie, "added");
                }
            }

            for (Integer id : lastWatchedMovies) {
                if (movieMap.containsKey(id)) {
                    // History is applied before favorites; both reuse the object already stored
                    // under its own category.
                    source.addMovie(movieMap.get(id), "watched");
                }
            }

            for (Integer id : favoriteMovies) {
                if (movieMap.containsKey(id)) {
                    Movie movie = movieMap.get(id);
                    // Sets the flag on the shared object, so every list that holds this movie sees
                    // it as a favorite.
                    movie.setFavorite(true);
                    source.addMovie(movie, "favorites");
                }
            }
        } catch (IOException e) {
        }
    }

    public static void loadSeriesCategories(XtreamPlaylist source, InputStream stream) {
        try {
            VodCategory[] categories = AppInitializer.jsonMapper.readValue(stream, VodCategory[].class);
            for (VodCategory category : categories) {
                source.addSeriesCategory(category);
            }
        } catch (IOException e) {
        }
    }

    /**
     * Mirrors loadMovies for series: own category, "updated" for changes in the last week, then
     * "watched" and "favorites".
     */
    public static void loadSeries(XtreamPlaylist source, InputStream stream, List<Integer> favoriteSeries, List<Integer> lastWatchedSeries) {
        try {
            Series[] series = AppInitializer.jsonMapper.readValue(stream, Series[].class);
            final Map<Integer, Series> seriesMap = new HashMap<>();
            for (Series item : series) {
                source.addSeries(item, item.getCategoryId());
                seriesMap.put(item.getId(), item);

                // Series updated within the last week also go to "updated"
                if (item.getLastModified() > System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000) {
                    source.addSeries(item, "updated");
                }
            }

            for (Integer id : lastWatchedSeries) {
                if (seriesMap.containsKey(id)) {
                    source.addSeries(seriesMap.get(id), "watched");
                }
            }

            for (Integer id : favoriteSeries) {
                if (seriesMap.containsKey(id)) {
                    Series item = seriesMap.get(id);
                    item.setFavorite(true);
                    source.addSeries(item, "favorites");
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * Returns null when the text is not valid JSON or has no "info" object; absent fields become
     * "".
     */
    public static MovieInfo getMovieInfo(String response) {
        MovieInfo result = null;
        try {
            JsonNode json = AppInitializer.jsonMapper.readTree(response);
            json = json.get(FIELD_INFO);
            if (json != null) {
                String name = getFieldText(json.get(FIELD_NAME));
                // The lowercase key is used only when "releaseDate" is absent entirely; a present
                // but empty "releaseDate" still wins.
                String date = json.get(FIELD_RELEASE_DATE) != null ? getFieldText(json.get(FIELD_RELEASE_DATE)):getFieldText(json.get(FIELD_RELEASE_DATE_SECONDARY));
                String trailer = getFieldText(json.get(FIELD_TRAILER));
                String director = getFieldText(json.get(FIELD_DIRECTOR));
                String cast = getFieldText(json.get(FIELD_CAST));
                String plot = getFieldText(json.get(FIELD_PLOT));
                String genre = getFieldText(json.get(FIELD_GENRE));
                String country = getFieldText(json.get(FIELD_COUNTRY));
                String backdropUrl = "";
                JsonNode backdropJson = json.get(FIELD_BACKDROP);
                // Only a non-empty array gives a backdrop, and only its first entry is used; a
                // plain string under this key leaves the URL empty.
                if (backdropJson != null && !backdropJson.isEmpty()) {
                    backdropUrl = backdropJson.get(0).asText();
                }
                String duration = getFieldText(json.get(FIELD_DURATION));

                result = new MovieInfo(name, date, trailer, director, cast, plot, genre, country, backdropUrl, duration);
            }
        } catch (JsonProcessingException ignored) {

        }
        return result;
    }

    /**
     * Builds seasons from "seasons" first, then attaches every episode in "episodes" to its season
     * by number. The playlist's login info must be set, because each episode gets a playback URL
     * built from it. Returns null on invalid JSON and an empty list when neither key is present.
     */
    public static List<SeriesSeason> getSeriesInfo(XtreamPlaylist source, String response, Context context) {
        try {

            List<SeriesSeason> result = new ArrayList<>();
            final Map<Integer, SeriesSeason> seasonMap = new HashMap<>();

            JsonNode json = AppInitializer.jsonMapper.readTree(response);
            JsonNode seasonsJson = json.get(FIELD_SEASONS);
            if (seasonsJson != null) {
                Iterator<JsonNode> iterator = seasonsJson.elements();
                while (iterator.hasNext()) {
                    JsonNode seasonJson = iterator.next();
                    int seasonNumber = getFieldInt(seasonJson.get(FIELD_SEASON_NUMBER));
                    String name = getFieldText(seasonJson.get(FIELD_NAME));
                    // Listed seasons keep server order at the front of the result.
                    SeriesSeason item = new SeriesSeason(seasonNumber, name);
                    result.add(item);
                    // With a repeated season_number both seasons stay in the result, but the map
                    // keeps the later one, so episodes go there.
                    seasonMap.put(seasonNumber, item);
                }
            }
            JsonNode episodesJson = json.get(FIELD_EPISODES);
            if (episodesJson != null) {
                Iterator<JsonNode> episodesIterator = episodesJson.elements();
                while (episodesIterator.hasNext()) {
                    // Each element of "episodes" is itself a container of episodes, and its inner
                    // elements are walked whether it is an object or an array.
                    JsonNode episodes = episodesIterator.next();
                    if (episodes != null) {
                        Iterator<JsonNode> iterator = episodes.elements();
                        while (iterator.hasNext()) {
                            // Reuses the root variable; the root is no longer needed because both
                            // top-level nodes were already fetched.
                            json = iterator.next();
                            if (json != null) {
                                int id = getFieldInt(json.get(FIELD_ID));
                                int number = getFieldInt(json.get(FIELD_EPISODE_NUM));
                                String title = getFieldText(json.get(FIELD_TITLE));
                                String extension = getFieldText(json.get(FIELD_EXTENSION));
                                // A missing season field gives 0, which then files the episode
                                // under season 0.
                                int season = getFieldInt(json.get(FIELD_SEASON));
                                String releaseDate = "";
                                String plot = "";
                                String duration = "";
                                String backdropUrl = "";
                                String rating = "";

                                final ServerInfo serverInfo = source.getLoginInfo().getServerInfo();
                                final UserInfo userInfo = source.getLoginInfo().getUserInfo();
                                // Calls the seven-argument getSeriesUrl overload, the playback
                                // form, not the one-argument API form.
                                String streamUrl = getSeriesUrl(serverInfo.getProtocol(), serverInfo.getUrl(), serverInfo.getPortCalculated(), userInfo.getUsername(), userInfo.getPassword(), id, extension);

                                JsonNode infoJson = json.get(FIELD_INFO);
                                if (infoJson != null) {
                                    releaseDate = infoJson.get(FIELD_RELEASE_DATE) != null ? getFieldText(infoJson.get(FIELD_RELEASE_DATE)):getFieldText(infoJson.get(FIELD_RELEASE_DATE_SECONDARY));
                                    plot = getFieldText(infoJson.get(FIELD_PLOT));
                                    duration = getFieldText(infoJson.get(FIELD_DURATION));
                                    backdropUrl = getFieldText(infoJson.get(FIELD_MOVIE_IMAGE));
                                    rating = getFieldText(infoJson.get(FIELD_RATING));
                                }
                                SeriesEpisode episode;
                                if (seasonMap.containsKey(season)) {
                                    SeriesSeason seasonItem = seasonMap.get(season);
                                    episode = new SeriesEpisode(id, number, title, extension, releaseDate, plot, duration, backdropUrl, rating, streamUrl);
                                    seasonItem.addEpisode(episode);
                                } else {
                                    // A season missing from "seasons" is created on first use with
                                    // a title from the string template, and is appended after the
                                    // listed seasons in order of first appearance.
                                    SeriesSeason item = new SeriesSeason(season, context.getResources().getString(R.string.season_title_template, season));
                                    result.add(item);
                                    seasonMap.put(season, item);
                                    episode = new SeriesEpisode(id, number, title, extension, releaseDate, plot, duration, backdropUrl, rating, streamUrl);
                                    item.addEpisode(episode);
                                }
                            }
                        }
                    }
                }
            }

            return result;
        } catch (JsonProcessingException ignored) {
        }
        return null;
    }

    @SuppressLint("DefaultLocale")
    public static String getPlayerApiUrl(String url, String username, String password) {
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return String.format("%s/player_api.php?username=%s&password=%s", url, username, password);
    }

    @SuppressLint("DefaultLocale")
    public static String getLiveCategoriesUrl(String url) {
        return QueryBuilder.appendQuery(url, "&action=get_live_categories");
    }

    @SuppressLint("DefaultLocale")
    public static String getLiveStreamsUrl(String url) {
        return QueryBuilder.appendQuery(url, "&action=get_live_streams");
    }

    @SuppressLint("DefaultLocale")
    public static String getVodCategoriesUrl(String url) {
        return QueryBuilder.appendQuery(url, "&action=get_vod_categories");
    }

    @SuppressLint("DefaultLocale")
    public static String getVodsUrl(String url) {
        return QueryBuilder.appendQuery(url, "&action=get_vod_streams");
    }

    @SuppressLint("DefaultLocale")
    public static String getVodInfoUrl(String url, int streamId) {
        // Appends by plain concatenation, so the URL must already carry a query, as the
        // getPlayerApiUrl result does; getVodInfoUrl(base, 42) gives base +
        // "&action=get_vod_info&vod_id=42". The three id-based builders below work the same way.
        return url + "&action=get_vod_info&vod_id=" + streamId;
    }

    @SuppressLint("DefaultLocale")
    public static String getSeriesCategoriesUrl(String url) {
        return QueryBuilder.appendQuery(url, "&action=get_series_categories");
    }

    @SuppressLint("DefaultLocale")
    public static String getSeriesUrl(String url) {
        // Despite the shared name, this one builds the series list API URL; the seven-argument
        // overload further down builds an episode playback URL.
        return QueryBuilder.appendQuery(url, "&action=get_series");
    }

    @SuppressLint("DefaultLocale")
    public static String getSeriesInfoUrl(String url, int seriesId) {
        return url + "&action=get_series_info&series_id=" + seriesId;
    }

    @SuppressLint("DefaultLocale")
    public static String getEpgListingsUrl(String url, int streamId) {
        return url + "&action=get_short_epg&stream_id=" + streamId;
    }

    @SuppressLint("DefaultLocale")
    public static String getSimpleDataTableUrl(String url, int streamId) {
        return url + "&action=get_simple_data_table&stream_id=" + streamId;
    }

    @SuppressLint("DefaultLocale")
    public static String getLiveStreamUrl(String scheme, String host, String port, String username, String password, int streamId, String extension) {
        if (extension == null || extension.isEmpty()) {
            return String.format("%s://%s:%s/%s/%s", scheme, host, port, username, password) + "/" + streamId;
        } else {
            return scheme + "://" + host + ":" + port + "/live/" + username + "/" + password + "/" + streamId + "." + extension;
        }
    }

    @SuppressLint("DefaultLocale")
    public static String getVodUrl(String scheme, String host, String port, String username, String password, int streamId, String extension) {
        return scheme + "://" + host + ":" + port + "/movie/" + username + "/" + password + "/" + streamId + "." + extension;
    }

    @SuppressLint("DefaultLocale")
    public static String getSeriesUrl(String scheme, String host, String port, String username, String password, int streamId, String extension) {
        return scheme + "://" + host + ":" + port + "/series/" + username + "/" + password + "/" + streamId + "." + extension;
    }

    @SuppressLint("DefaultLocale")
    public static String getTimeShiftUrl(String scheme, String host, String port, String username, String password, int streamId, String start, int duration, String extension) {
        if (extension == null || extension.isEmpty()) {
            return scheme + "://" + host + ":" + port + "/streaming/timeshift.php?username=" + username + "&password=" + password + "&stream=" + streamId + "&start=" + start + "&duration=" + duration;
        } else {
            return scheme + "://" + host + ":" + port + "/timeshift/" + username + "/" + password + "/" + duration + "/" + start + "/" + streamId + "." + extension;
        }
    }

    /**
     * Maps the whole response onto LoginInfo and returns null when it is not valid JSON for that
     * type.
     */
    public static LoginInfo getLoginInfo(String response) {
        LoginInfo loginInfo;
        try {
            loginInfo = AppInitializer.jsonMapper.readValue(response, LoginInfo.class);
        } catch (JsonProcessingException e) {
            loginInfo = null;
        }
        return loginInfo;
    }

    /**
     * Returns one listing per element of "epg_listings", an empty list when that key is absent,
     * and null on invalid JSON.
     */
    public static List<EpgListing> getEpgListings(String response) {
        try {
            List<EpgListing> result = new ArrayList<>();
            JsonNode json = AppInitializer.jsonMapper.readTree(response);
            if (json != null) {
                json = json.get(FIELD_EPG_LISTINGS);
                if (json != null) {
                    Iterator<JsonNode> iterator = json.elements();
                    while (iterator.hasNext()) {
                        json = iterator.next();

                        final String id = getFieldText(json.get(FIELD_ID));
                        final String epgId = getFieldText(json.get(FIELD_EPG_ID));
                        // Title and description arrive Base64-encoded and are decoded as UTF-8
                        // text.
                        final String title = new String(Base64.decode(getFieldText(json.get(FIELD_TITLE)), Base64.DEFAULT), StandardCharsets.UTF_8);
                        final String start = getFieldText(json.get(FIELD_START));
                        final String end = getFieldText(json.get(FIELD_END));
                        final String description = new String(Base64.decode(getFieldText(json.get(FIELD_DESCRIPTION)), Base64.DEFAULT), StandardCharsets.UTF_8);
                        final String channelId = getFieldText(json.get(FIELD_CHANNEL_ID));
                        long startTimestamp = 0;
                        try {
                            // The server's seconds become milliseconds, so "90" gives 90,000; a
                            // missing or non-numeric value leaves 0 through the caught exception.
                            startTimestamp = Long.parseLong(getFieldText(json.get(FIELD_START_TIMESTAMP))) * 1000;
                        } catch (Exception ignored) {
                        }
                        long stopTimestamp = 0;
                        try {
                            stopTimestamp = Long.parseLong(getFieldText(json.get(FIELD_STOP_TIMESTAMP))) * 1000;
                        } catch (Exception ignored) {
                        }
                        // Only the value 1, as a number or as the text "1", marks an archive;
                        // anything else, including a missing field, gives false.
                        final boolean hasArchive = getFieldInt(json.get(FIELD_HAS_ARCHIVE)) == 1;

                        result.add(new EpgListing(id, epgId, title, start, end, description, channelId, startTimestamp, stopTimestamp, hasArchive));
                    }
                }
            }
            return result;
        } catch (JsonProcessingException e) {
        }
        return null;
    }
}
