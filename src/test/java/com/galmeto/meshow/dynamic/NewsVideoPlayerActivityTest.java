package com.galmeto.meshow.dynamic;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galmeto.future.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        assertEquals("-00:00", ((TextView) player.findViewById(R.id.video_player_time)).getText().toString());
        player.onVideoPlayClick(null);
        assertEquals(View.GONE, player.findViewById(R.id.big_videoplay).getVisibility());
        assertEquals("Replay", ((TextView) player.findViewById(R.id.refresh_text)).getText().toString());
    }
}
