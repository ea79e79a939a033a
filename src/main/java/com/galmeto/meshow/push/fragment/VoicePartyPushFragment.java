/*
 * Runs the broadcaster side of a voice party room as a subclass of AudioPushFragment, swapping in
 * voice-party presenters for the bottom bar, gift and seat panel, preview, top notice view and
 * music layout. initControllers builds the theme, say-hi and background-music helpers. The
 * anonymous listeners route user actions from those helpers back into the room activity, the seat
 * controller and event reporting. Socket messages pass through a SocketMessageHandler wrapper that
 * hops to the UI thread and updates seats, say-hi counts, income lists, themes and levels.
 * Audio-mixing callbacks are forwarded to the music manager, and each one also sets the bottom
 * bar's playing flag.
 */
package com.galmeto.meshow.push.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.MessageKindFlags;
import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.parser2.MicEvent;
import com.galmeto.kkcommon.sns.parser2.SeatEvent;
import com.galmeto.kkcommon.struct.Music;
import com.galmeto.kkcommon.struct.RoomGameInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomUserInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.push.PushHolder;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.bottombar.BottomBar;
import com.galmeto.meshow.push.bottombar.StreamerSayHi;
import com.galmeto.meshow.push.bottombar.VoicePartyBottomBar;
import com.galmeto.meshow.push.overlay.PreviewPanel;
import com.galmeto.meshow.push.overlay.VoicePartyPreviewPresenter;
import com.galmeto.meshow.push.overlay.VoicePartyThemePresenter;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.VoicePartyBgmManager;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.VoicePartyGiftPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.VoicePartyMusicLayout;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.VoicePartySeatPanel;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.VoicePartyNoticeRoomView;
import com.galmeto.meshow.room.message.SocketMessageHandler;
import com.galmeto.meshow.room.multimic.PkSeasonDialog;
import com.galmeto.meshow.room.overlay.GameRoomHandler;
import com.galmeto.meshow.room.overlay.RoomGiftPopup;
import com.galmeto.meshow.room.overlay.RoomTopOverlay;
import com.galmeto.meshow.struct.SayHiInfo;
import com.galmeto.meshow.struct.VoicePartyInComeListInfo;
import com.galmeto.meshow.struct.VoicePartyThemeChangeInfo;
import com.paytm.pgsdk.PaytmLog;

import java.util.List;

/**
 * Every create* and get*Callback override here is a hook the base fragment calls. The fields it
 * reads, such as rootView2, popupManager, controller, bottomBar, roomGiftPanel and topOverlay,
 * belong to the base class.
 */
