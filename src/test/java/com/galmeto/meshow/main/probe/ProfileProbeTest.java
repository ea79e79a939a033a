package com.galmeto.meshow.main.probe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileProbeTest {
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

    static void texts(View v, StringBuilder b) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) b.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
    }

    void open(String cls, Object... extras) {
        System.err.println("=== " + cls);
        try {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), Class.forName(cls));
            for (int k = 0; k + 1 < extras.length; k += 2) {
                Object v = extras[k + 1];
                if (v instanceof Integer) i.putExtra((String) extras[k], (Integer) v);
                else if (v instanceof Long) i.putExtra((String) extras[k], (Long) v);
                else if (v instanceof Boolean) i.putExtra((String) extras[k], (Boolean) v);
                else i.putExtra((String) extras[k], String.valueOf(v));
            }
            Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName(cls), i).setup().get();
            long end = System.currentTimeMillis() + 2500;
            while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20); }
            StringBuilder b = new StringBuilder();
            texts(a.getWindow().getDecorView(), b);
            System.err.println("texts: " + b);
            System.err.println("toast: " + ShadowToast.getTextOfLatestToast());
        } catch (Throwable t) {
            System.err.println("FAILED " + cls + ": " + t);
            t.printStackTrace();
        }
    }

    @Test
    public void probe() {
        String p = System.getenv().getOrDefault("PROBE", "");
        for (String spec : p.split(";")) {
            if (spec.isEmpty()) continue;
            String[] parts = spec.split(",");
            Object[] extras = new Object[parts.length - 1];
            for (int k = 1; k < parts.length; k++) {
                String s = parts[k];
                if (s.endsWith("L")) extras[k - 1] = Long.parseLong(s.substring(0, s.length() - 1));
                else if (s.matches("-?\\d+")) extras[k - 1] = Integer.parseInt(s);
                else if (s.equals("true") || s.equals("false")) extras[k - 1] = Boolean.parseBoolean(s);
                else extras[k - 1] = s;
            }
            open(parts[0], extras);
        }
    }
}
