/*
 * Checks how VersionUpdateManager.onCheckVersionResult reacts to a parsed version-check answer
 * that answer() builds from a JSON reply whose latestVersionCode is set relative to
 * AppUtil.getVersionCode(). A higher code must raise an AlertDialog that carries the reply's
 * description. An equal code must raise neither dialog nor toast, unless checkVersion(true, ...)
 * was called first, after which the same answer produces the kk_version_is_latest toast.
 */
package com.galmeto.meshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.sns.parser.VersionCheckParser;
import com.galmeto.kkcommon.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * The answer to a version check (message 10007002, which the main and settings screens hand to
 * onCheckVersionResult): a newer version is offered in a dialog with its description; the current
 * one is only reported when the user asked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class VersionUpdateManagerTest {

    /**
     * Only the version code varies between calls; the fixed description "Faster rooms" is the text
     * the dialog test compares against.
     */
    private static VersionCheckParser answer(int versionCode) {
        VersionCheckParser parser = new VersionCheckParser();
        parser.parse("{\"TagCode\":\"00000000\",\"latestVersionCode\":" + versionCode
                + ",\"latestVersionName\":\"9.9\",\"latestVersionDesc\":\"Faster rooms\""
                + ",\"latestVersionURL\":\"http://127.0.0.1:1/meshow.apk\",\"checkResult\":1}");
        return parser;
    }

    @Test
    public void newerVersionIsOffered() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One above the installed code counts as newer, e.g. installed 5 gives an answer of 6.
        VersionUpdateManager.getInstance().onCheckVersionResult(activity, 0L, answer(AppUtil.getVersionCode() + 1));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Faster rooms", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void currentVersionIsReportedOnlyWhenAsked() throws Exception {
        // checkVersion sends a real request, so a local server is started and the app switched to
        // it; the finally block stops it even when an assertion fails.
        StandInServer server = StandInServer.start(0).useInApp();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            VersionUpdateManager.getInstance().onCheckVersionResult(activity, 0L, answer(AppUtil.getVersionCode()));
            // Idling the main looper runs whatever the manager posted, so a null dialog and toast
            // mean nothing was scheduled, not just that it had not run yet.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertNull(ShadowToast.getLatestToast());

            // Marks the next result as one the user asked for; the equal-version answer is then
            // handed in directly, as before.
            VersionUpdateManager.getInstance().checkVersion(true, activity);
            VersionUpdateManager.getInstance().onCheckVersionResult(activity, 0L, answer(AppUtil.getVersionCode()));
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(activity.getString(com.galmeto.future.R.string.kk_version_is_latest), ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }
}
