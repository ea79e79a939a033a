/*
 * Robolectric tests that start the app against a StandInServer on a free port, open the squad hub
 * as a given user and then walk a squad's screens one tap at a time. Each ActivityController built
 * here goes into `screens`, and tearDown destroys them in reverse order. `follow` turns the intent
 * a tap started into a fully set-up activity and lays it out, so tests chain hub to home page to
 * posts, or hub to chat to settings to member manager. Server answers arrive asynchronously, so
 * each step waits through TestSession.waitFor for the view state an answer produces before acting
 * on it.
 */
package com.galmeto.meshow.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.okhttp.bean.GroupMemberListInfo;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.dynamic.detail.DynamicListAdapter;
import com.galmeto.meshow.im.activity.GroupDynamicActivity;
import com.galmeto.meshow.im.activity.GroupHomePageActivity;
import com.galmeto.meshow.im.activity.GroupMemberManagerActivity;
import com.galmeto.meshow.im.activity.IMGroupActivity;
import com.galmeto.meshow.im.activity.IMGroupSettingActivity;
import com.galmeto.meshow.main.MainActivity;
import com.tencent.imsdk.TIMConversationType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/**
 * A squad's pages from the app's start: a popular squad's row opens its home page (members, news
 * and the join button) and the home page its news; the leader's squad card opens the squad chat,
 * whose input offers to paste on a long press and whose setting button opens the squad's
 * settings, and their member preview the member management, where the leader takes an admin's
 * role away. The squad chat is titled with the squad's name.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupPagesTest {
    /**
     * Started fresh for each test and stopped in tearDown after every screen is destroyed.
     */
    private StandInServer server;
    /**
     * Every controller opened during a test, in opening order, so tearDown can close them
     * last-first.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; changeServer runs after useInApp so the API
        // client is rebuilt against the address just set.
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        AppStartHelper.offerSquads(server);
    }

    @After
    public void tearDown() {
        // Walks backwards so a screen is destroyed before the one that started it, and the main
        // screen goes last.
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).pause().stop().destroy();
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        CommonSetting.resetSession();
    }

    /**
     * Records both the main screen and the hub, so tearDown destroys the hub before the main
     * screen.
     */
    private IMGroupActivity openHub(long userId, String nickname) {
        ActivityController<MainActivity> main = AppStartHelper.startMain(userId, nickname);
        screens.add(main);
        ActivityController<IMGroupActivity> hub = AppStartHelper.openGroups(main.get());
        screens.add(hub);
        return hub.get();
    }

    /** The screen that a tap on the view started, opened from its intent. */
    private <T extends Activity> T follow(Activity from, View tapped, Class<T> type) {
        // The tap must start an activity, or `started` is null and the next line fails with a
        // NullPointerException.
        tapped.performClick();
        // getNextStartedActivity takes the intent off the queue, so a later follow from the same
        // screen sees only activities started after this one.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // setup() drives the new activity through create, start, resume and visible before it is
        // laid out.
        ActivityController<T> next = Robolectric.buildActivity(type, started).setup();
        screens.add(next);
        // Layout gives the new screen's lists their child rows, which the tests reach through
        // getChildAt.
        AppStartHelper.layOut(next.get().getWindow().getDecorView());
        return next.get();
    }

    /**
     * User 10001 has no squad, so the hub turns to the popular page, whose list is expected to
     * hold exactly one squad.
     */
    private GroupHomePageActivity openPopularSquad() {
        IMGroupActivity hub = openHub(10001, "Ana");
        RecyclerView rows = hub.findViewById(R.id.kk_frag_group_recommend_rv);
        TestSession.waitFor(() -> ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size() == 1);
        // Without layout the list would have no child view for getChildAt(0) to return.
        AppStartHelper.layOut(rows);
        GroupHomePageActivity home = follow(hub, rows.getChildAt(0), GroupHomePageActivity.class);
        TextView name = home.findViewById(R.id.kk_group_home_page_name);
        // The name shows only once the home page has handled the squad's answer, so callers can
        // read its views at once.
        TestSession.waitFor(() -> "Night Owls".contentEquals(name.getText()));
        return home;
    }

    @Test
    public void aPopularSquadsHomePageShowsItAndTakesAJoinRequest() {
        GroupHomePageActivity home = openPopularSquad();
        assertEquals("Night Owls", ((TextView) home.findViewById(R.id.kk_group_home_page_name)).getText().toString());
        TextView members = home.findViewById(R.id.kk_group_home_page_mem_num);
        // The member count shows up after the name, so it gets its own wait; "2" counts the leader
        // and the admin.
        TestSession.waitFor(() -> members.getText().length() > 0);
        assertEquals(home.getString(R.string.kk_Squad_Members_, "2"), members.getText().toString());
        View join = home.findViewById(R.id.kk_group_home_page_btn);
        assertEquals(View.VISIBLE, join.getVisibility());
        join.performClick();
        // The button is disabled only once the join request's answer has been handled, which is
        // also when the home page sets RESULT_OK.
        TestSession.waitFor(() -> !join.isEnabled());
        assertFalse(join.isEnabled());
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
    }

    @Test
    public void theHomePagesNewsOpenTheSquadsPosts() {
        GroupHomePageActivity home = openPopularSquad();
        View news = home.findViewById(R.id.kk_group_home_page_dynamic);
        // The news entry becomes visible only after the squad's answer, so it is not tapped before
        // then.
        TestSession.waitFor(() -> news.getVisibility() == View.VISIBLE);
        GroupDynamicActivity posts = follow(home, news, GroupDynamicActivity.class);
        DynamicListAdapter adapter = (DynamicListAdapter) ((ListView) posts.findViewById(R.id.kk_group_dynamic_lv)).getAdapter();
        // The posts load asynchronously; the list waits for its first items and is then expected
        // to hold exactly one post.
        TestSession.waitFor(() -> !adapter.getItems().isEmpty());
        assertEquals(1, adapter.getItems().size());
    }

    /** The leader's hub, his squad card: the squad chat. */
    private MeshowIMDetailActivity openSquadChat() {
        // User 10002 leads the squad, so the hub stays on its first page and shows his squad card.
        IMGroupActivity hub = openHub(10002, "Ben");
        TextView name = hub.findViewById(R.id.kk_group_mine_head_name);
        // The card's name is filled in from the hub's squad answer; tapping the card earlier could
        // start a chat without the squad's data.
        TestSession.waitFor(() -> "Night Owls".contentEquals(name.getText()));
        MeshowIMDetailActivity chat = follow(hub, hub.findViewById(R.id.kk_group_mine_info_card), MeshowIMDetailActivity.class);
        // The chat is opened with the squad's group identity passed as the "identify" extra.
        assertEquals("group_501", chat.getIntent().getStringExtra("identify"));
        return chat;
    }

    @Test
    public void theSquadChatIsTitledWithTheSquadsName() {
        MeshowIMDetailActivity chat = openSquadChat();
        TextView title = chat.findViewById(R.id.kk_title_text);
        // The title is set asynchronously, after the chat screen has been laid out.
        TestSession.waitFor(() -> "Night Owls".contentEquals(title.getText()));
        assertEquals("Night Owls", title.getText().toString());
        assertTrue(title.isShown());
    }

    @Test
    public void aLongPressOnTheSquadChatsInputOffersToPaste() {
        // The clipboard is filled before the long press, so the paste menu has text to insert.
        MeshowIMDetailActivity chat = openSquadChat();
        ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("text", "See you at eight"));
        EditText input = chat.findViewById(R.id.input);
        input.performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof PasteMenuDialog);
        // Pasting replaces the input's text with the clip and closes the menu, as the next two
        // assertions check.
        menu.findViewById(R.id.tv_paste).performClick();
        assertEquals("See you at eight", input.getText().toString());
        assertFalse(menu.isShowing());
    }

    /** The squad chat's setting button: the squad's settings. */
    private IMGroupSettingActivity openSettings() {
        MeshowIMDetailActivity chat = openSquadChat();
        // The chat's right title button opens the squad's settings for the leader.
        IMGroupSettingActivity settings = follow(chat, chat.findViewById(R.id.right_bt), IMGroupSettingActivity.class);
        View members = settings.findViewById(R.id.kk_group_setting_mem);
        // The member row turns visible once the settings have loaded the squad, so callers wait on
        // it before reading any field.
        TestSession.waitFor(() -> members.getVisibility() == View.VISIBLE);
        return settings;
    }

    @Test
    public void theSquadChatsSettingsShowTheSquadToItsLeader() {
        IMGroupSettingActivity settings = openSettings();
        assertEquals("Night Owls", ((TextView) settings.findViewById(R.id.group_name_tv)).getText().toString());
        // Seen by the leader, the quit button reads as disband rather than quit.
        assertEquals(settings.getString(R.string.kk_disband_group), ((TextView) settings.findViewById(R.id.quit_and_delete_tv)).getText().toString());
        assertEquals(settings.getString(R.string.kk_Squad_Members_, "2"), ((TextView) settings.findViewById(R.id.kk_group_home_page_mem_num)).getText().toString());
    }

    @Test
    public void theLeaderTakesAnAdminsRoleAway() {
        IMGroupSettingActivity settings = openSettings();
        GroupMemberManagerActivity manager = follow(settings, settings.findViewById(R.id.kk_group_setting_mem), GroupMemberManagerActivity.class);
        RecyclerView rows = manager.findViewById(R.id.group_members_rcv);
        // Rows are grouped: a section title, then the rows of that section.
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rows.getAdapter();
        // the admins' title, Chen, the members' title, Ben
        TestSession.waitFor(() -> adapter.getData().size() == 4);
        AppStartHelper.layOut(rows);
        // Row 0 is the admins' title; its edit button puts the admin rows into edit mode, which
        // shows the delete icon.
        rows.getChildAt(0).findViewById(R.id.item_head_edit_tv).performClick();
        AppStartHelper.layOut(rows);
        // Row 1 is the only admin, laid out again after the edit tap so its delete icon is
        // visible.
        View delete = rows.getChildAt(1).findViewById(R.id.admin_delete_icon);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Chen is a member now: the admins' title, the placeholder, the members' title, Ben and Chen
        TestSession.waitFor(() -> adapter.getData().size() == 5);
        assertEquals(5, adapter.getData().size());
    }
}
