/*
 * Opens the message boxes activity against a local test server as a signed-in user: one test
 * reaches the comments box through the main screen's third tab, and the other opens a system box
 * straight from its msgType extra and follows a row to the treasure screen. A box is built from an
 * intent and returned only once a given text appears in it, since its rows come from the server.
 * Each test starts its own server in setUp, and tearDown destroys the main activity only when a
 * test built one.
 */
package com.galmeto.meshow.news;

import static com.galmeto.meshow.TestSession.waitFor;
import static com.galmeto.meshow.goldtask.GoldTaskActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.tab.NavigationTabBar;
import com.galmeto.meshow.treasure.view.TreasureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/**
 * The message boxes of the message tab (msgType of the box): the comments box lists who
 * commented what from the stand-in, marked new until read; a system message leads where its type
 * says, the treasure draws for type 1000.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageNotificationTest {
    /**
     * A new server per test, stopped in tearDown.
     */
    private StandInServer server;
    /**
     * Stays null unless a test opens the main screen, which is why tearDown checks it.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        // The API client must be switched after the server starts, so the boxes' requests reach
        // it.
        KkApiClient.getInstance().changeServer();
        TestSession.signIn(10001, "Ana");
    }

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
        server.stop();
        CommonSetting.resetSession();
    }

    /**
     * Returns only after shown finds the given text under the box's decor view, so callers can
     * read the rows the server sent.
     */
    private static MessageNotification open(Intent intent, String shows) {
        MessageNotification box = Robolectric.buildActivity(MessageNotification.class, intent).setup().get();
        waitFor(() -> shown(box.getWindow().getDecorView(), shows) != null);
        return box;
    }

    @Test
    public void theCommentsBoxOfTheMessageTabListsTheComments() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationTabBar) main.get().findViewById(R.id.tablayout)).getChildAt(2).performClick();
        // Idling after the tab click lets the message fragment build its list before it is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = main.get().findViewById(R.id.kk_frag_message_rv);
        waitFor(() -> shown(rows, "Comments") != null);
        // The found view is a label inside a row; walking up to the list's direct child gives the
        // row that handles the click.
        View row = shown(rows, "Comments");
        while (row.getParent() != rows) row = (View) row.getParent();
        row.performClick();
        // The box is built from the intent the row click started, so it gets whatever extras the
        // tab put on it.
        MessageNotification box = open(shadowOf(main.get()).getNextStartedActivity(), "Chen commented on your moment");
        View root = box.getWindow().getDecorView();
        assertEquals("Comments", ((TextView) box.findViewById(R.id.kk_title_text)).getText().toString());
        assertNotNull(shown(root, "Lovely!"));
        // The read flag beside the comment's text is visible, so the comment is still marked as
        // new.
        assertEquals(View.VISIBLE, ((View) shown(root, "Lovely!").getParent()).findViewById(R.id.news_readflag).getVisibility());
    }

    @Test
    public void aSystemMessageOfTheDrawsOpensThem() {
        // The msgType extra alone picks the box, with no tab involved; the box is used once that
        // text is shown.
        MessageNotification box = open(new Intent().putExtra("msgType", 10), "Lucky Paisa");
        ListView list = box.findViewById(R.id.list);
        // performItemClick calls the list's item click listener for row 0 without needing a touch.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = shadowOf(box).getNextStartedActivity();
        assertEquals(TreasureActivity.class.getName(), opened.getComponent().getClassName());
    }
}
