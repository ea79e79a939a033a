package com.galmeto.meshow.goldtask;

import static com.galmeto.meshow.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.cfg.ConfigDownloader;
import com.galmeto.meshow.main.home.HomeScreen;
import com.galmeto.meshow.main.homeFrag.channel.PopularChannelFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * My gold tasks, from the home tab's quick entry: the user's gold and tasks come from the
 * stand-in; claiming a finished task adds its gold there and on screen, and the task shows as claimed.
 */
@RunWith(RobolectricTestRunner.class)
public class GoldTaskActivityTest {
    private final HomeScreen screen = new HomeScreen();

    @Before
    public void setUp() throws Exception {
        screen.start();
    }

    @After
    public void tearDown() {
        screen.stop();
    }

    /** The screen that the home tab's quick entry at index opens (0 the popular entry, then the config's). */
    public static Intent quickEntry(HomeScreen screen, int index) {
        // the app's config with its quick entries, downloaded from the stand-in
        new ConfigDownloader(RuntimeEnvironment.getApplication()).setListener(AppConfigManager.getInstance());
        waitFor(() -> AppConfigManager.getInstance().getAppConfig().quickEntryList != null);
        ListView popular = ((PopularChannelFragment) HomeScreen.channel(screen.openHome(), 0)).getListView();
        waitFor(() -> popular.getAdapter().getCount() > 2);
        RecyclerView entries = (RecyclerView) HomeScreen.find(popular, R.id.kk_item_quick_entry_recycler);
        HomeScreen.layOut(entries);
        entries.getChildAt(index).performClick();
        return HomeScreen.started(screen.main.get());
    }

    /** The first text view under root that shows text. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lays the screen out and finds the text on it. */
    public static TextView shown(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return find(root, text);
    }

    @Test
    public void claimingAFinishedTaskAddsItsGold() {
        GoldTaskActivity activity = screen.open(GoldTaskActivity.class, quickEntry(screen, 3));
        View root = activity.getWindow().getDecorView();
        TextView gold = activity.findViewById(R.id.body).findViewById(R.id.gole_num);
        waitFor(() -> "120".contentEquals(gold.getText()) && shown(root, "Watch a live for 5 minutes") != null);
        assertEquals("120", gold.getText().toString());
        View row = (View) shown(root, "Watch a live for 5 minutes").getParent();
        TextView take = row.findViewById(R.id.take_btn);
        assertEquals("Claim", take.getText().toString());
        take.performClick();
        waitFor(() -> "170".contentEquals(gold.getText()) && shown(root, "Claimed") != null);
        assertEquals("170", gold.getText().toString());
        assertEquals("You got 50 gold", ShadowToast.getTextOfLatestToast());
        assertNotNull(shown(root, "Claimed"));
    }
}
