package com.galmeto.meshow.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.kkcommon.video.RoomUrlManager;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/**
 * The main screen of a signed-in user (Ana) with the stand-in server answering, for the tests of
 * the home part's jobs: its live tab, the screens opened from it, and the room a list opens.
 */
public class HomeScreen {
    public StandInServer server;
    public ActivityController<MainActivity> main;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    public void start() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        TestSession.signIn(10001, "Ana");
    }

    public void stop() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        // frames still due for the closed screens' windows run now, not in the next test's set-up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        RoomUrlManager.getInstance().removeInvalidSocket(10002);
        server.stop();
        CommonSetting.resetSession();
        // and those that answers still on their way asked for
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The main screen's live tab, once its channels came from the stand-in. */
    public HomeFragment openHome() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = main.get().getSupportFragmentManager().findFragmentByTag("live");
        assertTrue(tab instanceof HomeFragment);
        HomeFragment home = (HomeFragment) tab;
        TestSession.waitFor(() -> home.viewPager.getAdapter() != null && home.viewPager.getAdapter().getCount() == 5);
        assertEquals(5, home.viewPager.getAdapter().getCount());
        return home;
    }

    /** The home tab's channel at index. */
    public static Fragment channel(HomeFragment home, int index) {
        return home.fragments.get(index);
    }

    /** The screen the intent opens, built and shown. */
    public <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /** The room the intent opens, once it shows the room it was asked for. */
    public void openRoom(Intent intent, long roomId) {
        assertEquals(roomId, intent.getLongExtra("roomId", 0));
        KKRoomActivity room = open(KKRoomActivity.class, intent);
        TestSession.waitFor(() -> RoomFragmentManager.getInstance().getCurrent() != null
                && RoomFragmentManager.getInstance().getCurrent().isViewCreated() && room.getRoomInfo() != null);
        assertEquals(roomId, room.getRoomInfo().getRoomId());
    }

    /** Lays the list out at a phone's size, so that its rows are made. */
    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The first row of the list that holds a view of this id. */
    public static View find(ListView list, int id) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View found = list.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no row with view " + list.getResources().getResourceEntryName(id));
    }

    /** The gift panel's item of the gift with this name, as its grids make it. */
    public static View giftItem(View panel, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        List<View> views = new ArrayList<>();
        views.add(panel);
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v instanceof ViewPager && ((ViewPager) v).getChildCount() == 0 && ((ViewPager) v).getAdapter() != null) {
                // the pager makes its pages once its window is attached, which a pop-up here never is
                ViewPager pager = (ViewPager) v;
                for (int k = 0; k < pager.getAdapter().getCount(); k++) views.add((View) pager.getAdapter().instantiateItem(pager, k));
            } else if (v instanceof AdapterView) {
                AdapterView<?> grid = (AdapterView<?>) v;
                for (int k = 0; k < grid.getAdapter().getCount(); k++) {
                    View item = grid.getAdapter().getView(k, null, grid);
                    TextView text = item.findViewById(R.id.gift_name);
                    if (text != null && name.contentEquals(text.getText())) return item;
                }
            } else if (v instanceof ViewGroup) {
                for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) views.add(((ViewGroup) v).getChildAt(k));
            }
        }
        return null;
    }

    /** The next screen the activity started. */
    public static Intent started(android.app.Activity activity) {
        TestSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue("no screen was opened", intent != null);
        return intent;
    }
}
