package com.galmeto.meshow.main.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.future.R;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.cfg.ConfigDownloader;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.home.HomeFragment;
import com.galmeto.meshow.main.home.HomeScreen;
import com.galmeto.meshow.main.homeFrag.channel.PopularChannelFragment;
import com.galmeto.meshow.main.zone.model.PkZoneItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The PK zone from the popular channel's quick entry that the app's config names (the stand-in's
 * config "quickentry"): the PKs of the seed, each with its two talents, and a tap on the talent
 * of a running PK opens the talent's room.
 */
@RunWith(RobolectricTestRunner.class)
public class PkZoneFragmentTest {
    private final HomeScreen screen = new HomeScreen();

    @Before
    public void setUp() throws Exception {
        screen.start();
        // the app's config, downloaded from the stand-in (nothing in the app starts the download yet)
        new ConfigDownloader(RuntimeEnvironment.getApplication()).setListener(AppConfigManager.getInstance());
        TestSession.waitFor(() -> AppConfigManager.getInstance().getAppConfig().quickEntryList != null);
    }

    @After
    public void tearDown() {
        screen.stop();
    }

    /** The PK zone from the popular channel's quick entry, once its PKs came. */
    private PkZoneActivity openPkZone() {
        HomeFragment home = screen.openHome();
        ListView popular = ((PopularChannelFragment) HomeScreen.channel(home, 0)).getListView();
        TestSession.waitFor(() -> popular.getAdapter().getCount() > 2);
        RecyclerView entries = (RecyclerView) HomeScreen.find(popular, R.id.kk_item_quick_entry_recycler);
        HomeScreen.layOut(entries);
        // the popular entry comes first, the config's PK zone next
        entries.getChildAt(1).performClick();
        PkZoneActivity zone = screen.open(PkZoneActivity.class, HomeScreen.started(screen.main.get()));
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) zone.findViewById(R.id.kk_pk_zone_rv)).getAdapter();
        TestSession.waitFor(() -> !adapter.getData().isEmpty());
        return zone;
    }

    @Test
    public void thePkEntryListsThePksAndATalentOpensTheRoom() {
        PkZoneActivity zone = openPkZone();
        RecyclerView pks = zone.findViewById(R.id.kk_pk_zone_rv);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) pks.getAdapter();
        assertEquals(PkZoneItem.TYPE_ONLINE, ((PkZoneItem) adapter.getData().get(0)).getItemType());
        HomeScreen.layOut(pks);
        RecyclerView.ViewHolder row = pks.findViewHolderForAdapterPosition(0);
        assertEquals("Ben", ((TextView) row.itemView.findViewById(R.id.kk_pk_zone_user_name_left)).getText().toString());
        assertEquals("Chen", ((TextView) row.itemView.findViewById(R.id.kk_pk_zone_user_name_right)).getText().toString());

        row.itemView.findViewById(R.id.kk_pk_zone_user_avatar_left).performClick();
        screen.openRoom(HomeScreen.started(zone), 10002);
    }

    /** Ana follows Ben already; following Chen turns his button, and unfollowing him, confirmed, turns it back. */
    @Test
    public void aFollowTurnsTheButtonAndCanBeUndone() {
        RecyclerView pks = openPkZone().findViewById(R.id.kk_pk_zone_rv);
        HomeScreen.layOut(pks);
        TextView ben = pks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.kk_pk_zone_user_follow_left);
        assertEquals("Following", ben.getText().toString());
        TextView chen = pks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.kk_pk_zone_user_follow_right);
        assertEquals("Follow", chen.getText().toString());

        chen.performClick();
        TestSession.waitFor(() -> { HomeScreen.layOut(pks); return "Following".equals(followRight(pks).getText().toString()); });
        assertTrue(followRight(pks).isShown());
        assertTrue(screen.server.store().follows(10001, 10003));

        followRight(pks).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSession.waitFor(() -> { HomeScreen.layOut(pks); return "Follow".equals(followRight(pks).getText().toString()); });
        assertTrue(followRight(pks).isShown());
        assertFalse(screen.server.store().follows(10001, 10003));
    }

    /** Ana follows Ben; she taps his button and then keeps following him: no loading is left over the zone. */
    @Test
    public void anUnfollowNotConfirmedLeavesTheZoneAsItWas() {
        PkZoneActivity zone = openPkZone();
        RecyclerView pks = zone.findViewById(R.id.kk_pk_zone_rv);
        HomeScreen.layOut(pks);
        TextView ben = pks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.kk_pk_zone_user_follow_left);
        ben.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("a loading dialog stays over the zone", shown instanceof LoadingDialog && shown.isShowing());
        }
        assertEquals("Following", ben.getText().toString());
        assertTrue(screen.server.store().follows(10001, 10002));
    }

    private static TextView followRight(RecyclerView pks) {
        return pks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.kk_pk_zone_user_follow_right);
    }
}
