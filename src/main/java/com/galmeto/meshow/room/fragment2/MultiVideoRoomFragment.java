/*
 * Runs a multi-seat video room on top of the vertical room fragment. initPanels marks the room as
 * multi-video and builds a MultipleAudienceManager, which gets the MicHost from
 * createVideoListener; that host calls back into this fragment for touches, login checks, the room
 * and the seat popup. Server events come in through the MessageWrapper from createRoomAdapter.
 * Most of its callbacks move to the UI thread and update the audience manager's seat manager when
 * their result code is 0. Seat taps open the VoicePartySeatPop from createGiftPopup, and its
 * actions go to the lazily built seatListener, which sends kick and mute requests back through the
 * audience state.
 */
package com.galmeto.meshow.room.fragment2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.MessageCodeMapper;
import com.galmeto.kkcommon.room.RoomStateController;
import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.parser2.MicEvent;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.struct.RoomUserInfo;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.date.DateBarAdapter;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.VoicePartyManager;
import com.galmeto.meshow.room.overlay.DateBar;
import com.galmeto.meshow.room.overlay.RoomGiftPopup;
import com.galmeto.meshow.room.overlay.RoomMenuPopupHolder;
import com.galmeto.meshow.room.overlay.ToolbarPresenter;
import com.galmeto.meshow.room.multimic.MultipleAudienceManager;
import com.galmeto.meshow.room.multimic.MultipleVideoManager;
import com.galmeto.meshow.room.multimic.VoicePartySeatPop;
import com.galmeto.meshow.room.poplayout.UserInfoPop;
import com.galmeto.meshow.room.sns.message.MessageWrapper;

import java.util.List;

public class MultiVideoRoomFragment extends VertRoomFragment{
    /**
     * Assigned in initPanels. Most message callbacks below use it directly, so they expect
     * initPanels to have run.
     */
    protected MultipleAudienceManager videoPresenter;
    /**
     * Cached by createVideoListener, so every presenter built here shares one MicHost.
     */
    protected MultipleVideoManager.MicHost videoListener;
    @Override
    protected DateBar createLoadingBar() {
        return new DateBarAdapter(rootView);
    }

    /**
     * Returns 2 here and 1 in VerticalLiveFragment. Besides being passed to the audience manager,
     * the value gates the chat-message step in onMicEvent, which runs only for 2.
     */
    protected int getEngineType(){
        return 2;
    }

    /**
     * Called from initPanels. The listener comes from createVideoListener, so repeated calls reuse
     * the same MicHost.
     */
    protected MultipleAudienceManager createVideoPresenter() {
        return new MultipleAudienceManager(getRoomActivity(), getEngineType(), rootView, popupWindow
                , createVideoListener());
    }

    /**
     * Built on first use by initSeatListener, then attached to the seat popup each time
     * onSeatUpdated shows a member.
     */
    protected UserInfoPop.UserActionListener seatListener;

