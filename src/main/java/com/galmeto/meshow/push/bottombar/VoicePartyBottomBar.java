/*
 * Bottom bar for the voice party host room. Four clickable areas call the GameRoomHandler and
 * report click events; the music area also clears its red dot through a PushConfig flag. The game
 * list is fetched asynchronously and passed to a VoicePartyToolsPopup opened from the more button,
 * with the last unread gift count as the selected index. The mute icon follows PushConfig's mic
 * state, and setMusicPlaying swaps the music icons on the main thread.
 */
package com.galmeto.meshow.push.bottombar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.Music;
import com.galmeto.kkcommon.struct.RoomGameInfo;
import com.galmeto.kkcommon.struct.RoomGameListInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkpush.PushConfig;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.pk.VoicePartyToolsPopup;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.VoicePartyMusicManager;
import com.galmeto.meshow.room.overlay.GameRoomHandler;
import com.paytm.pgsdk.PaytmLog;

import java.util.ArrayList;
import java.util.List;

public class VoicePartyBottomBar extends MultiAudioBottomBar {

    private static final String TAG = "v0";
    private GameRoomHandler partyListener;
    private ImageView muteIcon;
    private View musicPlayingIcon;
    private View musicIcon;
    private VoicePartyToolsPopup gamePicker;
    private List<RoomGameInfo> gameList;
    /**
     * Holds the last total passed to onUnreadCountChanged; it becomes the game picker's selected
     * index.
     */
    private int giftCount;

    public VoicePartyBottomBar(Context context,
                               View parent,
                               GameRoomHandler listener, PopupLayer popup, boolean isHost) {
        super(context, parent, listener, popup, isHost);
        // Kept separately so the click handlers and the picker can reach GameRoomHandler methods;
        // each use checks it for null.
        partyListener = listener;
        moreButton.setImageResource(R.drawable.kk_bottom_voice_party_game);
        View muteRect = parent.findViewById(R.id.kk_voice_party_push_bottom_audio_rl);
        // The click event is reported even when partyListener is null.
        muteRect.setOnClickListener((v) -> {
                    if (partyListener != null)
                        partyListener.onMuteToggle();
                    EventReporter.report("voice_party_push_room", "voice_party_bottom_mute_click");
                }
        );

        muteIcon = parent.findViewById(R.id.kk_voice_party_push_bottom_audio_img);

        View giftRect = parent.findViewById(R.id.kk_voice_party_push_bottom_gift_rl);
        giftRect.setOnClickListener((v) -> {
                    if (partyListener != null)
                        partyListener.onRefresh();
                    EventReporter.report("voice_party_push_room", "voice_party_bottom_gift_click");
                }
        );

        View emojRect = parent.findViewById(R.id.kk_voice_party_push_bottom_emoj_rl);
        emojRect.setOnClickListener((v) -> {
                    NullSafe.ifPresent(partyListener, r -> r.onStart());
                    EventReporter.report("voice_party_push_room", "voice_party_bottom_emoj_click");
                }
        );

        View musicRect = parent.findViewById(R.id.kk_voice_party_push_bottom_music_rl);
        musicRect.setOnClickListener((v) -> {
                    if (partyListener != null)
                        partyListener.onStop();
                    // Marks the BGM entry as seen and hides its red dot. The report carries up to
                    // five saved music names and the saved music count under the giftCount key.
                    PushConfig.getInstance().setVoicePartyBgmShown(true);
                    parent.findViewById(R.id.kk_voice_party_push_bottom_music_red).setVisibility(View.GONE);
                    EventReporter.reportWithExtras("voice_party_push_room", "voice_party_bottom_music_click",
                            "top5Name", getTop5MusicNames(),
                            "giftCount", String.valueOf(VoicePartyMusicManager.getInstance().getSavedMusicCount()));
                }
        );
        musicPlayingIcon = parent.findViewById(R.id.kk_voice_party_push_bottom_music_playing);
        musicIcon = parent.findViewById(R.id.kk_voice_party_push_bottom_music);

        // The red dot shows only until the music click has stored this flag.
        parent.findViewById(R.id.kk_voice_party_push_bottom_music_red).setVisibility(
                PushConfig.getInstance().isVoicePartyBgmShown() ? View.GONE : View.VISIBLE);
        // The game list is first fetched at construction.
        loadGameList();
    }

