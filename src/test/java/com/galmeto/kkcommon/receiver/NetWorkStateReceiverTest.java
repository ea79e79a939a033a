package com.galmeto.kkcommon.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A connectivity broadcast reaches the app's listeners as message -65467 carrying the network
 * type: 1 on wifi, 0 with no network.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class NetWorkStateReceiverTest {
    private final List<AppMessage> received = new ArrayList<>();
    private String listenerId;
    private Context context;
    private ConnectivityManager cm;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        listenerId = EventManager.getInstance().register(received::add);
    }

    @After
    public void tearDown() {
        EventManager.getInstance().unregister(listenerId);
    }

    private void broadcast() {
        new NetWorkStateReceiver().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiIsReportedAsType1() {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        broadcast();
        assertEquals(1, received.size());
        assertEquals(-65467, received.get(0).getMessageType());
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
