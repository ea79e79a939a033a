/*
 * Robolectric test that signs in user 10002 (Ben) and walks from MainActivity's child-3 tab to the
 * room-manager entry. It builds each started activity by hand from the intent the previous one
 * started: first the management screen, then its managers list. The list's two managers come from
 * the server store. A long press on Dara's row shows a confirm dialog, and its positive button
 * removes Dara. The test then checks the adapter, the toast and the store's managers array.
 * tearDown also calls the app's onAppExit before stopping the server.
 */
package com.galmeto.meshow.main.roommanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.roommanagerlist.RoomManagerAdapter;
import com.galmeto.meshow.main.roommanagerlist.RoomManagerListActivity;
import com.galmeto.meshow.tab.NavigationTabBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;

import standin.server.StandInServer;

/**
 * The room management screen as the me tab's room-manager entry opens it, and its managers list:
 * the managers of the user's room come from the stand-in, and a long press removes one.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomManagerActivityTest {
    private StandInServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        TestSession.signIn(10002, "Ben");
    }

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        CommonSetting.resetSession();
    }

    /**
     * Both dimensions are measured exactly, so the view gets the full 1080×1920 whatever its
     * content height, which binds a RecyclerView's visible rows.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void listsTheRoomsManagersAndRemovesOne() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationTabBar) main.get().findViewById(R.id.tablayout)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = main.get().findViewById(R.id.kk_master_grid_rv);
        layOut(grid);
        java.util.ArrayList<View> entry = new java.util.ArrayList<>();
        // The entry is found by its label text. If no view carries that text, entry.get(0) below
        // throws and the test errors there.
        grid.findViewsWithText(entry, main.get().getString(R.string.kk_room_info_manager), View.FIND_VIEWS_WITH_TEXT);
        ((View) entry.get(0).getParent()).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each started intent
        // is read once.
        Intent manage = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(RoomManagerActivity.class.getName(), manage.getComponent().getClassName());

        // Robolectric does not launch started activities itself, so each screen is built from its
        // intent with setup.
        RoomManagerActivity manageScreen = Robolectric.buildActivity(RoomManagerActivity.class, manage).setup().get();
        manageScreen.findViewById(R.id.room_manager).performClick();
        Intent list = shadowOf(manageScreen).getNextStartedActivity();
        assertEquals(RoomManagerListActivity.class.getName(), list.getComponent().getClassName());

        RoomManagerListActivity listScreen = Robolectric.buildActivity(RoomManagerListActivity.class, list).setup().get();
        RecyclerView rows = listScreen.findViewById(R.id.kk_administor_list_irecyclerview);
        // The cast relies on the list being an IRecyclerView; its RoomManagerAdapter is read via
        // getIAdapter.
        RoomManagerAdapter adapter = (RoomManagerAdapter) ((com.aspsine.irecyclerview.IRecyclerView) rows).getIAdapter();
        TestSession.waitFor(() -> adapter.getData().size() == 2);
        // Ana and Dara are expected as the room's managers, in that order.
        assertEquals("Ana", adapter.getData().get(0).roomName);
        assertEquals("Dara", adapter.getData().get(1).roomName);

        layOut(rows);
        View dara = null;
        // Scans the bound rows and keeps the last one whose name reads Dara. If none does, dara
        // stays null and the long click below throws.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.kk_item_admin_name);
            if (name != null && "Dara".contentEquals(name.getText())) dara = rows.getChildAt(i);
        }
        dara.performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(listScreen.getString(R.string.kk_room_manager_remove_tip), shadowOf(confirm).getMessage().toString());
        // The positive button sends the removal, and the adapter is then polled until one row
        // remains.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSession.waitFor(() -> adapter.getData().size() == 1);
        assertEquals("Ana", adapter.getData().get(0).roomName);
        assertEquals(listScreen.getString(R.string.kk_delete_room_manager_success), ShadowToast.getTextOfLatestToast());
        // The store keeps the manager ids as numbers in user 10002's managers array; after the
        // removal only 10001 remains.
        JsonArray managers = server.store().user(10002).getAsJsonArray("managers");
        assertEquals(1, managers.size());
        assertEquals(10001, managers.get(0).getAsLong());
    }
}
