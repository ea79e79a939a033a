/*
 * Drives the portrait streaming screen for a host: it builds the preview, PK, gift, ranking and
 * say-hi panels on top of BasePushFragment and routes their callbacks back into one another. Most
 * behaviour branches on isHappyPkActive(), which moves the video down 83dp, drops the room
 * background, takes gift regions from the PK manager and lets PK handle mic and surface events. PK
 * popups share the single popupLayer: every show path first dismisses whatever is showing, then
 * shows its panel anchored at the bottom. Room socket messages arrive through createRoomAdapter
 * and are pushed onto the UI thread before touching views.
 */
package com.galmeto.meshow.push.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.galmeto.bangim.common.util.LogUtil;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.MessageKindFlags;
import com.galmeto.kkcommon.callback.BiConsumer;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.sns.message.MessageFactory;
import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.message.parser.PkInviteParser;
import com.galmeto.kkcommon.sns.parser2.MicEvent;
import com.galmeto.kkcommon.sns.parser2.ProgRoomChangeParser;
import com.galmeto.kkcommon.sns.parser2.SeatEvent;
import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomSummary;
import com.galmeto.kkcommon.struct.UserIdItem;
import com.galmeto.kkcommon.struct.ChatUser;
import com.galmeto.kkcommon.struct.PkProp;
import com.galmeto.kkcommon.struct.VideoMeta;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ExecutableTask;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.bottombar.HappyPkManager;
import com.galmeto.meshow.push.bottombar.PasterPanel;
import com.galmeto.meshow.push.bottombar.PkMatchingButtonManager;
import com.galmeto.meshow.push.bottombar.StreamerSayHi;
import com.galmeto.meshow.push.overlay.AsyncPanelPresenter;
import com.galmeto.meshow.push.overlay.DismissListener;
import com.galmeto.meshow.push.overlay.JumpCountdownToast;
import com.galmeto.meshow.push.overlay.ModePanelPresenter;
import com.galmeto.meshow.push.overlay.PanelActions;
import com.galmeto.meshow.push.overlay.PresenterCallbacks;
import com.galmeto.meshow.push.overlay.PreviewPanel;
import com.galmeto.meshow.push.pk.PkInvitingPopup;
import com.galmeto.meshow.push.pk.PkMatchingPopup;
import com.galmeto.meshow.push.pk.SeasonRankPop;
import com.galmeto.meshow.room.poplayout.PropsPop;
import com.galmeto.meshow.room.poplayout.RoomMemMenuPopup;
import com.galmeto.meshow.room.sns.message.PushMessageListener;
import com.galmeto.meshow.room.message.RankApi;
import com.galmeto.meshow.room.overlay.ChatPanel;
import com.galmeto.meshow.room.overlay.ForwardingRoomController;
import com.galmeto.meshow.room.ui.live.overlay.GiftPlayerManager;
import com.galmeto.meshow.room.overlay.GiftUserCallback;
import com.galmeto.meshow.room.overlay.PkEntranceController;
import com.galmeto.meshow.room.overlay.PopupController;
import com.galmeto.meshow.room.overlay.RoomGiftCallback;
import com.galmeto.meshow.room.overlay.RoomPanelCallback2;
import com.galmeto.meshow.room.ui.live.overlay.VideoLayoutManager;
import com.galmeto.meshow.room.overlay.WeeklyStarHolder;
import com.galmeto.meshow.room.pkseason.PkSeasonPanel;
import com.galmeto.meshow.struct.RoomSayHiInfo;
import com.galmeto.meshow.struct.SayHiInfo;
import com.galmeto.meshow.struct.WeekGiftChangedInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MeshowVertPushFragment extends BasePushFragment {
    /**
     * Log tag shared by this fragment's debug output.
     */
    private final static String TAG = MeshowVertPushFragment.class.getSimpleName();
    /**
     * Central PK state holder, created in initControllers; most PK checks here are null-guarded
     * against it because listeners can fire before or after it exists.
     */
    private HappyPkManager pkManager;
    /**
     * Weekly star bar; callbacks use it without a null check, so they rely on initControllers
     * having created it.
     */
    private WeeklyStarHolder pkRankManager;
    private PkEntranceController floatingViewManager;
    /**
     * Preview-screen actions: party buttons switch the push mode (true for voice, false for
     * video), and startLive hides the preview before checking the network and reporting the start
     * event.
     */
    private PreviewPanel.PreviewCallback previewListener = new PreviewPanel.PreviewCallback() {
        @Override
        public void selectLive() {
        }

        @Override
        public void selectVideoParty() {
            getRoomActivity().changeToMultiAudioOrVideoPush(false);
        }

        @Override
        public void selectVoiceParty() {
            getRoomActivity().changeToMultiAudioOrVideoPush(true);
        }

        @Override
        public int getSelectedType() {
            return getRoomType2();
        }

        @Override
        public void onPreviewReset() {
            if (getRoomActivity() != null) {
                getRoomActivity().setPreviewVisible(true);
            }
        }

        @Override
        public void startLive() {
            getRoomActivity().setPreviewVisible(false);
            ensureNetworkForPush();
            EventReporter.report("400", "40001");
        }

        @Override
        public void openBeauty() {
            if (streamController != null) {
                streamController.showBeautyPanel();
            }
        }

        @Override
        public void switchCamera() {
            getRoomActivity().switchCamera();
        }
    };
    private PreviewPanel previewManager;
    private PkSeasonPanel happyPkManager;
    /**
     * Button shown while an incoming PK invitation is pending; onInviteVisibility toggles it
     * without a null check, so it must be bound in initControllers before the PK manager can
     * report invites.
     */
    private ImageView happyPkAcceptBtn;
    private GiftPlayerManager giftPlayerManager;
    private VideoLayoutManager videoLayoutManager;
    private StreamerSayHi sayHiManager;
    private SeasonRankPop inviteManager;
    private SeasonRankPop.SeasonRankListener inviteListener;
    private PkMatchingPopup matchPanel;
    private PkMatchingPopup.MatchCancelListener matchListener;
    private PkInvitingPopup invitePanel;
    /**
     * Clicking the accept button asks the PK manager to reopen the dialog for the pending
     * invitation.
     */
    View.OnClickListener acceptClickListener = view -> pkManager.showInviteDialogFromInfo();
    protected PasterPanel giftManager;
    /**
     * Deferred PK-start task set by onShowCard when the PK layout is not square; onGiftPanelClosed
     * runs it once and clears it.
     */
    ExecutableTask pendingPkRunnable;
    /**
     * In-memory list of user id entries whose JSON form is saved as the check-click PK flag by
     * startPkInvite; it starts empty for each fragment instance.
     */
    private List<UserIdItem> inviteList;
    /**
     * Forwards taps on the matching button to handleMatchingState with the state the button
     * reports.
     */
    PkMatchingButtonManager.PkMatchingListener matchingListener = new PkMatchingButtonManager.PkMatchingListener() {
        @Override
        public void onMatchingClick(HappyPkManager.MatchingState matchingState) {
            handleMatchingState(matchingState);
        }
    };
    private PkMatchingButtonManager matchingButtonManager;
    /**
     * Supplies the props popup with the two PK sides and handles clicks on its entries; the
     * clicked ChatUser is cast to PkProp, so entries must be PkProp instances.
     */
    GiftUserCallback propsPopCallback = new GiftUserCallback() {
        @Override
        public RoomSummary getCurrentUser() {
            if (pkManager != null) {
                return pkManager.getLeftTeamInfo();
            }
            return null;
        }

        @Override
        public void showUserInfo(long targetId, String uLevel, ChatUser aInfo, boolean operable, boolean isFramily, boolean isOwner) {
            if (aInfo == null) {
                return;
            }
            liveController.addGiftMessage(targetId, uLevel, aInfo, operable, isFramily, isOwner);
        }

        @Override
        public RoomSummary getTargetUser() {
            if (pkManager != null) {
                return pkManager.getPkTargetInfo();
            }
            return null;
        }

        @Override
        public void onAvatarClick(ChatUser aInfo, View aView) {
            if (aInfo == null) {
                return;
            }
            if (pkPopLayout != null) pkPopLayout.setContentView(aView);
            if (pkPopLayout != null) pkPopLayout.onPropChanged((PkProp) aInfo);

        }

        @Override
        public void onNameClick(ChatUser aInfo, View aView) {
            if (aInfo == null) return;
            if (pkPopLayout != null) pkPopLayout.setContentView(aView);
            // Type 0 entries refresh the props popup; any other type opens a private chat with the
            // entry's id, unless mystery mode is on, in which case a toast is shown instead.
            if (((PkProp) aInfo).type == 0) {
                if (pkPopLayout != null) pkPopLayout.onPropChanged((PkProp) aInfo);
            } else {
                if (CommonSetting.getInstance().isMysteryMode()) {
                    AppUtil.showToastMessage(getString(R.string.kk_mystery_cant_date));
                } else
                    navigator.onMessage(MessageFactory.createChatIntent(((PkProp) aInfo).id));
            }
        }
    };
    private PropsPop pkPopLayout;
    /**
     * Reflects PK manager state in the bottom-bar buttons: invite and matching flags go to the
     * matching button manager, and a shown invitation closes any popup on the shared layer.
     */
    HappyPkManager.PkListener pkStateListener = new HappyPkManager.PkListener() {
        @Override
        public void onInviteState(boolean isInvite, boolean isShowInviting) {
            if (matchingButtonManager != null) {
                matchingButtonManager.showInviting(isInvite);
            }
            if (isShowInviting) popupLayer.dismiss();
        }

        @Override
        public void onMatchingState(boolean visible, HappyPkManager.MatchingState matchingState) {
            LogUtil.d(TAG, "onChangeThreeMatchingBtnState visible = " + visible + " matchingState = " + matchingState);
            if (matchingButtonManager != null) {
                matchingButtonManager.updateState(visible, matchingState);
            }
        }

        @Override
        public void onInviteVisibility(boolean visible) {
            happyPkAcceptBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onPkFinish() {
            getRoomActivity().clearPkDialog(null);
        }

        @Override
        public void onMatchingVisibility(boolean visible) {
            if (matchingButtonManager != null) {
                matchingButtonManager.showMatching(visible);
            }
        }
    };
    /**
     * Gift-layer callback that this fragment uses as the PK event sink; the log tags inside each
     * method show which PK event it carries.
     */
    RoomGiftCallback pkEventListener = new RoomGiftCallback() {
        @Override
        public boolean isShowing() {
            return checkGuestAccess();
        }

        @Override
        public void onShowCard(VideoMeta video) {
            LogUtil.d(TAG, "startPK");
            if (luckGiftPanel != null) {
                luckGiftPanel.startPk(video);
            }
            if (pkManager != null) {
                // A square layout announces the PK start at once; otherwise the announcement waits
                // in pendingPkRunnable until onGiftPanelClosed runs it, and in both cases it is
                // sent only if PK is still active at that moment.
                if (pkManager.isSquareLayout()) {
                    if (isHappyPkActive()) {
                        navigator.onMessage(MessageFactory.createPkStartMessage());
                    }
                } else {
                    pendingPkRunnable = new ExecutableTask() {
                        @Override
                        public void execute() {
                            if (isHappyPkActive()) {
                                navigator.onMessage(MessageFactory.createPkStartMessage());
                            }
                        }
                    };
                }

                // Loads season ranks for both sides' rooms, only when both team infos are known.
                if (pkManager.getLeftTeamInfo() != null && pkManager.getRightTeamInfo() != null && happyPkManager != null) {
                    happyPkManager.loadActorRank(pkManager.getLeftTeamInfo().roomId);
                    happyPkManager.loadActorRank(pkManager.getRightTeamInfo().roomId);
                }
            }
            // getRoomBackground returns null during PK, so this clears the room background once PK
            // is active.
            if (isHappyPkActive()) {
                runOnUiThreadSafe(new Runnable() {
                    @Override
                    public void run() {
                        getRoomActivity().setBackgroundDrawable(getRoomBackground());
                    }
                });
            }
        }

        @Override
        public void onUserClicked(VideoMeta video) {
            LogUtil.d(TAG, "onHappyPKEnd");
            onJoinPkEnd(video);
            // After PK ends the star bar resumes, the season entrance is hidden after a delay and
            // the season panel is shown again.
            runOnUiThreadSafe(() -> {
                pkRankManager.onResume();
                if (null != pkManager) pkManager.hideSeasonEntranceDelayed();
                NullSafe.ifPresent(happyPkManager, panel -> panel.showPanel());
            });
        }

        @Override
        public void onManagerClicked(VideoMeta video) {
            onJoinPkEnd(video);
        }

        @Override
        public void onShowProfile(VideoMeta videoMeta) {

        }


        @Override
        public void onRefreshGift() {
            LogUtil.d(TAG, "onPKHide");
            if (luckGiftPanel != null) {
                luckGiftPanel.endPk();
            }
        }

        @Override
        public void hideGiftPanel() {
            LogUtil.d(TAG, "endPK");
        }

        @Override
        public void onGiftPanelClosed() {
            LogUtil.d(TAG, "onPKShow");
            // Runs the stored start announcement at most once, then drops it so a later call does
            // nothing.
            if (null != pendingPkRunnable) {
                pendingPkRunnable.execute();
                pendingPkRunnable = null;
            }
        }

        @Override
        public void onSendGift(Gift aGift, RoomMember targetUser, int amount) {

        }

        @Override
        public void onKickOut(long userId) {
            if (isHappyPkActive()) {
                openUserCard(userId);
            }
        }

        @Override
        public void onMute(long userId) {
            // Ids of zero or below are ignored; otherwise the shared pending task runs once and is
            // cleared before the props list is refreshed.
            if (userId <= 0) {
                return;
            }
            runOnUiThreadSafe(() -> {
                if (null != globalPendingTask) {
                    globalPendingTask.execute();
                    globalPendingTask = null;
                }
                if (pkPopLayout != null) {
                    pkPopLayout.refreshProps();
                }
            });
        }

        @Override
        public void onUnmute(long userId) {
            if (giftPlayerManager != null) {
                giftPlayerManager.stopPlayer(userId);
            }
        }

        @Override
        public void onShowUser(long userId) {
            openUserCard(userId);
        }

        @Override
        public void setMicEnabled(boolean isMicEnabled) {
            // Copies the field into a local so the null check and the call use the same
            // controller.
            ChatPanel controller = liveController;
            if (controller != null) {
                controller.addSilenceMessage(isMicEnabled);
            }
        }

        @Override
        public void onFollow(long targetId) {
            if (happyPkManager != null)
                happyPkManager.loadSeasonRank(targetId);
        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public View getGiftView() {
            return getRoomContainer();
        }

        @Override
        public void onReport(long userId) {
            openUserCard(userId);
        }

        @Override
        public void onTalentClicked(VideoMeta videoMeta) {
            LogUtil.d(TAG, "onHappyPKStart");
            // On PK start the star bar pauses and the season panel is hidden; this mirrors the
            // resume and show done in onUserClicked.
            runOnUiThreadSafe(() -> {
                pkRankManager.onPause();
                NullSafe.ifPresent(happyPkManager, panel -> panel.hidePanel());
            });
        }

        @Override
        public void onUnfollow(long userId) {
            requestFollow(userId);
        }

        @Override
        public void onSwitchTab(int index) {

        }

        @Override
        public void onBlock(long userId) {
            if (happyPkManager != null) {
                happyPkManager.setSelectedUser(userId);
            }
        }
    };
    /**
     * Starts a reply in the chat input bar for the given room and user: guests stop here, accounts
     * that need a bound phone get the bind dialog, and the stream popups are closed before editing
     * begins.
     */
    private BiConsumer<Integer, String> inviteCallback = (roomId, userId) -> {
        if (checkGuestAccess()) return;
        if (AppUtil.isFeatureDisabled()) {
            AppUtil.showNeedBindPhoneDialog(getRoomActivity(), R.string.kk_chat_check_phone_hint);
            return;
        }

        streamController.dismissPopup();
        streamController.dismissWheelPopup();

        if (liveController.getInputBar() != null) {
            liveController.getInputBar().startEdit(roomId, userId);
        }

        // Marks that a chat echo is expected for the edit just started.
        hasPendingEcho = true;
    };
    /**
     * Gift player hooks: dismissal hides the chat list, show brings it back, hide closes every
     * PK-related popup, and a room click opens its user card.
     */
    public PopupController playerListener = new PopupController() {

        @Override
        public void onDismiss() {
            liveController.hideChatView();
        }

        @Override
        public void show() {
            liveController.showChatView();
        }

        @Override
        public void hide() {
            stopPkActivities();
        }

        @Override
        public void showForRoom(long targetRoomId) {
            openUserCard(targetRoomId);
        }
    };
    /**
     * Keeps PK cover and host panel in step with each video relayout; the host panel's bottom
     * margin is recomputed from the chat list height and the PK flag.
     */
    VideoLayoutManager.VideoLayoutListener videoLayoutListener = new VideoLayoutManager.VideoLayoutListener() {
        @Override
        public void onLayoutChanged(RelativeLayout.LayoutParams params) {
            if (isHappyPkActive()) {
                pkManager.setPkCoverLayoutParams(params);
            }
            if (hostPanelController != null) {
                hostPanelController.setBottomMargin(liveController.getListHeight(),
                        isHappyPkActive());
            }
        }
    };
    /**
     * Set by setPendingRefresh and consumed once by clearPendingRefresh on room change or push
     * stop.
     */
    private boolean pendingRefresh = false;

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    /**
     * Does nothing unless a refresh was requested; then it resends PK room info, clears the flag
     * so a second call is a no-op, and pauses the banner.
     */
    private void clearPendingRefresh() {
        if (pendingRefresh) {
            if (navigator != null && pkManager != null) {
                pkManager.sendPkRoomInfo();
            }
            pendingRefresh = false;
            if (interactionController != null) {
                interactionController.pauseBanner();
            }
        }
    }

    /**
     * Posts an ExitRoomRunnable for this fragment 1000 ms later, only when a main handler exists.
     */
    private void postDelayedStart() {
        NullSafe.ifPresent(mainHandler, handler -> handler.postDelayed(new ExitRoomRunnable(this), 1000));
    }

    /**
     * Closes the shared popup layer plus the stream, lucky-board and mic popups, skipping any
     * controller that is null.
     */
    private void stopPkActivities() {
        if (popupLayer.isShowing()) {
            popupLayer.dismiss();
        }

        if (null != streamController) {
            streamController.dismissPopup();
        }

        if (luckyBoardController != null) {
            luckyBoardController.dismissAll();
        }
        if (null != micController) {
            micController.dismissPopups();
        }
    }

    /**
     * Builds the season rank popup listener once; later calls keep the existing instance.
     */
    private void initInviteListener() {
        if (inviteListener == null) {
            inviteListener = new SeasonRankPop.SeasonRankListener() {
                @Override
                public void onInvite() {
                    // Reopens the invite panel while an invitation is pending, otherwise asks the
                    // PK manager to show matching.
                    if (isInviteActive()) {
                        showInvitePanel();
                    } else {
                        pkManager.showMatching();
                    }
                }

                @Override
                public void onRandomMatch() {
                    // While matching runs, a random-match tap reopens the matching panel instead
                    // of starting another match; otherwise PK room info is sent and a start event
                    // reported.
                    if (isPkRunning()) {
                        handleMatchingState(null);
                    } else {
                        if (pkManager != null) {
                            pkManager.sendPkRoomInfo();
                            EventReporter.report("live_room", "start_pk");
                        }
                    }
                }

                @Override
                public void onSeasonInfoClick() {
                    if (happyPkManager != null) {
                        happyPkManager.setSelectedUser(CommonSetting.getInstance().getCurrentUserId());
                    }
                }
            };
        }
    }

    /**
     * Builds the matching-cancel listener once; cancelling stops whichever match kind is running,
     * reports it, and always closes the popup layer.
     */
    private void initMatchListener() {
        if (matchListener == null) {
            matchListener = new PkMatchingPopup.MatchCancelListener() {
                @Override
                public void onCancel(HappyPkManager.MatchingState listener) {
                    if (isPkRunning()) {
                        if (pkManager.isHappyPkMatching()) {
                            pkManager.sendPkStartMsg();
                            EventReporter.report("live_room", "stop_pk");
                        }
                        else if (pkManager.isThreePkMatching()) {
                            pkManager.cancelThreePkMatch();
                            EventReporter.report("live_room", "stop_pk");
                        }
                    }
                    if (popupLayer != null) {
                        popupLayer.dismiss();
                    }
                }
            };
        }
    }

    /**
     * Shows the matching popup only while a match is running, creating it lazily on first use. If
     * an invitation is also pending, showInvitePanel then dismisses the matching popup and shows
     * the invite panel instead.
     */
    private void handleMatchingState(HappyPkManager.MatchingState listener) {
        if (isPkRunning()) {
            if (popupLayer == null) {
                return;
            }
            //未初始化
            if (matchPanel == null) {
                initMatchListener();
                matchPanel = new PkMatchingPopup(getRoomActivity(), matchListener);
            }
            if (popupLayer.isShowing()) {
                popupLayer.dismiss();
            }
            //用listener 更新UI
            matchPanel.setMatchState(listener);
            popupLayer.show(matchPanel);
            popupLayer.setPosition(Gravity.BOTTOM);
        }
        if (isInviteActive()) {
            showInvitePanel();
        }
    }

    /**
     * False when no PK manager exists yet, otherwise the manager's inviting flag.
     */
    private boolean isInviteActive() {
        if (pkManager != null) {
            return pkManager.isInviting();
        }

        return false;
    }

    /**
     * True while either kind of PK match is in progress; false before the PK manager exists.
     */
    private boolean isPkRunning() {
        return pkManager != null && (pkManager.isHappyPkMatching() || pkManager.isThreePkMatching());
    }

    /**
     * The main PK flag used throughout this fragment; true once the manager reports a left-side PK
     * type or a three-way PK.
     */
    private boolean isHappyPkActive() {
        return pkManager != null && (pkManager.isLeftPkType() || pkManager.isThreePk());
    }

    /**
     * Tears down PK views after a PK ends; skipped entirely when the room info or the PK info is
     * null. The UI work runs on the main thread.
     */
    private void onJoinPkEnd(VideoMeta videoMeta) {
        LogUtil.d(TAG, "onJoinPKEnd  pkInfo = " + videoMeta + "  mRoomInfo = " + roomInfo);
        if (null == roomInfo || null == videoMeta) {
            return;
        }

        runOnUiThreadSafe(() -> {
            if (pkManager != null) {
                pkManager.clearPkPos();
                LogUtil.d(TAG, "onJoinPKEnd  ");
                pkManager.removeAllChildViews();
                pkManager.resetPkOpponent();
            }

            // Clears PK dialogs and requests the push channel for this room with the arguments 9
            // and false.
            if (pkManager != null) {
                getRoomActivity().clearPkDialog(null);
                pkManager.requestPushChannel(roomInfo.getRoomId(), 9, false);
            }
            // getRoomBackground returns null while PK is still reported active, so the background
            // restored here depends on the state left by the resets above.
            getRoomActivity().setBackgroundDrawable(getRoomBackground());
        });
    }


    /**
     * Starts a countdown toast before a carousel jump, only when the message's actor is the local
     * user. For example, readyTime 5 with name "Show" sets 5 remaining seconds and formats each
     * tick with the seconds and "Show"; time is cast from long to int.
     */
    private void notifyCarouselJump(long actorId, final long roomId, final String name, long time) {
        LogUtil.i("proglog", "preNotify roomId=" + roomId + ",time=" + time + "seconds later jump to Program");
        if (actorId != LocalSettings.getInstance().getUserId()) return;
        navigator.onMessage(RankApi.createIntent(1));
        JumpCountdownToast countdownRankToast = rankController;
        countdownRankToast.setFormatter(new JumpCountdownToast.CountdownFormatter() {
            @Override
            public String formatText(int seconds) {
                return ResourceUtil.getString(R.string.kk_push_x_seconds_later_will_jump_to_program, seconds, name);
            }
        });
        countdownRankToast.setRemainingSeconds((int) time);
        countdownRankToast.start();
    }

    /**
     * Shows the pending-invitation popup; does nothing when no invitation is active or the popup
     * layer is missing. The panel is created once and reused.
     */
    private void showInvitePanel() {
        if (isInviteActive()) {
            if (popupLayer == null) return;

            if (invitePanel == null) {
                invitePanel = new PkInvitingPopup(getRoomActivity(), new PkInvitingPopup.CancelListener() {
                    @Override
                    public void onCancel() {
                        // The toast appears only if the invitation is still pending; the cancel
                        // call and popup dismissal run in either case.
                        if (pkManager.isInviting()) {
                            AppUtil.showToastMessage(getString(R.string.kk_happy_pk_invite_cancel_click));
                        }
                        pkManager.cancelInvite();
                        popupLayer.dismiss();
                    }
                });
            }
            if (popupLayer.isShowing()) {
                popupLayer.dismiss();
            }

            popupLayer.show(invitePanel);
            popupLayer.setPosition(Gravity.BOTTOM);

            // Countdown, session start and province are filled in only when opponent info exists;
            // otherwise the panel shows whatever it already held.
            if (pkManager.getOpponentInfo() != null) {
                invitePanel.updateInviteContent(
                        pkManager.getInviteCountdown(),
                        pkManager.getOpponentInfo().getSessionStart(),
                        pkManager.getOpponentInfo().getProvince()
                );
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_meshow_vert_push_fragment, container, false);
    }

    /**
     * Creation order matters: the PK manager must exist before the season panel registers its rank
     * listener, and the accept button must be bound before PK callbacks can toggle it.
     */
    @Override
    protected void initControllers() {
        super.initControllers();
        // The preview is created in video mode, and its camera flag is the inverse of audio-only
        // push.
        previewManager = addView(new PreviewPanel(getRoomActivity(), rootView2, PreviewPanel.PreviewType.Video, !getRoomActivity().isAudioOnlyPush(), popupLayer, previewListener));

        happyPkAcceptBtn = rootView2.findViewById(R.id.happy_pk_accept_btn);
        happyPkAcceptBtn.setOnClickListener(acceptClickListener);
        videoLayoutManager = new VideoLayoutManager(rootView2, getTopMargin(), getVideoLayoutListener());
        matchingButtonManager = new PkMatchingButtonManager(rootView2, matchingListener);
        pkManager = addView(new HappyPkManager(this, getRoomActivity(), rootView2, getRoomId(), popupLayer, pkEventListener, navigator, pkStateListener));
        pkPopLayout = new PropsPop(getRoomActivity(), popupLayer, rootView2, propsPopCallback);
        floatingViewManager = new PkEntranceController(rootView2);
        happyPkManager = new PkSeasonPanel(getRoomActivity(), rootView2, popupLayer);
        happyPkManager.addListener(pkManager.getSeasonRankListener());

        giftPlayerManager = new GiftPlayerManager(getRoomActivity(), getRootView(), playerListener);
        LogUtil.d("devlog", "Meshow  mRoomGiftPlayerManager = " + giftPlayerManager);
        // Schedules the delayed ExitRoomRunnable as soon as the gift player is ready.
        postDelayedStart();
        giftManager = new PasterPanel(getRoomActivity(), rootView2, popupLayer, getRoom(), inviteCallback);

        pkRankManager = new WeeklyStarHolder(getRoomActivity(), rootView2);
        // Say-hi text chosen by the host is sent as an ordinary chat message through the control
        // listener.
        sayHiManager = new StreamerSayHi(getRoomActivity(), rootView2, new StreamerSayHi.SayHiCallback() {
            @Override
            public void onSayHiSent(String content) {
                controlListener.sendMessage(content);
            }
        });
    }

    /**
     * Wraps the base menu listener without overriding anything, so every menu action reaches the
     * base behaviour.
     */
    @Override
    protected RoomMemMenuPopup.MenuActionListener getPopupListener() {
        RoomMemMenuPopup.MenuActionListener superListener = super.getPopupListener();
        return new RoomMemMenuPopup.DelegatingActionListener(superListener) {
        };
    }

    /**
     * During PK the gift region comes from the PK manager so gifts land on the right PK video;
     * otherwise the base lookup is used.
     */
    @Override
    public Region getGiftInfo(long userId) {
        if (isHappyPkActive()) {
            return pkManager.getPkRegionInfo(userId);
        } else {
            return super.getGiftInfo(userId);
        }
    }

    /**
     * Pure delegate to the base link-mic callbacks.
     */
    @Override
    @NonNull
    protected PresenterCallbacks createLinkMicCallback() {
        final PresenterCallbacks superCallback = super.createLinkMicCallback();

        return new PresenterCallbacks() {
            @Override
            public void onShare() {
                superCallback.onShare();
            }

            @Override
            public void onExit() {
                superCallback.onExit();
            }

            @Override
            public void onAudience() {
                superCallback.onAudience();
            }
        };
    }

    /**
     * While the preview is visible the back press is intercepted; once a preview panel exists its
     * visibility decides alone, and the base rule applies only before it is created.
     */
    @Override
    protected boolean shouldInterceptBack() {
        if (previewManager != null) {
            return previewManager.isPreviewVisible();
        }
        return super.shouldInterceptBack();
    }

    /**
     * During PK a mic switch removes that user's PK video; in a three-way PK the host online state
     * 2 is also sent. Outside PK the base handling runs.
     */
    @Override
    public void onMicSwitched(long userId, int isHost) {
        if (isHappyPkActive()) {
            pkManager.removeChildView(userId);
            if (pkManager.isThreePk()) {
                pkManager.sendThreePkHostOnlineState(userId, 2);
            }
        } else {
            super.onMicSwitched(userId, isHost);
        }
    }

    /**
     * Null during PK so the PK layout shows without the room background.
     */
    @Override
    public Drawable getRoomBackground() {
        if (isHappyPkActive()) {
            return null;
        }
        return super.getRoomBackground();
    }

    @Override
    public int getRoomType() {
        return MessageKindFlags.PUSH_PORTRAIT;
    }

    @Override
    public void onRotationChanged(int rotation) {
        super.onRotationChanged(rotation);
    }

    /**
     * Wraps the base room panel callback to gate actions on PK state.
     */
    @Override
    protected RoomPanelCallback2 createPopupCallback() {
        RoomPanelCallback2 superController = super.createPopupCallback();
        return new ForwardingRoomController(superController) {
            @Override
            public void onLoadFailed() {
                // Clears the "more" red dot and opens the paster dialog.
                if (streamController != null) {
                    streamController.setMoreRedDot(false);
                }
                if (giftManager != null) {
                    giftManager.showPasterDialog();
                }
            }

            @Override
            public void refresh() {
                // With the seat panel visible, PK starts only after the host confirms; confirming
                // calls onAttach before opening the PK invite popup. Otherwise the order is:
                // running match, then pending invitation, then a fresh invite popup.
                if (null != seatController && seatController.isVisible()) {
                    AppUtil.showConfirmPkDialog(getRoomActivity(), null, getString2(R.string.kk_open_pk_msg), getString2(R.string.kk_Confirm_), (dialog, which) -> {
                        dialog.dismiss();
                        onAttach();
                        startPkInvite();
                    }, getString(R.string.kk_Cancel_), (dialog, which) -> {
                        dialog.dismiss();
                    }, true);
                } else {
                    if (isPkRunning()) {
                        handleMatchingState(null);
                    } else if (isInviteActive()) {
                        showInvitePanel();
                    } else {
                        startPkInvite();
                    }
                }
            }

            @Override
            public boolean isEnabled() {
                // Refused with a toast while PK is active or matching, closing the stream popup
                // first; returning false keeps the action from proceeding.
                if (isHappyPkActive() || isPkRunning()) {
                    streamController.dismissPopup();
                    AppUtil.showToastMessage(getContext().getString(R.string.kk_happy_pk_pking_no_mic));
                    return false;
                }
                return super.isEnabled();
            }

            @Override
            public void setFollowed(long userId, boolean isFollowed) {
                super.setFollowed(userId, isFollowed);
            }

            @Override
            public void release() {
                // During PK or matching this shows a toast instead of running the base release.
                if (isHappyPkActive() || isPkRunning()) {
                    AppUtil.showToastMessage(getContext().getString(R.string.kk_happy_pk_pking_no_game));
                } else {
                    super.release();
                }
            }
        };
    }

    /**
     * Returns the listener field; subclasses can override to supply a different layout listener.
     */
    protected VideoLayoutManager.VideoLayoutListener getVideoLayoutListener() {
        return videoLayoutListener;
    }

    @Override
    public boolean onSoftKeyboardChanged(boolean isKeyboardVisible) {
        return super.onSoftKeyboardChanged(isKeyboardVisible);
    }

    /**
     * Seat panels on this screen use ModePanelPresenter.
     */
    @NonNull
    @Override
    protected AsyncPanelPresenter createSeatPanel(View view, DismissListener dismissListener, Context context) {
        return new ModePanelPresenter(view, dismissListener, context);
    }

    /**
     * 83dp during PK, matching the offset onPageChanged passes to the video layout.
     */
    @Override
    protected int getTopMargin() {
        if (isHappyPkActive()) {
            return AppUtil.dpToPx(83f);
        }
        return super.getTopMargin();
    }

    /**
     * Extends the push message listener with PK-aware handling of program changes, PK invites,
     * carousel jumps, star gifts and say-hi counts.
     */
    @Override
    public MessageListener createRoomAdapter() {
        MessageListener superAdapter = super.createRoomAdapter();
        return new PushMessageListener(superAdapter, getRoomType2()) {

            @Override
            public void onTip(final ProgRoomChangeParser parser) {
                // While PK is active the tip is dropped without reaching the base handler;
                // otherwise the PK dialogs close when the local user is the one going up.
                if (pkManager != null) {
                    if (isHappyPkActive()) return;
                    if (parser.upActorId == LocalSettings.getInstance().getUserId()) {
                        pkManager.hideDialogs();
                    }
                }
                LogUtil.d("devlog", "MeshowVertPushFragment *** onChangeProg *** 2 ");
                super.onTip(parser);
            }

            @Override
            public boolean onUnknownMessage(int type, JSONObject obj) {
                // This type is parsed into a ProgRoomChangeParser and handled here before the base
                // adapter sees it.
                if (type == 10010812) {
                    LogUtil.d("devlog", "MeshowVertPushFragment *** isMsgHandled *** isMsgHandled ON_PROG_ROOM_CHANGE_PROG");
                    ProgRoomChangeParser parser = new ProgRoomChangeParser(obj);
                    parser.parse();
                    onTip(parser);
                    return true;
                }
                if (super.onUnknownMessage(type, obj)) {
                    return true;
                }
                // Another host's PK invitation goes to the PK panel, which offers to accept it.
                if (type == 10010530 && pkManager != null) {
                    PkInviteParser parser = new PkInviteParser(obj);
                    parser.parse();
                    pkManager.onPkInvite(obj.optLong("inviteId"), parser.userId, parser.nickname, parser.portrait);
                    return true;
                }
                // Any type other than the carousel one falls back to false so other handlers can
                // try it.
                if (type != 10010810) {
                    return false;
                }
                // Carousel jumps are swallowed while PK is active; still returning true marks the
                // message as handled.
                if (isHappyPkActive()) return true;
                final long nextProgId = obj.optLong("carouselRoomId");
                final long actorId = obj.optLong("actorId");
                final long time = obj.optLong("readyTime");
                // Falls back to the room id as text when the name is missing, e.g. id 123 gives
                // "123".
                final String nextProgName = obj.optString("carouselRoomName", "" + nextProgId);
                notifyCarouselJump(actorId, nextProgId, nextProgName, time);
                return true;
            }

            @Override
            public void onAnnounce(MicEvent event) {
                super.onAnnounce(event);
                runOnUiThreadSafe(new Runnable() {
                    @Override
                    public void run() {
                        // Only events for this room update the star bar; the amount is count times
                        // multiple, e.g. 3 gifts at multiple 10 adds 30.
                        if (event.getActor().getRoomId() == getRoomId()) {
                            pkRankManager.updateStar(event.getGiftId(), event.getCount() * event.getMultiple());
                        }
                    }
                });
            }


            @Override
            public void onWeekGiftChanged(WeekGiftChangedInfo changedInfo) {
                super.onWeekGiftChanged(changedInfo);
                // Only changes for this room's actor update the star gift; the rank is passed as
                // text.
                if (changedInfo.getActorId() == getRoomId()) {
                    runOnUiThreadSafe(new Runnable() {
                        @Override
                        public void run() {
                            pkRankManager.showStarGift(changedInfo.getGiftId(), String.valueOf(changedInfo.getRank()), changedInfo.getGiftTotal());
                        }
                    });
                }

            }

            @Override
            public void onSayHi(final SayHiInfo info) {
                super.onSayHi(info);
                runOnUiThreadSafe(new Runnable() {
                    @Override
                    public void run() {
                        sayHiManager.setMemberCount(info.getSayHiCount());
                    }
                });
            }

            @Override
            public void onRoomSayHi(final RoomSayHiInfo info) {

            }

            // Resets PK on the UI thread: the matching button is hidden and the PK manager state
            // cleared.
            @Override
            public void onReset() {
                super.onReset();
                runOnUiThreadSafe(() -> {
                    if (matchingButtonManager != null) {
                        matchingButtonManager.showMatching(false);
                    }

                    if (pkManager != null) {
                        pkManager.resetPkState();
                    }
                });
            }

            @Override
            public void onTaskDone(SeatEvent event) {
                super.onTaskDone(event);
                runOnUiThreadSafe(new Runnable() {
                    @Override
                    public void run() {
                        sayHiManager.setMemberCount(event.getMemberCount());
                    }
                });
            }
        };
    }

    /**
     * Passes income and start time to the paster panel, then handles the open-mic step, then tells
     * the stream controller it is initialized.
     */
    @Override
    protected void onRoomMessage(int totalIncome, String startTime) {
        NullSafe.ifPresent(giftManager, manager -> manager.onPasterInputOk(totalIncome, startTime));
        handleOpenMic();
        NullSafe.ifPresent(streamController, controller -> controller.onInitialized());
    }

    /**
     * Moves the star bar and the PK entrance with the new offset percentage.
     */
    @Override
    protected void onMicLevelChanged(int offsetPercentage) {
        super.onMicLevelChanged(offsetPercentage);
        pkRankManager.setTopOffset(offsetPercentage);
        NullSafe.ifPresent(floatingViewManager, manager -> manager.onRankBarShown(offsetPercentage));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the layout listener after base teardown.
        videoLayoutListener = null;
    }

    @Override
    public void onNetworkChanged(int networkCategory, int signalStrength) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * During PK each ready surface is added to the PK layout; in a three-way PK the host's arrival
     * stops the host check timer and online state 1 is sent for that user.
     */
    @Override
    public void onVideoSurfaceReady(long userId, SurfaceView sv) {
        super.onVideoSurfaceReady(userId, sv);
        //PK
        if (isHappyPkActive()) {
            pkManager.addVideoView(userId, sv);
            if (pkManager.isThreePk()) {
                if (pkManager.isHostUser(userId)) {
                    pkManager.stopCheckHostTimer();
                }
                pkManager.sendThreePkHostOnlineState(userId, 1);
            }
        }
    }

    @Override
    public void onPlayStart() {
    }


    /**
     * Relays on the UI thread, offset 83dp during PK and 0 otherwise.
     */
    @Override
    public void onPageChanged(int width, int height) {
        super.onPageChanged(width, height);
        runOnUiThreadSafe(() -> {
            if (isHappyPkActive()) {
                videoLayoutManager.layoutVideo(width, height, AppUtil.dpToPx(83f));
            } else {
                videoLayoutManager.layoutVideo(width, height, 0);
            }
        });
    }

    /**
     * Flushes any pending PK refresh after the base handling; a three-way PK restarts the host
     * check timer, which onVideoSurfaceReady stops when the host's video arrives.
     */
    @Override
    public void onRoomChanged(String roomId, int roomType) {
        super.onRoomChanged(roomId, roomType);

        clearPendingRefresh();

        if (pkManager != null && pkManager.isThreePk()) {
            pkManager.startCheckHostTimer();
        }
    }

    /**
     * Passes the raw live status to the PK manager to decide whether three-way PK is disabled.
     */
    @Override
    public void onLiveStatusChanged(int status) {
        super.onLiveStatusChanged(status);
        if (pkManager != null) {
            pkManager.setThreePkDisabled(status);
        }
    }

    /**
     * Stopping the push also flushes a pending PK refresh.
     */
    @Override
    public void onStopPush() {
        super.onStopPush();
        clearPendingRefresh();
    }

    /**
     * The refresh is performed later by clearPendingRefresh.
     */
    @Override
    public void setPendingRefresh() {
        pendingRefresh = true;
    }

    /**
     * Wraps the base push panel callback; exit also reports a preview close when the preview is
     * still visible, and "clear active" mirrors preview visibility.
     */
    @Override
    protected PanelActions getPushCallback() {
        PanelActions superCallback = super.getPushCallback();
        return new PanelActions() {
            @Override
            public void onAudience() {
                superCallback.onAudience();
            }

            @Override
            public void onExit() {
                superCallback.onExit();
                if (previewManager != null && previewManager.isPreviewVisible()) {
                    EventReporter.report("preview_page", "close_click");
                }
            }

            @Override
            public void onClearShown() {
                superCallback.onClearShown();
            }

            @Override
            public boolean isClearActive() {
                if (previewManager != null) {
                    return previewManager.isPreviewVisible();
                }
                return false;
            }

            @Override
            public void onClick() {
                superCallback.onClick();
            }
        };
    }

    @Override
    protected synchronized void attemptReconnect() {
        super.attemptReconnect();
    }

    @Override
    public void onFinishRelease() {
        super.onFinishRelease();
    }

    /**
     * Opens the PK invite popup unless PK is already running, in which case a toast is shown. The
     * popup and its listener are built once, and its rank listener is added to the season panel
     * only at that creation.
     */
    public void startPkInvite() {
        if (isHappyPkActive()) {
            AppUtil.showToastMessage(getRoomActivity().getString(R.string.kk_happy_pk_starting));
            return;
        }
        if (popupLayer == null) return;

        if (inviteManager == null) {
            initInviteListener();
            inviteManager = new SeasonRankPop(getRoomActivity(), inviteListener);
            NullSafe.ifPresent(happyPkManager, panel -> panel.addListener(inviteManager.getRankListener()));
        }
        if (popupLayer.isShowing()) {
            popupLayer.dismiss();
        }

        popupLayer.show(inviteManager);
        popupLayer.setPosition(Gravity.BOTTOM);
        // Season info is bound and the current user's rank loaded only when a current season
        // exists.
        if (happyPkManager != null) {
            NullSafe.ifPresent(happyPkManager.getCurrentSeason(), item -> {
                inviteManager.bindSeasonInfo(item);
                happyPkManager.loadActorRank(CommonSetting.getInstance().getCurrentUserId());
            });
        }
        // 点击pk 标志位
        if (TextUtils.isEmpty(CommonSetting.getInstance().getCheckClickPkId()) || !CommonSetting.getInstance().getCheckClickPkId().contains(GsonUtils.toJson(new UserIdItem(LocalSettings.getInstance().getUserId())))) {
            // Reached when no flag is stored or the stored text does not hold the local user's
            // serialized entry. The id is appended and the whole list is stored as JSON.
            if (inviteList == null) {
                inviteList = new ArrayList<>();
            }
            inviteList.add(new UserIdItem(LocalSettings.getInstance().getUserId()));
            CommonSetting.getInstance().saveCheckClickPkId(GsonUtils.toJson(inviteList));
        }
    }

}
