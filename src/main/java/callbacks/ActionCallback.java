/*
 * Receives the result of a details request as a LoginCallback. It decodes the body as UTF-8 and
 * parses it by mode into movie info or series seasons. It then stores the parsed data on the
 * screen's item and asks the screen to redraw. Any failure, from the request or the parser, only
 * shows a toast.
 */
package callbacks;

import android.widget.Toast;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.MainActivity;
import com.garvevo.iptvplayer.activities.MovieInfoActivity;
import com.garvevo.iptvplayer.activities.SeriesInfoActivity;
import com.garvevo.iptvplayer.xtream.MovieInfo;
import com.garvevo.iptvplayer.xtream.SeriesSeason;
import com.garvevo.iptvplayer.xtream.XtreamHelper;

import java.nio.charset.StandardCharsets;
import java.util.List;

import app.iptv.ui.BaseActivity;
import network.LoginResult;

/**
 * Takes the details an info screen fetched: mode 2 a movie's vod info for MovieInfoActivity,
 * mode 3 a series' seasons for SeriesInfoActivity. A failed request or an answer that does not
 * parse shows the default error and leaves the screen as it is.
 */
public final class ActionCallback implements LoginCallback {
    /**
     * Mode 2 expects a MovieInfoActivity; any other mode takes the series path and expects a
     * SeriesInfoActivity.
     */
    public final int mode;
    public final BaseActivity activity;

    public ActionCallback(int mode, BaseActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void showProgress() {
        // The info screens show what the list already knows while the details load.
    }

    @Override
    public final void onLoginResult(LoginResult result) {
        // A negative code marks a failed request. The body is not read then.
        if (result.code < 0) {
            Toast.makeText(activity, activity.getResources().getString(R.string.default_error_msg), Toast.LENGTH_SHORT).show();
            return;
        }
        // The body is raw bytes; it is decoded as UTF-8 before parsing.
        String body = new String(result.body, StandardCharsets.UTF_8);
        switch (mode) {
            case 2:
                MovieInfoActivity movieActivity = (MovieInfoActivity) activity;
                MovieInfo info = XtreamHelper.getMovieInfo(body);
                // Without info loadVodInfo would only fetch again.
                if (info == null) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.default_error_msg), Toast.LENGTH_SHORT).show();
                } else {
                    // The info is stored before loadVodInfo runs, so that call finds it.
                    movieActivity.movie.setVodInfo(info);
                    movieActivity.loadVodInfo();
                }
                break;
            default:
                SeriesInfoActivity seriesActivity = (SeriesInfoActivity) activity;
                // The series parser also gets the current playlist and the activity.
                List<SeriesSeason> seasons = XtreamHelper.getSeriesInfo(MainActivity.playlist, body, activity);
                if (seasons == null) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.default_error_msg), Toast.LENGTH_SHORT).show();
                } else {
                    // Seasons are stored before loadSeasons, which draws them.
                    seriesActivity.series.setSeasons(seasons);
                    seriesActivity.loadSeasons();
                }
                break;
        }
    }
}
