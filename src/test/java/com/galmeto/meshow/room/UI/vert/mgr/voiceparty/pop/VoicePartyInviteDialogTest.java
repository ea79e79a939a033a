package com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop;

import static com.galmeto.meshow.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.struct.RoomUserInfo;
import com.galmeto.kkpush.PushConfig;
import com.galmeto.kkpush.activity.KKPushRoomActivity;
import com.galmeto.meshow.push.GoLive;
import com.galmeto.meshow.push.fragment.VoicePartyPushFragment;
import com.galmeto.meshow.room.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The voice party host's invite: in the host's room an empty seat's menu offers the invite, which
 * opens the dialog with the host's friends from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicePartyInviteDialogTest {
    private GoLive live;

    @Before
    public void setUp() throws Exception {
        live = new GoLive(10002, "Ben");
    }

    @After
    public void tearDown() {
        live.close();
    }

    /** The join area of the first empty seat under view. */
    private static View emptySeat(View view) {
        Object seat = view.getTag(R.id.data_id);
        if (view.getId() == R.id.join_rl && seat instanceof RoomUserInfo && ((RoomUserInfo) seat).getUserId() <= 0) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = emptySeat(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View text(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void anEmptySeatsMenuInvitesFromTheHostsFriends() {
        PushConfig.getInstance().setLastPushRoomSource(31);
        KKPushRoomActivity room = live.open();
        waitFor(() -> GoLive.current() instanceof VoicePartyPushFragment);
        room.startPush();
        waitFor(room::isSocketConnected);
        View root = room.getWindow().getDecorView();
        waitFor(() -> emptySeat(root) != null);
        emptySeat(root).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Object panel = ((VoicePartyPushFragment) GoLive.current()).controller;
        System.out.println("DBG controller=" + panel + " user=" + com.galmeto.kkcommon.CommonSetting.getInstance().getUserId() + " roomInfo=" + room.getRoomInfo());
        System.out.println("DBG dialog=" + ShadowDialog.getLatestDialog() + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
                + " seat=" + ((RoomUserInfo) emptySeat(root).getTag(R.id.data_id)).seatIndex + " windows=" + java.util.Arrays.toString(WindowManagerGlobal.getInstance().getViewRootNames()));

        View invite = null;
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View found = text(windows.getRootView(name), room.getString(R.string.kk_voice_party_invite_friends));
            if (found != null) invite = found;
        }
        assertNotNull("no invite in the seat's menu", invite);
        invite.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VoicePartyInviteDialog);
        assertTrue(dialog.isShowing());
        RecyclerView friends = dialog.findViewById(R.id.kk_group_invite_rv);
        // Ben's friends in the seed: Ana and Chen
        waitFor(() -> ((VoicePartyInviteAdapter) friends.getAdapter()).getData().size() == 2);
        assertEquals(2, ((VoicePartyInviteAdapter) friends.getAdapter()).getData().size());
    }
}
