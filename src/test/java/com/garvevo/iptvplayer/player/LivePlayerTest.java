package com.garvevo.iptvplayer.player;

import static com.garvevo.iptvplayer.AppFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.media3.common.Player;

import com.garvevo.iptvplayer.AppFixture;
import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.LivePlayerActivity;
import com.garvevo.iptvplayer.activities.LiveStreamActivity;
import com.garvevo.iptvplayer.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class LivePlayerTest {

    LivePlayerActivity open(int position) throws Exception {
        MainActivity main = AppFixture.start();
        main.findViewById(R.id.live_load_button).performClick();
        LiveStreamActivity live = Robolectric.buildActivity(LiveStreamActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitUntil(() -> live.gridView.getChildCount() > position, 5000);
        live.gridView.performItemClick(live.gridView.getChildAt(position), position, live.gridView.getAdapter().getItemId(position));
        Intent intent = shadowOf(live).getNextStartedActivity();
        return Robolectric.buildActivity(LivePlayerActivity.class, intent).setup().get();
    }

    @Test
    public void plays() throws Exception {
        long t = System.currentTimeMillis();
        LivePlayerActivity player = open(1);
        waitUntil(() -> player.player.getPlaybackState() == Player.STATE_READY, 20000);
        System.out.println("requests " + AppFixture.stub().requests() + " url " + player.streamUrl + " in " + (System.currentTimeMillis() - t));
    }
}
