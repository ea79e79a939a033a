package com.galmeto.kkcommon.room.pkrank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/**
 * The PK rank screen: its title, its two rank pages under their tabs, each showing the stand-in's
 * ranked rows and the signed-in user's own rank, and its question button.
 */
@RunWith(RobolectricTestRunner.class)
public class PKRankActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        // Rebuilt after the server starts so the screen's requests go to this server's port.
        KkApiClient.getInstance().changeServer();
        TestSession.signIn(10001, "Ana");
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears the signed-in session so it does not carry into the next test.
        CommonSetting.resetSession();
    }

    /** The texts of the views with this id in the page, the rows first and the own rank last. */
    private static List<String> texts(View view, int id) {
        List<String> found = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in order before the group itself is checked, which keeps the
            // texts in layout order.
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(texts(group.getChildAt(i), id));
        }
        if (view.getId() == id && view instanceof TextView) found.add(((TextView) view).getText().toString());
        return found;
    }

    @Test
    public void showsTheRankedHostsAndSupportersWithTheOwnRankAndOpensTheQuestionDialog() {
        PKRankActivity activity = Robolectric.buildActivity(PKRankActivity.class).setup().get();
        assertEquals(activity.getString(R.string.kk_pk_rank),
                ((TextView) activity.findViewById(R.id.kk_title_text)).getText().toString());
        assertEquals(activity.getString(R.string.kk_pk_rank_anchor),
                ((TextView) activity.findViewById(R.id.txt_task)).getText().toString());
        assertEquals(activity.getString(R.string.kk_pk_rank_rich),
                ((TextView) activity.findViewById(R.id.txt_sign_in)).getText().toString());
        ViewPager pager = activity.findViewById(R.id.page);
        // Two pages: hosts at index 0 and supporters at index 1.
        assertEquals(2, pager.getAdapter().getCount());

        // the hosts by PK points; the user is no host, so her own rank is "--"
        View hosts = pager.getChildAt(0);
        // Waits for three names: two ranked rows plus the own-rank row, which shows Ana.
        TestSession.waitFor(() -> texts(hosts, R.id.name_tv).size() == 3);
        assertEquals(List.of("Chen", "Ben", "Ana"), texts(hosts, R.id.name_tv));
        assertEquals("--", texts(hosts, R.id.ranking_tv).get(2));
        // subList drops the own-rank row, leaving the points of the two ranked rows.
        assertEquals(List.of("1,240 points", "880 points"), texts(hosts, R.id.integral_tv).subList(0, 2));

        // a tap on the second tab moves the pager to the supporters, where she ranks first
        activity.findViewById(R.id.txt_sign_in).performClick();
        assertEquals(1, pager.getCurrentItem());
        View supporters = pager.getChildAt(1);
        TestSession.waitFor(() -> texts(supporters, R.id.name_tv).size() == 3);
        // Ana appears twice: ranked first in the list, and again in the own-rank row, whose rank
        // reads "1".
        assertEquals(List.of("Ana", "Dara", "Ana"), texts(supporters, R.id.name_tv));
        assertEquals("1", texts(supporters, R.id.ranking_tv).get(2));

        activity.findViewById(R.id.right_bt).performClick();
        // The question button's click must show a PKRankQuestionDialog, taken as the latest dialog
        // Robolectric recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PKRankQuestionDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void withTheServerGoneThePageOffersARetryThatLoadsTheRowsOnceItIsBack() throws Exception {
        // Stopped before launch so the first page's load fails and shows its retry view.
        server.stop();
        PKRankActivity activity = Robolectric.buildActivity(PKRankActivity.class).setup().get();
        View hosts = ((ViewPager) activity.findViewById(R.id.page)).getChildAt(0);
        View retry = hosts.findViewById(R.id.loading_retry);
        TestSession.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // Started before the tap so the retried load finds a server.
        server = StandInServer.start(0).useInApp();
        retry.performClick();
        TestSession.waitFor(() -> texts(hosts, R.id.name_tv).size() == 3);
        assertEquals(List.of("Chen", "Ben", "Ana"), texts(hosts, R.id.name_tv));
    }
}
