package com.galmeto.meshow.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galmeto.kkcommon.AppInitializer;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.MeshowApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;

/**
 * The app-status receiver that MeshowApp registers once it is set up: when the app leaves the
 * foreground it records the moment and tells the screens (message -65483).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStatusBroadcastReceiverTest {

    private StandInServer server;
    private String callbackKey;
    private final List<Integer> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
    }

    @After
    public void tearDown() {
        // The app's own shutdown stops what its set-up started (the status monitor, the receivers).
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        CallbackManager.getInstance().unregister(callbackKey);
        server.stop();
    }

    @Test
    public void leavingTheForegroundIsRecordedAndAnnounced() {
        Application app = RuntimeEnvironment.getApplication();
        ((MeshowApp) app).initialize(app);
        callbackKey = CallbackManager.getInstance().register(new Callback2<ResponseParser>() {
            @Override
            public void onResult2(ResponseParser result) {
                heard.add(result.getType());
            }
        });
        AppInitializer.setBackgroundTime(0);

        long before = System.currentTimeMillis();
        Intent status = new Intent(app.getPackageName() + "meshow.AppStatusBroadcastReceiver");
        status.putExtra("isForeground", false);
        LocalBroadcastManager.getInstance(app).sendBroadcast(status);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppInitializer.getBackgroundTime() >= before);
        assertTrue(heard.toString(), heard.contains(-65483));
    }
}
