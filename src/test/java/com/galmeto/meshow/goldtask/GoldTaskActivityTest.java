package com.galmeto.meshow.goldtask;

import static com.galmeto.meshow.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * My gold tasks: the user's gold and tasks come from the stand-in; claiming a finished task adds
 * its gold there and on screen, and the task shows as claimed.
 */
@RunWith(RobolectricTestRunner.class)
public class GoldTaskActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        TestSession.signIn(10001, "Ana");
    }

    @After
    public void tearDown() {
        server.stop();
        CommonSetting.resetSession();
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
        GoldTaskActivity activity = Robolectric.buildActivity(GoldTaskActivity.class).setup().get();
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
