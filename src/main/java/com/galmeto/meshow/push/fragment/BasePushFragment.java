package com.galmeto.meshow.push.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.RoomDataCache;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.FollowTask;
import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.message.event.NoticeEvent;
import com.galmeto.kkcommon.sns.parser2.EmoticonEvent;
import com.galmeto.kkcommon.sns.parser2.MicEvent;
import com.galmeto.kkcommon.struct.EmoticonInfo;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkcommon.struct.RoomGameInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ExecutableTask;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkpush.event.listener.RoomEventListener;
import com.galmeto.kkpush.room.BaseKKPushFragment;
import com.galmeto.kkpush.room.PushRoomView;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.bottombar.BottomBar;
import com.galmeto.meshow.push.overlay.AsyncPanelPresenter;
import com.galmeto.meshow.push.overlay.DismissListener;
import com.galmeto.meshow.push.overlay.JumpCountdownToast;
import com.galmeto.meshow.push.overlay.ModePanelPresenter;
import com.galmeto.meshow.push.overlay.PanelActions;
import com.galmeto.meshow.push.overlay.PresenterCallbacks;
import com.galmeto.meshow.push.overlay.PushBarPresenter;
import com.galmeto.meshow.push.overlay.PushPanelPresenter;
import com.galmeto.meshow.room.GiftQueue;
import com.galmeto.meshow.room.chat.ChatMessage;
import com.galmeto.meshow.room.net.message.RankMessageListener;
import com.galmeto.meshow.room.overlay.BaseRoomView;
import com.galmeto.meshow.room.overlay.ChatInputListener;
import com.galmeto.meshow.room.overlay.ChatPanel;
import com.galmeto.meshow.room.overlay.DanmakuOverlay;
import com.galmeto.meshow.room.overlay.GiftEffectHolder;
import com.galmeto.meshow.room.overlay.InfoListener;
import com.galmeto.meshow.room.overlay.PkPropsController;
import com.galmeto.meshow.room.overlay.PopupController;
import com.galmeto.meshow.room.overlay.RoomGiftPopup;
import com.galmeto.meshow.room.overlay.RoomBannerPresenter;
import com.galmeto.meshow.room.overlay.RoomImPopup;
import com.galmeto.meshow.room.overlay.RoomMenuPresenter;
import com.galmeto.meshow.room.overlay.RoomPanelCallback2;
import com.galmeto.meshow.room.overlay.RoomPanelListener;
import com.galmeto.meshow.room.overlay.RoomPopupManager;
import com.galmeto.meshow.room.overlay.RoomStateListener;
import com.galmeto.meshow.room.overlay.RoomTopOverlay;
import com.galmeto.meshow.room.parser.RankListResult;
import com.galmeto.meshow.room.poplayout.RoomMemMenuPopup;
import com.galmeto.meshow.room.poplayout.UserInfoPop;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.galmeto.meshow.room.vert.control.managers.MenuListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the meshow push (host) fragments. It keeps the content view, the popup layer and the
 * room's panels (bottom bar, chat, top overlay, gift panel, seat and rank panels), builds them in
 * initControllers through create* hooks that the subclasses replace, hands room info and back
 * presses to them and releases them with the fragment.
 */
public abstract class BasePushFragment extends BaseKKPushFragment {
    private final static String TAG = BasePushFragment.class.getSimpleName();

