package com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop;

import static com.galmeto.meshow.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.struct.Music;
import com.galmeto.kkpush.PushConfig;
import com.galmeto.kkpush.activity.KKPushRoomActivity;
import com.galmeto.meshow.push.GoLive;
import com.galmeto.meshow.push.fragment.VoicePartyPushFragment;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.VoicePartyMusicManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSeekBar;

import java.util.Collections;

/**
 * The voice party host's music: the bottom bar's music button opens the song list; its volume
 * control sets the music volume the room keeps; a long press on a song offers its deletion; the
 * add button opens the phone's songs.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicePartyBgmPopTest {
    private GoLive live;

    @Before
    public void setUp() throws Exception {
        live = new GoLive(10002, "Ben");
    }

    @After
    public void tearDown() {
        VoicePartyMusicManager.getInstance().clearSavedMusics();
        live.close();
    }

    /** The view of that id in any window (pop-ups included), or null. */
    private static View find(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View view = windows.getRootView(name).findViewById(id);
            if (view != null && view.getWindowVisibility() == View.VISIBLE && view.getVisibility() == View.VISIBLE) return view;
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMusicButtonsListSetsTheVolumeDeletesAndAdds() {
        Music song = new Music();
        song.id = 1;
        song.name = "Moon river";
        song.path = "/sdcard/Music/moon.mp3";
        VoicePartyMusicManager.getInstance().saveMusics(Collections.singletonList(song));
        PushConfig.getInstance().setLastPushRoomSource(31);
        KKPushRoomActivity room = live.open();
        waitFor(() -> GoLive.current() instanceof VoicePartyPushFragment);
        room.startPush();
        waitFor(room::isSocketConnected);

        View m = room.findViewById(R.id.kk_voice_party_push_bottom_music_rl);
        StringBuilder sb = new StringBuilder();
        for (View v = m; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) sb.append(v.getClass().getSimpleName()).append(v.getVisibility()).append(' ');
        System.out.println("DBG m=" + m + " wv=" + (m == null ? -1 : m.getWindowVisibility()) + " chain=" + sb);
        find(R.id.kk_voice_party_push_bottom_music_rl).performClick();
        idle();
        RecyclerView songs = (RecyclerView) find(R.id.bgm_pop_rcv);
        assertEquals(View.VISIBLE, songs.getVisibility());
        assertEquals(1, songs.getAdapter().getItemCount());

        find(R.id.bgm_volume_icon_img).performClick();
        idle();
        SeekBar volume = (SeekBar) find(R.id.bgm_colume_seek_bar);
        volume.setProgress(30);
        ((ShadowSeekBar) shadowOf(volume)).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals(30, CommonSetting.getInstance().getVoicePartyBgmVolume());

        songs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        songs.layout(0, 0, 1080, 1920);
        songs.getChildAt(0).performLongClick();
        idle();
        find(R.id.kk_bgm_delete_view).performClick();
        idle();
        assertTrue(VoicePartyMusicManager.getInstance().isSavedMusicsEmpty());

        find(R.id.empty_view_add_bgm_v).performClick();
        idle();
        assertNotNull(find(R.id.local_music_rcv));
    }
}
