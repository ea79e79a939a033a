package com.galmeto.meshow.main.masterprofile;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.future.R;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.profile.struct.MenuItem;
import com.galmeto.meshow.tab.NavigationTabBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's "me" tab as the profile job tests reach it: the main screen, its fourth tab, a
 * view or an entry of its grid tapped, and the screens that this starts, each closed by close().
 */
public final class MeTab {
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    public final MainActivity main;

    private MeTab(boolean openMain) {
        if (!openMain) {
            main = null;
            return;
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(controller);
        main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationTabBar) main.findViewById(R.id.tablayout)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static MeTab open() {
        return new MeTab(true);
    }

    /** No main screen: only screens that a test opens through show(), closed by close(). */
    public static MeTab none() {
        return new MeTab(false);
    }

    /** Taps the view of the tab, and returns the screen it starts. */
    public Intent tap(int viewId) {
        main.findViewById(viewId).performClick();
        return started(main);
    }

    /** Taps the grid entry titled with the string, and returns the screen it starts. */
    public Intent tapEntry(int titleRes) {
        RecyclerView grid = main.findViewById(R.id.kk_master_grid_rv);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) grid.getAdapter();
        TestSession.waitFor(() -> !adapter.getData().isEmpty());
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (main.getString(titleRes).equals(((MenuItem) adapter.getData().get(i)).title)) {
                adapter.getOnItemClickListener().onItemClick(adapter, grid, i);
                return started(main);
            }
        }
        throw new AssertionError("no entry " + main.getString(titleRes));
    }

    /** The screen the activity started last. */
    public static Intent started(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("nothing was started", intent);
        return intent;
    }

    /** Opens the screen the intent names, as the system would, and lets its first requests come back. */
    public <T extends Activity> T show(Class<T> type, Intent intent) {
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Back on the main screen from the screens it started: it pauses and resumes, as when they close. */
    public void back() {
        opened.get(0).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void close() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
    }
}