    /**
     * Builds the anonymous MicHost only on the first call and returns the cached one afterwards.
     */
    protected MultipleVideoManager.MicHost createVideoListener() {
        if (videoListener == null) {
            videoListener = new MultipleVideoManager.MicHost() {
                @Override
                public void onSeatUpdated(RoomMember member, boolean canClick, boolean showEmoji) {
                    // With no gift popup nothing is refreshed. For a VoicePartySeatPop with a
                    // member, the seat listener is built before setPopListener so the popup is
                    // never handed a null listener. onResumeRefresh still runs when member is
                    // null.
                    if (giftPopup == null) return;
                    if (giftPopup instanceof VoicePartySeatPop && member != null) {
                        initSeatListener();
                        ((VoicePartySeatPop) giftPopup).showPopupWith(member, canClick, showEmoji);
                        ((VoicePartySeatPop) giftPopup).setPopListener(seatListener);
                    }
                    giftPopup.onResumeRefresh();
                }

                @Override
                public void onTouch(MotionEvent event) {
                    // Touches on the video area go to the same handler as the clear view, but only
                    // while both the touch manager and its handler exist.
                    if (touchManager != null && touchManager.getTouchHandler() != null) {
                        touchManager.getTouchHandler().onTouch(touchManager.getClearView(), event);
                    }
                }
                @Override
                public int getMicState() {
                    // Reports the pixel top margin from getTopMargin, 97 dp converted for this
                    // activity.
                    return getTopMargin();
                }

                @Override
                public RoomStateController getRoom() {
                    return MultiVideoRoomFragment.this.getRoom();
                }

                @Override
                public boolean isReady() {
                    // Ready means the login check passes.
                    return checkLogin();
                }

                @Override
                public void onUserBlocked(long userId) {

                }
            };
        }
        return videoListener;
    }
    /**
     * Kick and mute act only on a uid the seat manager currently holds in a seat. An off-seat uid
     * is ignored, with no request and no report.
     */
    protected void initSeatListener(){
        if (seatListener == null) {
            seatListener = new UserInfoPop.UserActionListener() {
                @Override
                public void onKickClick(long kickId) {
                    RoomUserInfo roomUserInfo = videoPresenter.getSeatManager().getSeatByUserId(kickId);
                    if (roomUserInfo != null) {
                        // The remove request is keyed by user id, while the mute request below
                        // uses the seat's seatIndex.
                        videoPresenter.getAudienceState().sendSeatUserRemove(kickId);
                        EventReporter.reportAction("multi_video_host_set_fubar_page","disconnect");
                    }
                }

                @Override
                public void onAudioStateClick(long audioCtrlId, boolean start) {
                    RoomUserInfo roomUserInfo = videoPresenter.getSeatManager().getSeatByUserId(audioCtrlId);
                    if (roomUserInfo != null) {
                        // start is forwarded unchanged as the mute flag for that seat index.
                        videoPresenter.getAudienceState().sendSeatMute(roomUserInfo.seatIndex, start);
                        EventReporter.reportAction("multi_video_host_set_fubar_page","mute");
                    }
                }

                @Override
                public void onAvatarClick(long uid) {
                    enterRoomById(uid);
                }

                @Override
                public void onFollowClick(long followId) {
                    follow(followId);
                }
            };
        }
    }

    @Override
    public int getRoomType() {
        // Receive type 23 here, against 1 in VertRoomFragment and 24 in VerticalLiveFragment.
        return MessageCodeMapper.encodeRecvType(23);
    }

    @Override
    public int getTopMargin() {
        // 77 + 20 = 97 dp, against 83 dp in VertRoomFragment. The MicHost also reports this value
        // through getMicState.
        return AppUtil.dpToPxWithContext(getRoomActivity(), 77+20);
    }

