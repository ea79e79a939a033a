/*
 * Builds the voice party version of the vertical live room by overriding the base fragment's
 * factory hooks with voice party seat, bottom bar, notice, music and theme components. The seat
 * presenter is the hub: the cached seat listener, the music layout's song list, the bottom bar's
 * seat and emoji buttons and most socket updates all go through videoPresenter and its seat
 * manager. Socket messages are handled by a wrapper around the base handler, and most updates are
 * posted with runOnUiThreadSafe. Where a message carries a room or user id, it is checked against
 * this room's id. An invite timestamp from the launching intent can mark the viewer as invited,
 * and that flag reaches the presenter whichever of onActivityCreated or createVideoPresenter runs
 * first.
 */
package com.galmeto.meshow.room.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.galmeto.kkcommon.MessageCodeMapper;
import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.kkcommon.struct.RoomGameInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomUserInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.holder.SharedHolder;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.VoicePartyManager;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.VoicePartyMusicLayout;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.VoicePartySeatPanel;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.VoicePartyNoticeRoomView;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.VoicePartyThemePresenter;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.VoicePartyMicPresenter;
import com.galmeto.meshow.room.multimic.MultipleAudienceManager;
import com.galmeto.meshow.room.multimic.MultipleVideoManager;
import com.galmeto.meshow.room.vert.control.managers.BottomBarManager;
import com.galmeto.meshow.room.overlay.RoomTopOverlay;
import com.galmeto.meshow.room.overlay.ForwardingRoomListener;
import com.galmeto.meshow.room.overlay.RoomGiftPopup;
import com.galmeto.meshow.room.message.SocketMessageHandler;
import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.parser2.MicEvent;
import com.galmeto.meshow.struct.SayHiInfo;
import com.galmeto.meshow.struct.VoicePartyInComeListInfo;
import com.galmeto.meshow.struct.VoicePartyThemeChangeInfo;

import java.util.List;

public class VoicePartyRoomFragment extends VerticalLiveFragment {
    private static final String TAG = VoicePartyRoomFragment.class.getSimpleName();
    /**
     * Created only in initPanels, so theme changes that arrive before then are dropped.
     */
    private VoicePartyThemePresenter themeMgr;
    /**
     * Null means no recent invite; onActivityCreated only ever sets it to true, and
     * createVideoPresenter forwards it only when it is non-null.
     */
    private Boolean isInvited;  

    @Override
    public int getRoomType() {
        return MessageCodeMapper.encodeRecvType(31);
    }

    @Override
    protected MultipleVideoManager.MicHost createVideoListener() {
        // The listener is built once and cached in videoListener, so repeated calls return the
        // same object; createVideoPresenter casts it to CallSeatListener, and that cast holds for
        // the instance made here.
        if (videoListener == null) {
            videoListener = new VoicePartyMicPresenter.CallSeatListener() {
                @Override
                public boolean isReady() {
                    return checkLogin();
                }

                @Override
                public void onUserBlocked(long userId) {
                    enterRoomById(userId);
                }

                @Override
                public void onSeatSelected(RoomUserInfo singer) {
                    // giftPopup is the VoicePartyMusicLayout built in createGiftPopup, so the
                    // selected seat's user becomes its song info; any other popup type is left
                    // alone.
                    if (giftPopup != null && giftPopup instanceof VoicePartyMusicLayout) {
                        ((VoicePartyMusicLayout) giftPopup).setSongInfo(singer);
                    }
                }

                @Override
                public void onSeatUpdated(RoomMember member, boolean mute, boolean isMicOpen) {

                }

                @Override
                public RoomController getRoom() {
                    return VoicePartyRoomFragment.this.getRoom();
                }

                @Override
                public int getMicState() {
                    return getTopMargin();
                }

                @Override
                public void onTouch(MotionEvent ev) {
                    // The touch is dropped when there is no touch manager or it has no touch
                    // listener.
                    if (touchManager == null || touchManager.getTouchHandler() == null) return;

                    // Touches from the seat area are handed to the touch manager's handler with
                    // its clear view as the touched view.
                    touchManager.getTouchHandler().onTouch(touchManager.getClearView(), ev);
                }

            };
        }
        return videoListener;
    }