public class VoicePartyPushFragment extends AudioPushFragment {
    private static final String TAG = VoicePartyPushFragment.class.getSimpleName();
    /**
     * Created in initControllers. The preview theme click, menu item -14 and theme-change socket
     * messages all reach it, and each of them null-checks it first.
     */
    private VoicePartyThemePresenter themePresenter;
    /**
     * Built in initControllers and used without a null check by the onSayHi and onSeatEvent socket
     * handlers.
     */
    private StreamerSayHi sayHi;
    /**
     * Seat actions from the music layout. Only getSongList checks for a missing controller and
     * returns null in that case.
     */
    private VoicePartyMusicLayout.VoicePartyMusicCallback seatCallback = new VoicePartyMusicLayout.VoicePartyMusicCallback() {
        @Override
        public List<RoomUserInfo> getSongList() {
            return controller != null ? controller.getSeatManager().getSeats() : null;
        }

        // Does nothing when the user id has no seat in the seat manager. Otherwise it sends the
        // mute for that user's seat index and only then reports the event.
        @Override
        public void onMuteClick(long userId, boolean isOpen) {
            RoomUserInfo user = controller.getSeatManager().getSeatByUserId(userId);
            if (user != null) {
                controller.getAudienceState().sendSeatMute(user.seatIndex, isOpen);
                EventReporter.reportEvent(getPageName(), "mute");
            }
        }

        // Follows the same lookup rule as onMuteClick: an unseated user is ignored, and a seated
        // one is disconnected by both user id and seat index.
        @Override
        public void onDisconnectClick(long userId) {
            RoomUserInfo user = controller.getSeatManager().getSeatByUserId(userId);
            if (user != null) {
                controller.getAudienceState().disconnect(userId, user.seatIndex);
                EventReporter.reportEvent("multi_video_host_set_fubar_page", "disconnect");
            }
        }

        @Override
        public void onFollowClick(long userId) {
            requestFollow(userId);
        }

        @Override
        public void onUserClick(long userId) {
            openUserCard(userId);
        }

        // The music layout closes the panel on a play; the room has nothing more to do for the
        // pop's events.
        @Override
        public void onUserResult(long userId, boolean success) {
        }

        // Seat clicks, music plays and generic actions from the music layout are accepted and
        // ignored.
        @Override
        public void onSeatClick(long seatIndex) {
        }

        @Override
        public void onMusicPlay(long musicId) {
        }

        @Override
        public void onAction(long action) {
        }
    };
    /**
     * Passed to VoicePartyBgmManager in initControllers, so every play, stop, pause, resume and
     * volume change the manager makes ends up as an audio-mixing call on the room activity.
     */
    private VoicePartyBgmManager.VoicePartyBgmListener bgmListener = new VoicePartyBgmManager.VoicePartyBgmListener() {
        @Override
        public void startPlay(Music music) {
            PaytmLog.debug(TAG, "startPlay music = " + music);
            // A null track is logged and then dropped, and mixing is not touched.
            if (music == null) return;
            // The saved volume is applied before mixing starts, so a track starts at whatever
            // level changeVolume last stored.
            getRoomActivity().adjustAudioMixingVolume(CommonSetting.getInstance().getVoicePartyBgmVolume());
            getRoomActivity().startAudioMixing(music.path, false, false, 1);
        }

        @Override
        public void stop() {
            PaytmLog.debug(TAG, "stop");
            getRoomActivity().stopAudioMixing();
        }

        @Override
        public void changeVolume(int volume) {
            PaytmLog.debug(TAG, "changeVolume valume = " + volume);
            getRoomActivity().adjustAudioMixingVolume(volume);
            CommonSetting.getInstance().saveVoicePartyBgmVolume(volume);
        }

        @Override
        public void resume() {
            PaytmLog.debug(TAG, "resume");
            getRoomActivity().resumeAudioMixing();

        }

        @Override
        public void pause() {
            PaytmLog.debug(TAG, "pause ");
            getRoomActivity().pauseAudioMixing();
        }
    };
    /**
     * Null until initControllers runs, which is why each audio-mixing callback below checks it
     * before forwarding.
     */
    private VoicePartyBgmManager musicMgr;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_voice_party_vert_push_fragment, container, false);
    }

    /**
     * The base setup runs first. Every helper created after it is built on rootView2, and all
     * except the say-hi bar also take popupManager.
     */
    @Override
    protected void initControllers() {
        super.initControllers();
        themePresenter = new VoicePartyThemePresenter(getRoomActivity(), rootView2, popupManager);
        // Clears any callback left registered on the shared PushHolder singleton.
        PushHolder.getInstance().setCallback(null);
        // Text from the say-hi bar is sent into the room through controlListener.sendMessage, like
        // a typed message.
        sayHi = new StreamerSayHi(getRoomActivity(), rootView2, new StreamerSayHi.SayHiCallback() {
            @Override
            public void onSayHiSent(final String cont) {
                controlListener.sendMessage(cont);
            }
        });
        // Hooks the music manager to bgmListener, closing the loop between the BGM panel and the
        // room activity's mixer.
        musicMgr = new VoicePartyBgmManager(getRoomActivity(), rootView2, popupManager, bgmListener);
    }

    @Override
    @NonNull
    protected BottomBar createStreamController() {
        return new VoicePartyBottomBar(getRoomActivity(), rootView2, createPopupCallback(), popupManager, false);
    }

    @Override
    protected PkSeasonDialog createMultiController() {
        // The cast holds because getControllerCallback in this class lazily creates a
        // GiftSeatListener whenever the field is null.
        return new VoicePartyGiftPresenter(getRoomActivity(), getMode(), rootView2, popupManager, (VoicePartyGiftPresenter.GiftSeatListener) getControllerCallback());
    }

    @Override
    protected PreviewPanel createPreviewController() {
        // The preview is told video is enabled only when the activity is not in audio-only push
        // mode.
        return new VoicePartyPreviewPresenter(getRoomActivity(), rootView2, getPreviewMode(), !getRoomActivity().isAudioOnlyPush(), popupManager, getPreviewCallback());
    }

    @Override
    protected PkSeasonDialog.PkSeasonListener getControllerCallback() {
        // Built once and cached in controllerCallback, so later calls return the same listener
        // instance.
        if (controllerCallback == null) {
            controllerCallback = new VoicePartyGiftPresenter.GiftSeatListener() {

                @Override
                public int getMicState() {
                    // Gives 152 dp when the panel is expanded and 110 dp otherwise, converted
                    // through AppUtil.dpToPx.
                    return expanded ? AppUtil.dpToPx(152.0F) : AppUtil.dpToPx(110.0F);
                }

                @Override
                public void onMuteChanged(boolean b) {
                    VoicePartyPushFragment.this.setMicMuted(b);
                }

                @Override
                public void onUserBlocked(long userId) {
                    // A blocked-user notice is handled by calling enterRoomById with that user's
                    // id.
                    enterRoomById(userId);
                }

                // Refresh, close, rank, profile and touch events from the gift presenter are
                // ignored on this screen.
                @Override
                public void onRefresh() {

                }

                @Override
                public void onRequestClose() {

                }

                @Override
                public void onOpenRank() {

                }

                @Override
                public void onOpenProfile() {

                }

                @Override
                public void onTouch(MotionEvent motionEvent) {

                }

                @Override
                public RoomController getRoom() {
                    return roomController;
                }

                @Override
                public void onGiftSeat(RoomUserInfo user) {
                    // Song info is pushed only when the gift panel is a VoicePartyMusicLayout; any
                    // other panel type skips it.
                    if (roomGiftPanel != null && roomGiftPanel instanceof VoicePartyMusicLayout) {
                        ((VoicePartyMusicLayout) roomGiftPanel).setSongInfo(user);
                    }
                }

                @Override
                public void onSeatUpdated(RoomMember member, boolean withName, boolean openCard) {
                    // Forwards to this fragment's onUserSelected, which is empty here, so seat
                    // updates from the presenter have no visible effect.
                    VoicePartyPushFragment.this.onUserSelected(member, withName, openCard);
                }

                @Override
                public boolean isReady() {
                    // Readiness is whatever checkGuestAccess reports.
                    return checkGuestAccess();
                }
            };
        }

        return controllerCallback;
    }

    /**
     * Tells the music manager mixing has paused and clears the bottom bar's playing flag. The flag
     * is set only when the bar is a VoicePartyBottomBar.
     */
    @Override
    public void onCameraOpened() {
        PaytmLog.debug(TAG, "onAudioMixingPaused");
        if (musicMgr != null) {
            musicMgr.onAudioMixingPaused();
        }
        final BottomBar bottomBar = this.bottomBar;
        if (bottomBar != null && bottomBar instanceof VoicePartyBottomBar) {
            ((VoicePartyBottomBar) bottomBar).setMusicPlaying(false);
        }
    }

    /**
     * Overridden with an empty body, so member selections reaching it from the gift presenter are
     * dropped.
     */
    @Override
    protected void onUserSelected(RoomMember member, boolean withName, boolean openCard) {

    }

    @Override
    protected PreviewPanel.PreviewType getPreviewMode() {
        return PreviewPanel.PreviewType.VoiceParty;
    }

    /**
     * Forwards a mixing-stopped signal to the music manager and clears the bottom bar's playing
     * flag.
     */
    @Override
    public void onPreviewStopped() {
        PaytmLog.debug(TAG, "onAudioMixingStoped");
        if (musicMgr != null) {
            musicMgr.onAudioMixingStoped();
        }
        final BottomBar bottomBar = this.bottomBar;
        if (bottomBar != null && bottomBar instanceof VoicePartyBottomBar) {
            ((VoicePartyBottomBar) bottomBar).setMusicPlaying(false);
        }
    }

    @Override
    public int getRoomType() {
        return MessageKindFlags.PUSH_MULTI_AUDIO;
    }

    @Override
    protected VoicePartyPreviewPresenter.ThemeClickListener getPreviewCallback() {
        // Created once and cached in previewCallback. The cast on return relies on this method
        // being what fills the field.
        if (previewCallback == null) {
            previewCallback = new VoicePartyPreviewPresenter.ThemeClickListener() {
                @Override
                public void openBeauty() {

                }

                @Override
                public void switchCamera() {

                }

                @Override
                public void onPreviewReset() {
                    // A preview reset restarts the activity's preview.
                    getRoomActivity().startPreview();
                }

                @Override
                public void onThemeClick() {
                    if (themePresenter != null)
                        themePresenter.showThemeList("preview_page");
                }

                @Override
                public void selectVoiceParty() {

                }

                @Override
                public void selectVideoParty() {

                }

                @Override
                public int getSelectedType() {
                    // Reports the room's type from getRoomType2 as the selected type.
                    return getRoomType2();
                }

                @Override
                public void selectLive() {
                    getRoomActivity().setPreviewVisible(false);
                }

                @Override
                public void startLive() {
                    // Hides the preview, then re-measures the layout, then checks the network
                    // before pushing. The layout adjustment runs while the preview is already
                    // hidden.
                    getRoomActivity().setPreviewVisible(false);
                    adjustLayoutHeight();
                    ensureNetworkForPush();
                }
            };
        }
        return (VoicePartyPreviewPresenter.ThemeClickListener) previewCallback;
    }


    @Override
    protected GameRoomHandler createPopupCallback() {
        // Wraps the base popup handler, so any method not overridden here keeps the base
        // behaviour.
        return new GameRoomHandler(super.createPopupCallback()) {
            @Override
            public void onRefresh() {
                if (roomGiftPanel != null)
                    roomGiftPanel.onResumeRefresh();
            }

            @Override
            public void onMuteToggle() {
                // Re-applies the current user's flagged state through the controller.
                if (controller != null) {
                    controller.applyCurrentUserState(controller.isCurrentUserFlagged());
                }
            }

            @Override
            public boolean canHandle() {
                // With no controller the handler always answers true; otherwise it returns the
                // current user's flagged state.
                if (controller != null) {
                    return controller.isCurrentUserFlagged();
                }
                return true;
            }

            @Override
            public void onGameInfo(RoomGameInfo gameInfo) {
                // A null gameInfo is ignored, so nothing is opened or reported.
                if (gameInfo == null) return;
                // Ids -4, -3, -2, -1, -8 and -9 all open through the game event listener and
                // differ only in the event name they report. The other negative ids each open a
                // room feature directly.
                switch (gameInfo.gameId) {
                    case -4:
                        VoicePartyPushFragment.this.getGameEventListener().onGameClick(gameInfo);
                        EventReporter.reportEvent("voice_party_room_more", "topup_click");
                        break;
                    case -3:
                        VoicePartyPushFragment.this.getGameEventListener().onGameClick(gameInfo);
                        EventReporter.reportEvent("voice_party_room_more", "store_click");
                        break;
                    //vip充值
                    case -2:
                        VoicePartyPushFragment.this.getGameEventListener().onGameClick(gameInfo);
                        EventReporter.reportEvent("voice_party_room_more", "vip_click");
                        break;
                    //金豆袋
                    case -1:
                        VoicePartyPushFragment.this.getGameEventListener().onGameClick(gameInfo);
                        EventReporter.reportEvent("voice_party_room_more", "beansBag_click");
                        break;
                    //每日任务
                    case -8:
                        VoicePartyPushFragment.this.getGameEventListener().onGameClick(gameInfo);
                        EventReporter.reportEvent("voice_party_room_more", "myTask_click");
                        break;
                    //金币转盘
                    case -9:
                        VoicePartyPushFragment.this.getGameEventListener().onGameClick(gameInfo);
                        EventReporter.reportEvent("voice_party_room_more", "spinGame_click");
                        break;
                    //公告
                    case -10:
                        // The notice is opened only when the top overlay is a
                        // VoicePartyNoticeRoomView, but the click event is reported either way.
                        if (topOverlay != null && topOverlay instanceof VoicePartyNoticeRoomView) {
                            ((VoicePartyNoticeRoomView) topOverlay).onNoticeClick();
                        }
                        EventReporter.reportEvent("voice_party_room_more", "roomNotice_click");
                        break;
                    //消息
                    case -11:
                        super.openInbox();
                        EventReporter.reportEvent("voice_party_room_more", "inbox_click");
                        break;
                    //聊天
                    case -12:
                        super.openChat(null);
                        EventReporter.reportEvent("voice_party_room_more", "chat_click");
                        break;
                    // Shows gift records when a bottom bar exists, and reports no event.
                    case -13:
                        if (bottomBar != null) {
                            bottomBar.showGiftRecords();
                        }
                        break;
                    //主题切换
                    case -14:
                        if (themePresenter != null)
                            themePresenter.showThemeList("voice_party_room_more");
                        EventReporter.reportEvent("voice_party_room_more", "voice_party_room_theme_click");
                        break;
                    case -15:
                        // Reports with the current AppEnvironment.roomId as a string, then calls
                        // getRoom().open(0, "").
                        EventReporter.reportEventParams("300", "30003", "roomId", AppEnvironment.roomId + "");
                        getRoom().open(0, "");
                        break;
                    // Any other id is forwarded to the game listener. Only positive ids are
                    // reported: gameId 5 with a null name reports gameName "", while gameId -20 is
                    // opened but not reported.
                    default:
                        VoicePartyPushFragment.this.getGameEventListener().onGameClick(gameInfo);
                        if (gameInfo.gameId > 0) {
                            String gameNmae = gameInfo.gameName != null ? gameInfo.gameName : "";
                            EventReporter.reportEventParams("voice_party_room_more", "game_click", "gameName", gameNmae);
                        }
                        break;
                }
            }

            @Override
            public void onStart() {
                // Applies only when the controller is a VoicePartyGiftPresenter. If no seat is
                // available it shows a limit toast instead of the emoji popup.
                if (controller != null && controller instanceof VoicePartyGiftPresenter) {
                    if (!controller.getSeatManager().isSeatAvailable()){
                        AppUtil.showToastResId(R.string.kk_voice_party_on_guest_btn_limit);
                    } else {
                        ((VoicePartyGiftPresenter) controller).showEmojiPopup();
                    }
                }
            }

            @Override
            public void onStop() {
                // This handler's onStop opens the background-music popup when the music manager
                // exists.
                if (musicMgr != null) {
                    musicMgr.showBgmPop();
                }
            }
        };
    }

    @Override
    protected RoomGiftPopup createLuckyGiftView() {
        // The music layout gets the room callback, current dialog, room id, type and room
        // controller, and seatCallback becomes its listener.
        final VoicePartyMusicLayout musicLayout = new VoicePartyMusicLayout(getRoomActivity(), rootView2, createRoomCallback(), popupManager, currentDialog, getRoomId(), getRoomType2(), getRoom());
        musicLayout.setListener(seatCallback);
        // Auto-play is on for the broadcaster's music layout.
        musicLayout.setAutoPlay(true);
        return musicLayout;
    }

    @Override
    public MessageListener createRoomAdapter() {
        MessageListener defaultAdapter = super.createRoomAdapter();
        // Wraps the base adapter, so messages not overridden here still go through default
        // handling.
        return new SocketMessageHandler(defaultAdapter) {
            @Override
            protected void onSeatStatus(final long anchorId, final int seatIndex, final int status, final long contributeValue) {
                // Seat changes are applied on the UI thread and skipped when the controller or its
                // seat manager is missing.
                runOnUiThreadSafe(() -> {
                    if (controller != null && controller.getSeatManager() != null) {
                        controller.getSeatManager().updateSeatStatus(anchorId, seatIndex, status, contributeValue);
                    }
                });
            }

            @Override
            protected void onSeatOrder(final long signSrc, final long anchorId, final int seatShowS, final int seatShowType, final int handsUp) {
                // The order update is applied only when signSrc equals this room's id, so order
                // messages carrying any other source are ignored.
                runOnUiThreadSafe(() -> runOnUiThreadSafe(() -> {
                    if (signSrc == getRoomId()) {
                        if (controller != null && controller.getSeatManager() != null) {
                            controller.getSeatManager().updateSeatOrder(anchorId, seatShowS, seatShowType, handsUp);
                        }
                    }
                }));
            }

            @Override
            protected void onSeatUpdate(int seatIndex, long userId) {
                // Stores the given user in the given seat index on the UI thread.
                runOnUiThreadSafe(()->{
                    if (controller != null && controller.getSeatManager() != null) {
                        controller.getSeatManager().updateSeat(seatIndex, userId);
                    }
                });
            }

            @Override
            public void onSayHi(final SayHiInfo info) {
                // Updates the say-hi member count on the UI thread from the message's count.
                runOnUiThreadSafe(new Runnable() {
                    @Override
                    public void run() {
                        sayHi.setMemberCount(info.getSayHiCount());
                    }
                });
            }

            @Override
            public void onSeatEvent(final SeatEvent event) {
                // Base seat handling runs first, then the say-hi bar takes the event's member
                // count.
                super.onSeatEvent(event);
                runOnUiThreadSafe(new Runnable() {
                    @Override
                    public void run() {
                        sayHi.setMemberCount(event.getMemberCount());
                    }
                });
            }

            @Override
            public void onMicEvent(final MicEvent event) {
                super.onMicEvent(event);

                // After base handling, the gift is forwarded only when the sender id equals this
                // room's id and the controller is a VoicePartyGiftPresenter.
                if (getRoomId() == event.getSenderId()) {//自己送给嘉宾
                    if (controller != null && controller instanceof VoicePartyGiftPresenter) {
                        ((VoicePartyGiftPresenter) controller).onSendGift(event.getSender(), event.getReceiver(), event.getGiftId(), event.getGiftCount());
                    }
                }
            }

            @Override
            public void onKickResult(int result, long anchorId) {
                super.onKickResult(result, anchorId);
                // The success toast appears only for result 0; other results get just the base
                // handling.
                if (result == 0) {
                    AppUtil.showToastResId(R.string.kk_voice_party_kick_success_tip);
                }
            }

            @Override
            protected void onIncomeList(VoicePartyInComeListInfo listInfo) {
                runOnUiThreadSafe(() -> {
                    // The income list is applied only when the controller's video manager is a
                    // VoicePartySeatPanel.
                    if (controller != null && controller.getVideoManager() != null && controller.getVideoManager() instanceof VoicePartySeatPanel) {
                        ((VoicePartySeatPanel) controller.getVideoManager()).updateIncomeList(listInfo);
                    }
                });

            }

            @Override
            protected void onThemeChange(VoicePartyThemeChangeInfo info) {
                runOnUiThreadSafe(() -> {
                    // A missing info or theme payload is dropped.
                    if (info == null || info.themeInfo == null) return;
                    // Only theme changes whose userId matches this room's id reach the theme
                    // presenter.
                    if (getRoomId() == info.userId) {
                        NullSafe.ifPresent(themePresenter, preview -> preview.onThemeChange(info));
                    }
                });
            }

            @Override
            public void onLevelUpdate(int userId, int charmLevel, int roomLevel, int consumeLevel) {
                super.onLevelUpdate(userId, charmLevel, roomLevel, consumeLevel);
                runOnUiThreadSafe(() -> {
                    // After base handling, levels reach the music layout only for messages with
                    // userId 0, and only when the gift panel is a VoicePartyMusicLayout.
                    if (userId == 0) {
                        if (roomGiftPanel != null && roomGiftPanel instanceof VoicePartyMusicLayout) {
                            ((VoicePartyMusicLayout) roomGiftPanel).updateLevels(charmLevel, roomLevel, consumeLevel);
                        }
                    }
                });
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Tells the music manager mixing is playing and sets the bottom bar's playing flag to true.
     * Among the audio callbacks, this is the only one that sets it true.
     */
    @Override
    public void onMuteChanged() {
        PaytmLog.debug(TAG, "onAudioMixingPlay");
        if (musicMgr != null) {
            musicMgr.onAudioMixingPlay();
        }
        final BottomBar bottomBar = this.bottomBar;
        if (bottomBar != null && bottomBar instanceof VoicePartyBottomBar) {
            ((VoicePartyBottomBar) bottomBar).setMusicPlaying(true);
        }
    }

    @Override
    protected RoomTopOverlay createPopupPanel() {
        // Builds the top overlay as a VoicePartyNoticeRoomView, the type menu item -10 checks for
        // before opening the notice.
        return new VoicePartyNoticeRoomView(getRoomActivity(), rootView2, getRoomId(), getRoomType2(), roomMenuListener, true, popupManager);
    }

    /**
     * Passes state and errorCode on to the music manager as a mixing error and clears the bottom
     * bar's playing flag.
     */
    @Override
    public void onNetworkQuality(int state, int errorCode) {
        PaytmLog.debug(TAG, "onAudioMixingError state = " + state + " errorCode = " + errorCode);
        if (musicMgr != null) {
            musicMgr.onAudioMixingError(state, errorCode);
        }
        final BottomBar bottomBar = this.bottomBar;
        if (bottomBar != null && bottomBar instanceof VoicePartyBottomBar) {
            ((VoicePartyBottomBar) bottomBar).setMusicPlaying(false);
        }
    }

    @Override
    protected int getMode() {
        // Returns the mode value that createMultiController passes into VoicePartyGiftPresenter.
        return 7;
    }
}
