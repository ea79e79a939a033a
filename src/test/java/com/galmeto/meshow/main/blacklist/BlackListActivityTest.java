/*
 * Walks from the me tab through room management to the black list, removes the one blocked user
 * with a long press and the dialog's positive button, and waits for the list to empty. setUp
 * starts a server, points the API client at it, signs in and opens the me tab; tearDown undoes
 * these in reverse.
 */
package com.galmeto.meshow.main.blacklist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.masterprofile.MeTab;
import com.galmeto.meshow.main.roommanager.RoomManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * The black list as the app opens it: the me tab's room management, its black list row. It lists
 * the users Ana blocked, from the stand-in server; a long press and a confirm take one off, which
 * the stand-in keeps, and the list reloads empty.
 */
@RunWith(RobolectricTestRunner.class)
public class BlackListActivityTest {
    /**
     * Started for the test and stopped in tearDown after the me tab closes.
     */
    private StandInServer server;
    private MeTab me;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        TestSession.signIn(10001, "Ana");
        me = MeTab.open();
    }

    @After
    public void tearDown() {
        me.close();
        server.stop();
        CommonSetting.resetSession();
    }

    @Test
    public void aBlockedUserTakenOffIsGoneFromTheList() {
        RoomManagerActivity manager = me.show(RoomManagerActivity.class, me.tapEntry(R.string.kk_room_info_manager));
        manager.findViewById(R.id.kk_setting_black_list_layout).performClick();
        // MeTab.started(manager) hands over the intent the manager screen started when its black
        // list row was clicked.
        BlackListActivity screen = me.show(BlackListActivity.class, MeTab.started(manager));
        RecyclerView list = screen.findViewById(R.id.kk_black_list_irecyclerview);
        // Read from the activity's own adapter field and polled until the load brings its one
        // blocked user.
        BaseQuickAdapter<?, ?> adapter = screen.adapter;
        TestSession.waitFor(() -> adapter.getData().size() == 1);
        assertEquals("Dara", ((RoomNode) adapter.getData().get(0)).roomName);

        // Measures the list 1080 wide and at most 1920 tall, then lays it out at its measured
        // height, so its rows become children that can be searched and pressed.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        View row = null;
        // Takes the first child that holds a name view, passing over any child without one; if no
        // child has it, row stays null and the long press throws a NullPointerException.
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            if (list.getChildAt(i).findViewById(R.id.kk_item_black_list_name) != null) row = list.getChildAt(i);
        }
        row.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The removal and the reload answer asynchronously; the looper is then idled so queued
        // main-thread work finishes before the final size check.
        TestSession.waitFor(() -> adapter.getData().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, adapter.getData().size());
    }
}
