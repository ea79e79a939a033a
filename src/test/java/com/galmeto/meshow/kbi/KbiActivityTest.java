package com.galmeto.meshow.kbi;

import static com.galmeto.meshow.TestSession.waitFor;
import static com.galmeto.meshow.goldtask.GoldTaskActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.dynamic.WebPageLink;
import com.galmeto.meshow.kbi.details.EarningsDetailsActivity;
import com.galmeto.meshow.kbi.userlive.UserLiveActivity;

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
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        TestSession.signIn(10001, "Ana");
    }

    @After
    public void tearDown() {
        server.stop();
        CommonSetting.resetSession();
    }

    @Test
    public void aDayOpensItsIncomeAndLives() throws Exception {
        KbiActivity activity = Robolectric.buildActivity(KbiActivity.class,
                WebPageLink.open(KbiActivity.class.getName(), null, null)).setup().get();
        View root = activity.getWindow().getDecorView();
        waitFor(() -> shown(root, "2025-12-14") != null);
        assertNotNull(shown(root, "1:30:00"));
        ((View) shown(root, "2025-12-14").getParent()).performClick();
        Intent day = shadowOf(activity).getNextStartedActivity();
        assertEquals(EarningsDetailsActivity.class.getName(), day.getComponent().getClassName());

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
        Intent span = WebPageLink.open(UserLiveActivity.class.getName(),
                new String[]{KbiActivity.startTimeKey, KbiActivity.endTimeKey}, new String[]{"1765670400000", "1765756799999"});
        UserLiveActivity lives = Robolectric.buildActivity(UserLiveActivity.class, span).setup().get();
        waitFor(() -> shown(lives.getWindow().getDecorView(), "Lived 1:30:00") != null);
        assertNotNull(shown(lives.getWindow().getDecorView(), "Lived 1:30:00"));
    }
}
