package com.galmeto.kkcommon.apply.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/**
 * The live agreement, as the start-live screen shows it before a first broadcast: the agree
 * button waits for the check box; agreeing is sent to the stand-in server, which records it, and
 * the listener is told to go on live.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class AgreementDialogTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        CommonSetting.getInstance().setUserId(10001);
        CommonSetting.getInstance().setToken("token-10001");
    }

    @After
    public void tearDown() {
        server.stop();
        CommonSetting.resetSession();
    }

    @Test
    public void agreeingIsSentAndStartsTheLive() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        AgreementDialog dialog = new AgreementDialog(activity, true);
        dialog.setListener(new AgreementDialog.AgreementListener() {
            @Override
            public void onStartRequest() {
                calls.add("start");
            }

            @Override
            public void onAgreed(boolean live) {
                calls.add("agreed " + live);
            }

            @Override
            public void onRequestFinished() {
                calls.add("finished");
            }
        });
        Button agree = dialog.getContentView().findViewById(R.id.kk_live_agreement_btn);
        CheckBox check = dialog.getContentView().findViewById(R.id.kk_live_agreement_checkbox);
        assertFalse(agree.isEnabled());
        check.setChecked(true);
        assertTrue(agree.isEnabled());

        agree.performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!calls.contains("finished") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("start", calls.get(0));
        assertTrue(calls.contains("finished"));
        assertTrue(calls.contains("agreed true"));
        assertTrue(server.store().liveAgreed.contains(10001L));
    }
}
