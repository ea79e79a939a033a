package com.galmeto.kkcommon.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.meshow.main.LoadingNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/**
 * The app's network watch, as the app's start sets it up: the manifest's application, started
 * through its launcher screen with the permissions granted (LoadingNew: MeshowApp.initialize,
 * whose init runs KKCommonApplication.initCommon), registers the receiver; a connectivity
 * broadcast then reaches the app's listeners as message -65467 carrying the network type: 1 on
 * wifi, 0 with no network.
 */
@RunWith(RobolectricTestRunner.class)
public class NetWorkStateReceiverTest {
    private final List<AppMessage> received = new ArrayList<>();
    private StandInServer server;
    private ActivityController<LoadingNew> launcher;
    private String listenerId;
    private Application context;
    private ConnectivityManager cm;

    @Before
    public void setUp() throws Exception {
        // A splash left open by an earlier test in this process would send this one away.
        LoadingNew.loadingLaunched = false;
        server = StandInServer.start(0).useInApp();
        context = RuntimeEnvironment.getApplication();
        // what the launcher screen asks for before it sets the app up, granted by the user
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        launcher = Robolectric.buildActivity(LoadingNew.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        listenerId = EventManager.getInstance().register(msg -> {
            if (msg.getMessageType() == -65467) received.add(msg);
        });
    }

    @After
    public void tearDown() {
        EventManager.getInstance().unregister(listenerId);
        launcher.pause().stop().destroy();
        server.stop();
        CommonSetting.resetSession();
    }

    /** The system's connectivity broadcast, to whatever the app registered for it. */
    private void broadcast() {
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiIsReportedAsType1() {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        broadcast();
        assertEquals(1, received.size());
        assertEquals(1, received.get(0).getIntLParam());
    }

    @Test
    public void noNetworkIsReportedAsType0() {
        shadowOf(cm).setActiveNetworkInfo(null);
        broadcast();
        assertEquals(1, received.size());
        assertEquals(0, received.get(0).getIntLParam());
    }
}