    /**
     * The content view; the same view as rootView, under the name the subclasses use.
     */
    protected View rootView2;
    /**
     * The popup layer shared by every panel; the same layer as popupManager.
     */
    protected PopupLayer popupLayer;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The room that sends socket messages; all three names hold getRoom().
     */
    protected PushRoomView roomController;
    protected PushRoomView navigator;
    protected PushRoomView controlListener;
    /**
     * The bottom bar built by createStreamController, under both names.
     */
    protected BottomBar streamController;
    protected BottomBar bottomBar;
    protected ChatPanel liveController;
    /**
     * The gift panel built by createLuckyGiftView, under both names.
     */
    protected RoomGiftPopup luckGiftPanel;
    protected RoomGiftPopup roomGiftPanel;
    /**
     * The seat panel built by createSeatPanel, under both names.
     */
    protected AsyncPanelPresenter seatController;
    protected AsyncPanelPresenter rankPanel;
    /**
     * The top overlay built by createPopupPanel, under both names.
     */
    protected RoomTopOverlay topOverlay;
    protected RoomTopOverlay roomInfoPanel;
    protected RoomPopupManager luckyBoardController;
    /**
     * Shows and hides the rank board.
     */
    protected PopupController popupController = new PopupController() {
        @Override
        public void show() {
            NullSafe.ifPresent(luckyBoardController, RoomPopupManager::showMainPopup);
        }

        @Override
        public void hide() {
            NullSafe.ifPresent(luckyBoardController, RoomPopupManager::dismissAll);
        }

        @Override
        public void onDismiss() {
            dismissPopup();
        }

        @Override
        public void showForRoom(long roomId) {
            openUserCard(roomId);
        }
    };
    protected final CarouselHolder carouselController = new CarouselHolder();
    /**
     * The gift effect area: its combo queue and its place above the bottom panels.
     */
    protected GiftLayer giftManager;
    protected RoomBannerPresenter interactionController;
    protected DanmakuOverlay hostPanelController;
    protected GiftEffectHolder chatController;
    /**
     * The play menu; the push fragments build none, so the null checks of the callers stand.
     */
    protected RoomMenuPresenter micController;
    protected RoomImPopup gameBar;
    protected PushBarPresenter<?> bottomPanel;
    protected JumpCountdownToast rankController;
    protected LiveRoomInfo roomInfo;
    protected Dialog currentDialog;
    public Dialog netErrorDialog;
    /**
     * Run once by the room's next mute event (see MeshowVertPushFragment).
     */
    protected ExecutableTask globalPendingTask;
    protected boolean hasPendingEcho;
    private UserInfoPop userCard;
    private final List<BaseRoomView> roomViews = new ArrayList<>();

    /**
     * Show and hide of the top overlay and the rank board go to onShow and onHide; a jump opens
     * that room, a close dismisses the popup.
     */
    protected RoomStateListener roomMenuListener = new RoomStateListener() {
        @Override
        public void onShow() {
            BasePushFragment.this.onShow();
        }

        @Override
        public void onHide() {
            BasePushFragment.this.onHide();
        }

        @Override
        public void onClose() {
            dismissPopup();
        }

        @Override
        public void onDismiss() {
            dismissPopup();
        }

        @Override
        public void onRoomJump(long roomId) {
            enterRoomById(roomId);
        }

        @Override
        public void onStateChange(int state) {
            Logger.logDebug(TAG, "room state " + state);
        }
    };

    protected RoomPanelListener gameBarListener = new RoomPanelListener() {
        @Override
        public void onShow() {
            BasePushFragment.this.onShow();
        }

        @Override
        public void onHide() {
            BasePushFragment.this.onHide();
        }
    };

    /**
     * The gift effect area of the push room: the queue of the gifts of a combo, the listener told
     * of them, and the area's bottom margin.
     */
    public static class GiftLayer {
        private final View giftArea;
        private final GiftQueue giftQueue = new GiftQueue();
        private GiftQueue.Listener listener;

        GiftLayer(View rootView) {
            giftArea = rootView != null ? rootView.findViewById(R.id.gift_svga_rl) : null;
        }

        public GiftQueue getGiftQueue() {
            return giftQueue;
        }

        public void setListener(GiftQueue.Listener listener) {
            this.listener = listener;
        }

        /**
         * Drops the gifts still queued.
         */
        public void stop() {
            giftQueue.getResult();
        }

        public void release() {
            stop();
            listener = null;
        }

