package com.galmeto.meshow.push.activity;

import static com.galmeto.meshow.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkpush.activity.KKPushRoomActivity;
import com.galmeto.meshow.push.GoLive;
import com.galmeto.meshow.push.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Ending a live: the talent goes live, a viewer sends gifts, the push bar's exit asks to end the
 * live and, confirmed, the push room closes and opens the finish screen, which shows the live's
 * figures and gift ranking from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushFinishActivityTest {

    private GoLive live;

    @Before
    public void setUp() throws Exception {
        live = new GoLive(10002, "Ben");
    }

    @After
    public void tearDown() {
        live.close();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void endingTheLiveShowsItsFiguresAndGiftRanking() throws Exception {
        KKPushRoomActivity room = live.open();
        View screen = GoLive.current().getView();
        screen.findViewById(R.id.preview_go_live_btn).performClick();
        waitFor(room::isSocketConnected);
        // the live counts from its start, which the push sends once the stand-in lets it push
        JsonObject stored = live.server.store().rooms.get(10002L);
        waitFor(() -> stored.has("liveStartTime"));
        assertTrue("the live was not recorded", stored.has("liveStartTime"));
        GoLive.Client viewer = live.connect(10002, 10001);
        viewer.send("{\"MsgTag\":10010376,\"giftId\":40002,\"count\":2}");
        waitFor(() -> live.server.store().count(live.server.store().receivedGifts, 10002, 40002) == 2);

        screen.findViewById(R.id.btn_exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(room.isFinishing());
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(PushFinishActivity.class.getName(), next.getComponent().getClassName());

        PushFinishActivity finish = Robolectric.buildActivity(PushFinishActivity.class, next).setup().get();
        waitFor(() -> finish.findViewById(R.id.kk_push_finish_loading).getVisibility() == View.GONE);
        // the lists take their rows in the window's next layout, a frame after the figures came
        waitFor(() -> ((RecyclerView) finish.findViewById(R.id.kk_push_finish_rank_rv)).getChildCount() > 0);
        View shown = finish.findViewById(android.R.id.content);
        assertEquals("Ben", text(shown, R.id.kk_push_finish_name));
        assertEquals(finish.getString(R.string.kk_push_finish_xp, "800"), text(shown, R.id.kk_push_finish_xp));
        RecyclerView figures = finish.findViewById(R.id.kk_push_finish_data_rv);
        // Viewers, gems and fans added (the viewer follows the talent).
        assertEquals("1", text(figures.getChildAt(1), R.id.kk_finish_data_value));
        assertEquals("200", text(figures.getChildAt(2), R.id.kk_finish_data_value));
        assertEquals("1", text(figures.getChildAt(3), R.id.kk_finish_data_value));
        View first = ((RecyclerView) finish.findViewById(R.id.kk_push_finish_rank_rv)).getChildAt(0);
        assertEquals("Ana", text(first, R.id.kk_finish_rank_name));
        assertEquals("200", text(first, R.id.kk_finish_rank_gem));
        assertEquals(View.VISIBLE, first.findViewById(R.id.kk_finish_rank_first).getVisibility());
        viewer.close();
    }
}
