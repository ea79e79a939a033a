/*
 * Robolectric test that signs in user 10001, marks a follow in the server's store, opens My People
 * from the me tab and reads the list on each ViewPager page. setUp points the API client at the
 * server before the user signs in. tearDown closes the me tab, stops the server and resets the
 * session. rows switches to a page, then polls that page's adapter until its load has landed.
 */
package com.galmeto.meshow.main.mypeople;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.masterprofile.MeTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * My People as the me tab opens it: its first tab lists the users Ana follows, its second the rooms
 * she guards, each from the stand-in server; a follow made meanwhile shows on the next load.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPeopleActivityTest {
    private StandInServer server;
    private MeTab me;

    @Before
    public void setUp() throws Exception {
        // useInApp and changeServer both run before signIn, so the client already targets this
        // server when the session is set up.
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        TestSession.signIn(10001, "Ana");
    }

    @After
    public void tearDown() {
        if (me != null) me.close();
        server.stop();
        CommonSetting.resetSession();
    }

    /** The rows of the page's list, once its first load came back. */
    private static BaseQuickAdapter<?, ?> rows(MyPeopleActivity screen, int page, int count) {
        ((ViewPager) screen.findViewById(R.id.kk_my_people_viewpager)).setCurrentItem(page);
        // Fragments are taken by the page index, so this relies on the fragment manager holding
        // the pager's fragments in page order, page 0 first.
        Fragment fragment = screen.getSupportFragmentManager().getFragments().get(page);
        View list = fragment.getView().findViewById(R.id.kk_frag_my_people_list);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) list).getAdapter();
        // waitFor only polls. If it ends without the count matching, the assertEquals below
        // reports the mismatch, e.g. 2 expected against 3 rows loaded.
        TestSession.waitFor(() -> adapter.getData().size() == count);
        assertEquals(count, adapter.getData().size());
        return adapter;
    }

    @Test
    public void listsTheUsersFollowedAndTheRoomsGuarded() {
        // The follow from 10001 to 10004 is stored before the tab opens, so the first load of the
        // follow list already holds it next to Ben.
        server.store().setFollow(10001, 10004, true);
        me = MeTab.open();
        MyPeopleActivity screen = me.show(MyPeopleActivity.class, me.tapEntry(R.string.kk_my_people));

        // Names are read from RoomNode.roomName, in the order the server returns them.
        BaseQuickAdapter<?, ?> follows = rows(screen, 0, 2);
        assertEquals("Ben", ((RoomNode) follows.getData().get(0)).roomName);
        assertEquals("Dara", ((RoomNode) follows.getData().get(1)).roomName);
        BaseQuickAdapter<?, ?> guards = rows(screen, 1, 1);
        assertEquals("Chen", ((RoomNode) guards.getData().get(0)).roomName);
    }
}
