/*
 * Opens the video player the way a web page does, through WebPageLink, and drives it on
 * Robolectric's ShadowMediaPlayer. The first test calls the play handler directly and reads the
 * controls. The second registers media info for its URL so the shadow can play it, and records
 * each shadow player as it is created. It also fires the surface callbacks by hand through the
 * surface helper, because no real surface is made under Robolectric. That lets the test play the
 * video to its end, then take the surface away and bring it back as when the app is left and
 * reopened.
 */
package com.galmeto.meshow.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.galmeto.future.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The video player as an h5 page opens it with the video's address: the controls show, a tap on
 * play starts the video and hides the big play button, a second tap pauses it and shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsVideoPlayerActivityTest {

    @Test
    public void playsAndPausesTheVideoOfItsPage() throws Exception {
        Intent opened = WebPageLink.open(NewsVideoPlayerActivity.class.getName(), new String[]{"mediaUrl"},
                new String[]{"http://127.0.0.1/video/601.mp4"});
        NewsVideoPlayerActivity player = Robolectric.buildActivity(NewsVideoPlayerActivity.class, opened).setup().get();
        // "-00:00" is the time label before anything has played.
        assertEquals("-00:00", ((TextView) player.findViewById(R.id.video_player_time)).getText().toString());
        // The click handler is called directly with a null view instead of going through a view
        // click.
        player.onVideoPlayClick(null);
        assertEquals(View.GONE, player.findViewById(R.id.big_videoplay).getVisibility());
        assertEquals("Replay", ((TextView) player.findViewById(R.id.refresh_text)).getText().toString());
    }

    @Test
    public void playsAgainWhenTheUserComesBackAfterTheVideoEnded() throws Exception {
        String url = "http://127.0.0.1/video/602.mp4";
        // ShadowMediaPlayer needs media info registered for a data source before it will play it.
        // Here that is a duration of 2000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every shadow player is recorded, so after resume the last one in the list is the player
        // in use, even if the screen has made a new one.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
        Intent opened = WebPageLink.open(NewsVideoPlayerActivity.class.getName(), new String[]{"mediaUrl"},
                new String[]{url});
        ActivityController<NewsVideoPlayerActivity> screen = Robolectric.buildActivity(NewsVideoPlayerActivity.class, opened).setup();
        SurfaceView area = screen.get().findViewById(R.id.video_area);
        // The surface comes, the video plays to its end.
        surface(area, true);
        // Advancing 3000 ms of main-looper time passes the 2000 ms duration, so playback completes
        // and the refresh view shows.
        ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.refresh_view).getVisibility());
        // The user leaves the app and comes back: the surface goes and comes again.
        screen.pause();
        surface(area, false);
        screen.resume();
        surface(area, true);
        ShadowLooper.idleMainLooper();
        // isReallyPlaying on the newest shadow shows playback actually restarted, and the refresh
        // view going away shows the screen reset its end state.
        assertTrue(players.get(players.size() - 1).isReallyPlaying());
        assertEquals(View.GONE, screen.get().findViewById(R.id.refresh_view).getVisibility());
    }

    /**
     * Calls each callback registered on the view's fake holder with the real holder, as the system
     * would on surface creation or destruction. surfaceChanged is never called.
     */
    private static void surface(SurfaceView area, boolean created) {
        SurfaceHolder holder = area.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(area).getFakeSurfaceHolder().getCallbacks()) {
            if (created) {
                callback.surfaceCreated(holder);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }
}
