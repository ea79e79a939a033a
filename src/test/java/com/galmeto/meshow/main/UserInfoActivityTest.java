/*
 * Reaches Ben's pages the way a user does. bensPage walks MainActivity's me tab, the friends list
 * and its first entry to UserProfileActivity; openBensProfile continues through that page's menu
 * to UserInfoActivity. Each test first writes what it needs for user 10002 into the server's store
 * and only then opens the pages, so the screens read the stored values from their first requests.
 * Views filled by a later answer are waited for with TestSession.waitFor, and the list whose
 * spacing is checked is measured and laid out by hand.
 */
package com.galmeto.meshow.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.friends.FriendsListActivity;
import com.galmeto.meshow.main.profile.activity.MomentImageActivityTest;
import com.galmeto.meshow.main.profile.view.PlayImageView;
import com.galmeto.meshow.main.userprofile.UserProfileActivity;
import com.galmeto.meshow.tab.NavigationTabBar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.server.StandInServer;

/**
 * The profile screen as a user's page opens it: the main screen's "me" tab, its friends, a
 * friend's page (the profile from the stand-in server) and its "Profile" menu item. The screen
 * shows the friend's name, id, gender and city, what is left to his next levels, and the badges he
 * wears (the medal row from his profile, the honour row from his medals' request); the id can be
 * copied. The friend's page itself shows his city under his id, and his moment's player offers a
 * signed-in user the report reasons; the last row of his moments gets the grid's bottom edge.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    private StandInServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        // Ana, user 10001, is the viewer; Ben, user 10002, is the friend whose pages are opened.
        TestSession.signIn(10001, "Ana");
    }

    @After
    public void tearDown() {
        // main stays null when a test fails before bensPage builds it.
        if (main != null) {
            main.pause().stop().destroy();
        }
        server.stop();
        CommonSetting.resetSession();
    }

    @Test
    public void aFriendsPageOpensTheirProfileWhoseIdCanBeCopied() {
        // Ben's earnings and spending: 600 and 700 short of the next levels (of 1000 each)
        server.store().user(10002).addProperty("earnTotal", 12400);
        // 12400 is 400 past a multiple of 1000 and 8300 is 300 past one, which leaves the 600 and
        // 700 asserted below.
        server.store().user(10002).addProperty("consumeTotal", 8300);
        // The stored city code that the profile screen is expected to show as "Pakistan Karachi"
        // and the friend's page as "Karachi".
        server.store().user(10002).addProperty("city", 101);
        UserInfoActivity activity = openBensProfile();
        assertEquals("Ben", ((TextView) activity.findViewById(com.galmeto.bangim.R.id.name)).getText().toString());
        assertEquals("10002", ((TextView) activity.findViewById(R.id.id)).getText().toString());
        assertEquals("Male", ((TextView) activity.findViewById(R.id.sex)).getText().toString());
        assertEquals("Pakistan Karachi", ((TextView) activity.findViewById(R.id.area)).getText().toString());
        TextView actorLevel = activity.findViewById(R.id.actor_progress_info);
        TextView richLevel = activity.findViewById(R.id.rich_progress_info);
        assertEquals("600 more to the next level", actorLevel.getText().toString());
        assertEquals("700 more to the next level", richLevel.getText().toString());
        // isShown is true only when the view and all its parents are visible, so both progress
        // rows must be displayed, not just filled.
        assertTrue(actorLevel.isShown() && richLevel.isShown());
        // his three badges: First rose, Night owl and Song contest
        ViewGroup medals = activity.findViewById(R.id.medal_ll);
        // The medal row comes from the profile itself, so it is read without waiting.
        assertEquals(3, medals.getChildCount());
        assertTrue(medals.getChildAt(0) instanceof ImageView && medals.isShown());
        ViewGroup honours = activity.findViewById(R.id.honor_ll);
        // The honour row comes from a separate medals request, so its three children are waited
        // for.
        TestSession.waitFor(() -> honours.getChildCount() == 3);
        assertTrue(honours.isShown());
        activity.findViewById(R.id.copy_id).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the bare id into the clipboard's primary clip.
        assertEquals("10002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Ben's page, opened from the me tab's friends. */
    private UserProfileActivity bensPage() {
        // MainActivity is built here rather than in setUp, so each test's store changes are in
        // place before it starts.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationTabBar) main.get().findViewById(R.id.tablayout)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.get().findViewById(R.id.kk_master_friends_view).performClick();
        Intent friends = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(FriendsListActivity.class.getName(), friends.getComponent().getClassName());
        FriendsListActivity list = Robolectric.buildActivity(FriendsListActivity.class, friends).setup().get();
        RecyclerView rv = list.findViewById(R.id.kk_friends_list_rv);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        // Ana is expected to have two friends. Waiting for both means the list is loaded before
        // entry 0, Ben, is clicked.
        TestSession.waitFor(() -> adapter.getData().size() == 2);
        // Calls the adapter's click listener directly, which is what a tap on row 0 would reach.
        adapter.getOnItemClickListener().onItemClick(adapter, rv, 0);
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), page.getComponent().getClassName());
        UserProfileActivity user = Robolectric.buildActivity(UserProfileActivity.class, page).setup().get();
        TextView name = user.findViewById(R.id.kk_profile_user_name);
        // Returns only once the page shows Ben's name, so callers get a page whose profile answer
        // has arrived.
        TestSession.waitFor(() -> "Ben".contentEquals(name.getText()));
        return user;
    }

    @Test
    public void aFriendsPageShowsTheirCity() {
        server.store().user(10002).addProperty("city", 101);
        UserProfileActivity user = bensPage();
        // The page shows only the city name, without the country part that the profile screen
        // adds.
        assertEquals("Karachi", ((TextView) user.findViewById(R.id.kk_user_top_city)).getText().toString());
    }

    @Test
    public void aFriendsMomentCanBeReported() {
        JsonObject picture = new JsonObject();
        picture.addProperty("imageUrl", "/pic/801.jpg");
        JsonArray pictures = new JsonArray();
        pictures.add(picture);
        JsonObject moment = new JsonObject();
        moment.addProperty("newsId", 801);
        moment.addProperty("content", "Harbour lights");
        moment.addProperty("publishedTime", 1700000000000L);
        // picArray is stored as the array's JSON text, a string, not as a nested array.
        moment.addProperty("picArray", pictures.toString());
        JsonArray news = new JsonArray();
        news.add(moment);
        // The users map is changed under the store's lock, as in the other seeding here.
        synchronized (server.store()) {
            server.store().users.get(10002L).add("newsList", news);
        }
        UserProfileActivity user = bensPage();
        RecyclerView moments = user.findViewById(R.id.kk_profile_user_rv);
        RecyclerView page = MomentImageActivityTest.played(moments);
        // The helpers from MomentImageActivityTest reach the moment's PlayImageView, whose more
        // button opens the dialog that holds the report item.
        MomentImageActivityTest.find(page, PlayImageView.class).findViewById(R.id.kk_moment_play_more_view).performClick();
        // Idling lets the dialog show before ShadowDialog.getLatestDialog reads it; the second
        // idle does the same for the reasons dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dynamic_list_item_report).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After the report click, the latest dialog is the reasons list, which is newer than the
        // action dialog.
        Dialog reasons = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        reasons.getWindow().getDecorView().findViewsWithText(found, user.getString(com.galmeto.bangim.R.string.kk_user_report_red), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view carrying that reason's text shows the reasons list is the dialog on
        // screen.
        assertTrue(reasons.isShowing() && found.size() == 1);
    }

    @Test
    public void theLastRowOfAFriendsMomentsEndsTheGrid() {
        JsonArray news = new JsonArray();
        // Four moments without pictures, enough for a last row distinct from the first moment.
        for (int i = 0; i < 4; i++) {
            JsonObject moment = new JsonObject();
            moment.addProperty("newsId", 811 + i);
            moment.addProperty("content", "Moment " + i);
            moment.addProperty("publishedTime", 1700000000000L + i);
            news.add(moment);
        }
        synchronized (server.store()) {
            server.store().users.get(10002L).add("newsList", news);
        }
        RecyclerView moments = bensPage().findViewById(R.id.kk_profile_user_rv);
        BaseQuickAdapter<?, ?> list = (BaseQuickAdapter<?, ?>) moments.getAdapter();
        TestSession.waitFor(() -> list.getData().size() == 4);
        // Without an explicit measure and layout the RecyclerView has no child views, and
        // findViewByPosition would return null.
        moments.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        moments.layout(0, 0, 1080, 8000);

        // the header, the four moments and the list's footer: half the 12dp row spacing under the
        // first moment, none (the grid's bottom edge) under the last
        RecyclerView.LayoutManager grid = moments.getLayoutManager();
        // 6 is the header plus the 4 moments plus the footer, so moment positions run from 1 to 4.
        assertEquals(6, list.getItemCount());
        // Position 1 is the first moment. dpToPx(12) / 2 is integer division, so an odd pixel
        // count rounds down.
        assertEquals(AppUtil.dpToPx(12) / 2, grid.getBottomDecorationHeight(grid.findViewByPosition(1)));
        // Position 4 is the last moment, directly above the footer, and gets no bottom spacing.
        assertEquals(0, grid.getBottomDecorationHeight(grid.findViewByPosition(4)));
    }

    /** Ben's page and its "Profile" menu item: his profile. */
    private UserInfoActivity openBensProfile() {
        UserProfileActivity user = bensPage();
        // The more button opens a menu dialog, whose "Profile" item is then found by the text of
        // R.string.kk_profile.
        user.findViewById(R.id.kk_profile_user_more).performClick();
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found,
                user.getString(R.string.kk_profile), View.FIND_VIEWS_WITH_TEXT);
        // get(0) takes the first view with that text; if there is none it throws before any screen
        // starts.
        found.get(0).performClick();
        Intent opened = shadowOf(user).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(UserInfoActivity.class, opened).setup().get();
    }

    @Test
    public void levelsOfFiftyEachShowTheirProgress() {
        // levels of 50 each: Ben is 20 into his next actor level and 10 into his next rich level
        server.store().config.addProperty("levelExp", 50);
        server.store().user(10002).addProperty("earnTotal", 12420);
        // 12420 is 20 past a multiple of 50 and 8310 is 10 past one, so 30 and 40 remain.
        server.store().user(10002).addProperty("consumeTotal", 8310);
        UserInfoActivity activity = openBensProfile();
        assertEquals("30 more to the next level",
                ((TextView) activity.findViewById(R.id.actor_progress_info)).getText().toString());
        assertEquals("40 more to the next level",
                ((TextView) activity.findViewById(R.id.rich_progress_info)).getText().toString());
        // The bars hold the part of the level already done as a percentage: 20 of 50 is 40, and 10
        // of 50 is 20.
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.actor_progress)).getProgress());
        assertEquals(20, ((ProgressBar) activity.findViewById(R.id.rich_progress)).getProgress());
    }
}
