/*
 * Drives the phone login flow against a local StandInServer. openWithPortugal goes from
 * UserLogin's phone button to PhoneLoginActivity and picks Portugal in the country list, so each
 * number is sent with the 351 prefix; enterCode then asks for a code, reads the one the server
 * recorded for "351" plus the number, and types it right or wrong. A number the store knows signs
 * its owner in. An unknown number makes a new user, who picks a gender and names herself on
 * RegisterSuccess before MainActivity opens. Tests check the app's settings and the server's user
 * record. setUp and tearDown start and stop the server around each test and reset the session
 * after it.
 */
package com.galmeto.meshow.account.phone.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.account.RegisterSuccess;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.account.phone.country.PhoneCountryActivity;
import com.galmeto.meshow.main.LoadingNew;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.mynamecard.CountrySetterActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.parts.SettingsAnswers;

/**
 * Signing in with a phone number and the code sent to it, from the login screen that the splash
 * opens for a guest: its phone button opens the phone login screen, whose country control opens
 * the country list; the code comes from the stand-in, which signs the number's owner in, or makes
 * a new user of a number nobody has, who then fills in the register screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginActivityTest {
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

    /** The phone login screen as the login screen's phone button opens it, with Portugal picked in the country list. */
    private PhoneLoginActivity openWithPortugal() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserLogin.class)
                .putExtra(UserLogin.LOGIN_FROM, LoadingNew.class.getSimpleName());
        UserLogin login = Robolectric.buildActivity(UserLogin.class, open).setup().get();
        login.findViewById(R.id.kk_user_login_phone).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(PhoneLoginActivity.class.getName(), next.getComponent().getClassName());
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class, next).setup().get();

        // The country control starts PhoneCountryActivity for a result; the test builds that
        // screen from the request and later hands its result back by hand through receiveResult.
        phone.findViewById(R.id.kk_phone_login_country).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(phone).getNextStartedActivityForResult();
        assertEquals(PhoneCountryActivity.class.getName(), pick.intent.getComponent().getClassName());
        Activity countries = Robolectric.buildActivity(PhoneCountryActivity.class, pick.intent).setup().get();
        ((EditText) countries.findViewById(R.id.kk_phone_country_edit)).setText("Portugal");
        // Typing "Portugal" filters the list; idling the main looper lets the filter's update run
        // before the list is measured.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = countries.findViewById(R.id.kk_phone_country_list);
        // The RecyclerView has no child views until it is laid out, so it is measured and laid out
        // at 1080 by 1920 by hand before getChildAt(0) is used.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Exactly one row may match, so tapping child 0 picks Portugal and not some other country.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        assertTrue(countries.isFinishing());
        // The country screen's result intent goes back to the phone screen, which must then show
        // +351 as its area code.
        shadowOf(phone).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
        assertEquals("+351", ((TextView) phone.findViewById(R.id.kk_phone_login_area)).getText().toString());
        return phone;
    }

    /** Types the number, asks for the code and types the code that the stand-in sent to +351 number. */
    private void enterCode(PhoneLoginActivity phone, String number, boolean right) {
        ((EditText) phone.findViewById(R.id.kk_phone_login_num_edit)).setText(number);
        // The kk_Verification_code_sent toast shows the server answered the send tap and has
        // recorded a code.
        phone.findViewById(R.id.kk_phone_login_send_msg).performClick();
        String sent = phone.getString(com.galmeto.bangim.R.string.kk_Verification_code_sent);
        TestSession.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        // The server keys the code by country prefix plus number, e.g. "351" + "912000101" gives
        // "351912000101".
        String code = SettingsAnswers.codeSentTo(server.store(), "351" + number);
        assertNotNull("no code was sent", code);
        ((EditText) phone.findViewById(R.id.kk_phone_login_code_edit)).setText(right ? code : code.equals("000000") ? "111111" : "000000");
        // With a number and a code filled in, the login button must be enabled.
        assertTrue(phone.findViewById(R.id.kk_phone_login_btn).isEnabled());
        phone.findViewById(R.id.kk_phone_login_btn).performClick();
    }

    @Test
    public void theNumbersOwnerIsSignedInWithTheCode() {
        PhoneLoginActivity phone = openWithPortugal();
        enterCode(phone, "912000101", true);
        // The screen closes only after the server accepted the code and the session was stored.
        TestSession.waitFor(phone::isFinishing);
        Intent main = shadowOf(phone).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // 912000101 under +351 signs in user 10001, nicknamed Ana, with a token that starts with
        // tk10001-.
        assertEquals(10001, CommonSetting.getInstance().getUserId());
        assertEquals("Ana", CommonSetting.getInstance().getUserProfile().getNickname());
        assertFalse(LocalSettings.getInstance().isVisitor());
        assertTrue(LocalSettings.getInstance().getToken().startsWith("tk10001-"));
    }

    @Test
    public void aWrongCodeIsRefused() {
        PhoneLoginActivity phone = openWithPortugal();
        enterCode(phone, "912000101", false);
        String wrong = phone.getString(R.string.kk_error_1310108);
        // A refused code shows kk_error_1310108 here as a toast, where StartPhoneLogin shows it in
        // a dialog; the screen stays open and the user stays a visitor.
        TestSession.waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(wrong, ShadowToast.getTextOfLatestToast());
        assertFalse(phone.isFinishing());
        assertTrue(LocalSettings.getInstance().isVisitor());
    }

    @Test
    public void aNewNumberRegistersAndNamesItsUser() {
        PhoneLoginActivity phone = openWithPortugal();
        // The store has no user with 933000777, so the server makes a new user and the phone
        // screen opens RegisterSuccess instead of MainActivity.
        enterCode(phone, "933000777", true);
        TestSession.waitFor(phone::isFinishing);
        Intent next = shadowOf(phone).getNextStartedActivity();
        assertEquals(RegisterSuccess.class.getName(), next.getComponent().getClassName());
        long userId = CommonSetting.getInstance().getUserId();
        assertTrue(userId > 10004);

        RegisterSuccess register = Robolectric.buildActivity(RegisterSuccess.class, next).setup().get();
        // The register screen shows the new user's id as its text.
        assertEquals(String.valueOf(userId), ((TextView) register.findViewById(R.id.user_id)).getText().toString());
        register.findViewById(R.id.woman_choice).performClick();
        ((EditText) register.findViewById(R.id.username_edit)).setText("Inês");
        // A picked gender and a name of enough length together enable the login button.
        assertTrue(register.findViewById(R.id.login).isEnabled());
        register.findViewById(R.id.login).performClick();
        TestSession.waitFor(register::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        JsonObject user = server.store().user(userId);
        assertEquals("Inês", user.get("nickname").getAsString());
        // The woman choice is saved as gender 0, and the code recorded for 351933000777 is gone
        // once it has been used.
        assertEquals(0, user.get("gender").getAsInt());
        assertNull(SettingsAnswers.codeSentTo(server.store(), "351933000777"));
    }

    @Test
    public void backOnTheRegisterScreenSendsOnlyWhatItsButtonWould() {
        PhoneLoginActivity phone = openWithPortugal();
        enterCode(phone, "933000777", true);
        TestSession.waitFor(phone::isFinishing);
        Intent next = shadowOf(phone).getNextStartedActivity();
        long userId = CommonSetting.getInstance().getUserId();
        RegisterSuccess register = Robolectric.buildActivity(RegisterSuccess.class, next).setup().get();

        // a name too short and no gender: Back sends nothing (no "updating" dialog), as the button can't;
        // nor does picking a gender then let the short name through
        ((EditText) register.findViewById(R.id.username_edit)).setText("ab");
        // A two-letter name and no gender: after Back, no LoadingDialog may be showing.
        register.onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
        // Picking a gender while the name is still short leaves login disabled, so the name length
        // alone blocks it.
        register.findViewById(R.id.woman_choice).performClick();
        assertFalse(register.findViewById(R.id.login).isEnabled());

        ((EditText) register.findViewById(R.id.username_edit)).setText("Inês");
        assertTrue(register.findViewById(R.id.login).isEnabled());
        // With a valid name and gender, Back does what the login button does: the screen closes,
        // MainActivity opens, and the server stores the name and gender 0.
        register.onBackPressed();
        TestSession.waitFor(register::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Inês", server.store().user(userId).get("nickname").getAsString());
        assertEquals(0, server.store().user(userId).get("gender").getAsInt());
    }

    @Test
    public void theCountryPickedOnTheRegisterScreenIsKeptAsTheUsersCity() {
        PhoneLoginActivity phone = openWithPortugal();
        enterCode(phone, "933000777", true);
        TestSession.waitFor(phone::isFinishing);
        RegisterSuccess register = Robolectric.buildActivity(RegisterSuccess.class, shadowOf(phone).getNextStartedActivity()).setup().get();
        // Read after sign-up but before the register screen saves, for the comparison at the end.
        int level = LocalSettings.getInstance().getLevel();

        // The country row starts CountrySetterActivity for a result, handled as on the phone
        // screen: filter, lay out, tap the only row, hand the result back.
        register.findViewById(R.id.your_country_root).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(CountrySetterActivity.class.getName(), pick.intent.getComponent().getClassName());
        Activity countries = Robolectric.buildActivity(CountrySetterActivity.class, pick.intent).setup().get();
        ((EditText) countries.findViewById(R.id.kk_setter_country_edit)).setText("India");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = countries.findViewById(R.id.kk_setter_country_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        // Tapping the only match puts India into the result intent that the register screen then
        // receives.
        list.getChildAt(0).performClick();
        shadowOf(register).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(countries).getResultIntent());

        register.findViewById(R.id.woman_choice).performClick();
        ((EditText) register.findViewById(R.id.username_edit)).setText("Inês");
        register.findViewById(R.id.login).performClick();
        TestSession.waitFor(register::isFinishing);
        // India is city 2 of the city list; the user's level stays the one she signed in with
        assertEquals(2, LocalSettings.getInstance().getCityId());
        assertEquals(level, LocalSettings.getInstance().getLevel());
    }
}
