package com.galmeto.meshow.room.fragment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.kkcommon.video.RoomUrlManager;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.fromh5.RoomLauncher;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.fragment.GuestRankFragment;
import com.galmeto.meshow.room.fragment.ProgramFragment;
import com.galmeto.meshow.room.fragment.RankFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/**
 * The room screens that a room link opens by its room's source and screen (FragmentFactory), each
 * from the main screen: the fragment of that kind, showing the host the stand-in answers.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomFragmentsTest {
    private StandInServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<KKRoomActivity> room;
    private long roomId;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        for (JsonElement e : server.store().seed.getAsJsonArray("roomCoreRooms")) {
            JsonObject r = e.getAsJsonObject();
            server.store().rooms.put(r.get("roomId").getAsLong(), r);
        }
        TestSession.signIn(10001, "Ana");
        // the multi-mic rooms join their audio through the push engine, whose native library this build lacks
        CommonSetting.getInstance().setFirstInRoom(true);
    }

    @After
    public void tearDown() {
        if (room != null) room.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        RoomUrlManager.getInstance().removeInvalidSocket(roomId);
        server.stop();
        CommonSetting.resetSession();
    }

    /** Opens the seed room roomId from a link and checks the screen's kind and the host it shows. */
    private void opens(long roomId, Class<?> kind, String host) {
        this.roomId = roomId;
        JsonObject r = server.store().rooms.get(roomId);
        Application app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("liveapp://show?roomId=" + roomId + "&roomSource="
                + r.get("roomSource").getAsInt() + "&screenType=" + r.get("screenType").getAsInt())).setClass(app, RoomLauncher.class);
        RoomLauncher launcher = Robolectric.buildActivity(RoomLauncher.class, link).setup().get();
        room = Robolectric.buildActivity(KKRoomActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        TestSession.waitFor(() -> RoomFragmentManager.getInstance().getCurrent() != null
                && RoomFragmentManager.getInstance().getCurrent().isViewCreated() && room.get().getRoomInfo() != null);
        BaseRoomFragment fragment = RoomFragmentManager.getInstance().getCurrent();
        assertTrue(String.valueOf(fragment), kind.isInstance(fragment));
        TestSession.waitFor(() -> host.contentEquals(((TextView) room.get().findViewById(R.id.name)).getText()));
        assertEquals(host, ((TextView) room.get().findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void guestRoom() {
        opens(10101, GuestRoomFragment.class, "Chen");
    }

    @Test
    public void luckyShovelRoom() {
        opens(10102, LuckyShovelRoomFragment.class, RuntimeEnvironment.getApplication().getString(R.string.kk_lucky_shovel_room_title));
    }

    @Test
    public void gameRoom() {
        opens(10103, GameRoomFragment.class, "Chen");
    }

    @Test
    public void multiVideoRoom() {
        opens(10104, MultiVideoRoomFragment.class, "Ben");
    }

    @Test
    public void guestsLiveRoom() {
        opens(10105, VerticalLiveFragment.class, "Ben");
    }

    @Test
    public void programmeRoom() {
        opens(10106, ProgramRoomFragment.class, "Ben");
    }

    @Test
    public void roomOfAnotherSource() {
        opens(10107, VertRoomFragment.class, "Dara");
    }

    @Test
    public void landscapeRoom() {
        opens(10108, RankFragment.class, "Ben");
    }

    @Test
    public void landscapeGuestRoom() {
        opens(10109, GuestRankFragment.class, "Chen");
    }

    @Test
    public void landscapeProgrammeRoom() {
        opens(10110, ProgramFragment.class, "Ben");
    }
}
