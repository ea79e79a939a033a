package com.galmeto.meshow.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.fillmoney.PaymentsActivity;
import com.galmeto.fillmoney.adapter.PaymentListAdapter;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.more.BindActivity;
import com.galmeto.meshow.main.more.SettingActivity;
import com.galmeto.meshow.tab.NavigationTabBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/**
 * What the sign-in leaves for the screens opened right after it, from the main screen's me tab:
 * the session that MainActivity opens (the bound accounts it asks for show on BindActivity) and
 * the user's region (the top-up page's).
 */
@RunWith(RobolectricTestRunner.class)
public class SignedInSessionTest {
    private StandInServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        TestSession.signIn(10001, "Ana");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationTabBar) main.get().findViewById(R.id.tablayout)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        CommonSetting.resetSession();
    }

    private <T extends Activity> T open(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    @Test
    public void theAccountScreenShowsTheBoundTwitter() {
        main.get().findViewById(R.id.kk_master_profile_setting).performClick();
        SettingActivity settings = open(main.get(), SettingActivity.class);
        settings.findViewById(R.id.count_bind).performClick();
        BindActivity bind = open(settings, BindActivity.class);
        TextView twitter = bind.findViewById(R.id.kk_count_bind_twitter_tv);
        String bound = bind.getString(com.galmeto.bangim.R.string.kk_count_bind_bind_is);
        // the accounts that the session asked for after the sign-in (the screen shows them on the answer)
        TestSession.waitFor(() -> bound.contentEquals(twitter.getText()));
        assertEquals(bound, twitter.getText().toString());
    }

    @Test
    public void theTopUpPageShowsTheUsersRegion() {
        RecyclerView grid = main.get().findViewById(R.id.kk_master_grid_rv);
        TestSession.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        grid.getChildAt(0).performClick();
        PaymentsActivity page = open(main.get(), PaymentsActivity.class);
        RecyclerView payments = page.findViewById(com.galmeto.kkfillmoney.R.id.kk_payment_list);
        TestSession.waitFor(() -> !((PaymentListAdapter) payments.getAdapter()).getData().isEmpty());
        // the region of the login (the seed's address city, Karachi)
        assertEquals(page.getString(com.galmeto.kkfillmoney.R.string.kk_pay_region_indicator, "Karachi"),
                ((TextView) page.findViewById(com.galmeto.kkfillmoney.R.id.region_chooser)).getText().toString());
    }
}
