/*
 * Checks CommonAvatarView's animated border, fetched over a real local socket from a
 * StandInServer. Each test gets a fresh server and a set-up activity, and both are torn down after
 * it. The test sets two borders in turn and detaches the view while the second one parses. After
 * reattaching, it checks that the SVGA drawable's cache key is the second border's address.
 */
package com.galmeto.kkcommon.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import standin.server.StandInServer;

/** The avatar's animated border: the file of the border's address, parsed from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class CommonAvatarViewTest {
    private StandInServer server;
    private ActivityController<Activity> screen;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port; baseUrl() reports the one chosen.
        server = StandInServer.start(0);
        screen = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() {
        // The screen is walked through pause, stop and destroy before the server goes, so any
        // fetch still running has its server until then.
        screen.pause().stop().destroy();
        server.stop();
    }

    /** Waits until the parse hands its file to the main thread, then lets the view take it. */
    private static void awaitParse() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // first the layout that the border's change asked for, which holds the main thread's queue
        main.idleFor(Duration.ofSeconds(1));
        long end = System.currentTimeMillis() + 10000;
        // This loops while the main queue is empty, so it ends when the parse posts its result or
        // after 10 s. The idle() below then runs that post.
        while (main.isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        main.idle();
    }

    @Test
    public void aBorderParsedWhileDetachedShowsOnceReattached() throws Exception {
        FrameLayout parent = new FrameLayout(screen.get());
        screen.get().setContentView(parent);
        CommonAvatarView avatar = new CommonAvatarView(screen.get(), null);
        parent.addView(avatar);
        // Attaching and laying out finish before the first border is set.
        shadowOf(Looper.getMainLooper()).idle();
        avatar.setAvatarBg(1, 2, server.baseUrl() + "/border/first.svga");
        // The first border is parsed and taken, so the second replaces one already shown.
        awaitParse();

        String second = server.baseUrl() + "/border/second.svga";
        avatar.setAvatarBg(1, 2, second);
        // The view is removed right after the second setAvatarBg, so that parse finishes while the
        // view is detached.
        parent.removeView(avatar);
        awaitParse();
        parent.addView(avatar);
        SVGAImageView border = avatar.findViewById(R.id.kk_common_avatar_svga_bg);
        // The cache key equals the second border's full address, so the drawable shown after
        // reattaching came from the parse done while detached.
        assertEquals(second, ((SVGADrawable) border.getDrawable()).getVideoItem().getCacheKey());
    }
}
