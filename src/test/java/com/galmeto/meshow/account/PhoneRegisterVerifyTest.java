/*
 * Drives the two SMS code screens against a local StandInServer: each test asks for a code, reads
 * the code the server recorded for the number through SettingsAnswers.codeSentTo, types it and
 * presses next. The register path is followed on through SetPassword, and the typed password is
 * checked in the server's store. The unbind path signs user 10002 in first and checks that the
 * user's record loses its phone field. setUp switches KkApiClient to the new server before any
 * request; tearDown closes the screen that show() remembered, then exits the app, stops the server
 * and clears the session.
 */
package com.galmeto.meshow.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.more.SetPassword;
import com.galmeto.meshow.room.http.HttpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.parts.SettingsAnswers;

/**
 * The code screens of registering a number and of unbinding one. No control of the first commit
 * opens them; they are opened with the number their code reads, after the code was asked for as
 * the screen before them would (HttpManager.sendSms). Registering goes on to setting a password
 * and the register screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRegisterVerifyTest {
    private StandInServer server;
    /**
     * Holds the screen last built by show() so tearDown can destroy it and stop its countdown;
     * each test builds one screen.
     */
    private ActivityController<?> screen;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        // Re-read after useInApp so the client takes up this test's server before any screen sends
        // a request.
        KkApiClient.getInstance().changeServer();
    }

    @After
    public void tearDown() {
        // the code screen's countdown ticks on a timer thread until the screen is closed
        if (screen != null) screen.pause().stop().destroy();
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        // Clears the user id and token this test left, so the next test does not start signed in.
        CommonSetting.resetSession();
    }

    /** The code screen, built and shown; tear-down closes it. */
    private <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<T> shown = Robolectric.buildActivity(type, intent).setup();
        screen = shown;
        return shown.get();
    }

    /**
     * Polls through TestSession.waitFor until the server has recorded a code for the number, then
     * reads it once more; if 30 s pass with none, the assertion fails and names the number.
     */
    private String codeTo(String number) {
        TestSession.waitFor(() -> SettingsAnswers.codeSentTo(server.store(), number) != null);
        String code = SettingsAnswers.codeSentTo(server.store(), number);
        assertNotNull("no code was sent to " + number, code);
        return code;
    }

    @Test
    public void aNewNumberIsRegisteredAndGetsItsPassword() {
        // The code is requested directly, as the screen before the code screen would request it;
        // the code screen itself is then only opened with the number.
        HttpManager.getInstance().sendSms("81299990000", 8);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhoneRegisterVerify.class)
                .putExtra("com.galmeto.meshow.account.PhoneRegisterVerify.phonenumber", "81299990000")
                .putExtra("is_from_regist", true);
        PhoneRegisterVerify verify = show(PhoneRegisterVerify.class, open);
        ((EditText) verify.findViewById(com.galmeto.bangim.R.id.edt_input)).setText(codeTo("81299990000"));
        verify.findViewById(R.id.nextButton).performClick();
        // The screen closes only after the server has answered next, so the test waits for
        // isFinishing before it reads the started activity.
        TestSession.waitFor(verify::isFinishing);
        Intent next = shadowOf(verify).getNextStartedActivity();
        assertEquals(SetPassword.class.getName(), next.getComponent().getClassName());
        long userId = CommonSetting.getInstance().getUserId();
        // Registering signs the new user in; a newly made user must get an id greater than 10004.
        assertTrue(userId > 10004);

        SetPassword password = Robolectric.buildActivity(SetPassword.class, next).setup().get();
        ((EditText) password.findViewById(R.id.kk_set_pwd_new_et)).setText("secret77");
        ((EditText) password.findViewById(R.id.kk_set_pwd_again_et)).setText("secret77");
        // With both fields equal, saving must show kk_set_password_ok, close the screen and open
        // RegisterSuccess.
        password.findViewById(com.galmeto.bangim.R.id.right_bt_text).performClick();
        TestSession.waitFor(password::isFinishing);
        assertEquals(password.getString(com.galmeto.bangim.R.string.kk_set_password_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(RegisterSuccess.class.getName(), shadowOf(password).getNextStartedActivity().getComponent().getClassName());
        // The server's record for the new id must now hold exactly the typed password.
        assertEquals("secret77", server.store().user(userId).get("password").getAsString());
    }

    @Test
    public void theBoundNumberIsUnboundWithItsCode() {
        // Unbinding needs a signed-in owner; the number passed to the screen is expected to be the
        // one user 10002 has bound.
        TestSession.signIn(10002, "Ben");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhoneUnregisterVerify.class)
                .putExtra("com.galmeto.meshow.account.PhoneUnregisterVerify.phonenumber", "6281200010002");
        PhoneUnregisterVerify verify = show(PhoneUnregisterVerify.class, open);
        // The get-code button is waited on until enabled, so the tap happens only once the screen
        // is ready for it.
        TestSession.waitFor(() -> verify.findViewById(R.id.get_code_button).isEnabled());
        verify.findViewById(R.id.get_code_button).performClick();
        EditText code = verify.findViewById(com.galmeto.bangim.R.id.edt_input);
        code.setText(codeTo("6281200010002"));
        verify.findViewById(R.id.nextButton).performClick();
        TestSession.waitFor(verify::isFinishing);
        assertTrue(verify.isFinishing());
        // Success is judged on the server: user 10002's record no longer has a phone field.
        assertFalse(server.store().user(10002).has("phone"));
    }
}
