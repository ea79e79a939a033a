/*
 * Walks a squad leader's edit flow screen by screen. For each tap, the intent it started is taken
 * from the Robolectric shadow of the screen that tapped, checked against the expected activity and
 * built into a new activity. All controllers go into one list so tearDown can destroy them newest
 * first before resetting the session and stopping the server. openLabels signs in as user 10002
 * and reaches the labels screen through the hub's board and the squad's home page; openInfo and
 * sendInfo carry that path further, and each test starts from the furthest point it needs.
 */
package com.galmeto.meshow.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.okhttp.bean.SaveGroupBean;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.im.activity.CreateFlagActivity;
import com.galmeto.meshow.im.activity.CreateInfoActivity;
import com.galmeto.meshow.im.activity.CreateLabelActivity;
import com.galmeto.meshow.im.activity.EditFlagActivity;
import com.galmeto.meshow.im.activity.GroupHomePageActivity;
import com.galmeto.meshow.im.activity.IMGroupActivity;
import com.galmeto.meshow.im.activity.ShowFlagActivity;
import com.galmeto.meshow.im.adapter.GroupLabelCreateAdapter;
import com.galmeto.meshow.main.MainActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/**
 * The leader edits his squad from the app's start: the board's row of his squad opens its home
 * page, whose edit button opens the labels (CreateLabelActivity), then the name and introduction
 * (CreateInfoActivity, checked by the stand-in's text check), then the flag: the one it has
 * (ShowFlagActivity), changed in the flag maker (EditFlagActivity), or, for a squad without one,
 * made anew (CreateFlagActivity) and sent with the squad.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupEditTest {
    /**
     * Started fresh for each test and stopped in tearDown.
     */
    private StandInServer server;
    /**
     * Every controller a test opened, in opening order.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        // The squads entry must be in the config before startMain, since the hub is reached only
        // through that quick entry.
        AppStartHelper.offerSquads(server);
    }

    @After
    public void tearDown() {
        // Destroys screens from the last opened back to the first, so each screen ends before the
        // one that started it.
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).pause().stop().destroy();
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        CommonSetting.resetSession();
    }

    private <T extends Activity> T open(Intent started, Class<T> type) {
        // Checking the class first makes a tap that opened the wrong screen fail here rather than
        // in a cast.
        assertEquals(type.getName(), started.getComponent().getClassName());
        ActivityController<T> next = Robolectric.buildActivity(type, started).setup();
        screens.add(next);
        // Laid out at 1080 by 1920 so the screen's lists have child views to tap.
        AppStartHelper.layOut(next.get().getWindow().getDecorView());
        return next.get();
    }

    private <T extends Activity> T follow(Activity from, View tapped, Class<T> type) {
        tapped.performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each tap's screen is
        // read once; a tap that started nothing gives null, and open then throws a
        // NullPointerException.
        return open(shadowOf(from).getNextStartedActivity(), type);
    }

    /** Ben's hub, the board, his squad's row, its home page's edit button: the labels. */
    private CreateLabelActivity openLabels() {
        ActivityController<MainActivity> main = AppStartHelper.startMain(10002, "Ben");
        screens.add(main);
        ActivityController<IMGroupActivity> hubScreen = AppStartHelper.openGroups(main.get());
        screens.add(hubScreen);
        IMGroupActivity hub = hubScreen.get();
        // the hub's own squad came (its answer turns the hub to the first page, which drops the board's)
        TestSession.waitFor(() -> hub.findViewById(R.id.kk_im_group_apply).getVisibility() == View.VISIBLE);
        ((ViewPager) hub.findViewById(R.id.kk_im_group_vp)).setCurrentItem(2);
        AppStartHelper.layOut(hub.getWindow().getDecorView());
        RecyclerView board = hub.findViewById(R.id.kk_frag_group_board_rv);
        // The board must list exactly one squad before it is laid out.
        TestSession.waitFor(() -> ((BaseQuickAdapter<?, ?>) board.getAdapter()).getData().size() == 1);
        AppStartHelper.layOut(board);
        View row = null;
        // The last laid-out child with the rank view id is kept; if none has it, row stays null
        // and follow throws on the tap.
        for (int i = 0; i < board.getChildCount(); i++) {
            if (board.getChildAt(i).getId() == R.id.kk_group_board_rank_view) row = board.getChildAt(i);
        }
        GroupHomePageActivity home = follow(hub, row, GroupHomePageActivity.class);
        View edit = home.findViewById(R.id.kk_group_home_page_edit);
        // The edit button is tapped only once it is visible.
        TestSession.waitFor(() -> edit.getVisibility() == View.VISIBLE);
        CreateLabelActivity labels = follow(home, edit, CreateLabelActivity.class);
        GroupLabelCreateAdapter adapter = (GroupLabelCreateAdapter) ((RecyclerView) labels.findViewById(R.id.kk_group_create_label_rv)).getAdapter();
        // The labels screen starts with labels 1 and 2 selected; waiting for them keeps a test's
        // own pick from racing their arrival.
        TestSession.waitFor(() -> "1,2".equals(adapter.joinSelectedIds()));
        return labels;
    }

    private CreateInfoActivity openInfo() {
        CreateLabelActivity labels = openLabels();
        return follow(labels, labels.findViewById(R.id.kk_group_create_label_btn), CreateInfoActivity.class);
    }

    /** The introduction sent on; the next screen that it started. */
    private Intent sendInfo(CreateInfoActivity info) {
        info.findViewById(R.id.kk_create_info_next).performClick();
        // peek waits without taking the intent; it is taken only after it has arrived.
        TestSession.waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        return shadowOf(info).getNextStartedActivity();
    }

    @Test
    public void theLabelsOfTheSquadArePickedAndSentOn() {
        CreateLabelActivity labels = openLabels();
        // The title reads as modifying data, not creating, since the labels were opened from an
        // existing squad.
        assertEquals(labels.getString(R.string.kk_Modify_Data), ((TextView) labels.findViewById(R.id.kk_title_text)).getText().toString());
        RecyclerView rows = labels.findViewById(R.id.kk_group_create_label_rv);
        AppStartHelper.layOut(rows);
        // Tapping the third label row adds label 3 to the preselected 1 and 2.
        rows.getChildAt(2).performClick();
        CreateInfoActivity info = follow(labels, labels.findViewById(R.id.kk_group_create_label_btn), CreateInfoActivity.class);
        // The squad's data travels as JSON in the "data" extra; the label ids are joined with
        // commas, giving "1,2,3", and the name stays as it was.
        SaveGroupBean data = GsonUtils.fromJson(info.getIntent().getStringExtra("data"), SaveGroupBean.class);
        assertEquals("1,2,3", data.label);
        assertEquals("Night Owls", data.name);
    }

    @Test
    public void anIntroductionWithAForbiddenWordIsRefused() {
        CreateInfoActivity info = openInfo();
        EditText desc = info.findViewById(R.id.kk_create_info_desc);
        // The field starts with the squad's current introduction.
        assertEquals("We sing all night", desc.getText().toString());
        desc.setText("A badword squad");
        info.findViewById(R.id.kk_create_info_next).performClick();
        TestSession.waitFor(() -> desc.getText().toString().contains("*"));
        // The check answers with the forbidden word masked, one star per letter, "badword"
        // becoming seven stars, and the screen writes that text back into the field along with a
        // warning toast.
        assertEquals("A ******* squad", desc.getText().toString());
        assertEquals(info.getString(R.string.kk_group_words_violates), ShadowToast.getTextOfLatestToast());

        desc.setText("We sing every night");
        // With an allowed introduction the flow goes on to ShowFlagActivity, since this squad
        // already has a flag.
        ShowFlagActivity flag = open(sendInfo(info), ShowFlagActivity.class);
        assertEquals("We sing every night", GsonUtils.fromJson(flag.getIntent().getStringExtra("data"), SaveGroupBean.class).desc);
    }

    /** The flag screen of the squad, its change button: the flag maker; a colour picked and saved. */
    private EditFlagActivity makeNewFlag(ShowFlagActivity flag) {
        EditFlagActivity maker = follow(flag, flag.findViewById(R.id.kk_group_show_flag_change), EditFlagActivity.class);
        RecyclerView colours = maker.findViewById(R.id.kk_create_flag_color_rv);
        AppStartHelper.layOut(colours);
        // The third colour in the list is picked before saving.
        colours.getChildAt(2).performClick();
        maker.findViewById(R.id.kk_create_flag_save).performClick();
        return maker;
    }

    @Test
    public void theFlagMakerGivesBackTheNewFlag() {
        EditFlagActivity maker = makeNewFlag(open(sendInfo(openInfo()), ShowFlagActivity.class));
        // The maker finishes on save, with RESULT_OK and the new flag as a byte array under
        // "bitmap".
        assertTrue(maker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(maker).getResultCode());
        assertNotNull(shadowOf(maker).getResultIntent().getByteArrayExtra("bitmap"));
    }

    @Test
    public void aChangedFlagIsUploadedAndSavedWithTheSquad() {
        ShowFlagActivity flag = open(sendInfo(openInfo()), ShowFlagActivity.class);
        EditFlagActivity maker = makeNewFlag(flag);
        // Robolectric does not pass results between activities, so the maker's result intent is
        // handed to the flag screen by hand, together with the intent that started the maker.
        shadowOf(flag).receiveResult(shadowOf(flag).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(maker).getResultIntent());
        View save = flag.findViewById(R.id.kk_group_show_flag_save);
        // The save button must be enabled once a new flag has come back.
        assertTrue(save.isEnabled());
        save.performClick();
        // The flag screen finishes only after the server answered the upload and the save.
        TestSession.waitFor(flag::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(flag).getResultCode());
        assertEquals(flag.getString(R.string.kk_Modified_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSquadWithoutAFlagGetsANewOne() {
        // Removing both marks from the first seeded squad, under the store's lock, gives openInfo
        // a squad without a flag, so sendInfo leads to CreateFlagActivity instead of the flag
        // screen.
        synchronized (server.store()) {
            JsonObject squad = server.store().seed.getAsJsonObject("im").getAsJsonArray("groups").get(0).getAsJsonObject();
            squad.remove("bigMark");
            squad.remove("smallMark");
        }
        CreateFlagActivity maker = open(sendInfo(openInfo()), CreateFlagActivity.class);
        RecyclerView colours = maker.findViewById(R.id.kk_create_flag_color_rv);
        AppStartHelper.layOut(colours);
        // The fifth colour is picked before saving.
        colours.getChildAt(4).performClick();
        maker.findViewById(R.id.kk_create_flag_save).performClick();
        // The maker finishes only after the server answered, so the wait covers the upload of the
        // new flag and the squad.
        TestSession.waitFor(maker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(maker).getResultCode());
        assertEquals(maker.getString(R.string.kk_Create_squad_successfully), ShadowToast.getTextOfLatestToast());
    }
}
