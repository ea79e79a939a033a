/*
 * Each test starts a StandInServer and points the API client at it, then signs in its own user:
 * Ben (10002) for the phone flows and the device guard, Ana (10001) for the account list. open()
 * goes from the main screen to settings through the me tab, and from there to BindActivity,
 * checking the class of each started intent. Screens that follow are built from the intents their
 * predecessors started. code() reads the verification code the server recorded for a number, so a
 * test can type in exactly what was sent.
 */
package com.galmeto.meshow.main.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.account.phone.change.PhoneNumBindActivity;
import com.galmeto.meshow.account.phone.change.PhoneNumChangeActivity;
import com.galmeto.meshow.account.phone.country.PhoneCountryActivity;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.accountbind.AccountBindActivity;
import com.galmeto.meshow.main.accountbind.AccountBindAdapter;
import com.galmeto.meshow.retrievepw.VerifyPhoneActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.parts.SettingsAnswers;

/**
 * The account binding screen as the settings screen's account row opens it, with its phone rows:
 * changing the bound number (the old number's code, then the new number's) and the phone account
 * screen. The newer account binding and account protection screens, which no control of the first
 * commit opens, are opened directly.
 */
@RunWith(RobolectricTestRunner.class)
public class BindActivityTest {
    private StandInServer server;
    /**
     * Set only by open(), so it stays null in the tests that build their screens directly.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
    }

    @After
    public void tearDown() {
        // The null check covers tests that never build the main screen.
        if (main != null) main.pause().stop().destroy();
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        CommonSetting.resetSession();
    }

    private BindActivity open() {
        // The sign-in comes before the main screen is built, so the me tab loads Ben's account.
        TestSession.signIn(10002, "Ben");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent settings = SettingActivityTest.fromTheMeTab(main, R.id.kk_master_profile_setting);
        Activity settingScreen = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        settingScreen.findViewById(R.id.count_bind).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each started screen
        // is read only once.
        Intent bind = shadowOf(settingScreen).getNextStartedActivity();
        assertEquals(BindActivity.class.getName(), bind.getComponent().getClassName());
        return Robolectric.buildActivity(BindActivity.class, bind).setup().get();
    }

    private String code(String number) {
        // Polls the server's store until a code is recorded for this number; the request goes out
        // asynchronously after the send button is clicked.
        TestSession.waitFor(() -> SettingsAnswers.codeSentTo(server.store(), number) != null);
        String code = SettingsAnswers.codeSentTo(server.store(), number);
        // If the wait ends without a code, this fails with a message that names the number.
        assertNotNull("no code went to " + number, code);
        return code;
    }

    @Test
    public void theBoundNumberIsChangedWithTheCodesOfBothNumbers() {
        BindActivity bind = open();
        // The bind screen masks all but the last four digits of Ben's number.
        assertEquals("*********0002", ((TextView) bind.findViewById(R.id.kk_account_bind_phone_text)).getText().toString());
        bind.findViewById(R.id.kk_account_bind_phone_layout).performClick();
        Intent change = shadowOf(bind).getNextStartedActivity();
        assertEquals(PhoneNumChangeActivity.class.getName(), change.getComponent().getClassName());

        Activity old = Robolectric.buildActivity(PhoneNumChangeActivity.class, change).setup().get();
        // The send button starts out enabled, because the old number is already known.
        assertTrue(old.findViewById(R.id.kk_phone_num_change_send_msg).isEnabled());
        old.findViewById(R.id.kk_phone_num_change_send_msg).performClick();
        ((EditText) old.findViewById(R.id.kk_phone_num_change_code_edit)).setText(code("6281200010002"));
        old.findViewById(R.id.kk_phone_num_change_btn).performClick();
        // The old-number screen finishes once its code is accepted, and only then is the
        // new-number screen's intent checked.
        TestSession.waitFor(old::isFinishing);
        Intent next = shadowOf(old).getNextStartedActivity();
        assertEquals(PhoneNumBindActivity.class.getName(), next.getComponent().getClassName());

        Activity fresh = Robolectric.buildActivity(PhoneNumBindActivity.class, next).setup().get();
        // the screen fills in the country of the user's address (its own answer): the pick follows it
        TestSession.waitFor(() -> ((TextView) fresh.findViewById(R.id.kk_phone_num_bind_area)).length() > 0);
        // The country list is opened for a result, so its answer is handed back through
        // receiveResult instead of by building that screen.
        fresh.findViewById(R.id.kk_phone_num_bind_country).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(fresh).getNextStartedActivityForResult();
        assertEquals(PhoneCountryActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The result carries "351" as the country code, and the typed number is "912345678".
        // Together they give "351912345678", which is the key code() looks up and the value
        // checked on the server and locally.
        shadowOf(fresh).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("phoneNum", "351"));
        ((EditText) fresh.findViewById(R.id.kk_phone_num_bind_num_edit)).setText("912345678");
        // The toast count is taken before the click, so the wait below ends on the code request's
        // toast and not on an older one.
        int toasts = ShadowToast.shownToastCount();
        fresh.findViewById(R.id.kk_phone_num_bind_send_msg).performClick();
        // the screen takes the code's answer (its toast) before the bind's, whose toast is checked
        TestSession.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        ((EditText) fresh.findViewById(R.id.kk_phone_num_bind_code_edit)).setText(code("351912345678"));
        fresh.findViewById(R.id.kk_phone_num_bind_btn).performClick();
        TestSession.waitFor(fresh::isFinishing);
        // The latest toast after the screen finishes is the bind success message, which comes
        // after the code request's toast.
        assertEquals(fresh.getString(R.string.kk_phone_bind_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("351912345678", server.store().user(10002).get("phone").getAsString());
        // The new number must reach both the server's record and the locally stored setting.
        assertEquals("351912345678", CommonSetting.getInstance().getPhoneNum());
    }

    @Test
    public void thePhoneAccountScreenShowsAndSendsACodeToTheIdentifiedNumber() {
        BindActivity bind = open();
        // the row names what it does, for a bound number too
        ViewGroup row = bind.findViewById(R.id.kk_count_bind_phone_ll);
        // The row's label is read from its first child, and it must also be shown, not just set.
        assertEquals(bind.getString(R.string.more_count_bind_phone_identify), ((TextView) row.getChildAt(0)).getText().toString());
        assertTrue(row.getChildAt(0).isShown());
        row.performClick();
        Intent phone = shadowOf(bind).getNextStartedActivity();
        assertEquals(PhoneNumActivity.class.getName(), phone.getComponent().getClassName());
        Activity phoneScreen = Robolectric.buildActivity(PhoneNumActivity.class, phone).setup().get();
        TextView number = phoneScreen.findViewById(R.id.kk_phone_num_tv);
        // The phone screen masks the number differently from the bind screen, keeping the first
        // three and the last four digits.
        assertEquals("628******0002", number.getText().toString());
        assertTrue(number.isShown());
        // This string belongs to the bangim module's resources, and both the login row and the
        // password row are expected to show it.
        String allowed = phoneScreen.getString(com.galmeto.bangim.R.string.kk_phone_num_login_allow);
        assertEquals(allowed, ((TextView) phoneScreen.findViewById(R.id.kk_phone_login_text)).getText().toString());
        assertEquals(allowed, ((TextView) phoneScreen.findViewById(R.id.kk_phone_pwd_text)).getText().toString());
        phoneScreen.findViewById(R.id.kk_phone_num_change_rl).performClick();
        // The code's value is not needed here; waiting for it confirms the code request reached
        // the server before the next screen is expected.
        code("6281200010002");
        // The verification screen starts only after the code request is answered, hence the wait
        // on peekNextStartedActivity, which leaves the intent in the queue.
        TestSession.waitFor(() -> shadowOf(phoneScreen).peekNextStartedActivity() != null);
        assertEquals(VerifyPhoneActivity.class.getName(), shadowOf(phoneScreen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(phoneScreen.getString(R.string.get_verify_code), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCodeOfTheIdentifiedNumberSignsInAndOpensTheNewPasswordScreen() {
        BindActivity bind = open();
        bind.findViewById(R.id.kk_count_bind_phone_ll).performClick();
        Activity phoneScreen = Robolectric.buildActivity(PhoneNumActivity.class, shadowOf(bind).getNextStartedActivity()).setup().get();
        phoneScreen.findViewById(R.id.kk_phone_num_change_rl).performClick();
        String code = code("6281200010002");
        TestSession.waitFor(() -> shadowOf(phoneScreen).peekNextStartedActivity() != null);
        // The verify screen is built from the intent the phone screen started, so it gets the same
        // number the code was sent to.
        Activity verify = Robolectric.buildActivity(VerifyPhoneActivity.class, shadowOf(phoneScreen).getNextStartedActivity()).setup().get();
        ((EditText) verify.findViewById(R.id.kk_verify_phone_code_et)).setText(code);
        verify.findViewById(R.id.kk_verify_phone_btn).performClick();
        TestSession.waitFor(verify::isFinishing);
        // After a correct code the verify screen finishes and starts SetPassword; the stored login
        // type is checked too.
        assertEquals(SetPassword.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        assertEquals(-3, LocalSettings.getInstance().getLoginType());
    }

    @Test
    public void theNewBindingScreenListsTheBoundAccounts() {
        // This test opens the screen directly, without the main screen, so only the session
        // sign-in is needed.
        TestSession.signIn(10001, "Ana");
        Activity screen = Robolectric.buildActivity(AccountBindActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.kk_account_bind_recycler);
        AccountBindAdapter adapter = (AccountBindAdapter) list.getAdapter();
        TestSession.waitFor(() -> !adapter.getData().isEmpty());
        // There are five entries: entry 0 (Twitter) is bound, entry 1 is not, and entry 4, the
        // phone row, is bound.
        assertEquals(5, adapter.getData().size());
        assertTrue(adapter.getData().get(0).bound);
        assertEquals(screen.getString(R.string.kk_login_twitter), adapter.getData().get(0).name);
        assertFalse(adapter.getData().get(1).bound);
        // the phone row: Ana's number is bound
        assertTrue(adapter.getData().get(4).bound);
        // The list's answer also stores Ana's Twitter account in CommonSetting.
        assertEquals("@ana_tw", CommonSetting.getInstance().getTwitterAccount());
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; it returns
     * null when none matches. Callers click the result directly, so a missing label ends in a
     * NullPointerException.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aProtectedAccountsDeviceIsRemoved() {
        TestSession.signIn(10002, "Ben");
        Activity guard = Robolectric.buildActivity(BindGuardActivity.class).setup().get();
        // The guard switch is checked on open, before any answer is waited for.
        assertTrue(((android.widget.Checkable) guard.findViewById(R.id.kk_bind_guard_switchbtn)).isChecked());
        ListView devices = guard.findViewById(R.id.kk_count_bind_guard_equipment_lv);
        TestSession.waitFor(() -> devices.getAdapter().getCount() == 2);
        // getView with a null convertView builds a fresh row from the adapter, detached from the
        // list; here it serves as the clicked row and for reading the device name.
        View first = devices.getAdapter().getView(0, null, devices);
        assertEquals("Ben's phone", ((TextView) first.findViewById(R.id.kk_guard_equipment_name)).getText().toString());
        assertTrue(guard.findViewById(R.id.kk_bind_guard_device_tip).getVisibility() == View.VISIBLE);
        // Clicking row 0 opens a menu dialog, which ShadowDialog.getLatestDialog returns.
        devices.performItemClick(first, 0, 0);
        Dialog menu = ShadowDialog.getLatestDialog();
        withText(menu.getWindow().getDecorView(), guard.getString(R.string.kk_guard_equipment_menu_del)).performClick();
        TestSession.waitFor(() -> devices.getAdapter().getCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter and the server's store must agree: one device left, and it is the second
        // one, "dev-ben-2".
        assertEquals(1, devices.getAdapter().getCount());
        assertEquals(1, server.store().user(10002).getAsJsonArray("devices").size());
        assertEquals("dev-ben-2", server.store().user(10002).getAsJsonArray("devices").get(0).getAsJsonObject().get("deviceUId").getAsString());
    }

    @Test
    public void twoDevicesDeletedOneAfterTheOtherAreBothRemoved() throws InterruptedException {
        TestSession.signIn(10002, "Ben");
        Activity guard = Robolectric.buildActivity(BindGuardActivity.class).setup().get();
        ListView devices = guard.findViewById(R.id.kk_count_bind_guard_equipment_lv);
        TestSession.waitFor(() -> devices.getAdapter().getCount() == 2);
        // The main looper is not idled between the two deletes, so the list still has both rows
        // when row 1 is clicked. Instead of looking at the list, the loop waits on the server's
        // store.
        for (int row = 0; row < 2; row++) {
            devices.performItemClick(devices.getAdapter().getView(row, null, devices), row, row);
            withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    guard.getString(R.string.kk_guard_equipment_menu_del)).performClick();
            // the stand-in deletes the device; its answer waits for the screen's next turn
            long end = System.currentTimeMillis() + 30000;
            // After delete number row, the store should hold 1 - row devices: 1 after the first
            // delete, 0 after the second. The loop gives up after 30000 ms.
            while (server.store().user(10002).getAsJsonArray("devices").size() != 1 - row
                    && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            // A further 200 ms after each delete, so the server's answer is on its way before the
            // next step.
            Thread.sleep(200);
        }
        // Only this wait and idle deliver the delete answers to the screen. After them the list is
        // empty and the device tip is gone.
        TestSession.waitFor(() -> devices.getAdapter().getCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.store().user(10002).getAsJsonArray("devices").size());
        assertEquals(0, devices.getAdapter().getCount());
        assertEquals(View.GONE, guard.findViewById(R.id.kk_bind_guard_device_tip).getVisibility());
    }
}
