/*
 * Robolectric tests of the NewsNotification notice box and the DetailImageShow picture screen, run
 * against a StandInServer that each test starts fresh. setUp starts the server, switches
 * KkApiClient to it and signs in user 10001. tearDown stops it and resets the session. Each test
 * builds its activity either from an intent it makes itself or from the intent that app code
 * starts. Because the box fills or empties its views asynchronously, the tests poll with waitFor
 * before they assert.
 */
package com.galmeto.meshow.news;

import static com.galmeto.meshow.TestSession.waitFor;
import static com.galmeto.meshow.goldtask.GoldTaskActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.dynamic.WebPageLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/**
 * The notice boxes: a box (here the bulletin, type 6) lists its notices from the stand-in; the
 * message center as a room opens it (AppUtil.openMessageCenter) names no box and closes at once;
 * a notice picture opened from an h5 page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsNotificationTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started and put in use before the API client changes server and before the
        // sign-in, so those steps run with the server already up.
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        TestSession.signIn(10001, "Ana");
    }

    @After
    public void tearDown() {
        server.stop();
        // Resetting the session after the server stops keeps Ana's sign-in from reaching the next
        // test.
        CommonSetting.resetSession();
    }

    @Test
    public void theBulletinListsItsNotices() {
        // The "type" extra picks the box; 6 is the bulletin, and setup() takes the activity
        // through create, start and resume.
        NewsNotification box = Robolectric.buildActivity(NewsNotification.class, new Intent().putExtra("type", 6)).setup().get();
        View root = box.getWindow().getDecorView();
        assertEquals("Bulletin", ((TextView) box.findViewById(R.id.kk_title_text)).getText().toString());
        // The notice title appears only once the server's answer has been bound, so the test polls
        // for it before checking the body text.
        waitFor(() -> shown(root, "Weekend party") != null);
        assertNotNull(shown(root, "Join the weekend party"));
    }

    @Test
    public void aPullOnAnEmptySecretaryBoxLeavesItEmpty() {
        // Ana has no secretary messages (type 2), neither stored on the phone nor on the stand-in
        ActivityController<NewsNotification> opened = Robolectric.buildActivity(NewsNotification.class, new Intent().putExtra("type", 2)).setup();
        NewsNotification box = opened.get();
        View none = box.findViewById(R.id.none);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        View list = box.findViewById(R.id.pullToRefresh);
        // at receives the list's window coordinates, so x is the list's horizontal centre and y is
        // a quarter of the way down it.
        int[] at = new int[2];
        list.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // pull is 150 dp in pixels: at density 1.0 it is 150 px, so the moves below reach y+50 and
        // then y+150.
        float x = at[0] + list.getWidth() / 2f, y = at[1] + list.getHeight() / 4f, pull = 150 * box.getResources().getDisplayMetrics().density;
        // All four events share one down time and step 50 ms apart, forming one gesture of down, a
        // move a third of the way, a full move, and up, sent through the activity so they travel
        // down its view tree.
        box.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, y + pull / 3, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, x, y + pull, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, x, y + pull, 0));
        // the pull asks the stand-in again; the box hides its empty picture until the answer is in
        assertEquals(View.INVISIBLE, none.getVisibility());
        // The empty view returns only after the fresh answer, which is again empty, has been
        // handled.
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertFalse(box.isFinishing());
        // closed, so that it hears no answer meant for another box
        opened.pause().stop().destroy();
    }

    @Test
    public void theMessageCenterNamesNoBox() {
        // openMessageCenter starts an activity on the application, and the Robolectric shadow
        // records its intent for the next line to take.
        AppUtil.openMessageCenter(RuntimeEnvironment.getApplication());
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent carries no box type, so the box is expected to finish during setup().
        assertTrue(Robolectric.buildActivity(NewsNotification.class, opened).setup().get().isFinishing());
    }

    @Test
    public void aNoticePictureShowsFromItsPage() throws Exception {
        // WebPageLink.open pairs the key array with the value array by position, here "url" with
        // the picture address.
        Intent opened = WebPageLink.open(DetailImageShow.class.getName(), new String[]{"url"},
                new String[]{"http://127.0.0.1/notice/9104.png"});
        DetailImageShow picture = Robolectric.buildActivity(DetailImageShow.class, opened).setup().get();
        assertEquals("Notices", ((TextView) picture.findViewById(R.id.kk_title_text)).getText().toString());
        assertEquals(View.VISIBLE, picture.findViewById(R.id.news_image).getVisibility());
    }
}
