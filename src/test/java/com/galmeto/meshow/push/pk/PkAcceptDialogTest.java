/*
 * Drives user 10002's push room under Robolectric. A second socket client sends it a tagged
 * message, and that message makes the room's accept button show. Clicking the button must open a
 * PkAcceptDialog. Accepting in the dialog hides the button and sends the client a 10010534 message
 * carrying userId 10002. setUp makes a fresh GoLive, and tearDown closes it after each test.
 */
package com.galmeto.meshow.push.pk;

import static com.galmeto.meshow.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkpush.activity.KKPushRoomActivity;
import com.galmeto.meshow.push.GoLive;
import com.galmeto.meshow.push.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Another host's PK invitation: it reaches the live talent's room, whose accept button opens the
 * invitation dialog naming the inviter; accepting tells the inviter's room.
 */
@RunWith(RobolectricTestRunner.class)
public class PkAcceptDialogTest {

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
    public void acceptingAnInvitationTellsTheInviter() throws Exception {
        KKPushRoomActivity room = live.open();
        room.startPush();
        live.waitForRoomSocket(10002);
        // the live starts, and its room's info comes in, before the invitation
        waitFor(() -> room.getRoomInfo() != null);
        // The button is found before the message is sent, so the later wait polls this same view.
        View accept = GoLive.current().getView().findViewById(R.id.happy_pk_accept_btn);
        GoLive.Client inviter = live.connect(10003, 10003);
        // The message names user 10002, the room opened above, and its arrival is what makes the
        // accept button visible.
        inviter.send("{\"MsgTag\":10010530,\"userId\":10002}");
        waitFor(() -> accept.getVisibility() == View.VISIBLE);

        accept.performClick();
        // performClick runs synchronously, so the latest dialog right after it is the one the
        // click opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PkAcceptDialog);
        assertTrue(dialog.isShowing());
        assertEquals("Chen", ((TextView) dialog.findViewById(R.id.name)).getText().toString());
        dialog.findViewById(R.id.accept).performClick();
        // The button is checked at once, while the reply to the client travels over the socket and
        // is polled for.
        assertEquals(View.GONE, accept.getVisibility());
        waitFor(() -> inviter.heard(10010534));
        // The reply is taken as the last message heard, and it must name the accepting room's
        // user.
        assertEquals(10002, inviter.heard.get(inviter.heard.size() - 1).get("userId").getAsLong());
        inviter.close();
    }
}
