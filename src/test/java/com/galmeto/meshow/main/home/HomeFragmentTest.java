package com.galmeto.meshow.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.homeFrag.adapter.RoomListAdapter;
import com.galmeto.meshow.main.homeFrag.channel.ChannelFragment;
import com.galmeto.meshow.main.homeFrag.channel.ChannelFragment2;
import com.galmeto.meshow.main.homeFrag.channel.DiscoveryFragment;
import com.galmeto.meshow.main.homeFrag.channel.OfficialRecActivity;
import com.galmeto.meshow.main.homeFrag.channel.PopularChannelFragment;
import com.galmeto.meshow.main.homeFrag.channel.RecommendChannelFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The main screen's live tab as a signed-in user finds it: the home channels from the stand-in
 * ("homeChannels" of its seed), each shown by the fragment its type picks, listing the seed rooms,
 * live first; a tap on a live room opens that room, a banner's its page; the popular channel's
 * first quick entry names the user's region.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private final HomeScreen screen = new HomeScreen();

    @Before
    public void setUp() throws Exception {
        screen.start();
    }

    @After
    public void tearDown() {
        screen.stop();
    }

    /** The channel at index, selected, once its list holds the two seed rooms. */
    private <T> T channel(HomeFragment home, int index, Class<T> type) {
        home.viewPager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(type.isInstance(home.fragments.get(index)));
        BaseHomeSonFragment<?> fragment = (BaseHomeSonFragment<?>) home.fragments.get(index);
        TestSession.waitFor(() -> fragment.getListView() != null && fragment.getListView().getAdapter() != null
                && fragment.getListView().getAdapter().getCount() > 1);
        return type.cast(fragment);
    }

    private static int rooms(ListView list) {
        return ((RoomListAdapter) list.getAdapter()).getRoomCount();
    }

    /** Whether a row of the list, laid out, holds a view of this id. */
    private static boolean shows(ListView list, int id) {
        HomeScreen.layOut(list);
        return list.findViewById(id) != null;
    }

    /** How many rooms the stand-in's seed has. */
    private int seedRooms() {
        return screen.server.store().rooms.size();
    }

    @Test
    public void theLiveTabShowsTheChannelsAndAPopularRoomOpens() {
        HomeFragment home = screen.openHome();
        assertEquals(Arrays.asList("Popular", "For you", "Discover", "Parties", "New"), home.titles);
        // the channel marked first is the one shown
        assertEquals(0, home.viewPager.getCurrentItem());
        ListView list = channel(home, 0, PopularChannelFragment.class).getListView();
        TestSession.waitFor(() -> rooms(list) == seedRooms());
        assertEquals(seedRooms(), rooms(list));

        // live rooms come first: Ben's
        HomeScreen.find(list, R.id.roomitem2_1).performClick();
        screen.openRoom(HomeScreen.started(screen.main.get()), 10002);
    }

    @Test
    public void thePopularChannelWithASingleRoomShowsItsBannerToo() {
        // Ben's is the only room
        synchronized (screen.server.store()) {
            screen.server.store().rooms.keySet().removeIf(id -> id != 10002L);
        }
        ListView list = channel(screen.openHome(), 0, PopularChannelFragment.class).getListView();
        TestSession.waitFor(() -> rooms(list) == 1 && shows(list, R.id.kk_home_page_banner_a));
        assertEquals(1, rooms(list));
        assertTrue(HomeScreen.find(list, R.id.kk_home_page_banner_a).isShown());
        assertTrue(HomeScreen.find(list, R.id.roomitem2_1).isShown());
    }

    @Test
    public void theRecommendChannelFeaturesRoomsAndItsMoreOpensTheOfficialList() {
        HomeFragment home = screen.openHome();
        ListView list = channel(home, 1, RecommendChannelFragment.class).getListView();
        // the featured rooms come in an answer of their own, which may follow the rooms'
        TestSession.waitFor(() -> shows(list, R.id.kk_recommend_featured_rv));
        RecyclerView featured = (RecyclerView) HomeScreen.find(list, R.id.kk_recommend_featured_rv);
        assertEquals(seedRooms(), featured.getAdapter().getItemCount());

        HomeScreen.find(list, R.id.kk_recommend_featured_more).performClick();
        Intent more = HomeScreen.started(screen.main.get());
        assertEquals(21, more.getIntExtra("recommendTitleId", 0));
        OfficialRecActivity official = screen.open(OfficialRecActivity.class, more);
        ListView officialList = official.findViewById(R.id.channel_list_view);
        TestSession.waitFor(() -> rooms(officialList) == seedRooms());
        assertEquals(seedRooms(), rooms(officialList));
    }

    @Test
    public void theDiscoveryChannelListsTheRoomsUnderTheirTitle() {
        ListView list = channel(screen.openHome(), 2, DiscoveryFragment.class).getListView();
        TestSession.waitFor(() -> rooms(list) == seedRooms());
        assertEquals("Live now", ((TextView) HomeScreen.find(list, R.id.kk_home_title_text)).getText().toString());
    }

    @Test
    public void thePartyChannelShowsRoomCardsThatOpenTheRoom() {
        ListView list = channel(screen.openHome(), 3, ChannelFragment2.class).getListView();
        // the banner, a card a room, then the footer
        TestSession.waitFor(() -> list.getAdapter().getCount() == seedRooms() + 2);
        assertEquals("Ben", ((TextView) HomeScreen.find(list, R.id.kk_voice_part_name)).getText().toString());

        HomeScreen.find(list, R.id.kk_voice_part_view).performClick();
        Intent room = HomeScreen.started(screen.main.get());
        assertEquals(KKRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(10002, room.getLongExtra("roomId", 0));
    }

    @Test
    public void thePlainChannelsBannerShowsItsPictureAndOpensItsPage() {
        ListView list = channel(screen.openHome(), 4, ChannelFragment.class).getListView();
        // the banner comes in an answer of its own, beside the rooms'
        TestSession.waitFor(() -> rooms(list) == seedRooms() && shows(list, R.id.kk_home_page_banner_a));
        assertEquals(seedRooms(), rooms(list));
        ViewGroup pages = (ViewGroup) HomeScreen.find(list, R.id.kk_home_banner_a_vp);
        View picture = pages.getChildAt(0);
        // the picture is asked for (Glide's request on the view) at the banner's address
        String request = String.valueOf(picture.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
        assertTrue(request, request.contains("[model=" + screen.server.baseUrl() + "/banner/601.png,"));

        TestSession.forgetLastTap();
        picture.performClick();
        ActionWebview page = screen.open(ActionWebview.class, HomeScreen.started(screen.main.get()));
        assertEquals(screen.server.baseUrl() + "/event/601.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void thePopularChannelsRegionEntryNamesTheUsersRegion() {
        ListView list = channel(screen.openHome(), 0, PopularChannelFragment.class).getListView();
        // the first quick entry; the region comes in an answer of its own (the seed's config places
        // the user in Karachi)
        TestSession.waitFor(() -> "Karachi".equals(firstEntryName(list)));
        assertEquals("Karachi", firstEntryName(list));
    }

    /** The first quick entry's name, or null while the rooms' answer has not made the entries' row. */
    private static String firstEntryName(ListView list) {
        HomeScreen.layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView entries = list.getChildAt(i).findViewById(R.id.kk_item_quick_entry_recycler);
            if (entries != null) {
                HomeScreen.layOut(entries);
                return entries.getChildCount() == 0 ? null
                        : ((TextView) entries.getChildAt(0).findViewById(R.id.kk_item_quick_entry_name)).getText().toString();
            }
        }
        return null;
    }
}
