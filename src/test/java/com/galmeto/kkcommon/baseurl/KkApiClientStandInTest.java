package com.galmeto.kkcommon.baseurl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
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
 * The app's own request code (KkApiClient over Retrofit, as ShareFriendsDialog and SharePopup use
 * it) against the stand-in server that the setting meshow.server points it at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class KkApiClientStandInTest {

    private StandInServer server;

    /** Collects one answer; the callbacks arrive on the main looper. */
    private static final class Answer<T> implements ResponseCallback<T> {
        /**
         * The wait ends on whichever of these two is set first.
         */
        final AtomicReference<T> body = new AtomicReference<>();
        final AtomicReference<String> error = new AtomicReference<>();

        @Override
        public void onSuccess(T response) {
            body.set(response);
        }

        @Override
        public void onError(long errorId, String msg) {
            // The error becomes one string made of the id, a space and the message, so a test can
            // check the id with startsWith, as with "10010001 ".
            error.set(errorId + " " + msg);
        }

        private void waitForIt() throws InterruptedException {
            // Polls for up to 30 seconds. Each pass runs the queued main-looper tasks, where the
            // callbacks are delivered, then sleeps 20 ms so the request can progress. It returns
            // early on the first body or error.
            long end = System.currentTimeMillis() + 30000;
            while (body.get() == null && error.get() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }

        T await() throws InterruptedException {
            waitForIt();
            // Fails with the error text as its message when no body came, whether because an error
            // arrived or because the 30 seconds ran out.
            assertTrue("error " + error.get(), body.get() != null);
            return body.get();
        }

        String awaitError() throws InterruptedException {
            waitForIt();
            // Only the body is asserted here, so a wait that timed out with neither answer returns
            // null.
            assertNull(body.get());
            return error.get();
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port. The returned server is kept so tearDown can
        // stop it.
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
        Answer<FriendsListBean> answer = new Answer<>();
        KkApiClient.getInstance().getFriendsList(10001, 1, 10, answer);
        FriendsListBean friends = answer.await();
        assertEquals(2, friends.count);
        assertEquals("Ben", friends.friendsList.get(0).nickname);
        assertEquals(10003, friends.friendsList.get(1).userId);
    }

    @Test
    public void aRefusedRequestReachesTheCallbackAsAnError() throws Exception {
        CommonSetting.getInstance().setUserId(10001);
        Answer<BaseResponse> shared = new Answer<>();
        KkApiClient.getInstance().reportRoomShare(10002, shared);
        assertEquals(0, shared.await().code);

        Answer<BaseResponse> refused = new Answer<>();
        KkApiClient.getInstance().reportRoomShare(99, refused);
        String error = refused.awaitError();
        assertTrue(error, error.startsWith("10010001 "));
    }
}
