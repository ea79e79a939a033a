/*
 * Follows a moment push from delivery to the moment's detail dialog. The tests run against a local
 * StandInServer that the API client is switched to, with user 10001 signed in. openMoment601
 * builds the main screen and clears what it started, delivers the push through the Firebase
 * service helper, and builds the screen that the push started. The tests then poll the shown
 * dialogs with onDialog until the expected text appears. tearDown destroys the main screen only if
 * a test got far enough to build it, then exits the app, stops the server and resets the session.
 */
package com.galmeto.meshow.dynamic;

import static com.galmeto.meshow.TestSession.waitFor;
import static com.galmeto.meshow.goldtask.GoldTaskActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.dynamic.detail.DynamicDetailAdapter;
import com.galmeto.meshow.fcm.MyFirebaseMessagingServiceTest;
import com.galmeto.meshow.main.MainActivity;
import com.google.gson.JsonArray;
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

import standin.server.StandInServer;
import standin.server.parts.RoomDataAnswers;

/**
 * A moment's push while the main screen is up: the push receiver opens the moment screen, which
 * shows the moment from the stand-in in its detail dialog, where the moment's author deletes a
 * comment on it.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicBlankActivityTest {
    private StandInServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        CommonSetting.getInstance().setFirstInRoom(true);
        TestSession.signIn(10001, "Ana");
    }

    @After
    public void tearDown() {
        // main stays null when a test fails before openMoment601 builds it, and the guard keeps
        // teardown from throwing in that case.
        if (main != null) main.pause().stop().destroy();
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        CommonSetting.resetSession();
    }

    /** The text on a dialog that shows (the main screen may show dialogs of its own). */
    private static TextView onDialog(String text) {
        // The shadow's list also holds dialogs that were shown and later closed, so isShowing
        // skips those. The first match in list order is returned, and null if no open dialog has
        // the text.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView found = dialog.isShowing() ? shown(dialog.getWindow().getDecorView(), text) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** The moment's push delivered while the main screen is up, and the moment's screen it opens. */
    private void openMoment601() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling runs the main screen's posted startup work. Clearing the started-activity queue
        // after that drops anything the main screen opened on its own, so the next started
        // activity can only be the one the push opened.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        // The message is of type dynamic with isNotification true and dynamicId 601. The
        // assertions below expect it to start the moment screen directly.
        MyFirebaseMessagingServiceTest.deliver("{\"type\":\"dynamic\",\"isNotification\":true,\"dynamicId\":601}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DynamicBlankActivity.class.getName(), opened.getComponent().getClassName());
        // Building the screen from the opened intent gives it the push's extras, including the
        // moment's id.
        Robolectric.buildActivity(DynamicBlankActivity.class, opened).setup();
    }

    @Test
    public void aMomentPushOpensTheMoment() throws Exception {
        openMoment601();
        // the detail's moment, under its topic
        waitFor(() -> onDialog("#Evening songs#My first moment") != null);
        assertNotNull(onDialog("#Evening songs#My first moment"));
    }

    @Test
    public void theMomentsAuthorDeletesACommentOnIt() throws Exception {
        // Ben's comment on Ana's moment, as the stand-in holds it
        JsonObject comment = new JsonObject();
        // userId 10002 differs from the signed-in 10001, so the comment is someone else's while
        // the moment is Ana's.
        comment.addProperty("userId", 10002);
        comment.addProperty("content", "Lovely song");
        comment.addProperty("commentTime", 1765800100000L);
        JsonArray comments = new JsonArray();
        comments.add(comment);
        // Locking the store object keeps this edit from interleaving with other code that
        // synchronizes on the same store.
        synchronized (server.store()) {
            // The comment goes on the first entry of user 10001's newsList. The check on moment
            // 601 at the end relies on that entry being the moment the push opens.
            server.store().users.get(10001L).getAsJsonArray("newsList").get(0).getAsJsonObject().add("comments", comments);
        }
        openMoment601();
        waitFor(() -> onDialog("Lovely song") != null);
        // The list is searched from the root view of the dialog that shows the comment, not from
        // the main screen.
        RecyclerView list = (RecyclerView) onDialog("Lovely song").getRootView().findViewById(com.galmeto.future.R.id.list_view);
        DynamicDetailAdapter adapter = (DynamicDetailAdapter) list.getAdapter();

        // Ana taps the comment, then delete in its menu, and confirms
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The latest dialog is the menu that the comment click opened, and its dynamic_list_item
        // entry leads to the confirmation alert.
        ShadowDialog.getLatestDialog().findViewById(com.galmeto.future.R.id.dynamic_list_item).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The adapter's count reaching zero shows the screen removed the comment. The newsComments
        // check on the server's store then shows the delete reached the server.
        waitFor(() -> adapter.getCommentCount() == 0);
        assertEquals(0, adapter.getCommentCount());
        assertTrue(RoomDataAnswers.newsComments(server.store(), 601).isEmpty());
    }
}