        public void setBottomMargin(int bottomMargin) {
            if (giftArea != null && giftArea.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) giftArea.getLayoutParams()).bottomMargin = bottomMargin;
                giftArea.requestLayout();
            }
        }
    }

    /**
     * The programme's carousel: the room that the carousel shows now. A change of room, or of the
     * actor on stage, asks the room for its data again.
     */
    public class CarouselHolder {
        private long carouselRoomId;

        public void onCarouselChanged(long roomId) {
            if (roomId == carouselRoomId) {
                return;
            }
            carouselRoomId = roomId;
            reload();
        }

        public void reload() {
            if (getRoom() != null) {
                refreshRoomData();
            }
        }
    }

    /**
     * Hands the fragment to RefreshInfoRunnable, which passes a room change to its carousel.
     */
    public static class RoomInfoHolder {
        final BasePushFragment fragment;

        public RoomInfoHolder(BasePushFragment fragment) {
            this.fragment = fragment;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView2 = rootView;
        if (popupManager == null) {
            popupManager = new PopupLayer(rootView2);
        }
        popupLayer = popupManager;
        roomController = getRoom();
        navigator = roomController;
        controlListener = roomController;
    }

    /**
     * The panels are built once the activity is there; the view counts as created from then on.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initControllers();
        notifyViewCreated();
    }

    /**
     * Builds the panels. Subclasses call super first and then add their own.
     */
    protected void initControllers() {
        liveController = addView(new com.galmeto.meshow.room.overlay.RoomChatController(getRoomActivity(), this, rootView2, createChatClickListener()));
        liveController.setInputListener(createChatInputListener());
        streamController = addView(createStreamController());
        bottomBar = streamController;
        luckGiftPanel = addView(createLuckyGiftView());
        roomGiftPanel = luckGiftPanel;
        seatController = addView(createSeatPanel(rootView2, this::dismissPopup, getRoomActivity()));
        rankPanel = seatController;
        topOverlay = addView(createPopupPanel());
        roomInfoPanel = topOverlay;
        luckyBoardController = addView(createLuckyBoard());
        gameBar = addView(createGameBar());
        bottomPanel = addView(createBottomPanel());
        rankController = addView(new JumpCountdownToast(rootView2));
        interactionController = addView(new RoomBannerPresenter(getRoomActivity(), rootView2, getRoomId(), new InfoListener() {
            @Override
            public void onInfoText(String message) {
                Logger.logDebug(TAG, "banner " + message);
            }

            @Override
            public void onFlagChanged(boolean visible) {
            }
        }, false));
        hostPanelController = addView(new DanmakuOverlay(getRoomActivity(), rootView2, null, 0, true));
        chatController = addView(new GiftEffectHolder(getRoomActivity(), rootView2, this::isRoomInited));
        giftManager = new GiftLayer(rootView2);
    }

    /**
     * The panel gets the room's events; made while this room is the one shown, it is shown too.
     */
    protected <V extends BaseRoomView> V addView(V view) {
        if (view != null) {
            roomViews.add(view);
            if (isRoomActive()) {
                view.onActivated(getRoomType());
            }
        }
        return view;
    }

    /**
     * The panels are shown while the push room shows this room, and hidden while it shows another.
     */
    @Override
    public void onRoomSwitched(boolean active) {
        super.onRoomSwitched(active);
        for (BaseRoomView view : roomViews) {
            if (active) {
                view.onActivated(getRoomType());
            } else {
                view.onDeactivated();
            }
        }
    }

    protected ChatMessage.OnChatClickListener createChatClickListener() {
        return message -> {
            if (message instanceof ChatMessage.UserMessage && ((ChatMessage.UserMessage) message).getUser() != null) {
                openUserCard(((ChatMessage.UserMessage) message).getUser().getUserId());
            }
        };
    }

    @NonNull
    protected BottomBar createStreamController() {
        return BottomBar.create(getRoomActivity(), rootView2, createPopupCallback(), popupManager);
    }

    protected RoomGiftPopup createLuckyGiftView() {
        return new RoomGiftPopup(getRoomActivity(), rootView2, createGiftCallback(), popupManager, currentDialog, getRoomId(), getRoomType2(), getRoom());
    }

    /**
     * The gift panel's callback: it is enabled for signed-in users and showing once the room is
     * initialised.
     */
    protected PkPropsController createGiftCallback() {
        return new PkPropsController() {
            @Override
            public void show() {
            }

            @Override
            public void release() {
                dismissChatInput();
            }

            @Override
            public void setListener(GiftQueue.Listener listener) {
            }

            @Override
            public void start() {
            }

            @Override
            public void reset() {
            }

            @Override
            public boolean isRunning() {
                return false;
            }

            @Override
            public void setMuted(boolean muted) {
            }

            @Override
            public boolean isEnabled() {
                return checkGuestAccess();
            }

            @Override
            public boolean isShowing() {
                return isRoomInited();
            }

            @Override
            public void stop() {
            }
        };
    }

    protected AsyncPanelPresenter createSeatPanel(View view, DismissListener dismissListener, Context context) {
        return new ModePanelPresenter(view, dismissListener, context);
    }

    protected RoomTopOverlay createPopupPanel() {
        return new RoomTopOverlay(getRoomActivity(), rootView2, getRoomId(), getRoomType2(), roomMenuListener, popupManager);
    }

    protected RoomPopupManager createLuckyBoard() {
        return new RoomPopupManager(rootView2, getRoomActivity(), roomMenuListener, this);
    }

    protected RoomImPopup createGameBar() {
        return new RoomImPopup(getRoomActivity(), rootView2, gameBarListener);
    }

    @NonNull
    protected PushBarPresenter<PushPanelPresenter> createBottomPanel() {
        return new PushBarPresenter<>(rootView2, new PushPanelPresenter(createLinkMicCallback()) {
            @Override
            protected void updateContent() {
                if (luckyBoardController != null) {
                    luckyBoardController.showMainPopup();
                }
            }
        });
    }

    /**
     * The push bar's buttons: share opens the share popup, exit asks to end the live, audience
     * opens the rank board.
     */
    @NonNull
    protected PresenterCallbacks createLinkMicCallback() {
        return new PresenterCallbacks() {
            @Override
            public void onShare() {
                showPopup(0, null);
            }

            @Override
            public void onExit() {
                getPushCallback().onExit();
            }

            @Override
            public void onAudience() {
                getPushCallback().onAudience();
            }
        };
    }

    protected PanelActions getPushCallback() {
        return new PanelActions() {
            @Override
            public void onExit() {
                NullSafe.ifPresent(getRoomActivity(), room -> room.onBack());
            }

            @Override
            public void onAudience() {
                if (luckyBoardController != null) {
                    luckyBoardController.showMainPopup();
                }
            }

            @Override
            public void onClearShown() {
                dismissPopup();
            }

            @Override
            public boolean isClearActive() {
                return false;
            }

            @Override
            public void onClick() {
                dismissChatInput();
            }
        };
    }

    /**
     * The bottom bar's and its more panel's callback: the private chat entry opens the inbox, the
     * public chat entry the chat input, share the share popup, the weekly star its share, the
     * camera entry switches the camera and the mic entry mutes or unmutes the push's sound. The
     * beauty, filter, gift, game, red packet, flip, flash, paster, screen record and wheel entries
     * are logged.
     */
    protected RoomPanelCallback2 createPopupCallback() {
        return new RoomPanelCallback2() {
            @Override
            public void bindRoomData(EmoticonInfo emoticon) {
                Logger.logDebug(TAG, "emoticon " + emoticon);
            }

            @Override
            public void showPanel() {
                Logger.logDebug(TAG, "gift entry");
            }

            @Override
            public boolean isPanelShowing() {
                AppUtil.openMessageCenter(getRoomActivity());
                return true;
            }

            @Override
            public void refreshPanel() {
                Logger.logDebug(TAG, "flip entry");
            }

            @Override
            public void updateCount(long remainMills, int count) {
                Logger.logDebug(TAG, "mic request " + remainMills + " " + count);
            }

            @Override
            public void onHide() {
                Logger.logDebug(TAG, "screen record entry");
            }

            @Override
            public void onAttach() {
            }

            @Override
            public void onDetach() {
                Logger.logDebug(TAG, "red packet entry");
            }

            @Override
            public void showMessage(String replyId, int gift) {
                Logger.logDebug(TAG, "filter " + replyId + " " + gift);
            }

            @Override
            public void setUserId(long userId) {
                openUserCard(userId);
            }

            @Override
            public void removeUser(long userId) {
            }

            @Override
            public void updateRank(int day, int pageIndex) {
                Logger.logDebug(TAG, "beauty " + day + " " + pageIndex);
            }

            @Override
            public void followUser(long roomId) {
                requestFollow(roomId);
            }

            /**
             * The mic entry: the push's own mic toggle; the pusher tells the room (onMicOff/onMicOn),
             * which sets the mic state that the panel shows (2 off, 1 on).
             */
            @Override
            public void startTimer() {
                if (getRoomActivity() == null) {
                    return;
                }
                getRoomActivity().toggleMic();
                NullSafe.ifPresent(streamController, BottomBar::refreshMorePanel);
            }

            @Override
            public void unfollowUser(long roomId) {
            }

            @Override
            public void stopTimer() {
                Logger.logDebug(TAG, "wheel entry");
            }

            @Override
            public void setFollowed(long roomId, boolean followed) {
            }

            @Override
            public void showLoading() {
                NullSafe.ifPresent(getRoomActivity(), room -> room.switchCamera());
            }

            @Override
            public void hideLoading() {
                Logger.logDebug(TAG, "flash entry");
            }

            @Override
            public void onLoadSuccess() {
                showStarRankingShare();
            }

            @Override
            public void onLoadFailed() {
                Logger.logDebug(TAG, "paster entry");
            }

            @Override
            public boolean isTouchInside(View rootView) {
                if (liveController != null) {
                    liveController.showInput();
                }
                return true;
            }

            @Override
            public void clearState() {
                showPopup(0, null);
            }

            @Override
            public boolean isEnabled() {
                return !checkGuestAccess();
            }

            @Override
            public void release() {
                Logger.logDebug(TAG, "game entry");
            }
        };
    }

    protected RoomMemMenuPopup.MenuActionListener getPopupListener() {
        return null;
    }

    /**
     * Room messages go through createMessageListener, which subclasses wrap; the room's rank lists
     * that the rank pop-up asked for reach it, as in the rank room.
     */
    @Override
    public MessageListener createRoomAdapter() {
        return new RankMessageListener(createMessageListener()) {
            @Override
            public void onRankMessage(RankListResult rankListResult) {
                luckyBoardController.showMessage(rankListResult);
            }

            @Override
            public void onNotice(NoticeEvent event) {
                luckyBoardController.showNotice(event);
            }
        };
    }

    /**
     * The room's messages that the push room shows: a chat line goes to the chat list, as in the
     * viewer room, and a gift to the host's gift record (the bottom bar's).
     */
    public MessageListener createMessageListener() {
        return new RoomEventListener(this) {
            @Override
            public void onRank(EmoticonEvent msg) {
                NullSafe.ifPresent(liveController, chat -> chat.addMessageFromPush(msg));
            }

            @Override
            public void onAnnounce(MicEvent event) {
                runOnUiThreadSafe(() -> NullSafe.ifPresent(streamController, bar -> bar.addGiftRecord(event)));
            }
        };
    }

    /**
     * True for a guest, after opening login: the callers stop there.
     */
    public boolean checkGuestAccess() {
        if (!LocalSettings.getInstance().isVisitor() && LocalSettings.getInstance().getToken() != null) {
            return false;
        }
        AppUtil.openLogin(getRoomActivity());
        return true;
    }

    public void runOnUiThreadSafe(Runnable runnable) {
        if (getActivity() == null || runnable == null) {
            return;
        }
        getActivity().runOnUiThread(runnable);
    }

    public boolean isAttached() {
        return isAdded() && getActivity() != null;
    }

    public View getRootView() {
        return rootView2;
    }

    public View getLoadingView() {
        return rootView2.findViewById(R.id.loading_info);
    }

    /**
     * Starts the push when the network is up, else offers to reconnect.
     */
    protected void ensureNetworkForPush() {
        if (AppUtil.getNetworkType(getRoomActivity()) == 0) {
            attemptReconnect();
            return;
        }
        getRoomActivity().startPush();
        onLiveStarted();
    }

    protected synchronized void attemptReconnect() {
        if (netErrorDialog != null && netErrorDialog.isShowing()) {
            return;
        }
        netErrorDialog = AppUtil.showConfirmWithRetry(getRoomActivity(), getString2(R.string.kk_room_force_exit_1),
                getString2(R.string.kk_Cancel_), new TerminateClickListener(this), new ReconnectClickListener(this));
    }

    protected void onLiveStarted() {
        Logger.logDebug(TAG, "live started " + getRoomId());
    }

    /**
     * Shows the user's card; a guest gets login instead.
     */
    public void openUserCard(long userId) {
        if (checkGuestAccess() || userId <= 0) {
            return;
        }
        RoomDataCache.enqueue(new RoomDataCache.RequestKey(userId), member -> runOnUiThreadSafe(() -> {
            if (member == null || popupManager == null) {
                return;
            }
            if (userCard == null) {
                userCard = new UserInfoPop(getRoomActivity(), rootView2, popupManager);
            }
            userCard.bindUser(member, false, false);
            popupManager.show(userCard);
            popupManager.setPosition(Gravity.BOTTOM);
        }));
    }

    public void requestFollow(long userId) {
        if (checkGuestAccess()) {
            return;
        }
        RequestDispatcher.getInstance().submit(new FollowTask(getRoomActivity(), userId, getRoomId()));
    }

    public void enterRoomById(long roomId) {
        if (roomId <= 0 || getRoomActivity() == null) {
            return;
        }
        AppUtil.enterRoom(getRoomActivity(), roomId, roomId, 0, 0);
    }

    /**
     * The chat input of the push room: a typed line goes to the room's socket; the text of a
     * paster edit (asked for through hasPendingEcho) goes to onRoomMessage instead. The push room
     * has no emoticon panel of its own.
     */
    protected ChatInputListener createChatInputListener() {
        return new ChatInputListener() {
            @Override
            public void sendMessage(String cmd) {
                NullSafe.ifPresent(roomController, room -> room.sendMessage(cmd));
            }

            @Override
            public boolean needLogin(boolean showTip) {
                return checkGuestAccess();
            }

            @Override
            public void onEditDone(int position, String content) {
                if (!hasPendingEcho) {
                    return;
                }
                hasPendingEcho = false;
                dismissChatInput();
                onRoomMessage(position, content);
            }

            @Override
            public void onEmotionClick(boolean emotionShown) {
            }

            @Override
            public void showEmotionPanel() {
            }

            @Override
            public void hideEmotionPanel() {
            }

            @Override
            public void dismissPanel() {
                dismissChatInput();
            }
        };
    }

    public void dismissChatInput() {
        if (liveController != null && liveController.getInputBar() != null) {
            liveController.hideInput();
        }
    }

    protected void handleOpenMic() {
        Logger.logDebug(TAG, "open mic " + getRoomId());
    }

    public String getPageName() {
        return "live_room";
    }

    /**
     * The play menu of the push room: top-up, the store and VIP open their pages; the other
     * entries are handled by the caller's menu.
     */
    public MenuListener getGameEventListener() {
        return new MenuListener() {
            @Override
            public void onReportClick() {
            }

            @Override
            public void onGameClick(RoomGameInfo info) {
                switch (info.gameId) {
                    case -4:
                        AppUtil.openRechargeInRoom(getRoomActivity(), getRoomId());
                        break;
                    case -3:
                        RoomTextUtil.openWebPage(getContext(), getString(R.string.kk_Store), ServerUrl.KK_SHOP_VIP_URL.getUrl());
                        break;
                    case -2:
                        RoomTextUtil.openVipPage(getContext(), "voice_party_room_more");
                        break;
                    default:
                        Logger.logDebug(TAG, "game " + info.gameId + " " + info.gameName);
                        break;
                }
            }

            @Override
            public void onMinimizeClick() {
            }

            @Override
            public boolean isGameMode() {
                return false;
            }

            // As a GameInfoHandler: a game of a game list, whether a game is on; the push room
            // keeps no game view to reset or hide.
            @Override
            public void onGameInfo(RoomGameInfo gameInfo) {
                onGameClick(gameInfo);
            }

            @Override
            public boolean isShowing() {
                return isGameMode();
            }

            @Override
            public void reset() {
            }

            @Override
            public void dismissPopups() {
            }

            @Override
            public void onShareClick() {
                showPopup(0, null);
            }

            @Override
            public void onMoreClick() {
                showMoreMenu();
            }

            @Override
            public boolean isGameShowing() {
                return isGameMode();
            }
        };
    }

    public void onInviteDismissed() {
        dismissPopup();
    }

    protected boolean shouldInterceptBack() {
        return false;
    }

    @Override
    public boolean onBackPressedHandled(boolean reset) {
        if (shouldInterceptBack()) {
            return true;
        }
        if (popupManager != null && popupManager.isShowing()) {
            popupManager.dismiss();
            return true;
        }
        for (BaseRoomView view : roomViews) {
            if (view.handleBack(reset)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The place of a user's video for the push room: during a PK the PK's layout
     * (MeshowVertPushFragment), else the user's cell (getUserRect).
     */
    @Override
    public Region getRegion(long uid) {
        return getGiftInfo(uid);
    }

    public Region getGiftInfo(long userId) {
        return getUserRect(userId);
    }

    /**
     * No cell in a single-host room; VideoPushFragment places its guests.
     */
    public Region getUserRect(long userId) {
        return null;
    }

    @Override
    public void onRoomInfoInited() {
        super.onRoomInfoInited();
        roomInfo = getRoomInfo();
        for (BaseRoomView view : roomViews) {
            view.onRoomChanged(roomInfo);
        }
    }

    /**
     * The text typed for a paster (MeshowVertPushFragment hands it to its paster panel).
     */
    protected void onRoomMessage(int totalIncome, String startTime) {
    }

    protected void onMicLevelChanged(int offsetPercentage) {
    }

    @Override
    public void onDestroy() {
        for (BaseRoomView view : roomViews) {
            view.destroy();
        }
        roomViews.clear();
        mainHandler.removeCallbacksAndMessages(null);
        if (netErrorDialog != null && netErrorDialog.isShowing()) {
            netErrorDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The room is ready (state 0): its info is kept and the room's loading ends.
     */
    @Override
    protected void onRoomReady() {
        roomInfo = getRoomInfo();
        NullSafe.ifPresent(getRoom(), PushRoomView::hideLoading);
    }

    /**
     * Any other room state: the panels are told of the room's state.
     */
    @Override
    protected void onRoomRefresh() {
        LiveRoomInfo info = getRoomInfo();
        for (BaseRoomView view : roomViews) {
            view.onRoomStateChanged(info);
        }
    }

    @Override
    public void onPopupShown() {
    }

    // Hooks of the push room that the subclasses fill in.

    public void onShow() {
    }

    public void onHide() {
    }

    public void onStateChanged(int state) {
    }

    public void onCameraOpened() {
    }

    public void onBroadcastState(int state) {
    }

    public void setRemoteView(long uid, SurfaceView view) {
    }

    public void setLocalView(long userId, SurfaceView view) {
    }

    public void onFirstFrame() {
    }

    public void onError(String error, int level) {
        Logger.logDebug(TAG, "error " + error + " " + level);
    }

    public void onRoomClosed() {
    }

    public void onLayoutScale(float x, float y) {
    }

    public void onPreviewReady() {
    }

    public void onPreviewStopped() {
    }

    public void onMuteChanged() {
    }

    public void onFrontCameraSwitched() {
    }

    public void onBackCameraSwitched() {
    }

    public void onCountdown(int remainTimeSeconds) {
    }

    public void onFinishRelease() {
    }

    public void onLiveStatusChanged(int status) {
    }

    public void onLoadStart() {
    }

    public void onMicSwitched(long userId, int isHost) {
    }

    public void onNetworkChanged(int downTraffic, int upTraffic) {
    }

    public void onPlayStart() {
    }

    public void onRoomChanged(String roomId, int roomType) {
    }

    public void onRotationChanged(int rotation) {
    }

    public boolean onSoftKeyboardChanged(boolean isKeyboardVisible) {
        return false;
    }

    public void onVideoSurfaceReady(long userId, SurfaceView sv) {
    }

    public void setPendingRefresh() {
    }

    // The push room's events: surfaces go to the view hooks, the rest are logged.

    @Override
    public void onLocalSurface(long id, SurfaceView surfaceView) {
        setLocalView(id, surfaceView);
    }

    @Override
    public void onSurfaceReady(long id, SurfaceView surfaceView) {
        setRemoteView(id, surfaceView);
        onVideoSurfaceReady(id, surfaceView);
    }

    @Override
    public void onVideoReady() {
        onFirstFrame();
    }

    @Override
    public void onStopPush() {
    }

    @Override
    public void onStreamState(int state) {
        onStateChanged(state);
    }

    @Override
    public void onPushFailed() {
        attemptReconnect();
    }

    @Override
    public void onNetStateShake() {
    }

    @Override
    public void onStreamReady() {
    }

    @Override
    public void onSocketLost() {
    }

    @Override
    public void onRoomReset() {
    }

    @Override
    public void onSocketRecover() {
    }

    @Override
    public void onPushAborted() {
    }

    @Override
    public void onMicStateChanged(int micState) {
    }

    @Override
    public void onPointerTap(float rawX, float rawY) {
        dismissChatInput();
    }

    @Override
    public void onSocketConnecting() {
    }

    @Override
    public void onUserJoined(long uid, int position) {
    }

    @Override
    public void onAudioLeft() {
    }

    @Override
    public void onLoginChanged() {
    }

    @Override
    public void onSwitchAudioMode(boolean isAudioMode) {
    }

    @Override
    public void onSocketReady() {
    }

    @Override
    public void onFinishConfirmed() {
    }

    @Override
    public void onPushBackground() {
    }

    @Override
    public void onPushForeground() {
    }

    @Override
    public void onVideoLost() {
    }

    @Override
    public void onAudioJoined() {
    }

    @Override
    public void onPushResumed() {
    }

    @Override
    public void onAudioVolumeIndication(io.agora.rtc.IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
    }

    @Override
    public void onError(int error) {
        onError(String.valueOf(error), 0);
    }

    @Override
    public void onRemoteStatus(String uri, int state) {
    }

    @Override
    public void onPushTypeChanged(int pushType) {
    }

    @Override
    public void onAutoStartPush() {
    }

    @Override
    public void onPushPaused() {
    }

    @Override
    public void onPushSwitched() {
    }

    @Override
    public void onNetworkQuality(int downlinkQuality, int uplinkQuality) {
        onNetworkChanged(downlinkQuality, uplinkQuality);
    }

    @Override
    public void onSocketFailed() {
    }

    @Override
    public void onRoomClose() {
        onRoomClosed();
    }

    @Override
    public void onRoomIntent(Intent data, boolean isCancel) {
    }

    @Override
    public int getRoomFlag() {
        return 0;
    }
}
