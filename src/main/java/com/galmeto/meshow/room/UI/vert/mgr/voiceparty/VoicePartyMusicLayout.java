/*
 * Wraps the room's gift popup so that it shows a VoicePartyConfirmPop instead, and relays that
 * pop's events to an optional outside callback. The pop shows either one chosen entry held in
 * songInfo or the song list from the callback. songInfo is set by onLocalGiftAdded or setSongInfo,
 * and it is dropped when checkNeedShowGiftPopExtras resets the pop. createGiftPopExtras then picks
 * the single entry when one is held, and otherwise the list.
 */
package com.galmeto.meshow.room.UI.vert.mgr.voiceparty;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.kkcommon.struct.RoomUserInfo;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop.VoicePartyConfirmPop;
import com.galmeto.meshow.room.overlay.PkPropsController;
import com.galmeto.meshow.room.overlay.RoomGiftPopup;
import com.galmeto.meshow.room.poplayout.GiftPopLayout;

import java.util.List;

public class VoicePartyMusicLayout extends RoomGiftPopup {

    /**
     * getSongList is the only method declared here without a default, so every implementation must
     * supply the list that createGiftPopExtras falls back to.
     */
    public interface VoicePartyMusicCallback extends VoicePartyConfirmPop.ActionListener {
        List<RoomUserInfo> getSongList();

        /*
         * The actions on a seat's user that the rooms take: the viewer's room enters the user's
         * room, follows, and hears of a mic state or a user selected; the host's room mutes,
         * disconnects, follows or shows the user's card. A room leaves those it does not offer.
         */
        default void onEnterRoom(long userId) {
        }

        default void onMicStateChange(long userId, boolean isMicOpen) {
        }

        default void onUserSelected(long userId) {
        }

        default void onFollowUser(long userId) {
        }

        default void onMuteClick(long userId, boolean isOpen) {
        }

        default void onDisconnectClick(long userId) {
        }

        default void onFollowClick(long userId) {
        }

        default void onUserClick(long userId) {
        }

        default void onToggle(long targetId, boolean on) {
        }
    }

    /**
     * When non-null, createGiftPopExtras shows this single entry instead of the song list.
     */
    private RoomUserInfo songInfo;
    /**
     * Passed to the pop together with songInfo, and only used on that single-entry path.
     */
    private boolean autoPlay;


    /**
     * May be null: every forward checks it through NullSafe, and the list path then hands the pop
     * a null list.
     */
    private VoicePartyMusicCallback listener;

    public VoicePartyMusicLayout(Context context, View view, PkPropsController pkPropsController, PopupLayer popupLayer, Dialog dialog, long roomId, int secret, RoomController roomController) {
        super(context, view, pkPropsController, popupLayer, dialog, roomId, secret, roomController);
    }

    /**
     * Handed to the pop in createGiftPop, so the pop never holds listener directly and events
     * still arrive safely when listener is unset or replaced later.
     */
    private VoicePartyConfirmPop.ActionListener confirmPopListener = new VoicePartyConfirmPop.ActionListener() {
        @Override
        public void onUserResult(long userId, boolean success) {
            NullSafe.ifPresent(listener, callback -> callback.onUserResult(userId, success));
        }

        @Override
        public void onSeatClick(long seatIndex) {
            NullSafe.ifPresent(listener, callback -> callback.onSeatClick(seatIndex));
        }

        @Override
        public void onMusicPlay(long musicId) {
            NullSafe.ifPresent(listener, callback -> callback.onMusicPlay(musicId));
            // The empty message 5 is posted to the inherited handler even when no listener is set.
            handler.sendEmptyMessage(5);
        }

        @Override
        public void onAction(long action) {
            NullSafe.ifPresent(listener, callback -> callback.onAction(action));
        }

        @Override
        public void onToggle(long targetId, boolean on) {
            NullSafe.ifPresent(listener, callback -> callback.onToggle(targetId, on));
        }
    };

    @Override
    public void onSwitch(boolean on, long id) {
        // Does nothing until a VoicePartyConfirmPop exists, so a switch state sent before the pop
        // is created is not kept.
        if (giftPop != null & giftPop instanceof VoicePartyConfirmPop) {
            ((VoicePartyConfirmPop) giftPop).setSwitchState(id, on);
        }
    }


    /**
     * Stores the user as a RoomUserInfo, so onGiftPopCreated shows it through setSongInfo instead
     * of the song list. portraitUrl fills both portrait and avatar.
     */
    @Override
    public void onLocalGiftAdded(long userId, String nickname, String portraitUrl) {
        // The fields are filled before super.onLocalGiftAdded runs, so the entry is complete by
        // the time the superclass handles the add.
        songInfo = new RoomUserInfo();
        songInfo.setUserId(userId);
        songInfo.setNickName(nickname);
        songInfo.setPortraitUrl(portraitUrl);
        songInfo.setAvatarUrl(portraitUrl);
        songInfo.seatIndex = -1;
        super.onLocalGiftAdded(userId, nickname, portraitUrl);
    }

    @Override
    protected GiftPopLayout createGiftPop() {
        return new VoicePartyConfirmPop(context, popupManager.getAnchor(), confirmPopListener);
    }

    public VoicePartyMusicLayout setListener(VoicePartyMusicCallback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Both setters return this so they can be chained after construction.
     */
    public VoicePartyMusicLayout setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public void updateLevels(int ACCfee, int DJfee, int Optionfee) {
        // The three fee values reach the pop only if it already exists, and are otherwise ignored.
        if (giftPop != null && giftPop instanceof VoicePartyConfirmPop) {
            ((VoicePartyConfirmPop) giftPop).updateLevels(ACCfee, DJfee, Optionfee);
        }
    }

    public void setSongInfo(RoomUserInfo info) {
        // A null info keeps whatever songInfo is already stored and skips the refresh.
        if (info == null) {
            return;
        }
        songInfo = (RoomUserInfo) info.clone();
        onResumeRefresh();
    }

    @Override
    public void destroy() {
        // The superclass is torn down first, and then the pop is released if it is a
        // VoicePartyConfirmPop.
        super.destroy();
        if (giftPop != null & giftPop instanceof VoicePartyConfirmPop) {
            ((VoicePartyConfirmPop) giftPop).release();
        }
    }

    @Override
    protected void onPlayGift(int step) {
        super.onPlayGift(step);
    }

    @Override
    protected void checkNeedShowGiftPopExtras() {
        // songInfo is cleared only together with a pop reset, so the next createGiftPopExtras uses
        // the song list unless a new entry arrives first.
        if (giftPop != null & giftPop instanceof VoicePartyConfirmPop) {
            ((VoicePartyConfirmPop) giftPop).reset();
            songInfo = null;
        }
    }

    @Override
    protected void createGiftPopExtras() {
        if (giftPop != null && giftPop instanceof VoicePartyConfirmPop) {
            if (songInfo != null) {
                ((VoicePartyConfirmPop) giftPop).setSongInfo(songInfo, autoPlay);
            } else {
                ((VoicePartyConfirmPop) giftPop).setSongList(listener != null ? listener.getSongList() : null);
            }
        }
    }
}
