/*
 * Drives the feedback flow from the form through the records tab, a record's details and the reply
 * dialog, checking both the screen and the feedback the server's store received. Activities are
 * built directly with Robolectric controllers, and the main looper is idled after setup so queued
 * main-thread work has run before any view is touched. Each post waits for the success toast
 * before reading the store or the records, and oneRecordListed then confirms the pager moved to
 * tab 1 and its list loaded. tearDown calls the app's exit hook before stopping the server and
 * clearing the session.
 */
package com.galmeto.meshow.main.freshdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.widget.EditInputLayout;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.more.FeedBackActivity;
import com.galmeto.meshow.main.freshdesk.feedbackadapter.FeedbackRecordAdapter;
import com.galmeto.meshow.main.freshdesk.feedbackadapter.ReplyListAdapter;
import com.galmeto.meshow.main.freshdesk.feedbackreply.ReplyDialog;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.parts.SettingsAnswers;

/**
 * The feedback screen (posting, then the user's records), a record's details and the reply dialog,
 * against the stand-in. No control of the first commit opens the feedback screen; it is opened
 * directly, for a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class FreshdeskActivityTest {
    /**
     * Started for each test; tests read what it received through SettingsAnswers, and one stops it
     * so the post fails.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        TestSession.signIn(10001, "Ana");
    }

    @After
    public void tearDown() {
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        CommonSetting.resetSession();
    }

    /** The records tab is the one showing, and its list holds one record; its adapter. */
    private static FeedbackRecordAdapter oneRecordListed(Activity screen) {
        // The records tab is pager index 1; the form is index 0.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.kk_freshdesk_main_vp)).getCurrentItem());
        RecyclerView records = screen.findViewById(R.id.kk_feedback_record_rv);
        FeedbackRecordAdapter recordAdapter = (FeedbackRecordAdapter) records.getAdapter();
        // Waits for any data, then idles the looper so queued updates settle, before insisting on
        // exactly one record.
        TestSession.waitFor(() -> !recordAdapter.getData().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recordAdapter.getData().size());
        return recordAdapter;
    }

    /**
     * Lays the view out on a 1080 by 1920 screen so RecyclerView creates its visible rows as child
     * views.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void afterTheScreenTurnsAPostShowsInTheRecords() {
        // setup takes the activity through create, start and resume before the looper is idled.
        ActivityController<FreshdeskActivity> controller = Robolectric.buildActivity(FreshdeskActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // the phone turns: the screen is made anew and its tabs restored
        controller.recreate();
        // The screen is fetched only after recreate, because the controller then holds the new
        // instance and the old one's views are gone.
        shadowOf(Looper.getMainLooper()).idle();
        FreshdeskActivity screen = controller.get();
        // Radio button b picks the feedback type, which the last test shows is sent as type 2; a
        // form without a type is refused.
        screen.findViewById(R.id.kk_feed_back_radio_btn_b).performClick();
        ((EditInputLayout) screen.findViewById(R.id.kk_feed_back_contact_edit)).getEditext().setText("ana@example.com");
        ((EditText) screen.findViewById(R.id.kk_feed_back_post_reason_edit)).setText("The gift panel closes by itself");
        screen.findViewById(R.id.kk_feedback_post_submit_btn).performClick();
        String posted = screen.getString(R.string.kk_Successful_submission);
        TestSession.waitFor(() -> posted.equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one feedback reached the store, so the form on the recreated screen was sent
        // once.
        assertEquals(1, SettingsAnswers.feedback(server.store()).size());

        // the records tab comes up and lists the new record
        FeedbackRecordAdapter recordAdapter = oneRecordListed(screen);
        assertEquals("The gift panel closes by itself", recordAdapter.getData().get(0).description);
        // Ends the activity's lifecycle so it does not outlive the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void aPostThatCanNotBeSentIsReportedAndLeftAsTyped() {
        FreshdeskActivity screen = Robolectric.buildActivity(FreshdeskActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.kk_feed_back_radio_btn_b).performClick();
        ((EditInputLayout) screen.findViewById(R.id.kk_feed_back_contact_edit)).getEditext().setText("ana@example.com");
        EditText reason = screen.findViewById(R.id.kk_feed_back_post_reason_edit);
        reason.setText("The gift panel closes by itself");
        // the server can not be reached
        server.stop();
        // Submitted with the server stopped, so the request fails.
        screen.findViewById(R.id.kk_feedback_post_submit_btn).performClick();
        // The expected toast is the text ErrorCodes gives for -1.
        String failed = ErrorCodes.getMessage(-1);
        TestSession.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        // A failed post keeps the typed text and leaves the pager on the form, tab 0.
        assertEquals("The gift panel closes by itself", reason.getText().toString());
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.kk_freshdesk_main_vp)).getCurrentItem());
    }

    @Test
    public void feedbackIsPostedListedAndRepliedTo() {
        // a product idea sent with the older feedback screen (its page's own type, 0) is not a record here
        Activity older = Robolectric.buildActivity(FeedBackActivity.class, new Intent().putExtra("index", 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) older.findViewById(R.id.kk_feed_back_reason_edit)).setText("A karaoke mode");
        older.findViewById(R.id.kk_feed_back_btn).performClick();
        // The older screen finishes itself after sending; waiting for that lets its post land
        // before the new screen opens.
        TestSession.waitFor(older::isFinishing);

        FreshdeskActivity screen = Robolectric.buildActivity(FreshdeskActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // a form without a type is refused
        screen.findViewById(R.id.kk_feedback_post_submit_btn).performClick();
        // The store still holds only the older screen's entry, so the form without a type sent
        // nothing.
        assertEquals(1, SettingsAnswers.feedback(server.store()).size());

        screen.findViewById(R.id.kk_feed_back_radio_btn_b).performClick();
        EditText contact = ((EditInputLayout) screen.findViewById(R.id.kk_feed_back_contact_edit)).getEditext();
        contact.setText("ana@example.com");
        ((EditText) screen.findViewById(R.id.kk_feed_back_post_reason_edit)).setText("The gift panel closes by itself");
        screen.findViewById(R.id.kk_feedback_post_submit_btn).performClick();
        String posted = screen.getString(R.string.kk_Successful_submission);
        TestSession.waitFor(() -> posted.equals(ShadowToast.getTextOfLatestToast()));
        // Index 1 is this post; index 0 is the older screen's.
        JsonObject sent = SettingsAnswers.feedback(server.store()).get(1);
        assertEquals("The gift panel closes by itself", sent.get("description").getAsString());
        assertEquals(2, sent.get("type").getAsInt());
        assertEquals("ana@example.com", sent.get("contactAddress").getAsString());

        // after posting, the records tab shows the new record
        oneRecordListed(screen);
        RecyclerView records = screen.findViewById(R.id.kk_feedback_record_rv);
        layOut(records);
        // In the laid-out list the record's row is child 1.
        View row = records.getChildAt(1);
        assertEquals("The gift panel closes by itself",
                ((TextView) row.findViewById(R.id.kk_item_feedback_record_content)).getText().toString());
        // under its own type, an app problem
        assertEquals(screen.getString(R.string.more_setting_feedback_app_title),
                ((TextView) row.findViewById(R.id.kk_item_feedback_record_type)).getText().toString());
        row.performClick();
        // The row's click starts the details screen; the intent is caught as the next started
        // activity and used to build that screen.
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(FeedbackDetailsActivity.class.getName(), details.getComponent().getClassName());

        FeedbackDetailsActivity detailScreen = Robolectric.buildActivity(FeedbackDetailsActivity.class, details).setup().get();
        // the replies' first load ends before the user writes a reply
        SwipeRefreshLayout refresh = detailScreen.findViewById(R.id.kk_feedback_details_refresh);
        TestSession.waitFor(() -> !refresh.isRefreshing());
        assertTrue(!refresh.isRefreshing());
        // The reply button has to be enabled once the first load has finished.
        assertTrue(detailScreen.findViewById(R.id.kk_feedback_details_reply_btn).isEnabled());
        detailScreen.findViewById(R.id.kk_feedback_details_reply_btn).performClick();
        // The latest dialog shown is cast to ReplyDialog to reach its custom view, where the reply
        // is typed and sent.
        ReplyDialog reply = (ReplyDialog) ShadowDialog.getLatestDialog();
        assertTrue(reply.isShowing());
        ((EditText) reply.getCustomView().findViewById(R.id.kk_feedback_reply_edit)).setText("It happens in every room");
        reply.getCustomView().findViewById(R.id.kk_feedback_reply_btn).performClick();
        RecyclerView replies = detailScreen.findViewById(R.id.kk_feedback_details_rv);
        ReplyListAdapter replyAdapter = (ReplyListAdapter) replies.getAdapter();
        // the sent reply's answer closes the dialog and loads the replies again
        TestSession.waitFor(() -> replyAdapter.getData().size() == 1 && !reply.isShowing());
        assertEquals("It happens in every room", replyAdapter.getData().get(0).content);
        // The reply comes back with replyRole 1.
        assertEquals(1, replyAdapter.getData().get(0).replyRole);
        assertTrue(!reply.isShowing());
    }
}
