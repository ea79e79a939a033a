package com.galmeto.meshow.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.server.StandInServer;

/**
 * The user's own bag, as the user page's "My bag" opens it (the user id in the intent): a user
 * the stand-in server knows no props of is shown the empty bag, with the way to the store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class PropsListActivityTest {
    private StandInServer server;
    private ActivityController<PropsListActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        CommonSetting.getInstance().setUserId(10004);
        CommonSetting.getInstance().setToken("token-10004");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        CommonSetting.resetSession();
    }

    @Test
    public void ownEmptyBagLeadsToTheStore() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PropsListActivity.class);
        intent.putExtra("userid", 10004L);
        controller = Robolectric.buildActivity(PropsListActivity.class, intent).setup();
        PropsListActivity activity = controller.get();
        assertEquals(activity.getString(R.string.kk_my_bag),
                ((TextView) activity.findViewById(com.galmeto.kkcommon.R.id.kk_title_text)).getText().toString());

        // The bag's requests are answered, then the 8 s loading limit passes.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data_layout).getVisibility());
        assertEquals(activity.getString(R.string.kk_no_pros_self),
                ((TextView) activity.findViewById(R.id.no_data_txt)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.go_to_shop).getVisibility());
    }
}