    /**
     * Listener for the music layout set in createGiftPopup; of its hooks, only entering a room,
     * following a user and supplying the song list do any work here.
     */
    private VoicePartyMusicLayout.VoicePartyMusicCallback micCallback = new VoicePartyMusicLayout.VoicePartyMusicCallback() {

        @Override
        public void onEnterRoom(long userId) {
            enterRoomById(userId);
        }

        @Override
        public void onMicStateChange(long userId, boolean isMicOpen) {

        }

        @Override
        public void onUserSelected(long userId) {

        }

        @Override
        public void onFollowUser(long userId) {
            follow(userId);
        }

        // The host's room plays the music; the viewer's has nothing to do for the pop's events
        // beyond what the music layout does itself.
        @Override
        public void onUserResult(long userId, boolean success) {
        }

        @Override
        public void onSeatClick(long seatIndex) {
        }

        @Override
        public void onMusicPlay(long musicId) {
        }

        @Override
        public void onAction(long action) {
        }

        @Override
        public List<RoomUserInfo> getSongList() {
            // The song list is the seat list of the presenter's seat manager, so it is null
            // whenever no presenter exists yet.
            MultipleVideoManager manager = videoPresenter;
            return manager != null ? manager.getSeatManager().getSeats() : null;
        }
    };

    @Override
    protected int getEngineType() {
        return 3;
    }

    @Override
    @NonNull
    protected RoomTopOverlay createSidePanel() {
        // The notice view built here is what onGameSelected looks for when the notice entry, id
        // -10, is chosen.
        return new VoicePartyNoticeRoomView(getRoomActivity(), rootView, getRoomId(), getRoomType2(), playerListener,
                popupWindow);
    }

    @Override
    protected BottomBarManager createBottomBar() {
        // The forwarding listener passes every call it does not override to bottomBarListener; the
        // overrides below handle the more-menu entries and the seat-only buttons.
        return new VoicePartyManager(getRoomActivity(), rootView, popupWindow, new ForwardingRoomListener(bottomBarListener)
        {
            @Override
            public void onGameSelected(RoomGameInfo game) {
                if (game == null) return;
                // Negative ids are fixed menu entries, each handed to menuListener and reported
                // under its own event label; for example, id -4 calls menuListener.onGameClick and
                // reports topup_click.
                switch (game.gameId) {
                    case -1:
                        menuListener.onGameClick(game);
                        EventReporter.report("voice_party_room_more", "beansBag_click");
                        break;
                    case -2:
                        menuListener.onGameClick(game);
                        EventReporter.report("voice_party_room_more", "vip_click");
                        break;
                    // Ids -13 and -12 are accepted but neither handled nor reported.
                    case -13:
                    case -12:
                        break;
                    case -3:
                        menuListener.onGameClick(game);
                        EventReporter.report("voice_party_room_more", "store_click");
                        break;
                    case -8:
                        menuListener.onGameClick(game);
                        EventReporter.report("voice_party_room_more", "myTask_click");
                        break;
                    case -4:
                        menuListener.onGameClick(game);
                        EventReporter.report("voice_party_room_more", "topup_click");
                        break;
                    case -7:
                        menuListener.onGameClick(game);
                        EventReporter.report("voice_party_room_more", "record_click");
                        break;
                    // The inbox entry goes to the base fragment's showInbox rather than to
                    // menuListener.
                    case -11:
                        super.showInbox();
                        EventReporter.report("voice_party_room_more", "inbox_click");
                        break;
                    case -10:
                        // The notice entry is handled by the side panel only when slidePanel is
                        // the VoicePartyNoticeRoomView from createSidePanel; the click is reported
                        // either way.
                        if (slidePanel != null && slidePanel instanceof VoicePartyNoticeRoomView) {
                            ((VoicePartyNoticeRoomView) slidePanel).onNoticeClick();
                        }
                        EventReporter.report("voice_party_room_more", "roomNotice_click");
                        break;
                    default:
                        menuListener.onGameClick(game);
                        // Only positive ids are reported, with an empty name when gameName is
                        // null; zero and unlisted negative ids still reach menuListener but are
                        // not reported.
                        if (game.gameId > 0)
                            EventReporter.reportWithParams("voice_party_room_more", "game_click", "gameName", game.gameName == null ? "" : game.gameName);
                        break;
                }
            }

            // The voice party's bottom line needs nothing of its own when the room's views show or
            // hide.
            @Override
            public void onShow() {
            }

            @Override
            public void onHide() {
            }

            @Override
            public void onSyncSeatClick() {
                //只有嘉宾才有此功能
                if (videoPresenter != null && videoPresenter instanceof VoicePartyMicPresenter) {
                    // A viewer who is not on a seat gets a toast instead of the sync; nothing
                    // happens at all when the presenter is not a VoicePartyMicPresenter.
                    if (!videoPresenter.getSeatManager().isSelfOnSeat()) {
                        AppUtil.showToastResId(R.string.kk_voice_party_on_guest_btn_limit);
                    } else {
                        ((VoicePartyMicPresenter)videoPresenter).syncSelfSeat();
                    }
                }
            }

            @Override
            public void onEmojiClick() {
                //只有嘉宾才有此功能
                if (videoPresenter != null && videoPresenter instanceof VoicePartyMicPresenter) {
                    // Same seat check as the sync button: viewers off a seat see the limit toast,
                    // and seated ones get the emoji popup.
                    if (!videoPresenter.getSeatManager().isSelfOnSeat()) {
                        AppUtil.showToastResId(R.string.kk_voice_party_on_guest_btn_limit);
                    } else {
                        ((VoicePartyMicPresenter)videoPresenter).showEmojiPopup();
                    }
                }
            }
        });
    }

