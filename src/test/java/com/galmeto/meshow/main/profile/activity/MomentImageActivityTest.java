/*
 * Robolectric test that stores one picture moment for user 10004, opens the me tab and taps the
 * moment to open its player dialog. It then either opens the picture screen from the player, or
 * checks the comments the player lists. openThePlayer builds the moment JSON and passes the
 * profile list to played. played clicks the only row, drains the main looper, takes the latest
 * dialog and gives its page an explicit layout, so its children exist for find to search.
 */
package com.galmeto.meshow.main.profile.activity;

import static com.galmeto.meshow.goldtask.GoldTaskActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.util.DeviceUtil;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.masterprofile.MeTab;
import com.galmeto.meshow.main.profile.view.PlayImageView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * A moment's picture in full, as the app opens it: the me tab's moment opens in the player, whose
 * picture opens the picture screen sized to the picture's width and height; its close button
 * closes it. The player lists the moment's comments from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentImageActivityTest {
    private StandInServer server;
    private MeTab me;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        TestSession.signIn(10004, "Dara");
    }

    @After
    public void tearDown() {
        if (me != null) me.close();
        server.stop();
        CommonSetting.resetSession();
    }

    /** The first view of the type in the tree, the tree's root included. */
    public static View find(View view, Class<?> type) {
        // The root is checked before its children, so a matching ViewGroup returns itself.
        // Children are searched depth-first in index order, and null comes back when nothing
        // matches.
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Dara's moment with a picture (and the comments given), in the me tab's player. */
    private RecyclerView openThePlayer(JsonArray comments) {
        JsonObject picture = new JsonObject();
        picture.addProperty("imageUrl", "/pic/701.jpg");
        picture.addProperty("width", 400);
        // Width 400 and height 200 set the ratio the picture test checks: height = screen width ×
        // 200 / 400, i.e. half the screen width.
        picture.addProperty("height", 200);
        JsonArray pictures = new JsonArray();
        pictures.add(picture);
        JsonObject moment = new JsonObject();
        moment.addProperty("newsId", 701);
        moment.addProperty("content", "Beach day");
        moment.addProperty("publishedTime", 1700000000000L);
        // picArray carries the pictures as a JSON string made by toString, not as a nested array.
        moment.addProperty("picArray", pictures.toString());
        moment.add("comments", comments);
        JsonArray news = new JsonArray();
        news.add(moment);
        // The write is made while holding the store's monitor.
        synchronized (server.store()) {
            // Gson's add replaces any newsList user 10004 already had, so the profile holds
            // exactly this one moment, which played waits for.
            server.store().users.get(10004L).add("newsList", news);
        }
        me = MeTab.open();
        RecyclerView moments = me.main.findViewById(R.id.kk_master_profile_rv);
        return played(moments);
    }

    /** The player of a profile's one moment, opened by tapping it in the list, laid out; its page. */
    public static RecyclerView played(RecyclerView moments) {
        BaseQuickAdapter<?, ?> list = (BaseQuickAdapter<?, ?>) moments.getAdapter();
        // Waits for exactly one row. If another count arrives, the wait runs out and the click
        // below still targets row 0.
        TestSession.waitFor(() -> list.getData().size() == 1);
        list.getOnItemClickListener().onItemClick(list, moments, 0);
        // Idling the main looper runs whatever the click queued, so the dialog exists before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog player = ShadowDialog.getLatestDialog();
        RecyclerView page = player.findViewById(R.id.kk_moment_play_rv);
        // A RecyclerView binds children only during layout, so without this find would see no
        // PlayImageView. The width is exactly 1080 and the height at most 1920.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        page.layout(0, 0, 1080, page.getMeasuredHeight());
        return page;
    }

    @Test
    public void thePlayersPictureOpensInFull() {
        RecyclerView page = openThePlayer(new JsonArray());
        PlayImageView image = (PlayImageView) find(page, PlayImageView.class);
        image.findViewById(R.id.kk_moment_play_image).performClick();

        // The picture screen is built from the intent that me.main started after the image click.
        MomentImageActivity screen = me.show(MomentImageActivity.class, MeTab.started(me.main));
        View shown = screen.findViewById(R.id.kk_image_iv);
        // For the 400×200 picture the image height is half the screen width; a 1080-wide screen
        // gives 540.
        assertEquals(DeviceUtil.getScreenWidth(screen) / 2, shown.getLayoutParams().height);
        screen.findViewById(R.id.kk_image_close).performClick();
        // isFinishing turns true only once finish has been called, which is what the close button
        // is expected to do.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void thePlayerListsTheMomentsComments() {
        JsonObject comment = new JsonObject();
        // The comment is by user 10002; the row is expected to show Ben as that user's name.
        comment.addProperty("userId", 10002);
        comment.addProperty("content", "What a view");
        comment.addProperty("commentTime", 1700000100000L);
        JsonArray comments = new JsonArray();
        comments.add(comment);
        RecyclerView page = openThePlayer(comments);
        // shown comes from GoldTaskActivityTest. The comment row appears only after the player's
        // load, so the test polls before reading it.
        TestSession.waitFor(() -> shown(page, "What a view") != null);
        TextView text = shown(page, "What a view");
        assertTrue(text != null && text.isShown());
        // The name is looked up in the text's direct parent, so the content and name views must be
        // siblings in the row layout.
        View row = (View) text.getParent();
        assertEquals("Ben", ((TextView) row.findViewById(R.id.kk_comment_name)).getText().toString());
    }
}
