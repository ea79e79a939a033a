/*
 * Covers the guest login screen UserLogin against a local StandInServer. It checks password
 * sign-in through TestSession.signIn, a wrong password, the Facebook button, which is always
 * refused, and a new Google account that goes through OpenPlatformRegister and RegisterSuccess to
 * MainActivity. Each test checks what the app keeps (the LocalSettings visitor flag and token, the
 * CommonSetting user id) and, where a user is made or named, what the server's store holds. setUp
 * starts the server and switches KkApiClient to it; tearDown exits the app, stops the server and
 * clears the session, in that order.
 */
package com.galmeto.meshow.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.account.openplatform.OpenPlatformRegister;
import com.galmeto.meshow.account.social.GoogleLoginManager;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * Signing in with an account and password from the login screen that the splash opens for a
 * guest (its account button): the stand-in checks the password and answers with the session.
 */
@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
    }

    @After
    public void tearDown() {
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        CommonSetting.resetSession();
    }

    @Test
    public void signsInAndLeavesTheSessionTheRoomChecks() {
        // signIn already asserts the user id and nickname; this test adds what the two settings
        // objects keep as the token.
        TestSession.signIn(10002, "Ben");
        assertFalse(LocalSettings.getInstance().isVisitor());
        // The server's token for user 10002 starts with tk10002-, and both settings must hand back
        // the same value.
        assertTrue(LocalSettings.getInstance().getToken().startsWith("tk10002-"));
        assertEquals(LocalSettings.getInstance().getToken(), CommonSetting.getInstance().getToken());
    }

    @Test
    public void facebookSignInStaysRefusedAndTheRegisterScreenNeedsAnAccount() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserLogin.class)
                .putExtra(UserLogin.LOGIN_FROM, LoadingNew.class.getSimpleName());
        UserLogin login = Robolectric.buildActivity(UserLogin.class, open).setup().get();
        login.findViewById(R.id.kk_user_login_facebook).performClick();
        // Idling lets the refusal toast post; after it, no screen may have been started and the
        // user must still be a visitor.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(login.getString(com.galmeto.bangim.R.string.kk_facebook_connect_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(LocalSettings.getInstance().isVisitor());

        // the register screen, as a platform's new user would reach it, has no platform account
        Intent register = new Intent(login, com.galmeto.meshow.account.openplatform.OpenPlatformRegister.class)
                .putExtra(UserLogin.LOGIN_FROM, LoadingNew.class.getSimpleName()).putExtra("Fragment", "live");
        // The register screen is opened with only the LOGIN_FROM and Fragment extras, without the
        // account a platform sign-in would hand it, and must then show the kk_init_failed dialog.
        Robolectric.buildActivity(com.galmeto.meshow.account.openplatform.OpenPlatformRegister.class, register).setup();
        assertEquals(login.getString(com.galmeto.bangim.R.string.kk_init_failed),
                shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aNewGoogleAccountRegistersAndLandsOnTheMainScreen() {
        // Clears static state that earlier tests in the run left behind, such as the last tap
        // time, which would otherwise swallow this test's first tap.
        TestSession.forgetEarlierTests();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserLogin.class)
                .putExtra(UserLogin.LOGIN_FROM, LoadingNew.class.getSimpleName());
        UserLogin login = Robolectric.buildActivity(UserLogin.class, open).setup().get();
        // The Google button is tapped after the other-account control, the order a user follows on
        // this screen.
        login.findViewById(R.id.kk_user_login_other_account).performClick();
        login.findViewById(R.id.kk_user_login_google).performClick();
        // the Google sign-in hands back the account that the user picks there
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(GoogleLoginManager.REQUEST_SIGN_IN, signIn.requestCode);
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "g-4711").putExtra("idToken", "g-token").putExtra("displayName", "Gia"));
        // The login screen closes once the server has answered for the Google account; since the
        // server does not know g-4711, the screen opens OpenPlatformRegister.
        TestSession.waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(OpenPlatformRegister.class.getName(), next.getComponent().getClassName());

        // the server does not know the account: it is registered, and the new user names herself
        OpenPlatformRegister register = Robolectric.buildActivity(OpenPlatformRegister.class, next).setup().get();
        // The register screen registers the account without any tap and closes when it starts
        // RegisterSuccess.
        TestSession.waitFor(register::isFinishing);
        next = shadowOf(register).getNextStartedActivity();
        assertEquals(RegisterSuccess.class.getName(), next.getComponent().getClassName());
        long userId = CommonSetting.getInstance().getUserId();
        // The new user's record keeps the Google id under key "48" of its accounts object.
        assertEquals("g-4711", server.store().user(userId).getAsJsonObject("accounts").get("48").getAsString());
        RegisterSuccess named = Robolectric.buildActivity(RegisterSuccess.class, next).setup().get();
        // A gender is picked and a name typed before login, so the server stores "Gia G" as the
        // nickname and the user stops being a visitor.
        named.findViewById(R.id.woman_choice).performClick();
        ((EditText) named.findViewById(R.id.username_edit)).setText("Gia G");
        named.findViewById(R.id.login).performClick();
        TestSession.waitFor(named::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(named).getNextStartedActivity().getComponent().getClassName());
        assertFalse(LocalSettings.getInstance().isVisitor());
        assertEquals("Gia G", server.store().user(userId).get("nickname").getAsString());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserLogin.class)
                .putExtra(UserLogin.LOGIN_FROM, LoadingNew.class.getSimpleName());
        ActivityController<UserLogin> login = Robolectric.buildActivity(UserLogin.class, open).setup();
        // The account button's started intent is used to build AccountLoginActivity, just as
        // TestSession.signIn does.
        login.get().findViewById(R.id.kk_user_login_kk).performClick();
        ActivityController<AccountLoginActivity> account = Robolectric.buildActivity(AccountLoginActivity.class,
                shadowOf(login.get()).getNextStartedActivity()).setup();
        ((EditText) account.get().findViewById(R.id.kk_account_login_id)).setText("10002");
        ((EditText) account.get().findViewById(R.id.kk_account_login_pwd)).setText("not-his");
        account.get().findViewById(R.id.kk_account_login_btn).performClick();
        String wrong = login.get().getString(com.galmeto.bangim.R.string.kk_id_pwd_wrong);
        // The kk_id_pwd_wrong toast appears only after the server has refused the password, so the
        // test waits for it.
        TestSession.waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(wrong, ShadowToast.getTextOfLatestToast());
        // A refused password keeps the account screen open, starts nothing from the login screen
        // and leaves the user a visitor.
        assertFalse(account.get().isFinishing());
        assertNull(shadowOf(login.get()).getNextStartedActivity());
        assertTrue(LocalSettings.getInstance().isVisitor());
    }
}
