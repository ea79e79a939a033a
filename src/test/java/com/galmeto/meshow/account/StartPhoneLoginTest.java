/*
 * Exercises StartPhoneLogin against a local StandInServer: askForCode opens the screen, types a
 * formatted number, taps for a code and waits for the confirmation toast, after which each test
 * reads the code the server recorded and types it either right or wrong. A right code must close
 * the screen, open MainActivity, sign in user 10002 and remember the digits-only number as the
 * first account's url. A wrong code must raise the kk_error_1310108 dialog and leave the user a
 * visitor. ServiceAgreementActivity is checked on its own for its title, its text and its back
 * button.
 */
package com.galmeto.meshow.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.LoadingNew;
import com.galmeto.meshow.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.parts.SettingsAnswers;

/**
 * The older phone login screen and the service agreement screen. No control, link or notification
 * of the first commit opens them, so they are opened with the extras their code reads: the login
 * screen as the splash would open it (LOGIN_FROM), the agreement with its defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPhoneLoginTest {
    private StandInServer server;
    /**
     * Kept in a field so tearDown can destroy the screen even when a test fails before it closes.
     */
    private ActivityController<StartPhoneLogin> login;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
    }

    @After
    public void tearDown() {
        // its code's countdown ticks on a timer thread until the screen is closed
        if (login != null) login.pause().stop().destroy();
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        CommonSetting.resetSession();
    }

    /** The screen, Ben's number typed (as the screen formats it) and a code asked for and received. */
    private StartPhoneLogin askForCode() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), StartPhoneLogin.class)
                .putExtra(UserLogin.LOGIN_FROM, LoadingNew.class.getSimpleName());
        login = Robolectric.buildActivity(StartPhoneLogin.class, open).setup();
        StartPhoneLogin screen = login.get();
        // The number is typed with spaces, yet the server records the code under 81200010002, so
        // the screen sends only the digits.
        screen.phoneEdit.setText("812 0001 0002");
        // The typed number alone must enable the get-code button before it is tapped.
        assertTrue(screen.findViewById(R.id.get_verify_code).isEnabled());
        screen.findViewById(R.id.get_verify_code).performClick();
        String sent = screen.getString(R.string.get_verify_code);
        // The get_verify_code toast is what shows the server answered; waiting on it makes sure a
        // code is recorded before a test reads it.
        TestSession.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(sent, ShadowToast.getTextOfLatestToast());
        return screen;
    }

    @Test
    public void theCodeSignsTheNumbersOwnerInAndRemembersTheNumber() {
        StartPhoneLogin screen = askForCode();
        String code = SettingsAnswers.codeSentTo(server.store(), "81200010002");
        assertNotNull(code);
        ((EditText) screen.findViewById(R.id.edit_verify_code)).setText(code);
        screen.findViewById(R.id.login_btn).performClick();
        TestSession.waitFor(screen::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(10002, CommonSetting.getInstance().getUserId());
        assertFalse(LocalSettings.getInstance().isVisitor());
        // getAccounts is called with -5 as it stands; its first entry must carry the number,
        // without spaces, in its url field.
        assertEquals("81200010002", LoginManager.getInstance(screen).getAccounts(-5).get(0).url);
    }

    @Test
    public void aWrongCodeIsShownInADialog() {
        StartPhoneLogin screen = askForCode();
        // The typed code is 123456, or 654321 when 123456 is the real one, so it can never match
        // the sent code by chance.
        String code = SettingsAnswers.codeSentTo(server.store(), "81200010002");
        ((EditText) screen.findViewById(R.id.edit_verify_code)).setText(code.equals("123456") ? "654321" : "123456");
        screen.findViewById(R.id.login_btn).performClick();
        String wrong = screen.getString(R.string.kk_error_1310108);
        // String.valueOf lets a dialog without a message yet compare as the text "null" instead of
        // throwing inside the wait.
        TestSession.waitFor(() -> wrong.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(wrong, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(screen.isFinishing());
        // A refused code must leave the local settings in the visitor state.
        assertTrue(LocalSettings.getInstance().isVisitor());
    }

    @Test
    public void theAgreementShowsItsText() {
        ServiceAgreementActivity agreement = Robolectric.buildActivity(ServiceAgreementActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ServiceAgreementActivity.class)).setup().get();
        assertEquals(agreement.getString(R.string.kk_meshow_agreement_title),
                ((TextView) agreement.findViewById(R.id.kk_title_text)).getText().toString());
        // Only the start of the text is compared, so the rest of the agreement may change without
        // failing the test.
        assertTrue(((TextView) agreement.findViewById(R.id.textView)).getText().toString().startsWith("These terms"));
        // The left title-bar button must close the screen.
        agreement.findViewById(com.galmeto.bangim.R.id.left_bt).performClick();
        assertTrue(agreement.isFinishing());
    }
}
