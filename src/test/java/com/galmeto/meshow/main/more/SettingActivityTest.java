/*
 * Reaches the settings screen the way a user does: it builds MainActivity, clicks its fourth tab
 * and then the settings button, and builds SettingActivity from the intent that click started.
 * Each test then clicks one row and builds the next screen from the intent that click recorded,
 * going on to about, message or notification screens. It then checks what LocalSettings, the
 * screen's labels or the server store hold. Both controllers are kept in fields so tearDown
 * destroys them, settings first, before app exit, server stop and session reset, while screens
 * further down the chain are built with local controllers and never torn down.
 */
package com.galmeto.meshow.main.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.tab.NavigationTabBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.server.StandInServer;

/**
 * The settings screen as the main screen's me tab opens it (its settings button), for a signed-in
 * user, and the screens its rows open: about, who may message me, notifications and their hours;
 * and logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Started in setUp and stopped in tearDown; the message test reads user 10002's stored
     * receiveType from its store.
     */
    private StandInServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<SettingActivity> settings;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        // User 10002, named Ben, is the same user the message test later reads back from the
        // server store.
        TestSession.signIn(10002, "Ben");
    }

    @After
    public void tearDown() {
        // the settings screen listens for the app's events until it is destroyed
        if (settings != null) settings.pause().stop().destroy();
        // The main screen goes down after the settings screen it opened.
        if (main != null) main.pause().stop().destroy();
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        // Clearing the session last keeps one test's sign-in or logout out of the next.
        CommonSetting.resetSession();
    }

    /** The main screen, its me tab, the tab's settings button: the settings screen it opens. */
    static Intent fromTheMeTab(ActivityController<MainActivity> main, int buttonId) {
        // Idling first lets the main screen run the tasks posted during setup before the tab bar
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationTabBar) main.get().findViewById(R.id.tablayout)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // buttonId picks which control of the me tab is clicked; being static and package-visible,
        // this needs only the main controller.
        main.get().findViewById(buttonId).performClick();
        // Returns the intent the click recorded, or null if the click started no activity.
        return shadowOf(main.get()).getNextStartedActivity();
    }

    private SettingActivity open() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent screen = fromTheMeTab(main, R.id.kk_master_profile_setting);
        // Fails early if the settings button started some other screen.
        assertEquals(SettingActivity.class.getName(), screen.getComponent().getClassName());
        settings = Robolectric.buildActivity(SettingActivity.class, screen).setup();
        return settings.get();
    }

    private static Intent next(Activity screen) {
        // Each call removes the intent it returns from the recorded queue, so two calls give two
        // different intents.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void showsTheVersionAndTheAboutScreen() {
        SettingActivity settings = open();
        // The version label is its prefix string followed by 1.0.
        assertEquals(settings.getString(R.string.more_setting_cur_version) + "1.0",
                ((TextView) settings.findViewById(R.id.cur_version)).getText().toString());
        settings.findViewById(R.id.about_view).performClick();
        Intent about = next(settings);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The about screen is built from the recorded intent and must show 1.0 formatted into
        // kk_about_global.
        Activity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals(aboutScreen.getString(R.string.kk_about_global, "1.0"),
                ((TextView) aboutScreen.findViewById(R.id.version_txt)).getText().toString());
    }

    @Test
    public void whoMayMessageMeIsChosenAndSent() {
        SettingActivity settings = open();
        settings.findViewById(R.id.im_setting).performClick();
        // This row starts its screen for a result, so the for-result queue is read instead of
        // next.
        ShadowActivity.IntentForResult im = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(ImSettingActivity.class.getName(), im.intent.getComponent().getClassName());
        Activity imScreen = Robolectric.buildActivity(ImSettingActivity.class, im.intent).setup().get();
        TestSession.waitFor(() -> !imScreen.findViewById(R.id.loading_progress).isShown());
        // Clicking the attention row and going back leaves a result intent on the message screen.
        imScreen.findViewById(R.id.attention_layout).performClick();
        imScreen.onBackPressed();
        // Robolectric does not pass results between activities by itself, so the message screen's
        // result is handed to the settings screen by hand, matched by the original request intent.
        shadowOf(settings).receiveResult(im.intent, Activity.RESULT_OK, shadowOf(imScreen).getResultIntent());
        // Waits until LocalSettings holds type 2 before the server and the label are checked.
        TestSession.waitFor(() -> LocalSettings.getInstance().getImSettingType() == 2);
        assertEquals(2, LocalSettings.getInstance().getImSettingType());
        // The same type 2 must be stored on the server as receiveType for user 10002.
        assertEquals(2, server.store().user(10002).get("receiveType").getAsInt());
        assertEquals(settings.getString(R.string.more_setting_im_attention),
                ((TextView) settings.findViewById(R.id.im_setting_text)).getText().toString());
    }

    @Test
    public void notificationHoursAreSwitchedOn() {
        SettingActivity settings = open();
        settings.findViewById(R.id.notify_setting).performClick();
        Intent notify = next(settings);
        assertEquals(NotifySettingActivity.class.getName(), notify.getComponent().getClassName());
        Activity notifyScreen = Robolectric.buildActivity(NotifySettingActivity.class, notify).setup().get();
        // The hours button is on the notification screen, so the next intent is read from that
        // screen, not from settings.
        notifyScreen.findViewById(R.id.notify_time_btn).performClick();
        Intent hours = next(notifyScreen);
        assertEquals(NotifyTimeSetActivity.class.getName(), hours.getComponent().getClassName());
        Activity hoursScreen = Robolectric.buildActivity(NotifyTimeSetActivity.class, hours).setup().get();
        CompoundButton on = hoursScreen.findViewById(R.id.notify_choice);
        // Reading the value before the toggle keeps the test right whichever way the switch
        // starts.
        boolean before = LocalSettings.getInstance().isNotifyTimeSet();
        // setChecked fires the check listener on a change, and the flipped value must already be
        // saved when it returns.
        on.setChecked(!on.isChecked());
        assertEquals(!before, LocalSettings.getInstance().isNotifyTimeSet());
    }

    @Test
    public void notificationsOffAndOnKeepTheCommentAndPraiseChoices() {
        SettingActivity settings = open();
        settings.findViewById(R.id.notify_setting).performClick();
        Intent notify = next(settings);
        Activity notifyScreen = Robolectric.buildActivity(NotifySettingActivity.class, notify).setup().get();
        CompoundButton all = notifyScreen.findViewById(R.id.notify_choice);
        CompoundButton comments = notifyScreen.findViewById(R.id.dynamic_comment_sb);
        CompoundButton praise = notifyScreen.findViewById(R.id.dynamic_praise_sb);
        // All three switches start on.
        assertTrue(all.isChecked() && comments.isChecked() && praise.isChecked());

        // Turning all notifications off must leave the comment and praise settings stored as 1.
        all.performClick();
        assertFalse(LocalSettings.getInstance().isNotifyOn());
        assertEquals(1, LocalSettings.getInstance().getDynamicComment());
        assertEquals(1, LocalSettings.getInstance().getDynamicPraise());

        // Turning them back on must show both switches checked again, with the stored values still
        // 1.
        all.performClick();
        assertTrue(LocalSettings.getInstance().isNotifyOn());
        assertTrue(comments.isChecked() && praise.isChecked());
        assertEquals(1, LocalSettings.getInstance().getDynamicComment());
        assertEquals(1, LocalSettings.getInstance().getDynamicPraise());
    }

    @Test
    public void loggingOutEndsTheSession() {
        SettingActivity settings = open();
        // The logout row is shown for the signed-in user.
        assertTrue(settings.findViewById(R.id.login_view).isShown());
        settings.findViewById(R.id.login_view).performClick();
        // Logging out finishes the screen; after that the user is a visitor and CommonSetting no
        // longer reports a login.
        TestSession.waitFor(settings::isFinishing);
        assertTrue(settings.isFinishing());
        assertTrue(LocalSettings.getInstance().isVisitor());
        assertFalse(CommonSetting.getInstance().isLoggedIn());
        // signed out, the main screen's me tab opens the login screen
        boolean[] login = {false};
        TestSession.waitFor(() -> {
            // Each poll drains every intent recorded so far and notes whether any of them targets
            // UserLogin.
            for (Intent i = next(settings); i != null; i = next(settings)) {
                // Intents without a component are skipped before their class name is read, so
                // implicit intents cannot throw here.
                login[0] |= i.getComponent() != null && UserLogin.class.getName().equals(i.getComponent().getClassName());
            }
            return login[0];
        });
        assertTrue(login[0]);
    }
}
