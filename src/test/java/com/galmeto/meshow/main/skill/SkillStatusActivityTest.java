/*
 * Drives real activities under Robolectric against a local test server: the skill upload flow, a
 * retry after a failed video upload, the hired-talent form reached from the main screen's fourth
 * tab, and the country picker. Each test signs in a fixed user id, clicks views, takes the intent
 * the shadow activity recorded and builds the next activity from it. setUp must start the server
 * and switch the API client to it before any screen is built. What a form submitted is checked in
 * the server's store, and tearDown stops the server and resets the session after every test.
 */
package com.galmeto.meshow.main.skill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.apply.agreement.SignAgreementActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.country.SwitchCountryActivity;
import com.galmeto.meshow.main.hiredtalent.ApplyHiredTalentActivity;
import com.galmeto.meshow.main.profile.adapter.MasterGridAdapter;
import com.galmeto.meshow.main.skill.adapter.SkillStatusAdapter;
import com.galmeto.meshow.main.skill.upload2.UploadStatusDialog;
import com.galmeto.meshow.room.RegionManager;
import com.galmeto.meshow.tab.NavigationTabBar;
import com.google.gson.JsonObject;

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

import java.io.File;
import java.nio.file.Files;

import standin.server.StandInServer;
import standin.server.parts.SettingsAnswers;

/**
 * A talent's skill screens (state, upload with its status dialog), the hired-talent application
 * as the talent agreement's apply button opens it from the me tab, and the region picker. The
 * skill state screen and the region picker are opened by home tabs that are not in the build yet,
 * so they are opened directly.
 */
@RunWith(RobolectricTestRunner.class)
public class SkillStatusActivityTest {
    /**
     * A new server per test, so applications stored by one test are never seen by the next.
     */
    private StandInServer server;
    /**
     * Set only by the application-form tests; the other tests never build the main activity, which
     * is why tearDown checks it for null.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the API client is switched right after, so
        // requests from the screens go to this server.
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        CommonSetting.getInstance().setFirstInRoom(true);
        // Granted before any screen opens, so the camera and gallery flows are not held up by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Pausing, stopping and destroying in that order matches the lifecycle the controller
        // expects.
        if (main != null) main.pause().stop().destroy();
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        CommonSetting.resetSession();
    }

    /**
     * Robolectric does not lay out views on its own, so a RecyclerView has no child rows until it
     * is measured; an exact 1080x1920 pass makes getChildAt return bound rows.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** A picked file, as the system picker hands it back. */
    private static Intent picked(String name, String type) throws Exception {
        // The suffix follows the MIME type: a video type gets .mp4, anything else .png; four bytes
        // are written so the file is not empty.
        File file = File.createTempFile(name, type.startsWith("video") ? ".mp4" : ".png");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        // A file Uri plus its type is what the screens read from a picker's result intent.
        return new Intent().setDataAndType(Uri.fromFile(file), type);
    }

    /** Ben's skills screen and its "Dancing" type: the upload screen it opens. */
    private Activity dancingUploadScreen() {
        TestSession.signIn(10002, "Ben");
        // setup() takes the activity to resumed, so the skill status request is sent at once.
        Activity status = Robolectric.buildActivity(SkillStatusActivity.class).setup().get();
        RecyclerView rows = status.findViewById(R.id.kk_skill_status_rv);
        // Rows only exist once the server's answer is in the adapter; laying out earlier would
        // find no children.
        TestSession.waitFor(() -> !((SkillStatusAdapter) rows.getAdapter()).getData().isEmpty());
        layOut(rows);
        // Each status row holds its own nested list of skill types, which needs its own layout
        // pass before its rows can be clicked.
        RecyclerView types = rows.getChildAt(0).findViewById(R.id.kk_skill_status_type_rv);
        layOut(types);
        // The seed gives two types; index 1 is the one the name extra below confirms as Dancing.
        assertEquals(2, types.getAdapter().getItemCount());
        types.getChildAt(1).performClick();
        // The click only records the started-for-result intent; the upload screen is then built by
        // hand from that same intent.
        ShadowActivity.IntentForResult upload = shadowOf(status).getNextStartedActivityForResult();
        assertEquals(SkillUploadActivity.class.getName(), upload.intent.getComponent().getClassName());
        assertEquals("Dancing", upload.intent.getStringExtra("name"));
        return Robolectric.buildActivity(SkillUploadActivity.class, upload.intent).setup().get();
    }

