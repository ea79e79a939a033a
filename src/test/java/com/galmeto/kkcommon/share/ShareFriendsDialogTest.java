package com.galmeto.kkcommon.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.pop.SharePopup;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.kkcommon.video.RoomUrlManager;
import com.galmeto.meshow.FragmentFactory;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.fromh5.RoomLauncher;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Sharing a room with friends from the app's start, under the manifest's application: a
 * signed-in user on the main screen opens a room link (RoomLauncher), the room screen that it
 * starts shows the room's fragment from the app's FragmentFactory, the bottom bar's share button
 * opens the share pop-up (friends on), and its Friends item opens the dialog, which lists the
 * user's friends from the stand-in server and shares the room with the ones checked.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareFriendsDialogTest {
    private StandInServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<KKRoomActivity> room;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        TestSession.forgetEarlierTests();
        CommonSetting.getInstance().setUserId(10001);
        CommonSetting.getInstance().setToken("token-10001");
        RoomRank profile = new RoomRank();
        profile.setUserId(10001);
        profile.setNickname("Ana");
        CommonSetting.getInstance().setUserProfile(profile);
    }

    @After
    public void tearDown() {
        if (room != null) {
            room.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        // the room's socket address, kept for the next entry, is this test's server's
        RoomUrlManager.getInstance().removeInvalidSocket(10002);
        server.stop();
        CommonSetting.resetSession();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** The room's share pop-up, its Friends item tapped: the dialog, once the friends came. */
    private ShareFriendsDialog openFromTheRoom() throws InterruptedException {
        ShareFriendsDialog dialog = tapFriends();
        TextView title = dialog.getCustomView().findViewById(R.id.kk_share_friends_title);
        String expected = room.get().getString(R.string.kk_Share_to_friends_, "2");
        waitFor(() -> expected.contentEquals(title.getText()));
        assertEquals(expected, title.getText().toString());
        return dialog;
    }

    /**
     * The main screen, a link to the live room 10002, the room's fragment, its share button, then
     * the pop-up's Friends item: the dialog that shows.
     */
    private ShareFriendsDialog tapFriends() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("liveapp://show?roomId=10002&roomSource=9")).setClass(app, RoomLauncher.class);
        RoomLauncher launcher = Robolectric.buildActivity(RoomLauncher.class, link).setup().get();
        assertTrue(launcher.isFinishing());
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(KKRoomActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(10002, started.getLongExtra("roomId", 0));

        room = Robolectric.buildActivity(KKRoomActivity.class, started).setup();
        KKRoomActivity roomScreen = room.get();
        // the room's fragment shows once the room has its information from the room socket
        waitFor(() -> RoomFragmentManager.getInstance().getCurrent() != null
                && RoomFragmentManager.getInstance().getCurrent().isViewCreated() && roomScreen.getRoomInfo() != null);
        BaseRoomFragment fragment = RoomFragmentManager.getInstance().getCurrent();
        assertTrue(fragment instanceof FragmentFactory.PortraitRoomFragment);
        assertTrue(fragment.isViewCreated());
        assertEquals(10002, roomScreen.getRoomInfo().getRoomId());

        View share = roomScreen.findViewById(com.galmeto.meshow.room.R.id.btn_share);
        assertTrue(share.isShown());
        share.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.popupWindow.isShowing());
        SharePopup popup = (SharePopup) fragment.popupWindow.getContent();

        RecyclerView items = popup.getView().findViewById(R.id.kk_share_pop_rv);
        waitFor(() -> !((ShareTypeAdapter) items.getAdapter()).getData().isEmpty());
        layOut(items);
        View friendsItem = items.getChildAt(0);
        assertEquals(roomScreen.getString(R.string.kk_SK_Friends),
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
        ShareFriendsDialog dialog = openFromTheRoom();
        RecyclerView friends = dialog.getCustomView().findViewById(R.id.kk_share_friends_rv);
        assertEquals(2, ((FriendsShareAdapter) friends.getAdapter()).getData().size());

        dialog.getCustomView().findViewById(R.id.kk_share_friends_all).performClick();
        dialog.getCustomView().findViewById(R.id.kk_share_friends_btn).performClick();

        // every friend checked: the room goes to all of them
        assertEquals("[10002,10003]", friendsShare().get("to").toString());
        assertEquals(room.get().getString(R.string.kk_Succeed_to_share), ShadowToast.getTextOfLatestToast());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void sharesTheRoomWithTheCheckedFriendOnly() throws Exception {
        ShareFriendsDialog dialog = openFromTheRoom();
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
    public void aPageThatFailedComesWhenTriedAgain() throws Exception {
        // ten friends more than the seed's two: a page of ten, then one of two
        for (long id = 10101; id <= 10110; id++) {
            JsonObject user = new JsonObject();
            user.addProperty("userId", id);
            user.addProperty("nickname", "Friend " + id);
            synchronized (server.store()) {
                server.store().users.put(id, user);
            }
            server.store().setFriends(10001, id, true);
        }
        ShareFriendsDialog dialog = tapFriends();
        RecyclerView friends = dialog.getCustomView().findViewById(R.id.kk_share_friends_rv);
        FriendsShareAdapter adapter = (FriendsShareAdapter) friends.getAdapter();
        waitFor(() -> adapter.getData().size() == 10);

        // the second page is refused once (the server does not know the user who asks)
        CommonSetting.getInstance().setUserId(10009);
        friends.scrollToPosition(adapter.getItemCount() - 1);
        waitFor(() -> {
            layOut(friends);
            View failed = friends.findViewById(R.id.load_more_load_fail_view);
            return failed != null && failed.getVisibility() == View.VISIBLE;
        });
        CommonSetting.getInstance().setUserId(10001);
        friends.findViewHolderForAdapterPosition(adapter.getLoadMoreViewPosition()).itemView.performClick();
        waitFor(() -> {
            layOut(friends);
            return adapter.getData().size() == 12;
        });
        assertEquals(12, adapter.getData().size());
    }

    @Test
    public void aListThatCouldNotBeHadOffersARetry() throws Exception {
        // a user the server does not know yet: the list is refused
        CommonSetting.getInstance().setUserId(10009);
        ShareFriendsDialog dialog = tapFriends();
        RecyclerView friends = dialog.getCustomView().findViewById(R.id.kk_share_friends_rv);
        FriendsShareAdapter adapter = (FriendsShareAdapter) friends.getAdapter();
        TextView tip = adapter.getEmptyView().findViewById(R.id.laodint_text);
        waitFor(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertTrue(tip.getText().toString().endsWith(room.get().getString(R.string.kk_please_retry)));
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
        assertEquals(room.get().getString(R.string.kk_Share_to_friends_, "1"),
                ((TextView) dialog.getCustomView().findViewById(R.id.kk_share_friends_title)).getText().toString());
    }
}
