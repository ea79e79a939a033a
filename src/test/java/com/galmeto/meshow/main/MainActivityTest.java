/*
 * Runs the main screen with a StandInServer up and a talent signed in through TestSession. The
 * first test starts the launcher splash and lets it hand off, then rebuilds MainActivity from the
 * intent it recorded. It checks the tab bar and the TabHost, switches tabs, and follows the
 * start-live click into KKPushRoomActivity. The other tests open MainActivity directly: once with
 * the extra a gold task uses, and once for Chen, whose level check brings up UpgradeLevelDialog.
 * Because the splash, the tabs and the dialog react to server answers and posted work, each step
 * idles the main looper or polls with waitFor before asserting.
 */
package com.galmeto.meshow.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkpush.activity.KKPushRoomActivity;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.room.upgrade.UpgradeLevelDialog;
import com.galmeto.meshow.tab.NavigationTabBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * The main screen as the app opens it for a signed-in talent: the splash, at the app's next
 * start, opens it; it lays out its four tabs with the live tab chosen, a tap on a tab shows that
 * tab, and the start-live button opens the push room, which stays open. For a talent whose level
 * check is on (the seed's Chen) it opens the level-up dialog, which shows the level reached.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StandInServer server;
    /**
     * Controllers are kept in fields so tearDown can destroy whatever a test built, even when an
     * assertion fails midway.
     */
    private ActivityController<LoadingNew> splash;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        // changeServer runs only after the server is started and put in use, so the API client's
        // requests reach it.
        KkApiClient.getInstance().changeServer();
        // Cleared so that a splash left open by an earlier test in this process does not send this
        // one away.
        LoadingNew.loadingLaunched = false;
        CommonSetting.getInstance().setFirstInRoom(true);
    }

    @After
    public void tearDown() {
        // Each screen goes through pause, stop and destroy, the main screen before the splash that
        // opened it; onAppExit then stops what the app's own set-up started.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (splash != null) {
            splash.pause().stop().destroy();
        }
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        CommonSetting.resetSession();
    }

    @Test
    public void theSplashOpensItAndItLaysOutTheTabsAndGoesLive() throws Exception {
        // Ben (10002) is signed in before the splash starts, so the splash opens MainActivity
        // rather than the login screen.
        TestSession.signIn(10002, "Ben");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        splash = Robolectric.buildActivity(LoadingNew.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // The splash signs in against the server before opening anything, so the test polls until
        // a start is recorded.
        TestSession.waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull("the splash opened no screen", opened);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());

        // Robolectric only records the start, so MainActivity is built from that very intent and
        // sees what the splash passed.
        controller = Robolectric.buildActivity(MainActivity.class, opened).setup();
        MainActivity activity = controller.get();
        // Idling runs the tab set-up that was posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        NavigationTabBar bar = activity.findViewById(R.id.tablayout);
        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        // Four tabs: the "me" tab sits at index 3, and the live tab at index 0 is chosen on both
        // the bar and the TabHost.
        assertEquals(4, bar.getTabCount());
        assertEquals(activity.getString(R.string.kk_navigation_tab_me), bar.getTabText(3).toString());
        assertEquals("live", tabHost.getCurrentTabTag());
        assertEquals(0, bar.getSelected());

        // Child 3 of the bar is the "me" tab's view; its click must move both the TabHost's tag
        // and the bar's selection.
        bar.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("me", tabHost.getCurrentTabTag());
        assertEquals(3, bar.getSelected());

        activity.findViewById(R.id.kk_start_live).performClick();
        // The launcher first asks the server for the user's talent sign state, so the room start
        // is polled for.
        TestSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(KKPushRoomActivity.class.getName(), started.getComponent().getClassName());
        // getBooleanExtra defaults to false, so this passes only if the intent carries isSign set
        // to true.
        assertTrue(started.getBooleanExtra("isSign", false));

        // the push room opens from that intent and stays open
        ActivityController<KKPushRoomActivity> room = Robolectric.buildActivity(KKPushRoomActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The room is still not finishing after idling, so it accepted the intent it was given.
        assertFalse(room.get().isFinishing());
        room.pause().stop().destroy();
    }

    @Test
    public void aGoldTaskOpensItOnTheLiveTab() {
        TestSession.signIn(10002, "Ben");
        // as the gold task list opens it for a task done in a live room
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The "fragment" extra names the tab to show, here the live tab.
        intent.putExtra("fragment", "live");
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        TabHost tabHost = controller.get().findViewById(android.R.id.tabhost);
        assertEquals("live", tabHost.getCurrentTabTag());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void aTalentWithTheLevelCheckOnSeesTheLevelUpDialogWithTheLevel() {
        TestSession.signIn(10003, "Chen");
        // Built with no intent; the dialog depends on Chen's level check, whose answer arrives
        // from the server.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpgradeLevelDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpgradeLevelDialog && dialog.isShowing());
        // "You reached level" and the badge of Chen's level (seed: 5)
        TextView tipView = dialog.findViewById(com.galmeto.meshow.room.R.id.kk_upgrade_level_tip_a);
        assertTrue(tipView.isShown());
        Spanned tip = (Spanned) tipView.getText();
        int level = 0;
        // Scans every ImageSpan and keeps the resource id of the last one backed by a bitmap;
        // level stays 0 if there is none, so a missing badge fails the assertion below.
        for (ImageSpan span : tip.getSpans(0, tip.length(), ImageSpan.class)) {
            if (span.getDrawable() instanceof BitmapDrawable) level = shadowOf(span.getDrawable()).getCreatedFromResId();
        }
        assertEquals(R.drawable.kk_rich_level_5, level);
    }
}
