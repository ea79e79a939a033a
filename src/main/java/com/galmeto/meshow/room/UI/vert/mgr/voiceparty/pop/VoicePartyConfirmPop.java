package com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.struct.RoomUserInfo;
import com.galmeto.meshow.room.poplayout.GiftPopLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The voice party's music panel: the gift panel, with the songs the room may play (each held as a
 * RoomUserInfo: id, name and cover), the song picked for playing, the on/off state of each
 * switch by id and the fees of the three play levels. A picked song set to play at once is handed
 * to the listener's onMusicPlay.
 */
public class VoicePartyConfirmPop extends GiftPopLayout {

    /** What the pop tells: a user's result, a seat tapped, a song to play, an action. */
    public interface ActionListener {
        void onUserResult(long userId, boolean success);

        void onSeatClick(long seatIndex);

        void onMusicPlay(long musicId);

        void onAction(long action);

        /** A switch of the panel is to be turned on or off, as confirmed in its dialog. */
        void onToggle(long targetId, boolean on);
    }

    /** A switch of the panel, by id. */
    static class SwitchTarget {
        private final long targetId;

        SwitchTarget(long targetId) {
            this.targetId = targetId;
        }

        long getTargetId() {
            return targetId;
        }
    }

    ActionListener listener;
    /** The switch that a confirm dialog is open for (ToggleClickListener answers it). */
    SwitchTarget target;
    private final List<RoomUserInfo> songs = new ArrayList<>();
    private RoomUserInfo songInfo;
    private final Map<Long, Boolean> switchStates = new HashMap<>();
    private int accFee;
    private int djFee;
    private int optionFee;

    public VoicePartyConfirmPop(Context context, View contentView, ActionListener listener) {
        super(context, contentView);
        this.listener = listener;
    }

    public void setSongList(List<RoomUserInfo> songList) {
        songs.clear();
        if (songList != null) {
            songs.addAll(songList);
        }
        songInfo = null;
    }

    public void setSongInfo(RoomUserInfo songInfo, boolean autoPlay) {
        this.songInfo = songInfo;
        if (autoPlay && songInfo != null && listener != null) {
            listener.onMusicPlay(songInfo.getUserId());
        }
    }

    public void setSwitchState(long id, boolean on) {
        switchStates.put(id, on);
    }

    public void updateLevels(int accFee, int djFee, int optionFee) {
        this.accFee = accFee;
        this.djFee = djFee;
        this.optionFee = optionFee;
    }

    /** Drops the picked song and the switch states, before the panel shows again. */
    public void reset() {
        songInfo = null;
        switchStates.clear();
    }

    @Override
    public void release() {
        super.release();
        listener = null;
    }
}
