package com.galmeto.meshow.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galmeto.future.R;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.im.activity.IMGroupActivity;
import com.galmeto.meshow.main.LoadingNew;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.tab.NavigationTabBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's start for the part's tests: the splash, the login, then the main screen. */
final class AppStartHelper {
    private AppStartHelper() {
    }

    /**
     * The app's start for a user who signs in: the splash as the launcher starts it (permissions
     * granted) opens the login screen, the user signs in there, and the login opens the main screen.
     */
    static ActivityController<MainActivity> startMain(long userId, String nickname) {
        Application app = RuntimeEnvironment.getApplication();
        LoadingNew.loadingLaunched = false;
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ActivityController<LoadingNew> splash = Robolectric.buildActivity(LoadingNew.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        TestSession.waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        assertEquals(UserLogin.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        // the splash opens the login screen a second time (its pending message 3): dropped here,
        // so that each tap's test sees the screen that the tap opened
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(splash.get()).getNextStartedActivity() != null) ;
        splash.pause().stop().destroy();
        TestSession.signIn(userId, nickname);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The main screen's message tab. */
    static void openMessageTab(MainActivity main) {
        ((NavigationTabBar) main.findViewById(R.id.tablayout)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The squads' hub as the popular channel's squad entry (PopularChannelFragment, channel 7)
     * opens it, once its pages have their data.
     */
    static ActivityController<IMGroupActivity> openGroups(MainActivity main) {
        ActivityController<IMGroupActivity> hub = Robolectric.buildActivity(IMGroupActivity.class,
                new Intent(main, IMGroupActivity.class)).setup();
        layOut(hub.get().getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
        return hub;
    }

    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
