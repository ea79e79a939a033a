/*
 * Signs user 10001 in, starts MainActivity and selects its me tab in setUp, then follows the
 * settings screen to the account-binding screen. The open helper turns each started Intent into a
 * real activity. The checked text depends on a request the session makes after sign-in, so the
 * test waits for the screen to show that answer.
 */
package com.galmeto.meshow.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.more.BindActivity;
import com.galmeto.meshow.main.more.SettingActivity;
import com.galmeto.meshow.tab.NavigationTabBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/**
 * What the sign-in leaves for the screens opened right after it, from the main screen's me tab:
 * the session that MainActivity opens (the bound accounts it asks for show on BindActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class SignedInSessionTest {
    private StandInServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        TestSession.signIn(10001, "Ana");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The looper is idled on both sides of the tab click: MainActivity's posted work runs
        // first, and the me tab's views are built after the click.
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationTabBar) main.get().findViewById(R.id.tablayout)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // tearDown undoes setUp in reverse order: the main screen, then the app's own shutdown,
        // the server and finally the session.
        if (main != null) main.pause().stop().destroy();
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        CommonSetting.resetSession();
    }

    /**
     * Pops the next Intent started from `from`, checks that it targets `type`, and builds that
     * activity through its full setup. A missing Intent fails here with a null pointer.
     */
    private <T extends Activity> T open(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    @Test
    public void theAccountScreenShowsTheBoundTwitter() {
        main.get().findViewById(R.id.kk_master_profile_setting).performClick();
        SettingActivity settings = open(main.get(), SettingActivity.class);
        settings.findViewById(R.id.count_bind).performClick();
        BindActivity bind = open(settings, BindActivity.class);
        TextView twitter = bind.findViewById(R.id.kk_count_bind_twitter_tv);
        // The text BindActivity shows for a bound account, taken from the resource module's
        // strings.
        String bound = bind.getString(com.galmeto.bangim.R.string.kk_count_bind_bind_is);
        // the accounts that the session asked for after the sign-in (the screen shows them on the answer)
        TestSession.waitFor(() -> bound.contentEquals(twitter.getText()));
        // Repeats the waited condition as an assertion, so a wait that ends without a match fails
        // showing both texts.
        assertEquals(bound, twitter.getText().toString());
    }
}
