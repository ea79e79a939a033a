package com.galmeto.meshow.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.struct.QuickEntryBean;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.im.activity.IMGroupActivity;
import com.galmeto.meshow.main.LoadingNew;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.home.HomeFragment;
import com.galmeto.meshow.main.home.HomeScreen;
import com.galmeto.meshow.main.homeFrag.adapter.QuickEntryAdapter;
import com.galmeto.meshow.main.homeFrag.channel.PopularChannelFragment;
import com.galmeto.meshow.tab.NavigationTabBar;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.server.StandInServer;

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
        // a device without a guest id asks for one while the login screen opens; the user signs in
        // after it came (its answer makes the guest the user)
        if (LocalSettings.getInstance().getGuestUserId() <= 0) {
            TestSession.waitFor(() -> CommonSetting.getInstance().getUserId() > 0);
            assertTrue("no guest id came", CommonSetting.getInstance().getUserId() > 0);
        }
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
     * Gives the stand-in's app config the popular channel's squads entry (quick entry type 7,
     * which the seed leaves out), before the app's start downloads the config.
     */
    static void offerSquads(StandInServer server) {
        JsonObject squads = new JsonObject();
        squads.addProperty("type", 7);
        squads.addProperty("des", "Squads");
        synchronized (server.store()) {
            server.store().config.getAsJsonObject("appConfig").getAsJsonArray("quickentry").add(squads);
        }
    }

    /** The squads' hub as the main screen's live tab opens it: the popular channel's squads entry. */
    static ActivityController<IMGroupActivity> openGroups(MainActivity main) {
        ActivityController<IMGroupActivity> hub = Robolectric.buildActivity(IMGroupActivity.class, groupsIntent(main)).setup();
        layOut(hub.get().getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
        return hub;
    }

    /** The hub's intent, as the popular channel's squads entry starts it. */
    static Intent groupsIntent(MainActivity main) {
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("live");
        ListView[] popular = new ListView[1];
        TestSession.waitFor(() -> {
            try {
                popular[0] = ((PopularChannelFragment) HomeScreen.channel(home, 0)).getListView();
            } catch (IndexOutOfBoundsException noChannelsYet) {
                return false;
            }
            return popular[0] != null && popular[0].getAdapter() != null && popular[0].getAdapter().getCount() > 2;
        });
        RecyclerView entries = (RecyclerView) HomeScreen.find(popular[0], R.id.kk_item_quick_entry_recycler);
        List<QuickEntryBean> shown = ((QuickEntryAdapter) entries.getAdapter()).getData();
        int squads = 0;
        while (shown.get(squads).type != 7) squads++;
        entries.scrollToPosition(squads);
        layOut(entries);
        entries.findViewHolderForAdapterPosition(squads).itemView.performClick();
        Intent started = HomeScreen.started(main);
        assertEquals(IMGroupActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
