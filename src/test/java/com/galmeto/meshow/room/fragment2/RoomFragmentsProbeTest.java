package com.galmeto.meshow.room.fragment2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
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

@RunWith(RobolectricTestRunner.class)
public class RoomFragmentsProbeTest {
    private StandInServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<KKRoomActivity> room;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        for (JsonElement e : server.store().seed.getAsJsonArray("roomCoreRooms")) {
            JsonObject r = e.getAsJsonObject();
            server.store().rooms.put(r.get("roomId").getAsLong(), r);
        }
        TestSession.signIn(10001, "Ana");
        CommonSetting.getInstance().setFirstInRoom(true);
    }

    @After
    public void tearDown() {
        if (room != null) room.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        CommonSetting.resetSession();
    }

    @Test
    public void probe() {
        long roomId = Long.getLong("probe.room", 10101);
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
        BaseRoomFragment f = RoomFragmentManager.getInstance().getCurrent();
        System.out.println("PROBE room " + roomId + " fragment " + (f == null ? null : f.getClass().getName())
                + " created " + (f != null && f.isViewCreated()) + " info " + room.get().getRoomInfo()
                + " hidden " + (f != null && f.isHidden()));
        TestSession.waitFor(() -> false);
        View name = room.get().findViewById(com.galmeto.meshow.room.R.id.name);
        System.out.println("PROBE name " + (name instanceof TextView ? ((TextView) name).getText() : name)
                + " shown " + (name != null && name.isShown()));
        RoomUrlManager.getInstance().removeInvalidSocket(roomId);
    }
}
