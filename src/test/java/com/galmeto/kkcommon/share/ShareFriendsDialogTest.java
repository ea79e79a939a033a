package com.galmeto.kkcommon.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.pop.SharePopup;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Sharing a room with friends, opened as the room opens it: the room's share pop-up (friends on)
 * in its pop-up layer, its Friends item, then the dialog lists the user's friends from the
 * stand-in server and shares the room with the ones checked.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareFriendsDialogTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        CommonSetting.getInstance().setUserId(10001);
        CommonSetting.getInstance().setToken("token-10001");
        // The config that the app's start loads (AppInitializer).
        AppConfigManager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        CommonSetting.resetSession();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    /** The room's share pop-up, its Friends item tapped: the dialog, once the friends came. */
    private ShareFriendsDialog openFromTheRoom(Activity activity) throws InterruptedException {
        ShareFriendsDialog dialog = tapFriends(activity);
        TextView title = dialog.getCustomView().findViewById(R.id.kk_share_friends_title);
        String expected = activity.getString(R.string.kk_Share_to_friends_, "2");
        waitFor(() -> expected.contentEquals(title.getText()));
        assertEquals(expected, title.getText().toString());
        return dialog;
    }

    /** The room's share pop-up, its Friends item tapped: the dialog that shows. */
    private ShareFriendsDialog tapFriends(Activity activity) throws InterruptedException {
        FrameLayout anchor = new FrameLayout(activity);
        activity.setContentView(anchor);

        // BaseRoomFragment.showSharePopup: the room's information, source 1, friends on.
        LiveRoomInfo room = new LiveRoomInfo();
        room.setUserId(10002);
        room.setRoomId(10002);
        room.setNickname("Ben");
        SharePopup popup = new SharePopup(activity, room, 1);
        popup.setFriendsEnabled(true);
        PopupLayer layer = new PopupLayer(anchor);
        popup.setExternalClickListener(v -> layer.dismiss());
        layer.setContent(popup);
        layer.show();

        RecyclerView items = popup.getView().findViewById(R.id.kk_share_pop_rv);
        waitFor(() -> !((ShareTypeAdapter) items.getAdapter()).getData().isEmpty());
        layOut(items);
        View friendsItem = items.getChildAt(0);
        assertEquals(activity.getString(R.string.kk_SK_Friends),
                ((TextView) friendsItem.findViewById(R.id.kk_item_share_type_name)).getText().toString());
        friendsItem.performClick();

        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest instanceof ShareFriendsDialog);
        ShareFriendsDialog dialog = (ShareFriendsDialog) latest;
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The share that named friends (the pop-up also reports the share when its item is tapped). */
    private JsonObject friendsShare() throws InterruptedException {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        JsonObject share = null;
        synchronized (server.store()) {
            for (JsonObject s : server.store().shares) {
                if (s.has("to")) share = s;
            }
        }
        assertTrue(share != null);
        assertEquals(10001, share.get("userId").getAsLong());
        assertEquals(10002, share.get("roomId").getAsLong());
        return share;
    }

    @Test
    public void sharesTheRoomWithAllFriends() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareFriendsDialog dialog = openFromTheRoom(activity);
        RecyclerView friends = dialog.getCustomView().findViewById(R.id.kk_share_friends_rv);
        assertEquals(2, ((FriendsShareAdapter) friends.getAdapter()).getData().size());

        dialog.getCustomView().findViewById(R.id.kk_share_friends_all).performClick();
        dialog.getCustomView().findViewById(R.id.kk_share_friends_btn).performClick();

        // every friend checked: the room goes to all of them
        assertEquals("[10002,10003]", friendsShare().get("to").toString());
        assertEquals(activity.getString(R.string.kk_Succeed_to_share), ShadowToast.getTextOfLatestToast());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void sharesTheRoomWithTheCheckedFriendOnly() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareFriendsDialog dialog = openFromTheRoom(activity);
        View share = dialog.getCustomView().findViewById(R.id.kk_share_friends_btn);
        // nothing checked: the tap is ignored
        share.performClick();
        assertTrue(dialog.isShowing());

        RecyclerView friends = dialog.getCustomView().findViewById(R.id.kk_share_friends_rv);
        layOut(friends);
        friends.getChildAt(1).performClick();
        CheckBox all = dialog.getCustomView().findViewById(R.id.kk_share_friends_choose);
        assertFalse(all.isChecked());
        share.performClick();

        assertEquals("[10003]", friendsShare().get("to").toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aListThatCouldNotBeHadOffersARetry() throws Exception {
        // a user the server does not know yet: the list is refused
        CommonSetting.getInstance().setUserId(10009);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareFriendsDialog dialog = tapFriends(activity);
        RecyclerView friends = dialog.getCustomView().findViewById(R.id.kk_share_friends_rv);
        FriendsShareAdapter adapter = (FriendsShareAdapter) friends.getAdapter();
        TextView tip = adapter.getEmptyView().findViewById(R.id.laodint_text);
        waitFor(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertTrue(tip.getText().toString().endsWith(activity.getString(R.string.kk_please_retry)));
        assertTrue(adapter.getData().isEmpty());

        // once the server knows the user, a tap on retry loads the list
        JsonObject user = new JsonObject();
        user.addProperty("userId", 10009);
        user.addProperty("nickname", "Eko");
        synchronized (server.store()) {
            server.store().users.put(10009L, user);
        }
        server.store().setFriends(10009, 10003, true);
        adapter.getEmptyView().findViewById(R.id.loading_retry).performClick();
        waitFor(() -> !adapter.getData().isEmpty());
        assertEquals(1, adapter.getData().size());
        assertEquals(10003, adapter.getData().get(0).userId);
        assertEquals(activity.getString(R.string.kk_Share_to_friends_, "1"),
                ((TextView) dialog.getCustomView().findViewById(R.id.kk_share_friends_title)).getText().toString());
    }
}
