/*
 * Robolectric test that builds MainActivity directly, clicks child 3 of the navigation bar, and
 * opens user 10004's single stored moment in the player dialog. The one test then drives three
 * controls in order on the same dialog. The comment button reveals the input, and a sent comment
 * is checked both in the store and in a laid-out row. The like count is polled up to 1. The share
 * pop-up is read from the application's shadow. waitFor and playerIn are local helpers, and
 * commentRow re-lays out the page on every call.
 */
package com.galmeto.meshow.main.profile.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.future.R;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.TestSession;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.x.KeyboardDialog;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.tab.NavigationTabBar;
import com.galmeto.meshow.widget.AddCommentView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;
import standin.server.parts.RoomDataAnswers;

/**
 * A moment's play controls, as the app opens them: the main screen's "me" tab lists the user's
 * moments from the stand-in server, and a tapped moment opens in the moment player, whose comment
 * button opens the comment input (a comment sent there shows under the user's name and picture),
 * like button likes the moment (the stand-in keeps it, the count shows it) and share button shows
 * the share pop-up.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayControlViewTest {
    private StandInServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        TestSession.signIn(10004, "Dara");
    }

    @After
    public void tearDown() {
        if (main != null) {
            // The controller is taken through pause, stop and destroy in lifecycle order; this is
            // skipped when the test never built the activity.
            main.pause().stop().destroy();
        }
        server.stop();
        CommonSetting.resetSession();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 30 seconds and returns silently on timeout, so callers follow it with
        // their own assertions.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round advances the main looper's clock by 50 ms, running delayed posts that
            // have come due, then sleeps 20 ms of real time so other threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static PlayImageView playerIn(View view) {
        // Depth-first with the root first; returns the first PlayImageView found, or null.
        if (view instanceof PlayImageView) return (PlayImageView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PlayImageView found = playerIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown row of a comment in the player's list, laid out anew, or null. */
    private static View commentRow(RecyclerView page) {
        // Lays the page out again on each call, with up to 4000 px of height, so rows added since
        // the last layout are bound. A child counts as a comment row only if it holds a
        // kk_comment_name view.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        page.layout(0, 0, 1080, page.getMeasuredHeight());
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i).findViewById(R.id.kk_comment_name) != null) return page.getChildAt(i);
        }
        return null;
    }

    @Test
    public void commentLikeAndShareDoWhatTheyShow() throws Exception {
        // The user's one picture moment, shareable (state 1).
        JsonObject moment = new JsonObject();
        moment.addProperty("newsId", 701);
        moment.addProperty("content", "Beach day");
        moment.addProperty("publishedTime", 1700000000000L);
        moment.addProperty("state", 1);
        JsonObject picture = new JsonObject();
        picture.addProperty("imageUrl", "/pic/701.jpg");
        JsonArray pictures = new JsonArray();
        pictures.add(picture);
        // This picture has no width or height; picArray is stored as a serialized string.
        moment.addProperty("picArray", pictures.toString());
        JsonArray newsList = new JsonArray();
        newsList.add(moment);
        synchronized (server.store()) {
            // add replaces any existing newsList of user 10004, leaving exactly this one moment.
            server.store().users.get(10004L).add("newsList", newsList);
        }

        // setup takes the activity from creation through to visible. Idling then runs what those
        // steps queued on the main looper.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationTabBar) main.get().findViewById(R.id.tablayout)).getChildAt(3).performClick();
        // Idling after the tab click lets the tab's content attach before kk_master_profile_rv is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView moments = main.get().findViewById(R.id.kk_master_profile_rv);
        BaseQuickAdapter<?, ?> list = (BaseQuickAdapter<?, ?>) moments.getAdapter();
        waitFor(() -> list.getData().size() == 1);
        assertEquals(1, list.getData().size());
        list.getOnItemClickListener().onItemClick(list, moments, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The player is read as the latest dialog, so no other dialog may be shown between the
        // click and this read.
        assertTrue(dialog instanceof KeyboardDialog);
        assertTrue(dialog.isShowing());
        RecyclerView page = dialog.findViewById(R.id.kk_moment_play_rv);
        // The page is laid out so its PlayImageView child is bound before playerIn searches for
        // it.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        page.layout(0, 0, 1080, page.getMeasuredHeight());
        PlayImageView player = playerIn(page);
        assertNotNull(player);

        // Comment opens the input.
        View input = dialog.findViewById(R.id.kk_moment_comment_add).findViewById(R.id.add_comment);
        // The input starts hidden, so the VISIBLE check after the click shows that the comment
        // button revealed it.
        assertEquals(View.GONE, input.getVisibility());
        player.findViewById(R.id.kk_moment_play_comment_view).performClick();
        // idleFor 150 ms, rather than a plain idle, also runs posts delayed by up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(View.VISIBLE, input.getVisibility());
        // A comment typed and sent is kept by the stand-in and shows under the user's name and picture.
        AddCommentView commentView = dialog.findViewById(R.id.kk_moment_comment_add);
        commentView.commentEdit.setText("Sunset at six");
        // Clicking the input view sends the typed text. The row is then polled for with
        // commentRow, which lays the page out on each try.
        input.performClick();
        waitFor(() -> commentRow(page) != null);
        View row = commentRow(page);
        // The store is queried by moment 701, the newsId set above, and index 0 is the comment
        // just sent.
        assertEquals("Sunset at six", RoomDataAnswers.newsComments(server.store(), 701).get(0).get("content").getAsString());
        assertEquals("Sunset at six", ((TextView) row.findViewById(R.id.kk_comment_content)).getText().toString());
        assertEquals("Dara", ((TextView) row.findViewById(R.id.kk_comment_name)).getText().toString());
        // the picture is asked for (Glide's request on the view) at the user's portrait
        String request = String.valueOf(row.findViewById(R.id.kk_comment_avatar).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
        // Glide keeps its request on the view under glide_custom_view_target_tag, and its string
        // form holds "[model=…,". Matching the portrait of user 10004 followed by a comma rules
        // out a longer model that only starts with it.
        assertTrue(request, request.contains("[model=" + server.store().user(10004).get("portrait").getAsString() + ","));

        // Like likes it.
        TextView likes = player.findViewById(R.id.kk_moment_play_like_count);
        // The like goes to the server; the count is polled until it reads 1.
        player.findViewById(R.id.kk_moment_play_like_view).performClick();
        waitFor(() -> "1".contentEquals(likes.getText()));
        assertEquals("1", likes.getText().toString());

        // Share shows the share pop-up.
        player.findViewById(R.id.kk_moment_play_share_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pop-up is looked up on the application's shadow, which records the latest
        // PopupWindow shown.
        PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(shown);
        assertTrue(shown.isShowing());
        // kk_share_pop_rv comes from the common module's R class, not the app's.
        assertNotNull(shown.getContentView().findViewById(com.galmeto.kkcommon.R.id.kk_share_pop_rv));
    }
}