    /**
     * Looks at the first five positions at most and skips null entries; for 7 saved songs with one
     * null among the first five, four names come back as a list string such as "[a, b, c, d]".
     * Returns null when nothing is saved.
     */
    private String getTop5MusicNames() {
        List<String> names = new ArrayList<>();
        List<Music> musics = VoicePartyMusicManager.getInstance().getSavedMusics();
        if (musics == null || musics.isEmpty()) return null;
        int count = musics.size();
        for (int i = 0; i < count && i != 5; i++) {
            Music music = musics.get(i);
            if (music == null) continue;
            names.add(music.name);
        }
        return names.toString();
    }

    private void loadGameList() {
        KkApiClient.getInstance().getRoomGameList(new ResponseCallback<RoomGameListInfo>() {
            @Override
            public void onSuccess(RoomGameListInfo roomGameListInfo) {
                // gameList stays null until this succeeds. If the request fails, the next picker
                // open fetches it again. A null list is passed to the picker as it is.
                gameList = roomGameListInfo.gameList;
            }

            // Errors are ignored, so a failed request leaves gameList as it was.
            @Override
            public void onError(long code, String result) {

            }
        });
    }

    @Override
    public void refreshMorePanel() {
        // State 1 sets the audio_on icon and state 2 sets the audio_off icon, each with its own
        // toast; any other state changes nothing. The state is logged before the null icon check.
        int currentState = PushConfig.getInstance().getMicState();
        PaytmLog.debug(TAG, "reFreshMicState currentState = " +
                currentState + " mVoicePartyAudioMuteIcon = " + muteIcon);
        if (muteIcon == null)
            return;
        switch (currentState) {
            case 1:
                muteIcon.setImageResource(R.drawable.kk_bottom_voice_party_audio_on);
                AppUtil.showToastResId(R.string.kk_voice_party_muted_end);
                break;
            case 2:
                muteIcon.setImageResource(R.drawable.kk_bottom_voice_party_audio_off);
                AppUtil.showToastResId(R.string.kk_voice_party_muted);
                break;
            default:
                break;
        }
    }

    @Override
    public void showMicPanel() {
        super.showMicPanel();
        EventReporter.report("voice_party_push_room", "voice_party_bottom_mic_click");
    }

    @Override
    public void onRoomStateChanged(LiveRoomInfo roomInfo) {
        super.onRoomStateChanged(roomInfo);
    }

    @Override
    public void showMorePanel() {
        if (popup == null)
            return;
        // The picker is built once. Its selection handler dismisses the popup only while the popup
        // is showing a VoicePartyToolsPopup, then passes the info to partyListener.
        if (gamePicker == null)
            gamePicker = new VoicePartyToolsPopup(context, (info) -> {
                        if (popup.isShowing() && popup.getPopView() instanceof VoicePartyToolsPopup)
                            popup.dismiss();
                        NullSafe.ifPresent(partyListener, r -> r.onGameInfo(info));
                    }
            );
        if (popup.isShowing())
            popup.dismiss();
        // loadGameList is asynchronous, so on this call the picker still receives the current
        // list; a successful reply reaches the picker only on a later open.
        if (gameList == null)
            loadGameList();
        gamePicker.setGameList(gameList);
        gamePicker.setSelectedIndex(giftCount);
        popup.setPopView(gamePicker);
        popup.show(Gravity.BOTTOM);
        // Opening the picker clears the more red dot that onUnreadCountChanged sets.
        setMoreRedDot(false);
    }

    @Override
    public void onUnreadCountChanged(int totalGiftCount) {
        super.onUnreadCountChanged(totalGiftCount);
        giftCount = totalGiftCount;
        // Only a positive count turns the red dot on; zero leaves it as it is. For example, 3 sets
        // the dot and, if the picker is the current pop view, selects index 3.
        if (totalGiftCount > 0)
            setMoreRedDot(true);

        if (popup != null && gamePicker != null && popup.getPopView() instanceof VoicePartyToolsPopup)
            gamePicker.setSelectedIndex(giftCount);
    }

    @Override
    public void destroy() {
        super.destroy();
        // The picker's listener is cleared after the superclass has been destroyed.
        if (gamePicker != null)
            gamePicker.clearListener();
    }

    public void setMusicPlaying(boolean playing) {
        // Posted to the main thread so callers on other threads can use it; afterwards exactly one
        // of the two music icons is visible.
        runOnMainThread(()->{
            if (playing) {
                musicIcon.setVisibility(View.GONE);
                musicPlayingIcon.setVisibility(View.VISIBLE);
            } else {
                musicIcon.setVisibility(View.VISIBLE);
                musicPlayingIcon.setVisibility(View.GONE);
            }
        });
    }

}
