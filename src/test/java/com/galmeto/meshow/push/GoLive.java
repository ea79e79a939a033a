package com.galmeto.meshow.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.util.StModelChecker;
import com.galmeto.kkpush.activity.KKPushRoomActivity;
import com.galmeto.kkpush.room.BaseKKPushFragment;
import com.galmeto.kkpush.room.PushRoomManager;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import standin.server.StandInServer;

/**
 * The push room as a signed talent opens it: the stand-in answering, the talent signed in, the
 * app set up as the splash does once it has its permissions (with the beauty model check), then
 * the main screen's go-live and the push room made from the intent it starts.
 */
public final class GoLive {
    public final StandInServer server;
    public ActivityController<MainActivity> main;
    public ActivityController<KKPushRoomActivity> room;

    public GoLive(long userId, String nickname) throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        // The native push library loads only while this is false; the engine stand-in needs none.
        CommonSetting.getInstance().setFirstInRoom(true);
        TestSession.signIn(userId, nickname);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // A check that an earlier test's app began may have lost its answer with that test's main
        // looper and would never end: this app's check starts anew.
        StModelChecker.getInstance().release();
        CountDownLatch checked = new CountDownLatch(1);
        StModelChecker.getInstance().addListener(new StModelChecker.ModelCheckListener() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onComplete(StModelChecker.ModelResult result) {
                checked.countDown();
            }
        });
        ((MeshowApp) app).initialize(app);
        TestSession.waitFor(() -> checked.getCount() == 0);
    }

    /** Taps go-live on the main screen; the push room opens from the intent it starts. */
    public KKPushRoomActivity open() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(com.galmeto.future.R.id.kk_start_live).performClick();
        TestSession.waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertNotNull("go-live opened nothing", started);
        assertEquals(KKPushRoomActivity.class.getName(), started.getComponent().getClassName());
        room = Robolectric.buildActivity(KKPushRoomActivity.class, started).setup();
        TestSession.waitFor(() -> current() != null && current().isAdded());
        return room.get();
    }

    /** Waits until the stand-in holds the push room's socket in the room (the app reports it connected a little before). */
    public void waitForRoomSocket(long roomId) {
        TestSession.waitFor(() -> !server.socket().clientsIn(roomId).isEmpty());
    }

    /** Another user's connection to a room's socket (a viewer, or another host); it keeps what it hears. */
    public Client connect(long roomId, long userId) throws Exception {
        Client client = new Client(URI.create(server.store().socketAddress + "?roomId=" + roomId + "&userId=" + userId));
        client.connectBlocking();
        return client;
    }

    public static final class Client extends WebSocketClient {
        public final List<JsonObject> heard = new CopyOnWriteArrayList<>();

        public Client(URI uri) {
            super(uri);
        }

        public boolean heard(int msgTag) {
            return heard.stream().anyMatch(m -> m.get("MsgTag").getAsInt() == msgTag);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            heard.add(JsonParser.parseString(message).getAsJsonObject());
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception e) {
        }
    }

    public static BaseKKPushFragment current() {
        return PushRoomManager.getInstance().getCurrentRoom();
    }

    public void close() {
        if (room != null) {
            room.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        PushRoomManager.getInstance().reset();
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        CommonSetting.resetSession();
    }
}
