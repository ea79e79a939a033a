package com.galmeto.kkcommon.baseurl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmeto.kkcommon.okhttp.bean.FriendsListBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

/**
 * The app's own request code (KkApiClient over Retrofit, as ShareFriendsDialog uses it) against
 * the stand-in server that the setting meshow.server points it at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KkApiClientStandInTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        // The client keeps the address it was built with; this test's server has a port of its own.
        KkApiClient.getInstance().changeServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void friendsListIsReadFromTheStandIn() throws Exception {
        AtomicReference<FriendsListBean> answer = new AtomicReference<>();
        AtomicReference<String> error = new AtomicReference<>();
        KkApiClient.getInstance().getFriendsList(10001, 1, 10, new ResponseCallback<FriendsListBean>() {
            @Override
            public void onSuccess(FriendsListBean body) {
                answer.set(body);
            }

            @Override
            public void onError(long errorId, String msg) {
                error.set(errorId + " " + msg);
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (answer.get() == null && error.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(error.get());
        assertEquals(2, answer.get().count);
        assertEquals("Ben", answer.get().friendsList.get(0).nickname);
        assertEquals(10003, answer.get().friendsList.get(1).userId);
    }
}
