/*
 * Walks the real path from the main screen's message tab, through the assistant list, to the
 * level-up photo screen, against a StandInServer seeded with one assistant message for user 10001.
 * setUp seeds that message before signing in. openFromAssistant drives each screen in turn and
 * returns the intent the assistant screen asked to start. Each test then builds the photo activity
 * from that intent, either as it is or with its "url" extra emptied. tearDown stops the main
 * screen, the app, the server and the session, in that order.
 */
package com.galmeto.meshow.room.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.im.activity.IMAssistantActivity;
import com.galmeto.meshow.main.MainActivity;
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

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.server.StandInServer;

/**
 * The level-up photo as the talent assistant's message opens it (message tab, assistant row, the
 * level-up message): the card shows the user's name and the day of the level-up; a message
 * without its card data shows an error and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeLevelPhotoActivityTest {
    /**
     * A fixed epoch-millisecond value used as both the message time and the card's dtime, so the
     * expected date in the tip can be formatted from the same number.
     */
    private static final long DAY = 1765600000000L;
    private StandInServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, and useInApp puts it in use before
        // KkApiClient.changeServer is called on the next line.
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        JsonObject message = new JsonObject();
        message.addProperty("msgType", 11);
        message.addProperty("id", 2);
        message.addProperty("type", 1004);
        message.addProperty("title", "Level up");
        message.addProperty("msgtime", DAY);
        // The card data travels as a JSON string inside the message's "url" field: level 8, the
        // same DAY as dtime, and a picture path; the second test blanks this extra to get the case
        // with no card.
        message.addProperty("url", "{\"upgradeLevel\":8,\"dtime\":" + DAY + ",\"picture\":\"/card/8.png\"}");
        // Appended to the seed's im.assistant list under the key "10001", the user signed in on
        // the next line; with it the assistant screen lists two rows.
        server.store().seed.getAsJsonObject("im").getAsJsonObject("assistant").getAsJsonArray("10001").add(message);
        TestSession.signIn(10001, "Ana");
    }

    @After
    public void tearDown() {
        // main is set only once openFromAssistant has run, so a test that failed earlier leaves it
        // null.
        if (main != null) main.pause().stop().destroy();
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        CommonSetting.resetSession();
    }

    /**
     * Measures and lays out at a fixed 1080x1920 so the RecyclerView creates its rows and
     * getChildAt can reach them.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The intent that the main screen's message tab gives for the assistant's level-up message. */
    private Intent openFromAssistant() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work posted to the main looper during setup before the tab is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((android.view.ViewGroup) main.get().findViewById(R.id.tablayout)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView boxes = main.get().findViewById(R.id.kk_frag_message_rv);
        // Waits for the adapter to exist and hold three rows; the row at index 2 is the
        // assistant's.
        TestSession.waitFor(() -> boxes.getAdapter() != null && boxes.getAdapter().getItemCount() == 3);
        layOut(boxes);
        boxes.getChildAt(2).performClick();
        // Robolectric records the started intent rather than opening the screen, so the test
        // builds the assistant activity from that intent itself.
        Intent assistantIntent = shadowOf(main.get()).getNextStartedActivity();
        IMAssistantActivity assistant = Robolectric.buildActivity(IMAssistantActivity.class, assistantIntent).setup().get();
        RecyclerView rows = assistant.findViewById(R.id.kk_im_assistant_rv);
        // Two rows means the seeded level-up message has joined the existing one.
        TestSession.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        layOut(rows);
        // newest first: the coins, then the level-up
        rows.getChildAt(1).findViewById(R.id.kk_im_assistant_content_view).performClick();
        Intent photo = shadowOf(assistant).getNextStartedActivity();
        // Checks the target before returning, so a change in navigation fails here rather than
        // inside a test.
        assertEquals(UpgradeLevelPhotoActivity.class.getName(), photo.getComponent().getClassName());
        return photo;
    }

    @Test
    public void theLevelUpMessageShowsTheCard() {
        UpgradeLevelPhotoActivity photo = Robolectric.buildActivity(UpgradeLevelPhotoActivity.class, openFromAssistant()).setup().get();
        String tip = ((TextView) photo.findViewById(R.id.kk_view_upgrade_level_tip)).getText().toString();
        // The greeting must use the signed-in nickname "Ana", and the ending must use DAY
        // formatted as yyyy-MM-dd in the JVM's default time zone.
        assertTrue(tip, tip.startsWith("Congratulations, Ana"));
        assertTrue(tip, tip.endsWith("Levelled up on " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(DAY))));
        // the save button waits for the card's picture
        assertEquals(View.GONE, photo.findViewById(R.id.kk_ul_photo_save).getVisibility());
    }

    @Test
    public void aMessageWithoutItsCardClosesAfterTheError() {
        // putExtra replaces only the "url" extra with an empty string; the rest of the assistant's
        // intent is kept.
        Intent intent = openFromAssistant().putExtra("url", "");
        UpgradeLevelPhotoActivity photo = Robolectric.buildActivity(UpgradeLevelPhotoActivity.class, intent).setup().get();
        // The error alert is the latest dialog shown while the activity was being set up.
        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        ((android.app.AlertDialog) alert).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work so that finishing has taken effect before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(photo.isFinishing());
    }
}