    @Override
    public MessageListener createRoomAdapter() {
        // super.createRoomAdapter returns the cached ListMessageWrapper of VertRoomFragment. Each
        // call here wraps it in a new MessageWrapper, and the captured messageListener is also
        // where onMicEvent forwards announcements.
        MessageListener messageListener = super.createRoomAdapter();
        return new MessageWrapper(messageListener){

            @Override
            public void onMuteStateChanged(int result, final int onOff) {
                runOnUiThreadSafe(() -> {
                    // Result 0 applies the new mute state. The toast shows only when onOff is 1,
                    // so an unmute updates silently. Any other result changes nothing.
                    if (result == 0) {
                        videoPresenter.getSeatManager().setMuted(onOff);
                        if (onOff == 1) {
                            AppUtil.showToastMessage(AppUtil.getResStringApp(R.string.kk_muted_by_anchor));
                        }
                    }
                 });

            }

            @Override
            public void onHeatChanged(int rst, final int heat) {
                runOnUiThreadSafe(()->{
                    if (rst == 0) {
                        videoPresenter.getSeatManager().setHeat(heat);
                    }
                });
            }

            @Override
            public void onMicEvent(MicEvent event) {
                // The event is announced through the parent listener first, on the calling thread,
                // before any check below.
                if (messageListener != null) {
                    messageListener.onAnnounce(event);
                }
                // Runs only for engine type 2, a valid event and an event user equal to the local
                // user. The gift id is turned into an animation path and sent as a chat message,
                // so with engine type 1 in VerticalLiveFragment this never runs.
                if (getEngineType() == 2 && event != null && videoPresenter != null && event.getUser() != null && event.getUser().getUserId() == LocalSettings.getInstance().getUserId()
                        && event.isValid()) {
                    String giftImgUrl = AppUtil.getRoomGiftAnimationPath(event.getGiftId());
                    videoPresenter.sendChatMessage(giftImgUrl);
                }
            }

            @Override
            public void onSeatUserUpdated(int rst, RoomUserInfo info) {
                runOnUiThreadSafe(()->{
                    if (rst == 0) {
                        videoPresenter.getSeatManager().updateSeat(info);
                    }
                });
            }

            @Override
            public void onUserLeft(int rst, long uid) {
            }

            @Override
            public void onMicRequested(final int rst, UserInfo info) {
                runOnUiThreadSafe(()->{
                    // Result 0 queues the requester and confirms. Code 12 shows the request-limit
                    // toast. Any other code shows a generic failure toast without touching the
                    // queue.
                    if (rst == 0) {
                        AppUtil.showToastResId(R.string.kk_req_mic_tip);
                        videoPresenter.getSeatManager().addToQueue(info);
                    } else if (rst == 12) {
                        AppUtil.showToastResId(R.string.kk_request_mic_num_limited);
                    } else {
                        AppUtil.showToastResId(R.string.send_request_failed);
                    }
                });
            }

            @Override
            public void onMicRequestCancelled(final int rst, final long uid) {
                runOnUiThreadSafe(()->{
                    // The queue entry is removed and the toast shown only on result 0.
                    if (rst == 0) {
                        videoPresenter.getSeatManager().removeFromQueue(uid);
                        AppUtil.showToastResId(R.string.kk_req_mic_cancel);
                    }
                });
            }

            @Override
            public void onUserRemoved(int result, int costPrice, long userId) {
                runOnUiThreadSafe(()->{
                    if (result == 0) {
                        // On success a VoicePartySeatPop first clears the removed user, and then
                        // the seat manager kicks them from their seat.
                        if (giftPopup instanceof VoicePartySeatPop) {
                            ((VoicePartySeatPop) giftPopup).clearPopupUser(userId);
                        }
                        videoPresenter.getSeatManager().kickSeatUser(userId);
                    }
                });
            }

            @Override
            public void onMicDisconnected(int rst, final long uid) {
                runOnUiThreadSafe(()->{
                    if (rst == 0) {
                        // The seat is cleared for whoever was disconnected. The toast appears only
                        // when that uid is the current user taken from CommonSetting.
                        videoPresenter.getSeatManager().kickSeatUser(uid);
                        if (uid == CommonSetting.getInstance().getUserId()) {
                            AppUtil.showToastMessage(AppUtil.getResStringApp(R.string.kk_disconnected_by_anchor));
                        }
                    }
                });
            }

            @Override
            public void onSeatStateChanged(int rst, int seatId, int op, int stState) {
                runOnUiThreadSafe(()->{
                    if (rst == 0) {
                        videoPresenter.getSeatManager().setSeatEffect(seatId, op, stState);
                        // stState 1 turns the popup's emoji flag on and any other value turns it
                        // off. Example: with seatId 3 and the local user on seat 3, op 1 enables
                        // the bottom bar mic and op 0 disables it. seatId 0 never matches.
                        boolean showEmojiFlag = stState == 1;
                        if (giftPopup instanceof VoicePartySeatPop) {
                            ((VoicePartySeatPop) giftPopup).setShowEmojiFlag(showEmojiFlag);
                        }
                        // Only the seat of the current user toggles its own mic state
                        if (seatId > 0 && seatId == videoPresenter.getSeatManager().getSeatNoByUserId(LocalSettings.getInstance().getUserId())
                                && bottomBar != null && bottomBar instanceof VoicePartyManager) {
                            ((VoicePartyManager) bottomBar).setMicEnabled(op == 1);
                        }
                    }
                });
            }

            @Override
            public void onHostMuteChanged(int rst, int hostId, boolean isMute) {
                runOnUiThreadSafe(()->{
                    if (rst == 0) {
                        // The flag is inverted: isMute true sets the host's mic state to false.
                        videoPresenter.getSeatManager().setMicState(hostId, !isMute);
                    }
                });
            }

            @Override
            public void onSeatListUpdated(List<RoomUserInfo> list) {
                runOnUiThreadSafe(()->{
                    // No result code here: the whole user list is replaced and the date bar
                    // redrawn. The cast relies on createLoadingBar returning a
                    // DateBarAdapter.
                    videoPresenter.getSeatManager().setSeats(list);
                    ((DateBarAdapter)loadingBar).refresh();
                });
            }

            @Override
            public void onHeatsChanged(int rst, int heat1, int heat2) {
                runOnUiThreadSafe(()->{
                    if (rst == 0) {
                        // On success both heat values go to the seat manager as they arrived.
                        videoPresenter.getSeatManager().setHeats(heat1, heat2);
                    }
                });
            }

        };

    }

