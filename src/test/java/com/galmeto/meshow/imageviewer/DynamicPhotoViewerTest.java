/*
 * Opens a moment's detail the way a tapped push notification does and checks that tapping the
 * moment's only picture starts DynamicPhotoViewer on that picture. setUp adds a one-picture moment
 * to user 10003's news and signs in as Ben, 10002. The test then builds MainActivity from the
 * notification's extras and finds the detail dialog. It waits for the detail to load, lays out its
 * list by hand, taps the picture and builds the viewer from the intent it started.
 */
package com.galmeto.meshow.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.x.KeyboardDialog;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.server.StandInServer;

/**
 * The photo viewer, as a moment's picture opens it: a tapped moment notification starts the main
 * screen, which shows the moment (from the stand-in server) in its detail; a tap on the moment's
 * picture opens the viewer on that picture.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicPhotoViewerTest {
    private StandInServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        CommonSetting.getInstance().setFirstInRoom(true);
        // The moment's newsId 501 is the dynamicId the notification names, and its picArray holds
        // one picture, so the viewer later has exactly one page.
        JsonArray news = JsonParser.parseString("[{\"newsId\":501,\"content\":\"Evening dance\",\"publishedTime\":1700000000000,"
                + "\"picArray\":[{\"imageUrl_400\":\"/pic/501.jpg\",\"imageUrl_720\":\"/pic/501.jpg\"}]}]").getAsJsonArray();
        // The news is added under the store's lock, before any screen starts and asks the server
        // for it.
        synchronized (server.store()) {
            server.store().users.get(10003L).add("newsList", news);
        }
        // Ben, 10002, is signed in, so the moment shown is one of user 10003's, not his own.
        TestSession.signIn(10002, "Ben");
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        server.stop();
        CommonSetting.resetSession();
    }

    @Test
    public void aMomentsPictureOpensTheViewerOnIt() {
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // These extras have the shape of a tapped FCM notification: google.message_id marks it as
        // a push, and the data JSON of type dynamic with dynamicId 501 points to the moment added
        // in setUp.
        tapped.putExtra("google.message_id", "m-1");
        tapped.putExtra("data", "{\"type\":\"dynamic\",\"dynamicId\":501,\"msg\":\"New moment\"}");
        main = Robolectric.buildActivity(MainActivity.class, tapped).setup();
        // The main looper's clock is moved on 250 ms, so tasks posted with a delay up to that long
        // run before the shown dialogs are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Dialog detail = null;
        // The loop keeps the last KeyboardDialog in the shown list, so if more than one was shown
        // the latest is the detail checked.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof KeyboardDialog) detail = shown;
        }
        assertNotNull("no moment detail", detail);
        View loading = detail.findViewById(R.id.loading_ly);
        // loading_ly is gone once the detail has its moment from the server; before that the list
        // holds no picture.
        TestSession.waitFor(() -> loading.getVisibility() == View.GONE);
        RecyclerView list = detail.findViewById(R.id.list_view);
        // RecyclerView makes its row views only in a layout pass, so the list is measured 1080
        // wide and up to 1920 high, then laid out at that size; without this one_image would not
        // be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());

        View picture = list.findViewById(R.id.one_image);
        assertNotNull("the moment shows no picture", picture);
        picture.performClick();
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DynamicPhotoViewer.class.getName(), opened.getComponent().getClassName());

        // The viewer is built from the exact intent the tap started, so its extras decide the page
        // count and the first page: one picture gives a count of 1 and current item 0.
        DynamicPhotoViewer viewer = Robolectric.buildActivity(DynamicPhotoViewer.class, opened).setup().get();
        ViewPager pager = viewer.findViewById(R.id.photoview_scroll);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }
}
