/*
 * Checks the topic screens against a local StandInServer, with user 10001 signed in for each test.
 * The first test waits for the hot topic list to load, clicks a topic's row and builds the
 * TopicActivity that the click started. The second builds ShortCommentActivity straight from a
 * ChatItem passed under "key_data". Since the lists fill only after the server answers, each test
 * polls with waitFor before asserting. Both use shown, which returns null while the text is absent
 * under the given root.
 */
package com.galmeto.meshow.dynamic;

import static com.galmeto.meshow.TestSession.waitFor;
import static com.galmeto.meshow.goldtask.GoldTaskActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.meshow.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * The topics: the hot topic list shows the stand-in's topics, a topic opens the topic screen with
 * its moments, and the short comments of a topic list the moments posted under it.
 */
@RunWith(RobolectricTestRunner.class)
public class HotTopicListActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        TestSession.signIn(10001, "Ana");
    }

    @After
    public void tearDown() {
        server.stop();
        CommonSetting.resetSession();
    }

    @Test
    public void aHotTopicOpensItsMoments() {
        HotTopicListActivity list = Robolectric.buildActivity(HotTopicListActivity.class).setup().get();
        View root = list.getWindow().getDecorView();
        // The list fills asynchronously, so the test waits for the topic's title before checking
        // the count text next to it.
        waitFor(() -> shown(root, "#Evening songs#") != null);
        assertNotNull(shown(root, "1 taking part"));
        ((View) shown(root, "#Evening songs#").getParent().getParent()).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue as it returns it.
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), opened.getComponent().getClassName());
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, opened).setup().get();
        waitFor(() -> shown(topic.getWindow().getDecorView(), "#Evening songs#My first moment") != null);
        // This text is checked only after the moment's text has appeared, so it comes from the
        // same loaded page.
        assertNotNull(shown(topic.getWindow().getDecorView(), "Sing along tonight"));
    }

    @Test
    public void theShortCommentsOfATopicListItsMoments() {
        // Only the name is filled in, so the screen has nothing but the name to find the topic's
        // moments with.
        ChatItem topic = new ChatItem();
        topic.name = "Evening songs";
        ShortCommentActivity comments = Robolectric.buildActivity(ShortCommentActivity.class,
                new Intent().putExtra("key_data", topic)).setup().get();
        waitFor(() -> shown(comments.getWindow().getDecorView(), "#Evening songs#My first moment") != null);
        assertNotNull(shown(comments.getWindow().getDecorView(), "#Evening songs#My first moment"));
    }
}
