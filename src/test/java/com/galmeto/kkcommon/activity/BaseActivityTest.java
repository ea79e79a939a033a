/*
 * Checks how BaseActivity reacts to being created with a saved-state Bundle, as happens when the
 * system restores a screen. If KKAgent is not set up, the screen finishes, sets recycleBySystem
 * and starts the launcher activity. If KKAgent is set up, the screen stays open.
 * registerLaunchScreen gives Robolectric's package manager a MAIN/LAUNCHER activity to resolve,
 * and tearDown clears KKAgent and the static flag so neither carries into the next test.
 */
package com.galmeto.kkcommon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.galmeto.analytics.KKAgent;
import com.galmeto.kkcommon.KKCommonApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A screen that the system brings back in a process the app has not set up (killed in the
 * background) starts the app again from its launch screen and closes; in a set-up process it is
 * simply shown again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class BaseActivityTest {

    /**
     * A BaseActivity subclass that exists only so the package manager has a launcher activity to
     * resolve and start.
     */
    public static class LaunchActivity extends BaseActivity {
    }

    @After
    public void tearDown() {
        KKAgent.onDestroy();
        KKCommonApplication.recycleBySystem = false;
    }

    private void registerLaunchScreen() {
        KKCommonApplication app = (KKCommonApplication) RuntimeEnvironment.getApplication();
        ComponentName launch = new ComponentName(app, LaunchActivity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launch);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launch, filter);
    }

    @Test
    public void restoredInAProcessNotSetUpRestartsFromTheLaunchScreen() throws Exception {
        registerLaunchScreen();
        // Tears KKAgent down so the process counts as not set up when the screen is created.
        KKAgent.onDestroy();
        // Passing a Bundle to setup makes the activity be created with saved state, the way a
        // restored screen is.
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup(new Bundle()).get();

        assertTrue(screen.isFinishing());
        assertTrue(KKCommonApplication.recycleBySystem);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void restoredInASetUpProcessIsShownAgain() {
        KKCommonApplication app = (KKCommonApplication) RuntimeEnvironment.getApplication();
        // Setting up KKAgent first is the only difference from the restart case, and it is what
        // keeps the screen open.
        app.initKKAgent();
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup(new Bundle()).get();

        assertFalse(screen.isFinishing());
        assertFalse(KKCommonApplication.recycleBySystem);
    }
}
