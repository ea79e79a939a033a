/*
 * Each test starts a StandInServer, points the API client at it, signs in user 10001 and opens the
 * me tab through MeTab. tearDown closes the screens MeTab opened, then stops the server and clears
 * the session. Profile data arrives asynchronously, so each test polls with TestSession.waitFor on
 * one value before asserting the rest. Changes are checked on both sides: in the server's store
 * and on the tab.
 */
package com.galmeto.meshow.main.masterprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.editprofile.EditProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * The me tab signed in as Ana: its header counts her friends, followed users, fans and coins as the
 * stand-in holds them, and its edit button changes her nickname on the server and on the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterProfileFragmentTest {
    /**
     * Kept so that tests can change the server's config and read the user records it stored.
     */
    private StandInServer server;
    private MeTab me;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        // Called after useInApp(), so the client picks up the server that was just installed.
        KkApiClient.getInstance().changeServer();
        TestSession.signIn(10001, "Ana");
        me = MeTab.open();
    }

    @After
    public void tearDown() {
        // Screens close before the server stops and the session resets, so they are torn down
        // while the signed-in state they were built on still holds.
        me.close();
        server.stop();
        CommonSetting.resetSession();
    }

    /**
     * Reads from the main activity, so the id must belong to the me tab's views; a missing view
     * gives a NullPointerException.
     */
    private String text(int id) {
        return ((TextView) me.main.findViewById(id)).getText().toString();
    }

    @Test
    public void theHeaderCountsFriendsFollowsFansAndCoins() {
        // Only the friends count is waited for. The other counts have no wait of their own, so
        // they must already be filled when this one is.
        TestSession.waitFor(() -> "2".equals(text(R.id.kk_master_friends_count)));
        assertEquals("2", text(R.id.kk_master_friends_count));
        assertEquals("1", text(R.id.kk_master_following_count));
        assertEquals("0", text(R.id.kk_master_follower_count));
        // The expected coin text is built by AppUtil.formatCountCompact(5000), so the check
        // follows the app's own formatting instead of a fixed string.
        assertEquals(AppUtil.formatCountCompact(5000), text(R.id.kk_master_bean_count));
    }

    @Test
    public void theEditScreenShowsTheSavedCity() {
        EditProfileActivity edit = me.show(EditProfileActivity.class, me.tap(R.id.kk_master_profile_edit));
        TextView name = edit.findViewById(R.id.kk_edit_profile_name_text);
        TestSession.waitFor(() -> "Ana".contentEquals(name.getText()));
        // Ana's city is where the stand-in places her: 101, Karachi
        TextView city = edit.findViewById(R.id.kk_edit_profile_city_text);
        assertEquals("Karachi", city.getText().toString());
        assertTrue(city.isShown());
    }

    @Test
    public void theEditScreenOpensWhenALevelSpansLessThanAHundred() {
        // early levels each take 50 of earnings or spending
        server.store().config.addProperty("levelExp", 50);
        EditProfileActivity edit = me.show(EditProfileActivity.class, me.tap(R.id.kk_master_profile_edit));
        TextView rich = edit.findViewById(R.id.rich_progress_info);
        TextView actor = edit.findViewById(R.id.actor_progress_info);
        // Ana has neither spent nor earned yet: 50 more takes her to the next level of each
        String next = edit.getString(R.string.kk_me_rich_next, AppUtil.formatCountPlain(50));
        TestSession.waitFor(() -> next.contentEquals(rich.getText()));
        assertEquals(next, rich.getText().toString());
        assertEquals(next, actor.getText().toString());
        assertTrue(rich.isShown());
        assertTrue(actor.isShown());
    }

    @Test
    public void aNewNicknameIsSavedAndShownOnTheMeTab() {
        Intent open = me.tap(R.id.kk_master_profile_edit);
        EditProfileActivity edit = me.show(EditProfileActivity.class, open);
        TextView name = edit.findViewById(R.id.kk_edit_profile_name_text);
        TestSession.waitFor(() -> "Ana".contentEquals(name.getText()));
        assertEquals("Ana", name.getText().toString());
        edit.findViewById(R.id.kk_edit_profile_name).performClick();
        TestSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // a name shorter than three letters can not be saved
        dialog.getInputEditText().setText("");
        // An empty name leaves the positive button disabled, so the dialog cannot confirm it.
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        dialog.getInputEditText().setText("Ana Lee");
        // Confirming changes only the edit screen's label; the server keeps the old name until the
        // save button is clicked.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Ana Lee", name.getText().toString());

        // The save button's id belongs to the bangim module's resource class, not to this app's R.
        edit.findViewById(com.galmeto.bangim.R.id.right_bt_text).performClick();
        TestSession.waitFor(edit::isFinishing);
        assertTrue(edit.isFinishing());
        // The stored record is checked only after the screen is finishing, which this test takes
        // to mean the save request has completed.
        assertEquals("Ana Lee", server.store().user(10001).get("nickname").getAsString());
        // the introduction that the screen showed went back unchanged
        assertEquals("Hello from Ana", server.store().user(10001).get("introduce").getAsString());
        // Sending RESULT_OK to the main screen for the same intent that opened the editor acts out
        // the editor's return, and the tab then refreshes its name views.
        shadowOf(me.main).receiveResult(open, Activity.RESULT_OK, null);
        TestSession.waitFor(() -> "Ana Lee".equals(text(R.id.kk_profile_top_name)));
        assertEquals("Ana Lee", text(R.id.kk_profile_top_name));
        assertEquals("Ana Lee", text(R.id.kk_master_profile_name));
    }
}
