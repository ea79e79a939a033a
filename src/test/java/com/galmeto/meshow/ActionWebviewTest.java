package com.galmeto.meshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.meshow.room.util.RoomTextUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * The web screen as the app opens it for an h5 page (the login screen's agreement link): the
 * page's title in the title bar, the page loaded from the server (the stand-in here).
 */
@RunWith(RobolectricTestRunner.class)
public class ActionWebviewTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheTitleAndLoadsThePageFromTheServer() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String url = ServerUrl.USER_LOGIN_AGREEMENT.getUrl();
        RoomTextUtil.openWebPage(host, "Agreement", url);

        Intent opened = shadowOf(host).getNextStartedActivity();
        assertNotNull("no web screen opened", opened);
        assertEquals(ActionWebview.class.getName(), opened.getComponent().getClassName());

        ActionWebview web = Robolectric.buildActivity(ActionWebview.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Agreement", ((TextView) web.findViewById(R.id.kk_title_text)).getText().toString());
        String loaded = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertNotNull("the page was not loaded", loaded);
        assertTrue(loaded, loaded.startsWith(server.baseUrl()));
        assertTrue(loaded, loaded.contains("/my/agreement"));
    }
}
