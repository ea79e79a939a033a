package com.galmeto.meshow.room.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.meshow.room.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.server.StandInServer;

/**
 * The level-up card, as the main screen's upgrade check asks for it: the stand-in server gives the
 * card of the level the user has reached once, the dialog shows that level, and a second check
 * shows nothing new.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class UpgradeLevelManagerTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        CommonSetting.getInstance().setUserId(10002);
        CommonSetting.getInstance().setToken("token-10002");
    }

    @After
    public void tearDown() {
        server.stop();
        CommonSetting.resetSession();
    }

    private static Dialog waitForDialog(Dialog before, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && ShadowDialog.getLatestDialog() == before) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void reachedLevelIsShownOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpgradeLevelManager manager = new UpgradeLevelManager();

        manager.loadUpgradeCards(activity);
        Dialog dialog = waitForDialog(null, 10000);
        assertNotNull(dialog);
        assertTrue(dialog instanceof UpgradeLevelDialog);
        assertTrue(dialog.isShowing());
        String tip = ((TextView) dialog.findViewById(R.id.kk_upgrade_level_tip_a)).getText().toString();
        assertTrue(tip, tip.startsWith(activity.getString(R.string.kk_upgrade_level_tip_a)));
        // Level 8 is below the first card step (10): the first card.
        android.graphics.drawable.Drawable card = dialog.findViewById(R.id.kk_upgrade_level_card).getBackground();
        assertEquals(R.drawable.kk_upgrade_level_card_01_10, shadowOf(card).getCreatedFromResId());

        dialog.dismiss();
        manager.loadUpgradeCards(activity);
        // The server answers with no card: no other dialog comes.
        assertSame(dialog, waitForDialog(dialog, 3000));
    }

    /** A level past the last card step (71 and above) still gives the more button the last step's colour. */
    @Test
    public void aLevelPastTheLastStepKeepsTheMoreButtonsColour() throws Exception {
        synchronized (server.store()) {
            server.store().user(10002).addProperty("richLevel", 75);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The level badge of a level this high reads the app's config, which the app's start loads.
        AppConfigManager.init(activity);
        new UpgradeLevelManager().loadUpgradeCards(activity);
        Dialog dialog = waitForDialog(null, 10000);
        assertTrue(dialog instanceof UpgradeLevelDialog && dialog.isShowing());
        GradientDrawable more = (GradientDrawable) dialog.findViewById(R.id.kk_upgrade_level_more_btn).getBackground();
        assertEquals(activity.getColor(R.color.kk_E738DC), more.getColor().getDefaultColor());
        dialog.dismiss();
    }
}
