/*
 * Drives the earnings screens against a StandInServer with Ana (10001) signed in, polling the real
 * views with waitFor and the shared shown helper until server data is on screen. The first test
 * follows a day row's click through the recorded intent into EarningsDetailsActivity and then
 * flips its pager to the lives tab. The other two open UserLiveActivity directly, with a span's
 * start and end as millisecond strings. The paging test adds to Ana's seeded lives and pulls her
 * user record out of the server's store so that one page request fails; it relies on layOut and
 * failedFoot to make the list bind and expose its footer.
 */
package com.galmeto.meshow.kbi;

import static com.galmeto.meshow.TestSession.waitFor;
import static com.galmeto.meshow.goldtask.GoldTaskActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.dynamic.WebPageLink;
import com.galmeto.meshow.kbi.details.EarningsDetailsActivity;
import com.galmeto.meshow.kbi.userlive.UserLiveActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * The earnings, as their h5 page opens them: the screen lists the user's days of earnings from
 * the stand-in; a day opens its details, whose tabs list that day's income records and lives; the
 * live records screen lists the lives of a time span.
 */
@RunWith(RobolectricTestRunner.class)
public class KbiActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started and put in use before the API client's changeServer and before
        // signIn, which sets the session these screens request data for.
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        TestSession.signIn(10001, "Ana");
    }

    @After
    public void tearDown() {
        // Stops the server and clears the session that signIn set, so the next test starts with
        // neither.
        server.stop();
        CommonSetting.resetSession();
    }

    @Test
    public void aDayOpensItsIncomeAndLives() throws Exception {
        // WebPageLink.open is given no keys or values here, as the h5 bridge opens the earnings
        // screen.
        KbiActivity activity = Robolectric.buildActivity(KbiActivity.class,
                WebPageLink.open(KbiActivity.class.getName(), null, null)).setup().get();
        View root = activity.getWindow().getDecorView();
        // The day's row arrives from the server asynchronously, so the test polls until its date
        // text is shown before checking the duration beside it.
        waitFor(() -> shown(root, "2025-12-14") != null);
        assertNotNull(shown(root, "1:30:00"));
        ((View) shown(root, "2025-12-14").getParent()).performClick();
        Intent day = shadowOf(activity).getNextStartedActivity();
        assertEquals(EarningsDetailsActivity.class.getName(), day.getComponent().getClassName());

        // Building the details screen from the captured intent keeps whatever day data the list
        // put into it.
        EarningsDetailsActivity details = Robolectric.buildActivity(EarningsDetailsActivity.class, day).setup().get();
        View page = details.getWindow().getDecorView();
        waitFor(() -> shown(page, "Gifts from Ben") != null);
        assertNotNull(shown(page, "+300"));
        ((ViewPager) details.findViewById(R.id.kk_earnings_details_pager)).setCurrentItem(1);
        waitFor(() -> shown(page, "Lived 1:30:00") != null);
        assertNotNull(shown(page, "Lived 1:30:00"));
    }

    /** As the web page's bridge opens it (its only opener), with the span's times as numbers. */
    @Test
    public void theLiveRecordsOfASpan() throws Exception {
        // The span is passed as two millisecond strings under KbiActivity's key names, the form
        // the web page's bridge uses.
        Intent span = WebPageLink.open(UserLiveActivity.class.getName(),
                new String[]{KbiActivity.startTimeKey, KbiActivity.endTimeKey}, new String[]{"1765670400000", "1765756799999"});
        UserLiveActivity lives = Robolectric.buildActivity(UserLiveActivity.class, span).setup().get();
        waitFor(() -> shown(lives.getWindow().getDecorView(), "Lived 1:30:00") != null);
        assertNotNull(shown(lives.getWindow().getDecorView(), "Lived 1:30:00"));
    }

    /** Twelve lives in the span run to a second page; when that page fails, a tap on the list's foot brings it. */
    @Test
    public void aFailedSecondPageOfLivesComesOnRetry() throws Exception {
        // The store is shared with the server's threads, so the seed is edited under its lock; the
        // server waits on the same lock while it answers.
        synchronized (server.store()) {
            JsonArray lives = server.store().seed.getAsJsonObject("feed").getAsJsonObject("earnings")
                    .getAsJsonArray("10001").get(0).getAsJsonObject().getAsJsonArray("lives");
            // Eleven added lives plus the seeded one make twelve: a full first page of ten and a
            // second page of two. Each new live starts i hours (i times 3600000 ms) before a fixed
            // instant and lasts 1800000 ms, half an hour.
            for (int i = 1; i <= 11; i++) {
                JsonObject live = new JsonObject();
                live.addProperty("startTime", 1765717200000L - i * 3600000L);
                live.addProperty("endTime", 1765717200000L - i * 3600000L + 1800000L);
                live.addProperty("duration", 1800);
                lives.add(live);
            }
        }
        Intent span = WebPageLink.open(UserLiveActivity.class.getName(),
                new String[]{KbiActivity.startTimeKey, KbiActivity.endTimeKey}, new String[]{"1765670400000", "1765756799999"});
        UserLiveActivity screen = Robolectric.buildActivity(UserLiveActivity.class, span).setup().get();
        RecyclerView list = screen.findViewById(R.id.kk_user_live_recyclerview);
        BaseQuickAdapter<?, ?> rows = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // The first answer fills ten rows; the second page is asked for only later, when layOut
        // binds the list's foot.
        waitFor(() -> rows.getData().size() == 10);
        assertEquals(10, rows.getData().size());

        // The server turns the second page down once.
        JsonObject ana;
        synchronized (server.store()) {
            // Taking Ana's record out makes the server turn down her next request; the removed
            // object is kept so the same record can be put back.
            ana = server.store().users.remove(10001L);
        }
        waitFor(() -> {
            // Robolectric lays nothing out by itself, so each poll measures and lays out the list
            // to bind its last rows and foot, which starts the second page's load and later shows
            // its failure.
            layOut(list);
            return failedFoot(list) != null;
        });
        assertNotNull("the failed page shows no retry", failedFoot(list));
        synchronized (server.store()) {
            // Ana is restored before the retry, so the repeated request succeeds.
            server.store().users.put(10001L, ana);
        }
        // Clicking the failed foot makes the adapter ask for the second page again; twelve rows
        // mean its two lives were appended.
        failedFoot(list).performClick();
        waitFor(() -> {
            layOut(list);
            return rows.getData().size() == 12;
        });
        assertEquals(12, rows.getData().size());
    }

    /** The list's foot when it shows that a page failed, else null. */
    private static View failedFoot(RecyclerView list) {
        // The foot is the last child laid out; with no children, getChildAt(-1) gives null, which
        // is handled below.
        View foot = list.getChildAt(list.getChildCount() - 1);
        View failed = foot == null ? null : foot.findViewById(com.galmeto.kkcommon.R.id.load_more_load_fail_view);
        // The foot is returned only while its fail view is visible, so polling ends just when the
        // failure is on screen.
        return failed != null && failed.getVisibility() == View.VISIBLE ? foot : null;
    }

    private static void layOut(RecyclerView list) {
        // An exact 1080 by 10000 size gives the list room to lay out all twelve rows and its foot
        // at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 10000);
    }
}
