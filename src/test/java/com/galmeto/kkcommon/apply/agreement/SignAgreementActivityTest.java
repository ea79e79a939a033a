/*
 * Opens SignAgreementActivity for three users of a StandInServer and checks what the screen shows
 * once its sign-state query is answered. User 10001 can apply, user 10002 has already signed, and
 * user 99999's refused query leaves the screen blank. open builds the activity directly, while
 * openFromTheMeTab reaches it through MainActivity's grid and builds it from the intent that grid
 * started. Both routes end in waitForState, and tearDown destroys the main screen if one was
 * built, then stops the server and resets the session.
 */
package com.galmeto.kkcommon.apply.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.profile.adapter.MasterGridAdapter;
import com.galmeto.meshow.tab.NavigationTabBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import androidx.recyclerview.widget.RecyclerView;

import standin.server.StandInServer;

/**
 * The talent agreement screen, under the manifest's application: the main screen's "me" tab opens
 * it from its earnings entry for a user who has not signed; it asks the stand-in server for the
 * user's sign state and shows the button and tips that state calls for; when the server refuses,
 * the loading goes and nothing is offered.
 */
@RunWith(RobolectricTestRunner.class)
public class SignAgreementActivityTest {
    private StandInServer server;
    private ActivityController<MainActivity> mainScreen;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
    }

    @After
    public void tearDown() {
        if (mainScreen != null) {
            mainScreen.pause().stop().destroy();
        }
        server.stop();
        CommonSetting.resetSession();
    }

    /**
     * Sets the id and token, which together make the user logged in, then builds the activity
     * directly, so its query goes out for this user.
     */
    private SignAgreementActivity open(long userId) throws InterruptedException {
        CommonSetting.getInstance().setUserId(userId);
        CommonSetting.getInstance().setToken("token-" + userId);
        return waitForState(Robolectric.buildActivity(SignAgreementActivity.class).setup().get());
    }

    /** The "me" tab of the main screen, and its earnings entry, as an unsigned user taps them. */
    private SignAgreementActivity openFromTheMeTab(long userId) throws InterruptedException {
        CommonSetting.getInstance().setFirstInRoom(true);
        CommonSetting.getInstance().setUserId(userId);
        CommonSetting.getInstance().setToken("token-" + userId);
        // A profile carrying only the user's id is set before MainActivity is built.
        RoomRank profile = new RoomRank();
        profile.setUserId(userId);
        CommonSetting.getInstance().setUserProfile(profile);
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationTabBar) main.findViewById(com.galmeto.future.R.id.tablayout)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = main.findViewById(com.galmeto.future.R.id.kk_master_grid_rv);
        MasterGridAdapter menu = (MasterGridAdapter) grid.getAdapter();
        // Calls the adapter's click listener directly for each item of type 2, so the grid never
        // has to be laid out. The loop does not stop at the first match.
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i).type == 2) {
                menu.getOnItemClickListener().onItemClick(menu, grid, i);
            }
        }
        Intent started = shadowOf(main).getNextStartedActivity();
        // The grid click must start SignAgreementActivity. The test builds that activity from the
        // same intent, so it sees whatever extras the grid passed.
        assertEquals(SignAgreementActivity.class.getName(), started.getComponent().getClassName());
        return waitForState(Robolectric.buildActivity(SignAgreementActivity.class, started).setup().get());
    }

    /**
     * The button text stays empty until the sign state arrives, so non-empty text is the signal.
     * After 30 seconds it returns the activity anyway, and the test's own asserts then fail.
     */
    private SignAgreementActivity waitForState(SignAgreementActivity activity) throws InterruptedException {
        Button button = activity.findViewById(R.id.kk_sign_agreement_btn);
        long end = System.currentTimeMillis() + 30000;
        while (button.getText().length() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    @Test
    public void userWithEnoughDiamondsMayApply() throws Exception {
        // User 10001 holds 1500 diamonds, above the 1000 needed, so the button reads Apply to sign
        // and is enabled. The asserted texts are the English strings.
        SignAgreementActivity activity = openFromTheMeTab(10001);
        Button button = activity.findViewById(R.id.kk_sign_agreement_btn);
        assertEquals("Talent Agreement", ((TextView) activity.findViewById(R.id.kk_title_text)).getText().toString());
        assertEquals("Apply to sign", button.getText().toString());
        assertTrue(button.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.kk_sign_agreement_agency).getVisibility());
        assertEquals("You have 1500 diamonds", ((TextView) activity.findViewById(R.id.kk_sign_agreement_text0)).getText().toString());
        assertEquals("At least 1000 diamonds are needed to sign", ((TextView) activity.findViewById(R.id.kk_sign_agreement_text1)).getText().toString());
    }

    @Test
    public void signedTalentCanNotApplyAgain() throws Exception {
        // User 10002 has already signed, so the button is disabled and the agency view is gone.
        SignAgreementActivity activity = open(10002);
        Button button = activity.findViewById(R.id.kk_sign_agreement_btn);
        assertEquals("Signed", button.getText().toString());
        assertFalse(button.isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.kk_sign_agreement_agency).getVisibility());
    }

    @Test
    public void refusedQueryHidesTheLoadingAndOffersNothing() throws Exception {
        CommonSetting.getInstance().setUserId(99999);
        CommonSetting.getInstance().setToken("token-99999");
        SignAgreementActivity activity = Robolectric.buildActivity(SignAgreementActivity.class).setup().get();
        // The field is private and is read through reflection, so renaming loadingDialog makes
        // this test throw NoSuchFieldException.
        java.lang.reflect.Field f = SignAgreementActivity.class.getDeclaredField("loadingDialog");
        f.setAccessible(true);
        long end = System.currentTimeMillis() + 30000;
        android.app.Dialog loading = (android.app.Dialog) f.get(activity);
        org.junit.Assert.assertNotNull(loading);
        // A refused query leaves the button text empty, so this test waits on the loading dialog
        // closing instead of calling waitForState.
        while (loading.isShowing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(loading.isShowing());
        // Empty button and tip texts show that nothing is offered after the refusal.
        assertEquals("", ((Button) activity.findViewById(R.id.kk_sign_agreement_btn)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.kk_sign_agreement_text0)).getText().toString());
    }
}
