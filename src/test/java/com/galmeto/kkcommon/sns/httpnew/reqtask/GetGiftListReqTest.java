package com.galmeto.kkcommon.sns.httpnew.reqtask;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.room.gift.GiftManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/**
 * The gift panels show a spinner while GiftManager is loading: a gift list request that can't
 * reach the server must end the loading, or the spinner never stops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class GetGiftListReqTest {

    @After
    public void tearDown() {
        System.clearProperty(StandInServer.PROPERTY);
        GiftManager.getInstance().setLoading(false);
    }

    @Test
    public void unreachableServerEndsTheLoading() throws Exception {
        // The address of a server that has stopped: nothing answers there.
        StandInServer server = StandInServer.start(0);
        String gone = server.baseUrl();
        server.stop();
        System.setProperty(StandInServer.PROPERTY, gone);

        GetGiftListReq request = new GetGiftListReq(null, null);
        assertTrue(GiftManager.getInstance().isLoading());
        request.run();

        assertFalse(GiftManager.getInstance().isLoading());
    }
}
