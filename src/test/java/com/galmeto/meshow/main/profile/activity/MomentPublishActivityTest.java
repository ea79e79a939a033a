/*
 * Robolectric test that drives the publish screen through HomeScreen, which starts and stops the
 * environment and exposes its server. publishFromTheGroup opens group 501 as joined, clicks its
 * picture button and builds the publish screen from the started intent. The first activity that
 * screen starts for a result is a GET_CONTENT picker. Each test answers the picker with files
 * written to the cache directory and waits for the grid's item count. It then either posts the
 * moment and reads it back from the store, or picks three more pictures and checks the grid's
 * count.
 */
package com.galmeto.meshow.main.profile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.im.activity.GroupDynamicActivity;
import com.galmeto.meshow.main.home.HomeScreen;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Publishing a moment, from the picture button of a group's moments: the picked picture shows in
 * the grid, and the post uploads it and sends the moment, which the stand-in keeps as the user's
 * newest. Pictures picked again after the first join them, up to three in all.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentPublishActivityTest {
    private final HomeScreen screen = new HomeScreen();

    @Before
    public void setUp() throws Exception {
        screen.start();
    }

    @After
    public void tearDown() {
        screen.stop();
    }

    /** The joined group's moments and their picture button: the publish screen it opens. */
    private MomentPublishActivity publishFromTheGroup() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupDynamicActivity.class)
                .putExtra("groupId", 501L).putExtra("isJoin", true);
        GroupDynamicActivity group = screen.open(GroupDynamicActivity.class, open);
        group.findViewById(R.id.fab_dynamic_pic).performClick();
        // HomeScreen.started(group) takes the intent the button click launched, so the publish
        // screen is built from exactly that intent.
        return screen.open(MomentPublishActivity.class, HomeScreen.started(group));
    }

    @Test
    public void aPickedPictureIsPostedAsTheUsersNewestMoment() throws Exception {
        MomentPublishActivity publish = publishFromTheGroup();

        // The picker intent is taken off the shadow's record of activities started for a result.
        // receiveResult answers that same intent, which is how Robolectric routes the reply to the
        // matching request code.
        Intent picker = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture(publish, "song.png")));
        RecyclerView grid = publish.findViewById(R.id.kk_moment_publish_rv);
        // One picked picture gives a count of two, one more than the pictures picked.
        TestSession.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertTrue(publish.findViewById(R.id.right_bt_text).isEnabled());

        ((EditText) publish.findViewById(R.id.kk_moment_publish_edit)).setText("A new song tonight");
        publish.findViewById(R.id.right_bt_text).performClick();
        // Posting goes through the server, so the test polls until the screen finishes instead of
        // asserting right after the click.
        TestSession.waitFor(publish::isFinishing);
        assertEquals(publish.getString(R.string.kk_Awaiting_verificatio), ShadowToast.getTextOfLatestToast());
        // Index 0 of user 10001's newsList is read as the newest, so the post must be stored first
        // in the list.
        JsonObject newest = screen.server.store().user(10001).getAsJsonArray("newsList").get(0).getAsJsonObject();
        assertEquals("A new song tonight", newest.get("content").getAsString());
        assertEquals(8, newest.get("newsType").getAsInt());
        // picArray is a JSON string, so the check is a substring search for imageUrl_400 rather
        // than a parse.
        assertTrue(newest.get("picArray").getAsString().contains("imageUrl_400"));
    }

    /** A small picture file of the given name in the screen's cache. */
    private static Uri picture(Activity screen, String name) throws Exception {
        File picture = new File(screen.getCacheDir(), name);
        // The file holds eight bytes and is overwritten if it already exists. Its file Uri is what
        // the picker result carries.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3});
        return Uri.fromFile(picture);
    }

    @Test
    public void picturesPickedAgainFillTheGridUpToThree() throws Exception {
        MomentPublishActivity publish = publishFromTheGroup();
        Intent picker = shadowOf(publish).getNextStartedActivityForResult().intent;
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture(publish, "one.png")));
        RecyclerView grid = publish.findViewById(R.id.kk_moment_publish_rv);
        TestSession.waitFor(() -> grid.getAdapter().getItemCount() == 2);

        // The add button picks three more at once.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        // The grid has to be laid out first: the add view is a grid child, and an unbound
        // RecyclerView has no children for findViewById to reach.
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        grid.findViewById(R.id.kk_moment_publish_add_view).performClick();
        Intent again = shadowOf(publish).getNextStartedActivityForResult().intent;
        // The label is empty. two.png is the first item and two more are added, so the reply
        // carries three Uris on top of the one already picked, four in all.
        ClipData three = ClipData.newRawUri("", picture(publish, "two.png"));
        three.addItem(new ClipData.Item(picture(publish, "three.png")));
        three.addItem(new ClipData.Item(picture(publish, "four.png")));
        Intent result = new Intent();
        result.setClipData(three);
        shadowOf(publish).receiveResult(again, Activity.RESULT_OK, result);
        // The wait ends on any change from two, so an over-full grid fails on the assertEquals of
        // three rather than on a timeout.
        TestSession.waitFor(() -> grid.getAdapter().getItemCount() != 2);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertTrue(publish.findViewById(R.id.right_bt_text).isEnabled());
    }
}
