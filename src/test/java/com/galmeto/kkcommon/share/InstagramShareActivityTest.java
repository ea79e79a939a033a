package com.galmeto.kkcommon.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.pop.SharePopup;
import com.galmeto.kkcommon.struct.BannerItem;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Sharing a video moment to Instagram, opened as the video moment opens it
 * (VideoDetailDialog: AppUtil.showPopupWithClick with source 6): the share pop-up's Instagram item
 * starts InstagramShareActivity, which downloads the video from the stand-in server and hands the
 * file on to be shared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class InstagramShareActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        CommonSetting.getInstance().setUserId(10001);
        CommonSetting.getInstance().setToken("token-10001");
        // The config that the app's start loads (AppInitializer).
        AppConfigManager.init(RuntimeEnvironment.getApplication());
        // The storage folders, as the app's start sets them (AppInitializer.initAfterPermissions).
        AppEnvironment.initStorage(1);
    }

    @After
    public void tearDown() {
        server.stop();
        CommonSetting.resetSession();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * A video moment (type 3, its banner's title the video's address) shared to Instagram from
     * its share pop-up: the screen that the Instagram item starts, once it has finished.
     */
    private InstagramShareActivity shareMoment(String videoUrl) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout anchor = new FrameLayout(activity);
        activity.setContentView(anchor);
        PopupLayer layer = new PopupLayer(anchor);

        RoomInfo moment = new RoomInfo();
        moment.roomId = 7;
        moment.ownerId = 10002;
        moment.title = "Dance";
        moment.description = "Evening dance";
        moment.roomType = 3;
        moment.banner = new BannerItem();
        moment.banner.title = videoUrl;
        AppUtil.showPopupWithClick(activity, layer, moment, 6);

        SharePopup popup = (SharePopup) layer.getContent();
        RecyclerView items = popup.getView().findViewById(R.id.kk_share_pop_rv);
        waitFor(() -> !((ShareTypeAdapter) items.getAdapter()).getData().isEmpty());
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 1080, items.getMeasuredHeight());
        View instagram = null;
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView name = items.getChildAt(i).findViewById(R.id.kk_item_share_type_name);
            if (activity.getString(R.string.kk_room_share_instagram).contentEquals(name.getText())) {
                instagram = items.getChildAt(i);
            }
        }
        instagram.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstagramShareActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<InstagramShareActivity> controller =
                Robolectric.buildActivity(InstagramShareActivity.class, started).setup();
        InstagramShareActivity share = controller.get();
        waitFor(share::isFinishing);
        assertTrue(share.isFinishing());
        return share;
    }

    @Test
    public void downloadsTheVideoAndSharesTheFile() throws Exception {
        String videoUrl = server.baseUrl() + "/video/7.mp4";
        InstagramShareActivity share = shareMoment(videoUrl);

        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        File video = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(AppEnvironment.videoCacheDir + videoUrl).getAbsolutePath(), video.getAbsolutePath());
        // what the stand-in answered at the video's address, saved whole
        assertTrue(new String(Files.readAllBytes(video.toPath()), StandardCharsets.UTF_8).contains("/video/7.mp4"));
    }

    @Test
    public void aVideoThatCanNotBeFetchedIsNotShared() throws Exception {
        // The address of a server that has stopped: nothing answers there.
        StandInServer gone = StandInServer.start(0);
        String videoUrl = gone.baseUrl() + "/video/8.mp4";
        gone.stop();

        InstagramShareActivity share = shareMoment(videoUrl);
        assertNull(shadowOf(share).getNextStartedActivity());
        assertFalse(new File(AppEnvironment.videoCacheDir + videoUrl).exists());
    }
}