    @Test
    public void aSignedTalentUploadsASkill() throws Exception {
        Activity uploadScreen = dancingUploadScreen();
        assertEquals(uploadScreen.getString(R.string.kk_Selected_, "Dancing"),
                ((TextView) uploadScreen.findViewById(R.id.kk_skill_upload_type_name)).getText().toString());
        // The video place starts a picker for a result; receiveResult hands it back the temp file
        // as if the user had chosen it.
        uploadScreen.findViewById(R.id.kk_skill_upload_video_view).performClick();
        ShadowActivity.IntentForResult video = shadowOf(uploadScreen).getNextStartedActivityForResult();
        shadowOf(uploadScreen).receiveResult(video.intent, Activity.RESULT_OK, picked("dance", "video/mp4"));
        ((EditText) uploadScreen.findViewById(R.id.kk_skill_upload_desc_edit)).setText("Street dance, 5 years");
        ((EditText) uploadScreen.findViewById(R.id.kk_skill_upload_contact_edit)).setText("ben@example.com");
        // The submit button only enables once the picked video has been uploaded and confirmed, so
        // the wait is repeated up to three times while it stays disabled, and the assertion below
        // fails if it never enables.
        View submit = uploadScreen.findViewById(R.id.kk_skill_upload_commit_btn);
        // the video goes to the upload service and the stand-in confirms it
        for (int i = 0; i < 3 && !submit.isEnabled(); i++) TestSession.waitFor(submit::isEnabled);
        assertTrue(submit.isEnabled());
        submit.performClick();
        // Waiting on the dialog's type skips any other dialog that was shown first.
        TestSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UploadStatusDialog);
        UploadStatusDialog done = (UploadStatusDialog) ShadowDialog.getLatestDialog();
        assertEquals(uploadScreen.getString(R.string.kk_Upload_successful_),
                ((TextView) done.findViewById(R.id.kk_skill_upload_status_text)).getText().toString());
        // The first stored application is the one this submit sent; it must carry the chosen type,
        // the typed contact and a non-empty video address from the upload.
        JsonObject sent = SettingsAnswers.applications(server.store()).get(0);
        assertEquals(2, sent.get("starTypeId").getAsInt());
        assertEquals("ben@example.com", sent.get("contactWay").getAsString());
        assertTrue(sent.get("videoUrl").getAsString().length() > 0);
        // Confirming the dialog and idling the main looper lets the screen finish with RESULT_OK
        // for the screen that started it.
        done.findViewById(R.id.kk_skill_upload_status_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(uploadScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(uploadScreen).getResultCode());
    }

