/*
 * Drives the feedback screens and the help centre under Robolectric against a StandInServer that
 * each test starts and stops, with a user signed in before every test. Each test opens a screen
 * through open, which keeps its controller in the screen field so tearDown can pause, stop and
 * destroy it before the app exits, the server stops and the session is reset. The form tests fill
 * the edit fields and click submit. They then wait through TestSession.waitFor for the screen to
 * finish or a toast to appear, and read the first feedback entry the server stored to check its
 * description and type.
 */
package com.galmeto.meshow.main.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.parts.SettingsAnswers;

/**
 * The older feedback screens (the tabbed one with its form and top-up pages, the single form) and
 * the help centre page. No control of the first commit opens them; they are opened directly, for a
 * signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    /**
     * Started in setUp and stopped in tearDown; its store() is where the tests read back what the
     * forms sent.
     */
    private StandInServer server;
    /**
     * Set only by open, so tearDown takes down the last screen a test opened; the recreate test
     * uses this field directly, since the local variables named screen in other tests shadow it.
     */
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        // User 10001, named Ana; every screen here is built for this signed-in user.
        TestSession.signIn(10001, "Ana");
    }

    @After
    public void tearDown() {
        // The screen goes through pause, stop and destroy before onAppExit and server.stop, so it
        // is gone before the app and the server it talks to.
        if (screen != null) screen.pause().stop().destroy();
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        // Resetting the session last keeps one test's sign-in out of the next.
        CommonSetting.resetSession();
    }

    private Activity open(Class<? extends Activity> type, Intent intent) {
        // setup() takes the activity through create, start and resume with the given intent, so
        // its views can be looked up when this returns.
        screen = Robolectric.buildActivity(type, intent).setup();
        return screen.get();
    }

    @Test
    public void theTabbedFormSendsItsTypeAndCloses() {
        // Index 1 selects the form tab; the test later checks that the sent type is also 1.
        Activity screen = open(FeedBackActivity.class, new Intent().putExtra("index", 1));
        // Idling the main looper runs the tasks posted during setup before any view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View submit = screen.findViewById(R.id.kk_feed_back_btn);
        // The submit button starts disabled before any text is entered.
        assertTrue(!submit.isEnabled());
        ((EditText) screen.findViewById(R.id.kk_feed_back_reason_edit)).setText("Crashes when I open a room");
        ((EditText) screen.findViewById(R.id.kk_feed_back_num_edit)).setText("ana@example.com");
        submit.performClick();
        // Waits until the screen is finishing, after which the latest toast must be the success
        // text.
        TestSession.waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.more_setting_feedback_commit_success), ShadowToast.getTextOfLatestToast());
        // The first stored entry is the one this test sent, since each test starts a fresh server.
        JsonObject sent = SettingsAnswers.feedback(server.store()).get(0);
        assertEquals("Crashes when I open a room", sent.get("description").getAsString());
        assertEquals(1, sent.get("type").getAsInt());
    }

    /** The screen turned: the form made again sends its type and closes. */
    @Test
    public void theTabbedFormSendsAfterTheScreenTurns() {
        // the set-up that the splash runs, so that the screen turned is made again, not sent to the start
        ((MeshowApp) RuntimeEnvironment.getApplication()).initialize(RuntimeEnvironment.getApplication());
        // This sets the field screen, whose recreate below rebuilds the activity as a
        // configuration change does.
        open(FeedBackActivity.class, new Intent().putExtra("index", 1));
        shadowOf(Looper.getMainLooper()).idle();
        // recreate returns the same controller now holding a new activity, so turned is read from
        // it after the rebuild.
        Activity turned = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pages = turned.findViewById(R.id.kk_feed_back_viewpager);
        // The pager must still be on page 1, the index first given, after the rebuild.
        assertEquals(1, pages.getCurrentItem());
        // The form is read from the view of the fragment that the adapter holds for page 1, so the
        // rebuilt fragment's own fields are used.
        View form = ((TabPagerAdapter) pages.getAdapter()).getItem(1).getView();
        ((EditText) form.findViewById(R.id.kk_feed_back_reason_edit)).setText("The gift panel stays open");
        // Only the reason is filled here; no contact is entered before the click.
        form.findViewById(R.id.kk_feed_back_btn).performClick();
        TestSession.waitFor(turned::isFinishing);
        assertEquals(turned.getString(R.string.more_setting_feedback_commit_success), ShadowToast.getTextOfLatestToast());
        JsonObject sent = SettingsAnswers.feedback(server.store()).get(0);
        assertEquals("The gift panel stays open", sent.get("description").getAsString());
        assertEquals(1, sent.get("type").getAsInt());
    }

    @Test
    public void theTopUpTabWritesToCustomerService() {
        // Index 3 selects the top-up tab, whose buttons start other apps instead of sending
        // feedback.
        Activity screen = open(FeedBackActivity.class, new Intent().putExtra("index", 3));
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.kk_btn_cs).performClick();
        // Robolectric records started intents instead of launching them, so the next one is the
        // mail intent.
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void theTopUpTabOpensTheFacebookPage() {
        Activity screen = open(FeedBackActivity.class, new Intent().putExtra("index", 3));
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.kk_btn_fb).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The whole data string must equal the address held by ServerUrl.FEEDBACK_FACKBOOK_LINK.
        assertEquals(ServerUrl.FEEDBACK_FACKBOOK_LINK.getUrl(), page.getDataString());
    }

    @Test
    public void theSingleFormSendsTheChosenTab() {
        Activity screen = open(FeedBack.class, new Intent());
        // Clicking the other tab is what makes the sent type 4 below.
        screen.findViewById(R.id.title_other).performClick();
        ((EditText) screen.findViewById(R.id.edit_content)).setText("More gifts please");
        ((EditText) screen.findViewById(R.id.edit_qq)).setText("ana@example.com");
        View commit = screen.findViewById(R.id.right_bt_text);
        // Commit is enabled once both content and contact are filled.
        assertTrue(commit.isEnabled());
        commit.performClick();
        String done = screen.getString(R.string.more_setting_feedback_commit_success);
        // The wait is on the success toast, not on finishing, because this screen is used again
        // below.
        TestSession.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        // A successful send empties the content field.
        assertEquals("", ((EditText) screen.findViewById(R.id.edit_content)).getText().toString());
        JsonObject sent = SettingsAnswers.feedback(server.store()).get(0);
        assertEquals("More gifts please", sent.get("description").getAsString());
        assertEquals(4, sent.get("type").getAsInt());
        assertEquals("ana@example.com", sent.get("contactAddress").getAsString());

        // Switching to the recharge tab shows its content and hides the normal form.
        screen.findViewById(R.id.title_recharge).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tab_content_recharge).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tab_content_normal).getVisibility());
    }

    @Test
    public void theSingleFormOpensOnTheTabAskedFor() {
        // Index 1 opens the normal form, which sends type 2, while index 1 on the tabbed screen
        // sends type 1.
        Activity screen = open(FeedBack.class, new Intent().putExtra("index", 1));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tab_content_normal).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tab_content_recharge).getVisibility());
        ((EditText) screen.findViewById(R.id.edit_content)).setText("The app freezes on start");
        screen.findViewById(R.id.right_bt_text).performClick();
        String done = screen.getString(R.string.more_setting_feedback_commit_success);
        TestSession.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = SettingsAnswers.feedback(server.store()).get(0);
        assertEquals("The app freezes on start", sent.get("description").getAsString());
        assertEquals(2, sent.get("type").getAsInt());
    }

    @Test
    public void theHelpCentreLoadsItsPage() {
        Activity screen = open(UserServiceCenter.class, new Intent());
        String loaded = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
        // Only the end of the path is checked, so the host part of the loaded URL is not fixed.
        assertTrue(loaded, loaded.endsWith("/m/help/novice_android.html"));
        // The centre progress view is visible right after setup.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progress_center).getVisibility());
    }
}