    @Override
    protected View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, which only supplies layout params.
        return inflater.inflate(R.layout.kk_meshow_vert_multiple_video_fragment, container, false);
    }

    @Override
    protected ToolbarPresenter createRoomPanel(View rootView) {
        // Same list and follow actions as VertRoomFragment, plus a back handler.
        RoomToolbarActions listener = new RoomToolbarActions(topBarListener) {

            @Override
            public void onListClick() {
                touchManager.setSlipEnabled(false);
                roomPopupController.showListPopup(getRoomId());
                EventReporter.reportEvent(getRoomActivity(), "300", "30005");
            }

            @Override
            public void onFollowClick() {
                follow(getRoomId());
            }

            @Override
            public void onBackClick() {
                // While the current user is seated or queued, back opens the end-mic dialog
                // instead of leaving. With no presenter yet, or neither condition true, the normal
                // back runs.
                if (videoPresenter != null && (videoPresenter.getSeatManager().isSelfOnSeat() || videoPresenter.getSeatManager().isSelfInQueue())) {
                    videoPresenter.showEndMicDialog();
                } else {
                    super.onBackClick();
                }
            }
        };
        return new RoomMenuPopupHolder(getRoom(), getActivity(), rootView, listener);
    }

    @Override
    protected RoomGiftPopup createGiftPopup() {
        // Returning a VoicePartySeatPop is what makes the instanceof checks in the seat and
        // message callbacks succeed in this fragment.
        return new VoicePartySeatPop(getRoomActivity(), rootView, createChatPanelListener(), popupWindow, menuDialog, getRoomId(), getRoomType2(), getRoom());
    }

    @Override
    protected void showNodeImage(RoomNode node, Bitmap bitmap) {
        super.showNodeImage(node, bitmap);
        // The presenter hears about the room change after the parent has shown the node image.
        // This is skipped while videoPresenter is unset.
        if (videoPresenter != null) {
            videoPresenter.onRoomChange();
        }
    }

    @Override
    protected void updateNodeImage(RoomNode node, Bitmap bitmap) {
        super.updateNodeImage(node, bitmap);
        if (videoPresenter != null) {
            videoPresenter.onRoomChange();
        }
    }

    @Override
    protected void initPanels() {
        super.initPanels();
        // The room is flagged as multi-video before the presenter is created.
        room.setMultiVideo(true);
        videoPresenter = createVideoPresenter();
        // The chat list height is set 300 ms later through handler, and only if chatPanel exists
        // by then. It equals fallbackHeight - fixedWidth - 404 dp, since 83 + 50 + 286 - 15 = 404.
        handler.postDelayed(() -> {
            if (chatPanel != null) {
                int height = AppEnvironment.fallbackHeight - AppUtil.dpToPx(83) - AppUtil.dpToPx(50) - AppEnvironment.fixedWidth - AppUtil.dpToPx(286) + AppUtil.dpToPx(15);
                chatPanel.setListHeight(height);
            }
        }, 300);
    }

    @Override
    protected void updateChatHeight(int videoHeight) {
    }
}