    @Test
    public void aVideoWhoseUploadFailedCanBePickedAgain() throws Exception {
        Activity uploadScreen = dancingUploadScreen();
        View preview = uploadScreen.findViewById(R.id.kk_skill_upload_video_view);
        // A real down-and-up touch sequence goes through the view's touch handling instead of
        // calling its click listener directly.
        tap(preview);
        ShadowActivity.IntentForResult video = shadowOf(uploadScreen).getNextStartedActivityForResult();
        // the network is gone when the picked video is sent, so its upload fails
        server.stop();
        shadowOf(uploadScreen).receiveResult(video.intent, Activity.RESULT_OK, picked("dance", "video/mp4"));
        // With the server stopped, the upload still starts, so the progress view is VISIBLE, and
        // its failure must hide it again (GONE).
        View uploading = uploadScreen.findViewById(R.id.kk_skill_upload_video_upload);
        assertEquals(View.VISIBLE, uploading.getVisibility());
        TestSession.waitFor(() -> uploading.getVisibility() == View.GONE);
        assertEquals(View.GONE, uploading.getVisibility());
        // a tap on the video place opens the gallery again
        while (shadowOf(uploadScreen).getNextStartedActivityForResult() != null) {
            // screens opened before the tap
        }
        // The empty loop above drained every intent recorded so far, so the one read after this
        // tap can only come from it; the same action and type show the gallery opens again as it
        // did the first time.
        tap(preview);
        ShadowActivity.IntentForResult again = shadowOf(uploadScreen).getNextStartedActivityForResult();
        assertTrue("the video can't be picked again", again != null);
        assertEquals(video.intent.getAction(), again.intent.getAction());
        assertEquals(video.intent.getType(), again.intent.getType());
    }

