package com.galmeto.meshow.push.pk;

import static com.galmeto.meshow.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.galmeto.kkpush.activity.KKPushRoomActivity;
import com.galmeto.kkpush.room.BaseKKPushFragment;
import com.galmeto.meshow.push.GoLive;
import com.galmeto.meshow.push.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Inviting a host to a PK: the vertical push screen's PK button (confirmed while the guest seats
 * show) opens the season panel, whose invite opens the search dialog; a host found by id is
 * invited, and the stand-in hands the invitation to that host's room.
 */
@RunWith(RobolectricTestRunner.class)
public class PkInviteDialogTest {

    private GoLive live;

    @Before
    public void setUp() throws Exception {
        live = new GoLive(10002, "Ben");
    }

    @After
    public void tearDown() {
        live.close();
    }

    @Test
    public void aHostFoundByIdIsInvited() throws Exception {
        KKPushRoomActivity room = live.open();
        room.startPush();
        live.waitForRoomSocket(10002);
        // The room's info, which the server sends the talent's push room (RoomStartHandler); the
        // stand-in sends none yet, so the test sends it.
        JsonObject info = new JsonObject();
        info.addProperty("MsgTag", 10010204);
        info.addProperty("roomId", 10002);
        info.addProperty("userId", 10002);
        info.addProperty("nickname", "Ben");
        live.server.socket().broadcast(10002, info);
        waitFor(() -> room.getRoomInfo() != null);
        GoLive.Client other = live.connect(10003, 10003);
        BaseKKPushFragment screen = GoLive.current();
        Dialog before = ShadowDialog.getLatestDialog();
        screen.getView().findViewById(R.id.kk_btn_pk).performClick();
        if (ShadowDialog.getLatestDialog() != before) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        screen.popupManager.getContent().getView().findViewById(R.id.pk_invite_btn).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        assertTrue(search instanceof PkInviteDialog);
        assertTrue(search.isShowing());

        EditText id = search.findViewById(R.id.search_edit);
        id.setText("10003");
        id.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> search.findViewById(R.id.result_ly).getVisibility() == View.VISIBLE);
        search.findViewById(R.id.invite_btn).performClick();
        waitFor(() -> other.heard(10010530));
        JsonObject invitation = other.heard.stream().filter(m -> m.get("MsgTag").getAsInt() == 10010530).findFirst().get();
        assertEquals(10002, invitation.get("userId").getAsLong());
        assertEquals("Ben", invitation.get("nickname").getAsString());
        other.close();
    }
}
