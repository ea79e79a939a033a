package com.galmeto.meshow.kbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.kbi.details.EarningsDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The earnings screen: it lists the user's days of earnings from the stand-in, and a day opens
 * its details with that day's start and end.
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

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @Test
    public void listsTheDaysAndOpensADay() throws Exception {
        KbiActivity activity = Robolectric.buildActivity(KbiActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() > 3);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        TextView date = list.findViewById(R.id.kk_earnings_date);
        assertEquals("2025-12-14", date.getText().toString());
        ((View) date.getParent()).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(EarningsDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(String.valueOf(new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2025-12-14").getTime()),
                started.getStringExtra(KbiActivity.startTimeKey));
    }
}