    @Override
    protected VoicePartyMicPresenter createVideoPresenter() {
        VoicePartyMicPresenter voicePartyMicPresenter = new VoicePartyMicPresenter(getRoomActivity(), getEngineType(), rootView, popupWindow, (VoicePartyMicPresenter.CallSeatListener) createVideoListener());
        // isInvited is set in onActivityCreated, so this covers the case where the presenter is
        // created after the invite check; the other order is handled there.
        if (isInvited != null) {
            voicePartyMicPresenter.setPendingCall(isInvited);
        }
        return voicePartyMicPresenter;
    }

    @Override
    public MessageListener createRoomAdapter() {
        // Wraps the base adapter and routes voice party messages to the seat presenter, the seat
        // panel and the theme presenter.
        return new SocketMessageHandler(super.createRoomAdapter())
        {
            @Override
            protected void onMicUserUpdate(long userId, int roomMode, int micIndex, long curPrice) {
                // The null checks run inside the posted block, so they test the presenter as it is
                // when the block runs.
                runOnUiThreadSafe(()-> {
                    if (videoPresenter != null && videoPresenter.getSeatManager() != null) {
                        videoPresenter.getSeatManager().updateMicUser(userId, roomMode, micIndex, curPrice);
                    }
                });
            }

            @Override
            protected void onMicBalanceUpdate(int micIndex, long balance) {
                runOnUiThreadSafe(()-> {
                    if (videoPresenter != null && videoPresenter.getSeatManager() != null) {
                        videoPresenter.getSeatManager().updateMicBalance(micIndex, balance);
                    }
                });
            }

            @Override
            public void onMicEvent(MicEvent event) {
                // The base handling runs first; the gift step only applies when the event's user
                // id equals this room's id.
                super.onMicEvent(event);
                if (getRoomId() == event.getUserId()) {
                    MultipleAudienceManager presenter = videoPresenter;
                    if (presenter != null && presenter instanceof VoicePartyMicPresenter) {
                        ((VoicePartyMicPresenter) presenter).onSendGift(event.getArg1(),
                                event.getArg2(),
                                event.getArg3(),
                                event.getArg4());
                    }
                }
            }

            @Override
            public void onSayHi(SayHiInfo info) {
            }

            @Override
            protected void onRoomBalanceUpdate(long anchorId, long balance, int roomMode, int tLeft, int uLeft) {
                runOnUiThreadSafe(()-> {
                    // Balance updates for another anchor are ignored, so only this room's seat
                    // manager is changed.
                    if (anchorId != getRoomId()) return;
                    if (videoPresenter != null && videoPresenter.getSeatManager() != null) {
                        videoPresenter.getSeatManager().updateRoomBalance(balance, roomMode, tLeft, uLeft);
                    }
                });
            }

            @Override
            protected void onIncomeList(VoicePartyInComeListInfo infolist){
                runOnUiThreadSafe(()-> {
                    // Income lists need the seat panel itself; with any other video manager type
                    // the list is dropped.
                    if (videoPresenter != null && videoPresenter.getVideoManager() != null && videoPresenter.getVideoManager() instanceof  VoicePartySeatPanel){
                        ((VoicePartySeatPanel)videoPresenter.getVideoManager()).updateIncomeList(infolist);
                    }
                });
            }

            @Override
            protected void onThemeChange(VoicePartyThemeChangeInfo voicePartyThemeChangeInfo) {
                runOnUiThreadSafe(()-> {
                    // A change without theme info, or for a different user id than this room's, is
                    // ignored; NullSafe.ifPresent skips it while themeMgr is still unset.
                    if (voicePartyThemeChangeInfo != null && voicePartyThemeChangeInfo.themeInfo != null) {
                        if (getRoomId() == voicePartyThemeChangeInfo.userId) {
                            NullSafe.ifPresent(themeMgr, mgr -> mgr.onThemeChange(voicePartyThemeChangeInfo));
                        }
                    }
                });
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The extra holds seconds and is turned into milliseconds below; a missing extra gives 0,
        // whose gap from the current time is far over a day, so the viewer is not marked invited.
        long timestamp = getActivity().getIntent().getLongExtra("voice_party_invite_timestamp", 0);
        timestamp *= 1000;
        long currentTime = System.currentTimeMillis();
        long tiemDistance = currentTime - timestamp;
        // treated as invited when the invite is at most one day old
        if (tiemDistance <= 1000 * 60 * 60 * 24) {
            isInvited = new Boolean(true);
            // Covers a presenter that already exists; if it is created later, createVideoPresenter
            // reads isInvited instead.
            if (videoPresenter != null && videoPresenter instanceof VoicePartyMicPresenter) {
                ((VoicePartyMicPresenter) videoPresenter).setPendingCall(isInvited);
            }
        }

        // Logs the computed times and the resulting flag, which is still null when the check
        // failed.
        com.paytm.pgsdk.PaytmLog.debug(TAG,"onActivityCreated  currentTime = " +  currentTime + " timestamp = " + timestamp +
                " tiemDistance = " + tiemDistance +
                " mIsInvited = " + isInvited);
    }

    @Override
    protected View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_voice_party_vert_fragment, container, false);
    }

    @Override
    protected RoomGiftPopup createGiftPopup() {
        // The music layout serves as the gift popup; onSeatSelected relies on this type to pass it
        // the selected singer.
        VoicePartyMusicLayout panel = new VoicePartyMusicLayout(getRoomActivity(), rootView, createChatPanelListener(), popupWindow, menuDialog, getRoomId(), getRoomType2(), getRoom());
        panel.setListener(micCallback);
        panel.setAutoPlay(false);
        return panel;
    }

    @Override
    protected void initPanels() {
        // The base panels are set up first; the theme presenter is then built on rootView, and
        // from then on theme changes are handled.
        super.initPanels();
        themeMgr = new VoicePartyThemePresenter(getRoomActivity(), rootView);
        // The shared holder's value is cleared each time the panels are set up.
        SharedHolder.getInstance().setValue(null);
    }
}
