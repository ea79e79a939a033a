/*
 * Checks a group's moments screen, using a HomeScreen helper that the tests share through one
 * field. setUp starts the helper before each test and tearDown stops it after. The first test
 * follows the publish button into the publish history and reads its title and empty-state view.
 * The second builds the group screen directly and checks that destroying it removes it from the
 * DynamicPublishManager singleton's listeners. That manager must stay the same instance and keep
 * running.
 */
package com.galmeto.meshow.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.meshow.im.activity.GroupDynamicActivity;
import com.galmeto.meshow.main.home.HomeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The user's posts waiting to be published, from the publish button of a group's moments: with
 * none kept on the device, the screen says so. A group's moments closed let go of the publish
 * queue that the app shares, which goes on for the other screens.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicPublishHistoryActivityTest {
    private final HomeScreen screen = new HomeScreen();

    @Before
    public void setUp() throws Exception {
        screen.start();
    }

    @After
    public void tearDown() {
        screen.stop();
    }

    @Test
    public void theGroupsPublishButtonOpensTheEmptyHistory() {
        // Both tests open group 501 with isJoin set to true.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupDynamicActivity.class)
                .putExtra("groupId", 501L).putExtra("isJoin", true);
        GroupDynamicActivity group = screen.open(GroupDynamicActivity.class, open);
        group.findViewById(R.id.right_bt).performClick();
        // HomeScreen.started(group) supplies the intent that the group screen started on the
        // click, so the history screen is built from what the button actually sent.
        DynamicPublishHistoryActivity history = screen.open(DynamicPublishHistoryActivity.class, HomeScreen.started(group));
        assertEquals(history.getString(R.string.kk_my_publish),
                ((TextView) history.findViewById(R.id.kk_title_text)).getText().toString());
        // A visible no-data view means the history found nothing to list.
        assertEquals(View.VISIBLE, history.findViewById(R.id.dynamic_no_data).getVisibility());
    }

    @Test
    public void closingAGroupsMomentsLeavesThePublishQueueRunning() {
        // The instance is taken before the group screen exists, so the assertSame after destroy
        // shows that closing the screen did not replace the singleton.
        DynamicPublishManager queue = DynamicPublishManager.getInstance();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupDynamicActivity.class)
                .putExtra("groupId", 501L).putExtra("isJoin", true);
        // setup() runs create, start and resume, and by then the screen must already be registered
        // as a listener of the queue.
        ActivityController<GroupDynamicActivity> group = Robolectric.buildActivity(GroupDynamicActivity.class, open).setup();
        assertTrue(queue.listeners.contains(group.get()));
        // After the full pause, stop and destroy path, three things must hold: the queue is the
        // same object, running is still true, and only this screen's listener has gone.
        group.pause().stop().destroy();
        assertSame(queue, DynamicPublishManager.getInstance());
        assertTrue(queue.running);
        assertFalse(queue.listeners.contains(group.get()));
    }
}