    /** A finger's tap on the view: down and up on its middle. */
    private static void tap(View view) {
        // Both events share a down time; the up comes 50 ms later, well short of a long press, and
        // the looper is idled so a click posted by the view runs before tap returns.
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ana's me tab, its talent agreement and the agreement's apply button: the form it opens. */
    private Activity applicationForm() {
        TestSession.signIn(10001, "Ana");
        // Kept in the field so tearDown can destroy it.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationTabBar) main.get().findViewById(R.id.tablayout)).getChildAt(3).performClick();
        // Idling after the tab click lets the tab's fragment build its menu grid before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = main.get().findViewById(R.id.kk_master_grid_rv);
        MasterGridAdapter menu = (MasterGridAdapter) grid.getAdapter();
        // Every menu item of type 2 is clicked through the adapter's listener, so no layout of the
        // grid is needed; the next started intent is then expected to be the agreement screen.
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i).type == 2) menu.getOnItemClickListener().onItemClick(menu, grid, i);
        }
        Intent agreement = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SignAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        Activity sign = Robolectric.buildActivity(SignAgreementActivity.class, agreement).setup().get();
        TextView apply = sign.findViewById(R.id.kk_sign_agreement_btn);
        // The click is held back until the apply button shows text.
        TestSession.waitFor(() -> apply.getText().length() > 0);
        apply.performClick();
        Intent next = shadowOf(sign).getNextStartedActivity();
        assertEquals(ApplyHiredTalentActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ApplyHiredTalentActivity.class, next).setup().get();
    }

    /** The form's national id, its photo picked from the gallery, and PayPal with its account. */
    private void idAndPayPal(Activity form) throws Exception {
        ((EditText) form.findViewById(R.id.kk_aht_national_edit)).setText("PT-1234567");
        // The id photo button opens a dialog of choices; its list is laid out so row 1, the
        // gallery choice, has a view to click.
        form.findViewById(R.id.kk_aht_upload_id).performClick();
        RecyclerView choices = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        layOut(choices);
        choices.getChildAt(1).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
        // Handing back the image starts its upload while the form is still open.
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, picked("idcard", "image/png"));
        // This selects the first payment option, which the submit test later finds as paymentType
        // 1.
        form.findViewById(R.id.kk_aht_payment1).performClick();
        ((EditText) form.findViewById(R.id.kk_aht_payment_paypal_account_edit)).setText("ana@paypal.example");
    }

    @Test
    public void theTalentAgreementsApplyButtonLeadsToTheApplication() throws Exception {
        Activity form = applicationForm();
        ((EditText) form.findViewById(R.id.kk_aht_name_edit)).setText("Ana Sousa");
        ((EditText) form.findViewById(R.id.kk_aht_phone_edit)).setText("912000101");
        // without an email the form is refused
        form.findViewById(R.id.kk_aht_apply_btn).performClick();
        // With no email the form fails its format check, and the toast shows before anything is
        // sent.
        assertEquals(form.getString(R.string.kk_Wrong_Format), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.kk_aht_email_edit)).setText("ana@example.com");
        idAndPayPal(form);
        ((EditText) form.findViewById(R.id.kk_aht_agency_edit)).setText("7001");
        // The form is submitted only after the latest dialog, opened by the photo step, has
        // closed.
        TestSession.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        form.findViewById(R.id.kk_aht_apply_btn).performClick();
        // Submitting finishes the form, so the toast and the stored application are checked only
        // after that.
        TestSession.waitFor(form::isFinishing);
        assertEquals(form.getString(R.string.kk_Submit_successfully), ShadowToast.getTextOfLatestToast());
        JsonObject sent = SettingsAnswers.applications(server.store()).get(0);
        assertEquals("Ana Sousa", sent.get("name").getAsString());
        assertEquals(1, sent.get("paymentType").getAsInt());
        assertEquals("ana@paypal.example", sent.get("paymentAccount").getAsString());
        // The agency number is sent as a number, not text, so it is read back as a long.
        assertEquals(7001, sent.get("agencyId").getAsLong());
        assertTrue(sent.get("idImageUrl").getAsString().length() > 0);
    }

    @Test
    public void anAgencyNumberTooLongIsRefusedUntilCorrected() throws Exception {
        Activity form = applicationForm();
        ((EditText) form.findViewById(R.id.kk_aht_name_edit)).setText("Ana Sousa");
        ((EditText) form.findViewById(R.id.kk_aht_phone_edit)).setText("912000101");
        ((EditText) form.findViewById(R.id.kk_aht_email_edit)).setText("ana@example.com");
        idAndPayPal(form);
        // The id photo's dialog must be closed first, just as in the successful submit.
        TestSession.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // the id typed over and over: a number longer than any id
        EditText agency = form.findViewById(R.id.kk_aht_agency_edit);
        // Twenty digits exceed a long's range of 19 digits, so the form must refuse the value
        // instead of sending it.
        agency.setText("70017001700170017001");
        form.findViewById(R.id.kk_aht_apply_btn).performClick();
        assertEquals(form.getString(R.string.kk_Wrong_Format), ShadowToast.getTextOfLatestToast());
        // Idling lets anything the click posted run, so an empty store below means nothing was
        // sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SettingsAnswers.applications(server.store()).isEmpty());
        assertTrue(!form.isFinishing());

        // The same form, not a new one, accepts the corrected number and sends the first
        // application.
        agency.setText("7001");
        form.findViewById(R.id.kk_aht_apply_btn).performClick();
        TestSession.waitFor(form::isFinishing);
        assertEquals(7001, SettingsAnswers.applications(server.store()).get(0).get("agencyId").getAsLong());
    }

    @Test
    public void theRegionPickerListsTheCountriesAndKeepsTheOnePicked() {
        TestSession.signIn(10001, "Ana");
        // Opened directly from an intent, with only a signed-in user and no main screen behind it.
        Activity picker = Robolectric.buildActivity(SwitchCountryActivity.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.kk_switch_country_recyclerView);
        // The seed gives four countries; the list is laid out only once all of them are in the
        // adapter.
        TestSession.waitFor(() -> ((com.galmeto.meshow.main.country.CountryAdapter) list.getAdapter()).getData().size() == 4);
        layOut(list);
        View indonesia = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.kk_item_switch_country_name);
            // Rows are matched by their name text; contentEquals compares the CharSequence without
            // turning it into a String first.
            if (name != null && "Indonesia".contentEquals(name.getText())) indonesia = list.getChildAt(i);
        }
        // The count line is the talents string formatted with "1", the number of talents the seed
        // gives that country.
        assertEquals(picker.getString(R.string.kk_talents, "1"),
                ((TextView) indonesia.findViewById(R.id.kk_item_switch_country_count)).getText().toString());
        // Picking a country finishes the picker with RESULT_OK and stores its code, 62, in the
        // region manager singleton.
        indonesia.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(62, RegionManager.getInstance().getCountryCode());
    }
}
