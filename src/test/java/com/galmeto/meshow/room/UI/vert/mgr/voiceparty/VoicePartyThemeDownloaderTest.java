package com.galmeto.meshow.room.UI.vert.mgr.voiceparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.struct.VoicePartyThemeInfo;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.StatusUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/**
 * The voice-party theme download: the theme video comes from its URL into the hat cache under
 * buildFileName, the caller hears the end cause with the full path, and a theme on disk is
 * reported as complete without a second download.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VoicePartyThemeDownloaderTest {

    private StandInServer server;
    private final List<String> ends = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppEnvironment.hatCacheDir = new File(app.getCacheDir(), "hat").getPath() + "/";
        new File(AppEnvironment.hatCacheDir).mkdirs();
        // OkDownload keeps one instance a process; each test gets one on its own application.
        Field singleton = OkDownload.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        OkDownload.setSingletonInstance(new OkDownload.Builder(app).build());
        server = StandInServer.start(0);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    private static VoicePartyThemeInfo theme(int id, String url) {
        VoicePartyThemeInfo info = new VoicePartyThemeInfo();
        info.id = id;
        info.resourceUrl = url;
        return info;
    }

    private void download(VoicePartyThemeInfo info) {
        VoicePartyThemeDownloader.getInstance().downloadTheme(info,
                (id, cause, path) -> ends.add(id + " " + cause + " " + path));
    }

    /** The end callbacks come on the main thread. */
    private void waitForEnds(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (ends.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void themeIsDownloadedOnceThenAnsweredFromDisk() throws Exception {
        VoicePartyThemeInfo info = theme(7, server.baseUrl() + "/theme/7.mp4");
        String path = AppEnvironment.hatCacheDir + VoicePartyThemeDownloader.buildFileName(info.resourceUrl);

        download(info);
        waitForEnds(1);
        assertEquals("7 COMPLETED " + path, ends.get(0));
        assertTrue(new File(path).length() > 0);
        assertEquals(StatusUtil.Status.COMPLETED, VoicePartyThemeDownloader.getInstance().getThemeStatus(info));

        // The second request answers at once, on the caller's thread, with the same path.
        download(info);
        assertEquals(2, ends.size());
        assertEquals(ends.get(0), ends.get(1));
    }

    @Test
    public void unreachableThemeEndsWithAnErrorCause() throws Exception {
        VoicePartyThemeInfo info = theme(8, server.baseUrl() + "/theme/8.mp4");
        server.stop();
        server = null;

        download(info);
        waitForEnds(1);
        assertEquals(1, ends.size());
        assertTrue(ends.get(0), ends.get(0).startsWith("8 ERROR "));
    }
}
