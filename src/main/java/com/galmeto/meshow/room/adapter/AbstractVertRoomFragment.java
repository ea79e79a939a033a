/*
 * Runs the vertical live-room screen as a fragment whose view is built once and handed back again
 * when onCreateView is called a second time. On first creation it registers for callbacks, events
 * and keyboard changes, then initRoom builds the presenters in initPanels and hands them the
 * anonymous listener fields. Taps, socket replies and dialog results then come back into shared
 * helpers such as checkLogin, showUserCard, follow and room.onMessage. Lifecycle, keyboard,
 * room-change and activity-result events are passed on to the VertGroupManager singleton.
 * Subclasses supply the root view and the page controller, and may replace the create factories
 * and the empty hooks.
 */
package com.galmeto.meshow.room.adapter;

import com.galmeto.kkcommon.sns.message.MessageBuilder;
import com.galmeto.meshow.room.overlay.AudiencePresenter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galmeto.bangim.logic.im.data.StrangerManager;
import com.galmeto.bangim.frame.model.TextMessage;
import com.galmeto.kkcommon.CommonRoom;
import com.galmeto.kkcommon.sns.message.SocketManager;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.LoginSettings;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.module.ModuleRegistry;
import com.galmeto.kkcommon.pop.MoreMenuPop;
import com.galmeto.kkcommon.pop.PopupWindowManager;
import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.RoomDataCache;
import com.galmeto.kkcommon.room.RoomStateController;
import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftSelection;
import com.galmeto.kkcommon.room.presenter.RoomPresenter;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.handler.RoomMessageText;
import com.galmeto.kkcommon.sns.parser2.ProgRoomChangeParser;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.sns.http.parser.FollowParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.http.parser.UnfollowParser;
import com.galmeto.kkcommon.sns.httpnew.reqtask.FollowTask;
import com.galmeto.kkcommon.sns.httpnew.reqtask.TaskStatusTask;
import com.galmeto.kkcommon.sns.httpnew.reqtask.UnfollowTask;
import com.galmeto.kkcommon.struct.CashBagDetailBean;
import com.galmeto.kkcommon.struct.FirstChargeBean;
import com.galmeto.kkcommon.struct.PasterInfo;
import com.galmeto.kkcommon.struct.ReportTarget;
import com.galmeto.kkcommon.struct.RoomGameInfo;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.struct.SessionInfo;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.ExecutableTask;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.SimpleCallback;
import com.galmeto.kkcommon.util.StatsUtil;
import com.galmeto.kkcommon.util.TimeTracker;
import com.galmeto.kkcommon.video.RoomUrlManager;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.DialogKit;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.ConfirmDialog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.view.BaseRoomInfoView;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomInfoView;
import com.galmeto.meshow.room.UI.vert.mgr.view.BaseExitPanel;
import com.galmeto.meshow.room.chat.HornMessage;
import com.galmeto.meshow.room.chat.LuckyGiftChatMessage;
import com.galmeto.meshow.room.chat.OnEmoSelectListener;
import com.galmeto.meshow.room.entry.AppContext;
import com.galmeto.meshow.room.gift.GiftQueueItem;
import com.galmeto.meshow.room.http.HttpManager;
import com.galmeto.meshow.room.message.RankApi;
import com.galmeto.meshow.room.luckcashbag.CashBagController;
import com.galmeto.meshow.room.luckcashbag.DelayCashBagPresenter;
import com.galmeto.meshow.room.poplayout.FirstChargePop;
import com.galmeto.meshow.room.poplayout.PopupWindowController;
import com.galmeto.meshow.room.poplayout.UserMenuPopup;
import com.galmeto.meshow.room.struct.RoomDetail;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.galmeto.meshow.room.vert.control.managers.AlertDialogListener;
import com.galmeto.meshow.room.vert.control.managers.AnchorInfoListener;
import com.galmeto.meshow.room.overlay.RoomTopOverlay;
import com.galmeto.meshow.room.overlay.InfoListener;
import com.galmeto.meshow.room.overlay.BannerTopIconsController;
import com.galmeto.meshow.room.overlay.GiftComboPanel;
import com.galmeto.meshow.room.overlay.BaseMicPresenter;
import com.galmeto.meshow.room.vert.control.managers.BottomBarListener;
import com.galmeto.meshow.room.vert.control.managers.BottomBarManager;
import com.galmeto.meshow.room.overlay.CashBagListener;
import com.galmeto.meshow.room.overlay.ChatPanel;
import com.galmeto.meshow.room.overlay.ChatInputListener;
import com.galmeto.meshow.room.overlay.DanmakuOverlay;
import com.galmeto.meshow.room.overlay.DateBar;
import com.galmeto.meshow.room.overlay.EmoticonLayoutHolder;
import com.galmeto.meshow.room.overlay.BottomResultCallback;
import com.galmeto.meshow.room.vert.control.managers.EntranceListener;
import com.galmeto.meshow.room.overlay.FirstChargeManager;
import com.galmeto.meshow.room.vert.control.managers.FloatListener;
import com.galmeto.meshow.room.RoomNotice;
import com.galmeto.meshow.room.overlay.GiftGuidePresenter;
import com.galmeto.meshow.room.overlay.ResourceDownloader;
import com.galmeto.meshow.room.overlay.SuperHotPanel;
import com.galmeto.meshow.room.overlay.NobleListManager;
import com.galmeto.meshow.room.overlay.PanelCallback;
import com.galmeto.meshow.room.overlay.GiftEffectHolder;
import com.galmeto.meshow.room.vert.control.managers.GiftPanelListener;
import com.galmeto.meshow.room.overlay.PkPropsController;
import com.galmeto.meshow.room.overlay.OverlayImageView;
import com.galmeto.meshow.room.overlay.SizeListener;
import com.galmeto.meshow.room.overlay.RoomPanelListener;
import com.galmeto.meshow.room.vert.control.managers.LinkMicPopupManager;
import com.galmeto.meshow.room.vert.control.managers.MenuListener;
import com.galmeto.meshow.room.overlay.GameInfoHandler;
import com.galmeto.meshow.room.overlay.ToolbarPresenter;
import com.galmeto.meshow.room.vert.control.managers.MicUserPresenter;
import com.galmeto.meshow.room.overlay.RoomNodeListener;
import com.galmeto.meshow.room.overlay.NoVideoPresenter;
import com.galmeto.meshow.room.overlay.PopLayoutHelper;
import com.galmeto.meshow.room.overlay.PopupEntrancePresenter;
import com.galmeto.meshow.room.overlay.QuickMessagePanel;
import com.galmeto.meshow.room.overlay.RoomAlertDialogs;
import com.galmeto.meshow.room.vert.control.managers.RoomBadgePresenter;
import com.galmeto.meshow.room.overlay.RoomBannerPresenter;
import com.galmeto.meshow.room.vert.control.managers.RoomDataPreloader;
import com.galmeto.meshow.room.overlay.RoomErrorHandler;
import com.galmeto.meshow.room.overlay.RoomActionCallback;
import com.galmeto.meshow.room.vert.control.managers.RoomFloatPresenter;
import com.galmeto.meshow.room.overlay.RoomGameManager;
import com.galmeto.meshow.room.overlay.RoomGiftPopup;
import com.galmeto.meshow.room.vert.control.managers.RoomGuidePresenter;
import com.galmeto.meshow.room.vert.control.managers.RoomHeartbeatManager;
import com.galmeto.meshow.room.overlay.RoomImPopup;
import com.galmeto.meshow.room.overlay.RoomPanelCallback;
import com.galmeto.meshow.room.overlay.RoomMenuPresenter;
import com.galmeto.meshow.room.vert.control.managers.RoomNoticePresenter;
import com.galmeto.meshow.room.overlay.RoomPopupManager;
import com.galmeto.meshow.room.vert.control.managers.RoomStateRecorder;
import com.galmeto.meshow.room.vert.control.managers.RoomTopBarPresenter;
import com.galmeto.meshow.room.overlay.RoomTouchManager;
import com.galmeto.meshow.room.overlay.LongCallback;
import com.galmeto.meshow.room.overlay.SayHiPresenter;
import com.galmeto.meshow.room.overlay.ScreenRecordController;
import com.galmeto.meshow.room.overlay.ScreenRecordListener;
import com.galmeto.meshow.room.overlay.ScreenReportManager;
import com.galmeto.meshow.room.overlay.TaskPopController;
import com.galmeto.meshow.room.overlay.RoomStateListener2;
import com.galmeto.meshow.room.vert.control.managers.TouchListener;
import com.galmeto.meshow.room.overlay.VertGroupManager;
import com.galmeto.meshow.room.vert.control.managers.VertRoomExtension;
import com.galmeto.meshow.room.vert.control.managers.VideoLayout;
import com.galmeto.meshow.room.overlay.Selectable;
import com.galmeto.meshow.room.overlay.WatermarkHolder;
import com.galmeto.meshow.room.vert.control.managers.WheelPanListener;
import com.galmeto.meshow.room.overlay.WheelPanPresenter;
import com.galmeto.meshow.room.widget.FirstGiftPopup;
import com.galmeto.meshow.room.widget.SlipView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base fragment for the vertical room. It builds every room view and presenter in initPanels,
 * routes their callbacks through the listener fields below, and forwards lifecycle and keyboard
 * events to VertGroupManager.
 */
@NBSInstrumented
public abstract class AbstractVertRoomFragment<T extends WatermarkHolder>
        extends BaseRoomFragment<RoomStateController, BaseKKRoom>
        implements BaseActivity.KeyboardCallback, Callback2, EventManager.Listener {

    static final String TAG = AbstractVertRoomFragment.class.getSimpleName();

    /**
     * Holds the VertGroupManager.setRoomInited call that setRoomInited makes while the view is not
     * created yet; onActivityCreated runs it, and the task clears this field itself so it runs
     * once.
     */
    ExecutableTask pendingTask;
    /**
     * Rebuilt on every showModifyNicknameDialog call; a copy that is still showing is dismissed
     * before the new one replaces it, and onDestroy dismisses whichever is current.
     */
    protected ConfirmDialog nicknameDialog;
    /**
     * Built on the first showProgramDialog call and reused afterwards; noVideoListener.isShowing
     * reports false while it is on screen, and onRoomRefresh and onDestroy dismiss it.
     */
    private Dialog programDialog;
    /**
     * Inflated once; showProgramDialog fills its views and binds new click listeners on each call,
     * so the listeners always see the latest parser.
     */
    private View programDialogView;
    /**
     * Built lazily by getChatListener, which createChatPanel calls inside initPanels.
     * playerListener.onUserClick and createDanmakuOverlay read this field directly, so both depend
     * on getChatListener having run first.
     */
    protected ChatItem.Listener chatListener;
    /**
     * Made first in initPanels by the abstract createPageController; the screen-record callbacks
     * hide its watermark while recording and show it again afterwards.
     */
    protected T pageController;
    /**
     * Built in initPanels with getTopMargin and getVideoLayoutCallback; onSurfaceViewChanged posts
     * every new surface size to it without a null check, so it must exist before the surface
     * reports a size.
     */
    private VideoLayout videoLayout;
    protected BaseMicPresenter micPresenter;
    protected ChatPanel chatPanel;
    /**
     * The emoticon layout; the chat input listener pauses and resumes it, and updateKeyboardHeight
     * passes each new keyboard height to it.
     */
    EmoticonLayoutHolder emoticonHolder;
    /**
     * Created in initDelayedViews, which onCreateView posts to the root view, so it is still null
     * right after initPanels; most callers check it first.
     */
    protected RoomGiftPopup giftPopup;
    /**
     * Created in initPanels; several listeners call setSlipEnabled on it without a null check, so
     * it must exist before those views can deliver taps.
     */
    public RoomTouchManager touchManager;
    /**
     * The overlay whose top layout hides while a slide is in progress and comes back when a short
     * slide ends; keyboard changes are forwarded to it as well.
     */
    public RoomTopOverlay slidePanel;
    protected long lastActionTime;
    private RoomTopBarPresenter topBarPresenter;
    protected BottomBarManager bottomBar;
    private RoomHeartbeatManager heartbeatManager;
    /**
     * The runnable preparePreAndNextRoom last posted; keeping it lets a later call remove it from
     * the handler first, and the task sets the field back to null when it runs.
     */
    private Runnable pendingRoomUrlTask;
    private RoomImPopup imPopup;
    public RoomGameManager gameManager;
    protected RoomMenuPresenter menuPresenter;
    protected RoomErrorHandler errorHandler;
    protected RoomAlertDialogs alertDialogs;
    protected GiftEffectHolder giftEffectHolder;
    /** The noble list, super-hot gift panel and entry-effect downloader that the socket callback feeds; rooms that show them set them. */
    protected NobleListManager liveBottomPanel;
    protected SuperHotPanel hornPanel;
    protected ResourceDownloader luckPanel;
    protected RoomBannerPresenter bannerPresenter;
    protected DateBar loadingBar;
    protected RoomPopupManager popupManager;
    protected NoVideoPresenter noVideoPresenter;
    VertRoomExtension extension;
    protected PopLayoutHelper popLayoutHelper;
    ScreenRecordController screenRecordController;
    protected PopupEntrancePresenter entrancePresenter;
    private ScreenReportManager reportManager;
    protected MessageListener responseHandler;
    protected TaskPopController taskPopController;
    protected View rootView;
    protected DanmakuOverlay danmakuOverlay;
    /**
     * Set when onCreateView hands back the already built root view; onActivityCreated then returns
     * early, so onViewInit, notifyViewCreated and the pending task run only for a freshly built
     * view.
     */
    private boolean viewAttached;
    CashBagController cashBagController;
    protected BannerTopIconsController bannerTopIcons;
    DelayCashBagPresenter delayCashBagPresenter;
    /**
     * Pixels between the bottom of the video surface and the bottom of the screen, worked out in
     * onSurfaceViewChanged; it stays 0 in full-screen mode.
     */
    protected int bottomSpace;
    protected MicUserPresenter micUserPresenter;
    /**
     * Pixels above the video, taken from getTopMargin, which is 0 in this base class.
     */
    protected int topSpace;
    protected RoomBadgePresenter badgePresenter;
    /**
     * Set by onSurfaceViewChanged when the surface height exceeds 70% of the screen height;
     * updateChatHeight picks its formula by it.
     */
    protected boolean isFullScreen;
    WheelPanPresenter wheelPanPresenter;
    /**
     * Info of the current room, read from the activity in onRoomInfoInited and set to null again
     * by onRoomIntent, so code running between a new intent and the next onRoomInfoInited sees
     * null; most readers check it.
     */
    protected LiveRoomInfo roomInfo;
    protected RoomDataPreloader dataPreloader;
    /**
     * Returned by CallbackManager.register in onCreateView; onDestroy uses it, together with
     * eventToken, to unregister, then sets it to null so a second onDestroy skips both.
     */
    private String callbackToken;
    protected FirstChargeManager firstChargeManager;
    private String eventToken;
    RoomStateRecorder stateRecorder;
    protected LoadingDialog loadingDialog;
    RoomNoticePresenter noticePresenter;
    /**
     * Found in initPanels; custom event 10000024 clicks it programmatically one second after
     * dismissing the popup window.
     */
    private RelativeLayout publicChatButton;
    protected SayHiPresenter sayHiPresenter;
    /**
     * Details of a VIP invite; showVipInviteDialog does nothing while it is null, and the 10005010
     * branch of onMessage reads it without a check.
     */
    RoomDetail vipInviteInfo;
    private FirstChargePop firstChargePop;
    protected Dialog menuDialog;
    private View keyboardLayout;
    /**
     * Room id recorded by the last checkRoomChanged that reported a change; compared with
     * getRoomId to detect a new room.
     */
    private long lastRoomId;
    private Dialog vipDialog;
    /**
     * Set from the room info's user id in onRoomInfoInited; the preload task reads it when it runs
     * to find the neighbouring rooms.
     */
    private long currentRoomId;
    private View vipDialogView;
    /**
     * Login state as last recorded. It starts from the visitor flag, while checkRoomChanged later
     * stores whether the token is non-empty; a difference between that and the current token state
     * counts as a login change.
     */
    protected boolean wasLoggedIn = !LocalSettings.getInstance().isVisitor();
    /**
     * A Handler made without a Looper argument binds to the Looper of the thread that constructs
     * the fragment; delayed work and runOnUiThreadSafe post to it, and onRoomLeave and onDestroy
     * clear all its messages.
     */
    public Handler handler = new Handler();
    /**
     * True between onKeyboardShown and onKeyboardHide; while it is true, a tap on a user or chat
     * item only closes the keyboard.
     */
    protected boolean keyboardVisible = false;
    /**
     * Passed to popLayoutHelper whenever a user card is shown; this class never sets it to true.
     */
    protected boolean isOwner = false;
    /**
     * Raised when the user opens the message centre or inserts an @-mention; the next
     * onKeyboardOpened clears it, reports a stat and shows the chat input.
     */
    private boolean needsRefresh = false;
    /**
     * Last play state given to onPlayStateChanged; isGamePlaying treats any nonzero value as a
     * game in progress.
     */
    private int noticeState = 0;
    /**
     * Run in list order on every onRoomInfoInited; the list is not cleared there, so a task added
     * once runs again on each later room info.
     */
    List<ExecutableTask> pendingTasks = new ArrayList<>();
    /**
     * Holds the deferred work of onKeyboardHide while the emotion panel keeps the input area open;
     * hideKeyboard runs it, and the callback clears the field itself.
     */
    SimpleCallback keyboardHideCallback = null;

    /**
     * Called when a first-charge gift is granted: the gift popup selects that gift for the anchor.
     * A giftId of 0 or less, or a missing popup or room info, is ignored, and the long id is
     * narrowed to int.
     */
    private FirstChargeManager.FirstChargeListener firstChargeListener = new FirstChargeManager.FirstChargeListener() {
        @Override
        public void onGiftGranted(long giftId) {
            RoomGiftPopup popup = giftPopup;
            if (popup != null) {
                UserInfo info = roomInfo;
                if (info != null && giftId > 0L && popup instanceof RoomGiftPopup) {
                    popup.selectGiftForUser((int) giftId, info.getUserId());
                }
            }
        }
    };

    /**
     * Ties the wheel game to the room: its gift button refreshes the gift popup, a user tap opens
     * that user's card, and recharge opens the recharge page.
     */
    private WheelPanListener wheelPanListener = new WheelPanListener() {
        @Override
        public void onGiftClick() {
            GiftComboPanel popup = giftPopup;
            if (popup != null) {
                popup.onResumeRefresh();
            }
        }

        @Override
        public void onUserClick(long userId) {
            showUserCard(userId);
        }

        // The wheel keeps no time of the room's.
        @Override
        public void onStart() {
        }

        @Override
        public void onTick(long currentSecond) {
        }

        // The board shows its price itself.
        @Override
        public void onPrice(long price) {
        }

        @Override
        public void onRecharge() {
            AppUtil.openRecharge(getRoomActivity());
        }
    };

    /**
     * Opening asks the room to show its float panel; closing lets the touch manager switch rooms
     * by sliding again.
     */
    private FloatListener floatListener = new FloatListener() {
        @Override
        public void onOpen() {
            getRoom().openFloatPanel();
        }

        @Override
        public void onClose() {
            touchManager.setSlipEnabled(true);
        }
    };

    /**
     * The cash-bag flow's callbacks: closing sends the user to the login page, and errors and
     * details are shown through cashBagController when it exists.
     */
    CashBagListener cashBagListener = new CashBagListener() {
        @Override
        public void onClose() {
            getRoom().showLogin();
        }

        @Override
        public void onError(String result) {
            if (cashBagController != null) {
                cashBagController.showPopupMessage(result);
            }
        }

        @Override
        public void onCashBagDetail(CashBagDetailBean bean) {
            if (cashBagController != null) {
                cashBagController.showDialog(bean);
            }
        }
    };

    /**
     * When the game view hides, the banner resumes asynchronously, and when it shows, the banner
     * resumes directly; both are skipped before initDelayedViews has made the banner.
     */
    private PanelCallback gameViewListener = new PanelCallback() {
        @Override
        public void onHidden() {
            RoomBannerPresenter banner = bannerPresenter;
            if (banner != null) {
                banner.resumeBannerAsync();
            }
        }

        @Override
        public void onShown() {
            RoomBannerPresenter banner = bannerPresenter;
            if (banner != null) {
                banner.resumeBanner();
            }
        }
    };

    /**
     * Receives the anchor bar and top overlay events: rank taps, user taps, the mic and gift
     * buttons, closing popups and jumps to another room.
     */
    protected AnchorInfoListener playerListener = new AnchorInfoListener() {
        @Override
        public void onRankClick() {
            // While RoomTouchManager.isBeforeNewRoom is set, the rank click is ignored. The same guard
            // also blocks the bottom bar, room info, banner and alert member clicks.
            if (RoomTouchManager.isBeforeNewRoom) {
                return;
            }
            AbstractVertRoomFragment.this.onRankClick();
        }

        @Override
        public void onUserClick(long userId) {
            // Requires chatListener, which getChatListener creates when createChatPanel runs in
            // initPanels.
            chatListener.onUserIdClick(userId);
        }

        @Override
        public void onStateChanged(int state) {
            // Forwards to onAnchorInfoStateChanged, which is empty here and which subclasses may
            // override.
            onAnchorInfoStateChanged(state);
        }

        @Override
        public void onMultiMicClick() {
            // handleMicClick uses popupManager and touchManager without checks, so this guard
            // keeps it from running before initPanels has made the popup manager.
            if (popupManager != null) {
                handleMicClick();
            }
        }

        @Override
        public void onGiftClick() {
            // The stat is reported even when the gift popup or the room info is missing.
            StatsUtil.reportWithParam("300", "30043", "roomId", "" + CommonSetting.currentRoomId);
            if (giftPopup != null) {
                // The lambda ignores its argument and reads roomInfo again; the receiver is the
                // anchor, so the gift popup opens preset to the anchor.
                NullSafe.ifPresent(roomInfo, info -> sendGiftToUser(roomInfo.getUserId(), roomInfo.getNickname(),
                        roomInfo.getPortraitUrl()));
            }
        }

        @Override
        public void onClose() {
            // Undoes the setSlipEnabled(false) of onRankClick and handleMicClick, so closing the
            // popup lets the user slide to other rooms again.
            touchManager.setSlipEnabled(true);
            RoomPopupManager manager = popupManager;
            if (manager != null) {
                manager.dismissAll();
            }
        }

        // The top overlay's rank entry.
        @Override
        public void onShow() {
            // Goes to this listener's own onRankClick, so it obeys the isBeforeNewRoom guard.
            onRankClick();
        }

        @Override
        public void onHide() {
            RoomPopupManager manager = popupManager;
            if (manager != null) {
                manager.dismissAll();
            }
        }

        @Override
        public void onDismiss() {
        }

        // A rank row's room.
        @Override
        public void onRoomJump(long roomId) {
            // Opens the room by id through enterRoomById, which subclasses may override.
            enterRoomById(roomId);
        }

        @Override
        public void onStateChange(int state) {
            // Reaches onAnchorInfoStateChanged through onStateChanged above.
            onStateChanged(state);
        }
    };

    /**
     * Callbacks of the no-video screen: following the anchor, showing or hiding the video, and
     * entering a recommended room.
     */
    protected RoomNodeListener noVideoListener = new RoomNodeListener() {
        @Override
        public void reset() {
            RoomTouchManager manager = touchManager;
            if (manager != null) {
                manager.clearPlaceholder();
            }
        }

        // The flag tells whether the anchor is followed now: a followed anchor asks for
        // confirmation to unfollow, otherwise a follow is sent. Visitors get the login page
        // instead.
        @Override
        public void setInteractive(boolean followed) {
            if (checkLogin()) {
                return;
            }
            if (followed) {
                confirmUnfollow(getRoomId());
            } else {
                follow(getRoomId());
            }
        }

        @Override
        public void setOpen(boolean show) {
            Logger.info(TAG, "=======onVideoChange bShow = " + show);
            if (show) {
                getRoom().showVideoView();
            } else {
                getRoom().hideVideoView();
            }
        }

        // Enters the recommended node's room with its own user id, source and stream type, tagged
        // with an enter-from value built from "Room.EndLive.Rec".
        @Override
        public void onNodeChanged(RoomNode node) {
            AppUtil.enterRoom(getRoomActivity(), node.userId, node.roomId, node.roomSource, node.streamType,
                    AppUtil.buildEnterFrom(null, "Room.EndLive.Rec"));
        }

        @Override
        public boolean isShowing() {
            // The program-change dialog counts as covering the room, so the no-video screen treats
            // the room as hidden while that dialog is up.
            if (programDialog != null && programDialog.isShowing()) {
                return false;
            }
            return isRoomVisible();
        }
    };

    /**
     * RoomErrorHandler's actions: asking for login, leaving the room and retrying the room load.
     */
    RoomActionCallback errorListener = new RoomActionCallback() {
        @Override
        public void onLoginCheck() {
            checkLogin();
        }

        @Override
        public void onExit() {
            getRoom().closeRoom();
        }

        @Override
        public void onRefresh() {
            getRoom().onRetry();
        }
    };

    /**
     * When the IM popup shows, the chat input is shown, and when it hides, the input is hidden; a
     * missing chat panel makes both do nothing.
     */
    protected RoomPanelListener imPopupListener = new RoomPanelListener() {
        @Override
        public void onShow() {
            NullSafe.ifPresent(chatPanel, panel -> chatPanel.showInput());
        }

        @Override
        public void onHide() {
            NullSafe.ifPresent(chatPanel, panel -> chatPanel.hideInput());
        }
    };

    protected MenuListener menuListener = new MenuListener() {
        @Override
        public void onReportClick() {
            // The stat is reported before the login check, so visitor taps are counted too.
            StatsUtil.report(getRoomActivity(), "310", "31006");
            if (checkLogin()) {
                return;
            }
            // Requires menuPresenter, which initPanels builds.
            menuPresenter.dismissPopups();
            // Nothing is shown when reportManager is null.
            ReportTarget target = new ReportTarget();
            if (reportManager != null) {
                // In room source 30 the popup manager is cast to LinkMicPopupManager. If a linked
                // user with a nonzero id exists, that user is reported with type 2; otherwise, and
                // in every other source, the room itself is reported with type 1, using the room
                // id as the user id and the anchor's nickname.
                if (getRoomSource() == 30) {
                    RoomPopupManager manager = popupManager;
                    UserInfo linkUser;
                    if (manager != null) {
                        linkUser = ((LinkMicPopupManager) manager).getLinkUser();
                    } else {
                        linkUser = null;
                    }
                    if (linkUser != null && linkUser.getUserId() != 0L) {
                        target.setType(2);
                        target.setUserId(linkUser.getUserId());
                        target.setNickname(linkUser.getNickname());
                        target.setRoomId(getRoomId());
                        reportManager.showReport(target, AbstractVertRoomFragment.this);
                    } else {
                        target.setType(1);
                        target.setUserId(getRoomId());
                        target.setNickname(getRoomInfo().getNickname());
                        target.setRoomId(getRoomId());
                        reportManager.showReport(target, AbstractVertRoomFragment.this);
                    }
                } else {
                    target.setType(1);
                    target.setUserId(getRoomId());
                    target.setNickname(getRoomInfo().getNickname());
                    target.setRoomId(getRoomId());
                    reportManager.showReport(target, AbstractVertRoomFragment.this);
                }
            }
        }

        @Override
        public void onGameClick(RoomGameInfo info) {
            // Closes the menu's popups first, so the chosen entry opens over the room.
            NullSafe.ifPresent(menuPresenter, menu -> menuPresenter.dismissPopups());
            // Negative ids are fixed menu entries handled here; any other id is a game handed to
            // gameManager. For example id -4 opens recharge and reports top_up_click, while id 12
            // opens that game and reports its name.
            switch (info.gameId) {
                case -8:
                    // checkLoginAndShow(true) returns true for visitors after showing the login
                    // page, so the task popup needs a logged-in user; the other entries do not
                    // check.
                    if (checkLoginAndShow(true)) {
                        return;
                    }
                    NullSafe.ifPresent(taskPopController, controller -> taskPopController.showTaskPopup());
                    StatsUtil.reportEvent("play_center", "my_tasks_click");
                    break;
                case -7:
                    // Screen recording starts through the controller's permission request, with
                    // this fragment as the one that receives the result.
                    NullSafe.ifPresent(screenRecordController,
                            controller -> screenRecordController.startRecordWithPermission(AbstractVertRoomFragment.this));
                    break;
                case -6:
                    RoomTextUtil.openLuckyPaisa(getContext());
                    StatsUtil.reportEvent("play_center", "lucky_paisa_click");
                    break;
                case -5:
                    RoomTextUtil.openWebPage(getContext(),
                            getContext().getString(R.string.kk_task_lottery_h5_title),
                            ServerUrl.GOLD_TASK_LOTTER.getUrl());
                    StatsUtil.reportEvent("play_center", "lucky_draw_click");
                    break;
                case -4:
                    AppUtil.openRecharge(getRoomActivity());
                    StatsUtil.reportEvent("play_center", "top_up_click");
                    break;
                case -3:
                    RoomTextUtil.openWebPage(getContext(), getString(R.string.kk_Store),
                            ServerUrl.KK_SHOP_VIP_URL.getUrl());
                    StatsUtil.reportEvent("play_center", "store_click");
                    break;
                case -2:
                    RoomTextUtil.openVipPage(getContext(), "play_center");
                    StatsUtil.reportEvent("play_center", "vip_click");
                    break;
                case -1:
                    NullSafe.ifPresent(cashBagController, controller -> cashBagController.showDelayEnvelope());
                    StatsUtil.reportEvent("335", "33502");
                    break;
                default:
                    NullSafe.ifPresent(gameManager, manager -> gameManager.handleGameInfo(info, true));
                    StatsUtil.reportWithParam("play_center", "h5_game_click", "name", info.gameName);
                    break;
            }
        }

        @Override
        public void onMinimizeClick() {
            // Reports, closes the menu's popups, then either hides an open game or leaves the
            // room: while isGamePlaying is true, minimising only hides the game layout.
            StatsUtil.report(getRoomActivity(), "310", "31005");
            menuPresenter.dismissPopups();
            if (isGamePlaying()) {
                NullSafe.ifPresent(gameManager, RoomGameManager::hideGameLayout);
            } else {
                getRoom().closeRoom();
            }
        }

        @Override
        public boolean isGameMode() {
            // Always false here, so isShowing below also reports false.
            return false;
        }

        // A game of the menu's game list.
        @Override
        public void onGameInfo(RoomGameInfo gameInfo) {
            // The game list goes through onGameClick, so its entries get the same id switch.
            onGameClick(gameInfo);
        }

        @Override
        public boolean isShowing() {
            return isGameMode();
        }

        // The menu keeps no game view of its own to reset.
        @Override
        public void reset() {
        }

        @Override
        public void dismissPopups() {
            NullSafe.ifPresent(menuPresenter, menu -> menuPresenter.dismissPopups());
        }

        @Override
        public void onShareClick() {
            NullSafe.ifPresent(menuPresenter, menu -> menuPresenter.dismissPopups());
            // Opens the share popup with 0 and an empty string, as every other share entry in this
            // class does.
            showSharePopup(0, "");
        }

        @Override
        public void onMoreClick() {
            showMore();
        }

        @Override
        public boolean isGameShowing() {
            return isGamePlaying();
        }
    };

    /**
     * Bottom bar callbacks; the button entries return early while RoomTouchManager.isBeforeNewRoom
     * is set, so taps during a room switch are dropped.
     */
    protected BottomBarListener bottomBarListener = new BottomBarListener() {
        @Override
        public void onShareClick() {
            if (RoomTouchManager.isBeforeNewRoom) {
                return;
            }
            StatsUtil.reportWithParam("300", "30003", "roomId", "" + CommonSetting.currentRoomId);
            showSharePopup(0, "");
        }

        @Override
        public void onGiftClick() {
            if (RoomTouchManager.isBeforeNewRoom) {
                return;
            }
            GiftComboPanel popup = giftPopup;
            if (popup != null) {
                popup.onResumeRefresh();
            }
        }

        @Override
        public void onFirstChargeShow() {
            NullSafe.ifPresent(firstChargeManager, manager -> manager.showFirstChargeDialog());
        }

        @Override
        public void onFirstChargeHide() {
            NullSafe.ifPresent(firstChargeManager, manager -> manager.onFirstChargeNoResult());
        }

        // Returns true only when the IM popup was opened; false means the switch guard or the
        // login check stopped it.
        @Override
        public boolean onImClick() {
            if (RoomTouchManager.isBeforeNewRoom) {
                return false;
            }
            if (checkLogin()) {
                return false;
            }
            // imPopup comes from createImPopup in initPanels and is used without a check.
            imPopup.showIm();
            return true;
        }

        @Override
        public boolean canOpenMessage() {
            if (RoomTouchManager.isBeforeNewRoom) {
                return false;
            }
            return !checkLogin();
        }

        @Override
        public void onMessageClick() {
            if (RoomTouchManager.isBeforeNewRoom) {
                return;
            }
            AppUtil.openMessageCenter(getRoomActivity());
            // Makes the next keyboard opening show the chat input and report a stat.
            needsRefresh = true;
        }

        @Override
        public void onMenuClick() {
            if (RoomTouchManager.isBeforeNewRoom) {
                return;
            }
            StatsUtil.reportWithParam("300", "30028", "roomId", "" + CommonSetting.currentRoomId);
            // The false flag matches showMore, which opens the same game popup.
            menuPresenter.showGamePopup(false);
            onMenuOpened();
        }

        @Override
        public void onPreGiftClick(boolean firstCharge) {
            // With the first-charge flag the dialog opens directly; without it the first-charge
            // gift list is fetched and a gift is offered or sent.
            if (firstCharge) {
                NullSafe.ifPresent(firstChargeManager, manager -> manager.showFirstChargeDialog());
            } else {
                KkApiClient.getInstance().getFirstChargeGifts(new ResponseCallback<FirstChargeBean>() {
                    @Override
                    public void onSuccess(FirstChargeBean bean) {
                        // A reply that is not a success ends here with no stat report.
                        if (!bean.isSuccess()) {
                            return;
                        }
                        HashMap params = new HashMap<>();
                        // The per-user flag decides the path: when set, the FirstChargePop lets
                        // the user pick a gift; otherwise a gift is chosen at random and sent to
                        // the anchor at once.
                        if (LocalSettings.getInstance().isFirstRoomRandomGiftPop(LoginSettings.getInstance().getUserId())) {
                            if (popupWindow != null) {
                                // The pop is built once and reused, so its SizeListener keeps
                                // writing into the params map of the reply that created it, not
                                // into later replies' maps.
                                if (firstChargePop == null) {
                                    firstChargePop = new FirstChargePop(getContext(), getRoomId(), popupWindow,
                                            new SizeListener() {
                                        @Override
                                        public void onSizeChanged(int giftId, int count) {
                                            params.put("giftId", giftId);
                                            PopupWindowManager popup = popupWindow;
                                            if (popup != null && popup.isShowing()) {
                                                popupWindow.dismiss();
                                            }
                                            // A user who has never recharged gets the first-charge
                                            // dialog instead of a sent gift.
                                            if (!LocalSettings.getInstance().isRecharged()) {
                                                showFirstChargeDialog();
                                                return;
                                            }
                                            if (giftPopup != null) {
                                                // Sets the picked gift as both current and last
                                                // selection before sending, so the gift panel shows
                                                // it as chosen.
                                                Gift gift = GiftManager.getInstance().getGift(giftId);
                                                GiftSelection.getInstance().currentGift = gift;
                                                GiftSelection.getInstance().lastGift = gift;
                                                giftPopup.sendGift(gift, new RoomMember(getRoomInfo().getUserId(),
                                                        getRoomInfo().getNickname()), count, true);
                                            }
                                        }

                                        @Override
                                        public void onVisibilityChanged(boolean followed) {}
                                    });
                                }
                                popupWindow.setContent(firstChargePop);
                                firstChargePop.setData(bean.getValue(), getRoomInfo());
                                popupWindow.show(80);
                            }
                        } else {
                            // An empty or missing list ends here without a stat.
                            if (bean.getValue() == null || bean.getValue().size() == 0) {
                                return;
                            }
                            // The index comes from nextInt(size), so it lies between 0 and size -
                            // 1; with three ids it is 0, 1 or 2. The chosen entry is cast to
                            // Integer.
                            Gift gift = GiftManager.getInstance()
                                    .getGift((Integer) bean.getValue().get(new Random().nextInt(bean.getValue().size())));
                            // A gift id that GiftManager does not know stops the send.
                            if (gift == null) {
                                return;
                            }
                            GiftSelection.getInstance().currentGift = gift;
                            GiftSelection.getInstance().lastGift = gift;
                            // Sends one of the gift to the anchor with the same true flag as the
                            // pop path.
                            giftPopup.sendGift(gift, new RoomMember(getRoomInfo().getUserId(),
                                    getRoomInfo().getNickname()), 1, true);
                            params.put("giftId", gift.getId());
                        }
                        // roomId and isFirst are added on both paths; isFirst is read after the
                        // send, so it records the flag's value at that moment.
                        params.put("roomId", getRoomId());
                        params.put("isFirst", LocalSettings.getInstance().isFirstRoomRandomGiftPop(LoginSettings.getInstance().getUserId()));
                        StatsUtil.reportWithMap("300", "pregift_btn_click", params);
                    }

                    // Errors are ignored, so nothing shows on a failed fetch.
                    @Override
                    public void onError(long code, String message) {}
                });
            }
        }

        @Override
        public void onMoreClick() {}

        // The bottom line's buttons (BottomLineManager), each opening what it shows.
        @Override
        public boolean canPublicChat() {
            // The bottom-line entries reuse the bar methods above, so they share the switch guard
            // and the login checks.
            return canOpenMessage();
        }

        @Override
        public void showPublicChat() {
            NullSafe.ifPresent(chatPanel, panel -> chatPanel.showInput());
        }

        // onImClick checks the login itself.
        @Override
        public boolean canPrivateChat() {
            return true;
        }

        @Override
        public void showPrivateChat() {
            onImClick();
        }

        @Override
        public void showGiftPanel() {
            onGiftClick();
        }

        @Override
        public void showGame() {
            onMenuClick();
        }

        @Override
        public void share() {
            onShareClick();
        }

        @Override
        public void onFirstChargeClick(boolean firstChargeEnabled) {
            onPreGiftClick(firstChargeEnabled);
        }

        @Override
        public void showFirstChargePop() {
            onFirstChargeShow();
        }

        @Override
        public void showRechargeDialog() {
            // Opens recharge with no login check and no switch guard.
            AppUtil.openRecharge(getRoomActivity());
        }

        // The bar plays nothing: the player's calls find nothing to do.
        @Override
        public void start() {}

        @Override
        public void pause() {}

        @Override
        public void stop() {}

        @Override
        public void reset() {}

        @Override
        public boolean isRunning() {
            return false;
        }

        @Override
        public boolean isReady() {
            return false;
        }

        @Override
        public void releasePlayer() {}

        @Override
        public void refresh() {}

        @Override
        public void prepare() {}

        @Override
        public void setMuted(boolean muteAudio) {}
    };

    /**
     * The top bar's callbacks: share, exit and the info entry.
     */
    protected RoomStateListener2 topBarListener = new RoomStateListener2() {
        @Override
        public void onShow() {
            StatsUtil.reportWithParam("300", "30003", "roomId", "" + CommonSetting.currentRoomId);
            showSharePopup(0, "");
        }

        @Override
        public void onHide() {
            // The exit reports, then closes the wheel game instead of leaving if it is open; a
            // second tap then leaves the room.
            StatsUtil.reportWithParam("300", "30002", "roomId", "" + CommonSetting.currentRoomId);
            if (wheelPanPresenter != null && wheelPanPresenter.isGameOpen()) {
                wheelPanPresenter.hideAll();
                return;
            }
            getRoom().closeRoom();
        }

        @Override
        public void onDestroy() {
            // Opens the info popup and stops room sliding until a close callback enables it again;
            // touchManager and popupManager are used without checks.
            StatsUtil.report(getRoomActivity(), "300", "30004");
            touchManager.setSlipEnabled(false);
            popupManager.showInfoPopup();
        }
    };

    /**
     * The room info panel's taps; the three lifecycle calls need nothing here.
     */
    RoomPanelCallback roomInfoListener = new RoomPanelCallback() {
        @Override
        public void onPrepare() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onAvatarClick() {
            if (RoomTouchManager.isBeforeNewRoom) {
                return;
            }
            // showUserInfoCard ignores a null roomInfo.
            showUserInfoCard(roomInfo);
        }

        @Override
        public void onTitleClick() {
            if (RoomTouchManager.isBeforeNewRoom) {
                return;
            }
            UserInfo info = roomInfo;
            if (info != null) {
                showUserCard(info.getUserId());
            }
            // The stat is reported even when roomInfo is null.
            StatsUtil.report(getRoomActivity(), "300", "30007");
        }

        @Override
        public void onFollowClick() {
            if (RoomTouchManager.isBeforeNewRoom) {
                return;
            }
            if (checkLogin()) {
                return;
            }
            // Follows the current room's anchor, taking the id from getRoomId; visitors were sent
            // to the login page just above.
            follow(getRoomId());
            StatsUtil.reportWithParam("300", "30006", "roomId", "" + CommonSetting.currentRoomId);
        }
    };

    OnEmoSelectListener emoSelectListener = new OnEmoSelectListener() {
        @Override
        public void onEmoSelect(String content, int type) {
            // checkLogin runs first, so a visitor always sees the login page, and only type 1 then
            // continues. For a visitor, type 2 returns here while type 1 still handles the link.
            if (checkLogin() && 1 != type) {
                return;
            }
            switch (type) {
                case 1:
                    // handleEmoLink returning true means the link leads away, so the room is
                    // closed.
                    if (RoomTextUtil.handleEmoLink(AbstractVertRoomFragment.this, content, getRoomId())) {
                        exitRoom();
                    }
                    break;
                case 2:
                    onEmoticonGame();
                    break;
                case 3:
                    StatsUtil.report(getRoomActivity(), "28", "808");
                    // gameManager is used without a check, as in type 4.
                    gameManager.openH5GameInfo(content, true);
                    break;
                case 4:
                    gameManager.openGame(content);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Toggles the follow state by the locally stored follow list: a followed user gets the
     * unfollow confirmation, others a follow request.
     */
    protected UserMenuPopup.OnFollowListener followListener = new UserMenuPopup.OnFollowListener() {
        @Override
        public void onFollowClick(long userId) {
            if (LocalSettings.getInstance().isFollowing(userId)) {
                confirmUnfollow(userId);
            } else {
                follow(userId);
            }
        }
    };

    /**
     * Receives the user menu's actions by code, including report, ban, manager, kick and gift.
     */
    protected UserMenuPopup.OnMenuActionListener userMenuListener = new UserMenuPopup.OnMenuActionListener() {
        @Override
        public void onReport(ReportTarget target) {
            if (reportManager != null && popupWindow != null) {
                reportManager.showReportDialog(target, AbstractVertRoomFragment.this, popupWindow);
            }
        }

        @Override
        public void onAction(int action, long userId, String nickname, boolean isSelf, String url,
                             boolean fromRoom) {
            // The base onUserMenuAction returns true, so the popup window is dismissed before any
            // action is handled; a subclass returning false keeps it open.
            if (onUserMenuAction(action, userId, nickname, isSelf, url)) {
                PopupWindowManager popup = popupWindow;
                if (popup != null) {
                    popup.dismiss();
                }
            }
            // Visitors may open a user page (-1), send a gift (5), close the card (8) or open a
            // family (9) without logging in; every other action shows the login page and stops.
            if (LocalSettings.getInstance().isVisitor() && action != -1 && action != 8 && action != 9
                    && action != 5) {
                checkLogin();
                return;
            }
            switch (action) {
                case -1:
                    // Tapping one's own card does not open the user page.
                    if (!isSelf) {
                        AppUtil.openUserPage(getRoomActivity(), userId, true, false, "", fromRoom);
                    }
                    break;
                case 1:
                    // The ban actions 1, 19, 20, 21, 22 and 23 send the same ban message and
                    // differ only in the duration value passed.
                    room.onMessage(RoomMessageText.buildBanMessage(userId, 5L));
                    break;
                case 2: {
                    // Manager add, manager remove and kick first close menuDialog, then send their
                    // room message.
                    Dialog dialog = menuDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String message = RoomMessageText.buildManagerAddMessage(userId);
                    room.onMessage(message);
                    break;
                }
                case 3: {
                    Dialog dialog = menuDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String message = RoomMessageText.buildManagerRemoveMessage(userId);
                    room.onMessage(message);
                    break;
                }
                case 4:
                    // The report activity is looked up by class name at run time; when it is
                    // missing the exception is printed and nothing opens. It opens only for a
                    // logged-in user with a token.
                    if (!LocalSettings.getInstance().isVisitor()
                            && !TextUtils.isEmpty(LocalSettings.getInstance().getToken())) {
                        try {
                            Intent intent = new Intent(getRoomActivity(),
                                    Class.forName("com.galmeto.meshow.userreport.UserReport"));
                            intent.putExtra("com.galmeto.meshow.room.UserReport.toUserId", userId);
                            intent.putExtra("com.galmeto.meshow.room.UserReport.toUserName", nickname);
                            startActivity(intent);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 5:
                    sendGiftToUser(userId, nickname, url);
                    break;
                case 6:
                    // Dismisses the alert dialogs and popups through onDismiss before opening the
                    // chat with that user.
                    getUserMenuListener().onDismiss();
                    imPopup.showImForUser(userId);
                    break;
                case 7:
                    getUserMenuListener().onDismiss();
                    // Inserts an @-mention of the user into the chat input; needsRefresh makes the
                    // next keyboard opening show the input.
                    NullSafe.ifPresent(chatPanel, panel -> chatPanel.insertAt(nickname, userId));
                    needsRefresh = true;
                    break;
                case 8:
                case 10: {
                    PopupWindowManager popup = popupWindow;
                    // Dismisses the popup only when it currently holds a user menu, so a different
                    // popup shown there stays open.
                    if (popup != null && popup.getContent() instanceof UserMenuPopup && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        StatsUtil.report(getRoomActivity(), "303", "97");
                    }
                    break;
                }
                case 9:
                    // Action 9 passes the user id on as the family id.
                    openFamilyInfo(userId);
                    break;
                case 17: {
                    Dialog dialog = menuDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String message = RoomMessageText.buildKickMessage(userId);
                    room.onMessage(message);
                    break;
                }
                case 19:
                    room.onMessage(RoomMessageText.buildBanMessage(userId, 60L));
                    break;
                case 20:
                    room.onMessage(RoomMessageText.buildBanMessage(userId, 1440L));
                    break;
                case 21:
                    room.onMessage(RoomMessageText.buildBanMessage(userId, 10080L));
                    break;
                case 22:
                    room.onMessage(RoomMessageText.buildBanMessage(userId, 43200L));
                    break;
                case 23:
                    room.onMessage(RoomMessageText.buildBanMessage(userId, 180L));
                    break;
                default:
                    break;
            }
        }

        // Does the same as onReport; it carries no @Override.
        public void onReportUser(ReportTarget target) {
            if (reportManager != null && popupWindow != null) {
                reportManager.showReportDialog(target, AbstractVertRoomFragment.this, popupWindow);
            }
        }

        @Override
        public void onDismiss() {
            // The common close step: the alert dialogs and every popup of the popup manager go
            // away.
            RoomAlertDialogs dialogs = alertDialogs;
            if (dialogs != null) {
                dialogs.dismiss();
            }
            RoomPopupManager manager = popupManager;
            if (manager != null) {
                manager.dismissAll();
            }
        }
    };

    /**
     * The chat input's callbacks: emoji panel, login checks, sending and closing.
     */
    ChatInputListener chatPanelListener = new ChatInputListener() {
        @Override
        public void showEmotionPanel() {
            if (emoticonHolder != null) {
                emoticonHolder.resumeEmo();
            }
        }

        @Override
        public void hideEmotionPanel() {
            if (emoticonHolder != null) {
                emoticonHolder.pauseEmo();
            }
        }

        @Override
        public boolean needLogin(boolean showLogin) {
            // Returns true when login is needed, showing the login page only when asked to.
            return checkLoginAndShow(showLogin);
        }

        @Override
        public void dismissPanel() {
            hideKeyboard();
        }

        @Override
        public void sendMessage(String message) {
            // Sent text goes straight to the room presenter as a message.
            getRoom().onMessage(message);
        }

        @Override
        public void onEmotionClick(boolean hideInput) {
            // With hideInput the soft keyboard is hidden; otherwise the message centre opens.
            if (hideInput) {
                hideChatInput();
            } else {
                AppUtil.openMessageCenter(getRoomActivity());
            }
        }

        @Override
        public void onEditDone(int code, String message) {}
    };

    /**
     * The emoticon layout's results go into the chat input bar; an empty list asks the room for
     * fresh emoticons by a message.
     */
    BottomResultCallback emoticonListener = new BottomResultCallback() {
        @Override
        public void onResult(int type, String content, SessionInfo info) {
            NullSafe.ifPresent(chatPanel, panel -> chatPanel.getInputBar().onEmotionSelected(type, content, null));
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onEmoListEmpty() {
            room.onMessage(RoomMessageText.buildEmoticonRefreshMessage());
        }
    };

    /**
     * Passed to GiftEffectHolder through getVisibilityChecker; it answers with isRoomVisible.
     */
    Selectable visibilityChecker = new Selectable() {
        @Override
        public boolean isReady() {
            return isRoomVisible();
        }
    };

    /**
     * The banner's callbacks: a link opens as an H5 page through gameManager, ignored during a
     * room switch, and the web banner's visibility goes to the top icons.
     */
    protected InfoListener bannerListener = new InfoListener() {
        @Override
        public void onInfoText(String url) {
            if (RoomTouchManager.isBeforeNewRoom) {
                return;
            }
            gameManager.openH5GameInfo(url, true);
        }

        @Override
        public void onFlagChanged(boolean shown) {
            NullSafe.ifPresent(bannerTopIcons, icons -> icons.setBannerWebVisible(shown));
        }
    };

    /**
     * While recording, the bottom bar and the watermark are hidden and gift effects are told to
     * keep playing; stopping brings the bar and the watermark back.
     */
    ScreenRecordListener screenRecordListener = new ScreenRecordListener() {
        @Override
        public void onRecordStop() {
            BottomBarManager bar = bottomBar;
            if (bar != null) {
                bar.showBar();
            }
            T holder = pageController;
            if (holder != null) {
                holder.showWatermark();
            }
        }

        @Override
        public void onRecordStart() {
            BottomBarManager bar = bottomBar;
            if (bar != null) {
                bar.hideForRecord();
            }
            T holder = pageController;
            if (holder != null) {
                holder.hideWatermark();
            }
        }

        @Override
        public void onRecordStateChanged(boolean recording) {
            // giftEffectHolder is used without a check; initPanels makes it.
            giftEffectHolder.setKeepPlaying(recording);
        }
    };

    /**
     * The entrance button opens the room's entrance and reports a stat; accepting the panel does
     * the same.
     */
    EntranceListener entranceListener = new EntranceListener() {
        @Override
        public void onEntranceClick() {
            getRoom().openEntrance();
            StatsUtil.reportEvent("300", "30032");
        }

        // The entrance's panel accepted.
        @Override
        public void onAccept() {
            onEntranceClick();
        }

        @Override
        public void onClose() {
        }
    };

    /**
     * Builds the loading dialog shown while a VIP purchase or a nickname change waits for its
     * result. A touch outside does not cancel it, but cancelling, for example with back, finishes
     * the whole room activity.
     */
    private void initLoadingDialog() {
        loadingDialog = new LoadingDialog(getRoomActivity());
        loadingDialog.setMessage(getString2(R.string.kk_loading));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getRoomActivity().finish();
            }
        });
    }

    // Preloads the previous and next rooms shortly after entering a room.
    private void preparePreAndNextRoom() {
        // Removes an earlier preload still waiting, so quick room changes fetch only the latest
        // room's neighbours.
        Runnable runnable = pendingRoomUrlTask;
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        pendingRoomUrlTask = () -> {
            Logger.debug(TAG, "preparePreAndNextRoomUrl");
            DateBar bar = loadingBar;
            if (bar != null) {
                bar.hideLoading();
            }
            // The previous room goes first and the next second, both looked up from currentRoomId
            // when the task runs, not when it was posted.
            List<RoomNode> list = new ArrayList<>();
            list.add(AppContext.getInstance().getPrevRoom(currentRoomId));
            list.add(AppContext.getInstance().getNextRoom(currentRoomId));
            RoomUrlManager.getInstance().prefetchRooms(list);
            pendingRoomUrlTask = null;
        };
        // Runs 1500 ms later; onRoomLeave and onDestroy drop it if it has not run yet.
        handler.postDelayed(pendingRoomUrlTask, 1500L);
    }

    /**
     * Updates the balance line and accept label of a VIP dialog that is on screen; nothing happens
     * before the view exists or while the dialog is hidden. onMessage calls it through the handler
     * after balance and account messages.
     */
    private void refreshVipDialog() {
        if (vipDialogView != null) {
            Dialog dialog = vipDialog;
            if (dialog != null && dialog.isShowing()) {
                TextView overMoney = (TextView) vipDialogView.findViewById(R.id.over_money);
                TextView accept = (TextView) vipDialogView.findViewById(R.id.accept);
                TextView notEnoughMoney = (TextView) vipDialogView.findViewById(R.id.not_enough_money);
                notEnoughMoney.setVisibility(View.GONE);
                if (vipInviteInfo != null) {
                    overMoney.setText(getRoomActivity().getString(R.string.kk_room_be_invited_vip_over,
                            AppUtil.formatMoney(LocalSettings.getInstance().getMoney())));
                    if (LocalSettings.getInstance().getMoney() >= vipInviteInfo.getPrice()) {
                        notEnoughMoney.setVisibility(View.GONE);
                        accept.setText(getRoomActivity().getString(R.string.kk_room_be_invited_vip_accept));
                    } else {
                        notEnoughMoney.setVisibility(View.VISIBLE);
                        accept.setText(getRoomActivity().getString(R.string.kk_room_be_invited_vip_recharge));
                    }
                }
            }
        }
    }

    /**
     * Sets the keyboard placeholder 2 dp shorter than the keyboard: with density 3 a 900 px
     * keyboard gives 900 - 6 = 894 px. The emoticon holder is told the full height.
     */
    private void updateKeyboardHeight(int height) {
        ViewGroup.LayoutParams layoutParams = keyboardLayout.getLayoutParams();
        layoutParams.height = height - (int) (CommonSetting.density * 2.0F);
        keyboardLayout.setLayoutParams(layoutParams);
        EmoticonLayoutHolder holder = emoticonHolder;
        if (holder != null) {
            holder.onKeyboardShown(height);
        }
    }

    /**
     * Shows the VIP invite dialog, which neither back nor an outside touch can cancel, so the user
     * must refuse or accept. The dialog and its view are made once, while texts and click
     * listeners are set again on each call. It needs vipInviteInfo and an activity that is not
     * finishing.
     */
    final void showVipInviteDialog() {
        if (vipInviteInfo != null && !getRoomActivity().isFinishing()) {
            if (vipDialog == null) {
                vipDialog = new Dialog(getRoomActivity(), R.style.Theme_KKDialog);
            }
            vipDialog.setCanceledOnTouchOutside(false);
            vipDialog.setCancelable(false);
            if (vipDialogView == null) {
                vipDialogView = LayoutInflater.from(getRoomActivity().getBaseContext())
                        .inflate(R.layout.kk_room_be_invited_vip_dialog, null);
            }
            TextView name = (TextView) vipDialogView.findViewById(R.id.name);
            ImageView vipImg = (ImageView) vipDialogView.findViewById(R.id.vip_img);
            TextView vipTime = (TextView) vipDialogView.findViewById(R.id.vip_time);
            TextView vipMoney = (TextView) vipDialogView.findViewById(R.id.vip_money);
            TextView overMoney = (TextView) vipDialogView.findViewById(R.id.over_money);
            TextView notEnoughMoney = (TextView) vipDialogView.findViewById(R.id.not_enough_money);
            TextView refuse = (TextView) vipDialogView.findViewById(R.id.refuse);
            TextView accept = (TextView) vipDialogView.findViewById(R.id.accept);
            notEnoughMoney.setVisibility(View.GONE);
            if (vipInviteInfo != null) {
                name.setText(Html.fromHtml(getRoomActivity().getString(R.string.kk_room_be_invited_vip_name,
                        vipInviteInfo.getInviterName())));
                // Loads the VIP icon with the application context.
                ImageLoader.with(getContext().getApplicationContext()).load(vipInviteInfo.getVipIcon()).into(vipImg);
                vipTime.setText(getRoomActivity().getString(R.string.kk_room_be_invited_vip_name_time,
                        String.valueOf(vipInviteInfo.getVipDays())));
                vipMoney.setText(Html.fromHtml(getRoomActivity().getString(R.string.kk_room_be_invited_vip_money,
                        AppUtil.formatMoney(vipInviteInfo.getPrice()))));
                overMoney.setText(getRoomActivity().getString(R.string.kk_room_be_invited_vip_over,
                        AppUtil.formatMoney(LocalSettings.getInstance().getMoney())));
                // The accept label is shown when the balance covers the price, as accept buys;
                // otherwise the recharge label and the shortfall notice are shown.
                if (LocalSettings.getInstance().getMoney() >= vipInviteInfo.getPrice()) {
                    notEnoughMoney.setVisibility(View.GONE);
                    accept.setText(getRoomActivity().getString(R.string.kk_room_be_invited_vip_accept));
                } else {
                    notEnoughMoney.setVisibility(View.VISIBLE);
                    accept.setText(getRoomActivity().getString(R.string.kk_room_be_invited_vip_recharge));
                }
            }
            refuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    if (vipInviteInfo == null) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    // Refusing replies to the invite with status 1, the inviter id and the order
                    // id. Accepting replies only when the purchase result arrives in onMessage's
                    // 10005010 branch: status 2 on success, 3 on failure.
                    room.onMessage(RankApi.buildReplyMessage(10010315, 1,
                            vipInviteInfo.getInviterId(), vipInviteInfo.getOrderId()));
                    vipDialog.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    if (vipInviteInfo == null) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    // The balance is checked again at click time, as a 10005030 message may have
                    // raised it since the dialog was filled.
                    if (LocalSettings.getInstance().getMoney() >= vipInviteInfo.getPrice()) {
                        // Starts the purchase and shows the loading dialog; onMessage dismisses it
                        // when the 10005010 result comes.
                        HttpManager.getInstance().buyVip(vipInviteInfo.getVipId(), vipInviteInfo.getVipDays(),
                                getRoomId(), vipInviteInfo.getPrice());
                        vipDialog.dismiss();
                        loadingDialog.setMessage(getString2(R.string.kk_room_invited_buy_ing));
                        loadingDialog.show();
                    } else {
                        // With too little money, visitors see the login page and others the
                        // in-room recharge page; the dialog stays open.
                        if (checkLogin()) {
                            NBSActionInstrumentation.onClickEventExit();
                            return;
                        }
                        AppUtil.openRechargeInRoom(getRoomActivity(), getRoomId());
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            vipDialog.setContentView(vipDialogView);
            vipDialog.show();
        }
    }

    /** A notice of the room (its text and the link it opens) shows in the chat. */
    void onSharedNotice(String notice, String link) {
        NullSafe.ifPresent(chatPanel, panel -> panel.addRoomNotice(new RoomNotice.Data(notice, link)));
    }

    /**
     * Shows the dialog offering to follow the anchor to a program room. A parser whose roomId
     * equals the current anchor's user id is ignored. Like the VIP dialog it is built once, cannot
     * be cancelled and rebinds its buttons each time.
     */
    final void showProgramDialog(ProgRoomChangeParser parser) {
        if (parser != null && !getRoomActivity().isFinishing()) {
            if (roomInfo != null && parser.roomId == roomInfo.getUserId()) {
                return;
            }
            if (programDialog == null) {
                programDialog = new Dialog(getRoomActivity(), R.style.Theme_KKDialog);
            }
            programDialog.setCanceledOnTouchOutside(false);
            programDialog.setCancelable(false);
            if (programDialogView == null) {
                programDialogView = LayoutInflater.from(getRoomActivity().getBaseContext())
                        .inflate(R.layout.kk_room_goto_program_dialog, null);
            }
            CircleImageView anchorHead = (CircleImageView) programDialogView.findViewById(R.id.anchor_head);
            TextView anchorName = (TextView) programDialogView.findViewById(R.id.anchor_name);
            TextView programRoom = (TextView) programDialogView.findViewById(R.id.program_room);
            TextView leaveButton = (TextView) programDialogView.findViewById(R.id.leave_btn);
            TextView gotoButton = (TextView) programDialogView.findViewById(R.id.goto_btn);
            String programName = parser.programName;
            if (programName != null) {
                // Html.fromHtml renders any markup in the format string; without a program name
                // the text keeps whatever it showed before.
                programRoom.setText(Html.fromHtml(getString(R.string.kk_room_goto_program_room, programName)));
            }
            if (roomInfo != null) {
                AvatarImageLoader.loadAvatar(getContext(), roomInfo.getAvatarUrl(), anchorHead);
                anchorName.setText(roomInfo.getNickname());
            }
            leaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    // Leaving closes the room and then the dialog.
                    getRoom().closeRoom();
                    programDialog.dismiss();
                    StatsUtil.report(getRoomActivity(), "314", "31402");
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            gotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    CommonRoom room = getRoomActivity();
                    // Going uses the parser's user id, room id, source and screen type.
                    AppUtil.jumpToRoom(room, parser.userId, parser.roomId, parser.roomSource, parser.screenType);
                    programDialog.dismiss();
                    StatsUtil.report(getRoomActivity(), "314", "31401");
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            programDialog.setContentView(programDialogView);
            programDialog.show();
        }
    }

    /**
     * Shows the nickname change offer; the bundle supplies "oldNickname" and "newNickname". A
     * previous dialog that still shows is dismissed first, and the new one cannot be cancelled.
     */
    final void showModifyNicknameDialog(Bundle bundle) {
        if (bundle != null && !getRoomActivity().isFinishing()) {
            ConfirmDialog dialog = nicknameDialog;
            if (dialog != null && dialog.isShowing()) {
                nicknameDialog.dismiss();
            }
            nicknameDialog = new ConfirmDialog(getRoomActivity());
            nicknameDialog.setTitle(R.string.kk_room_invited_modify_nick_title);
            nicknameDialog.setMessage(buildNicknameMessage(bundle));
            nicknameDialog.setPositiveButton(R.string.kk_room_invited_modify_nick_sure,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Confirming sends a profile update holding only the new nickname, the token
                    // and the user id, and shows the loading dialog until onMessage handles the
                    // 10005002 result.
                    UserInfo user = new UserInfo();
                    user.setNickname(bundle.getString("newNickname"));
                    user.setToken(LocalSettings.getInstance().getToken());
                    user.setUserId(LocalSettings.getInstance().getUserId());
                    HttpManager.getInstance().updateMyProfile(user);
                    loadingDialog.setMessage(getString2(R.string.kk_modifying_nickname));
                    loadingDialog.show();
                    dialogInterface.dismiss();
                }
            });
            nicknameDialog.setNegativeButton(R.string.kk_room_invited_buy_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    // Declining replies with status 1; after an update, onMessage replies with 2
                    // or 3.
                    room.onMessage(RankApi.buildReplyMessage(10010318, 1, 0L, ""));
                }
            });
            nicknameDialog.setCancelable(false);
            nicknameDialog.create().show();
        }
    }

    /**
     * Stores the live type on the current room info; does nothing while the info is null.
     */
    final void setLiveType(int liveType) {
        UserInfo info = roomInfo;
        if (info != null) {
            info.liveType = liveType;
        }
    }

    /**
     * Closes through the room presenter when one exists; an emoticon link that leads away ends
     * here.
     */
    private void exitRoom() {
        RoomStateController controller = room;
        if (controller != null) {
            controller.closeRoom();
        }
    }

    private CharSequence buildNicknameMessage(Bundle bundle) {
        // A missing bundle gives an empty message.
        if (bundle == null) {
            return "";
        }
        // A missing nickname is concatenated as the text "null", as Java string concatenation
        // does.
        String prefix = getString2(R.string.kk_room_invited_modify_nick_old) + bundle.getString("oldNickname") + "\n"
                + getString2(R.string.kk_room_invited_modify_nick_new);
        String newNickname = bundle.getString("newNickname");
        SpannableStringBuilder builder = new SpannableStringBuilder(prefix + newNickname);
        try {
            // The colour covers only the new nickname. With a prefix of 12 characters and "Bob",
            // the span runs from 12 to 15.
            builder.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.kk_ff8400)), prefix.length(),
                    (prefix + newNickname).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder;
    }

    private void hideChatInput() {
        ChatPanel panel = chatPanel;
        if (panel != null) {
            panel.hideSoftInput();
        }
    }

    /**
     * Opens the family page by class name with the id narrowed to int; when the class is absent
     * the exception is printed and nothing opens.
     */
    private void openFamilyInfo(long familyId) {
        try {
            Intent intent = new Intent(getRoomActivity(), Class.forName("com.galmeto.meshow.family.FamilyInfoActivity"));
            Bundle bundle = new Bundle();
            bundle.putInt("familyId", (int) familyId);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses may return another menu listener; sendGiftToUser and the menu actions call
     * onDismiss through this getter.
     */
    protected UserMenuPopup.OnMenuActionListener getUserMenuListener() {
        return userMenuListener;
    }

    protected void updateAnchorGift(long giftId) {
        // Can be called from any thread: the gift is shown on the handler's thread through
        // runOnUiThreadSafe, and only when slidePanel exists.
        NullSafe.ifPresent(slidePanel, presenter -> runOnUiThreadSafe(() -> slidePanel.showGift(giftId)));
    }

    @NonNull
    protected PopLayoutHelper createPopLayoutHelper() {
        // Passes the current roomInfo and popupWindow values; initPanels calls this after making
        // popupWindow, and a later change of either field is not seen through these arguments.
        return new PopLayoutHelper(getRoomActivity(), getRootView(), null, getUserMenuListener(), followListener,
                roomInfo, popupWindow);
    }

    /**
     * Reports, opens the info popup and stops room sliding; the popup's close callbacks enable
     * sliding again. popupManager and touchManager must exist.
     */
    protected void onRankClick() {
        StatsUtil.reportWithParam("300", "30019", "roomId", "" + CommonSetting.currentRoomId);
        popupManager.showInfoPopup();
        touchManager.setSlipEnabled(false);
    }

    /**
     * Builds the listener RoomAlertDialogs uses: login checks, PK requests and answers, rank taps
     * and member taps.
     */
    protected AlertDialogListener createAlertDialogListener() {
        return new AlertDialogListener() {
            @Override
            public boolean checkNeedLogin() {
                return checkLoginAndShow(true);
            }

            @Override
            public void onPkQuery() {
                getRoom().onMessage(RankApi.buildPkQueryMessage());
            }

            @Override
            public void onRankClick() {
                StatsUtil.reportWithParam("300", "30004", "roomId", "" + CommonSetting.currentRoomId);
                // Uses setSlipEnabledState rather than setSlipEnabled, unlike the class's own
                // onRankClick.
                touchManager.setSlipEnabledState(false);
                popupManager.showInfoPopup();
            }

            @Override
            public void onPkAccept(int pkId, int acceptType) {
                String message = RoomMessageText.buildPkAcceptMessage(pkId, acceptType);
                getRoom().onMessage(message);
            }

            @Override
            public void onMemberState(long userId, int state) {
                // Loads the member from the cache, sets its state, then opens the card;
                // showUserCard takes only the id.
                RoomDataCache.request(new RoomDataCache.RequestKey(userId), new RoomDataCache.ResultCallback2() {
                    @Override
                    public void onResult(RoomMember member) {
                        member.state = state;
                        showUserCard(member.getUserId());
                    }
                });
            }

            @Override
            public void onPkState(int type, int status) {
                getRoom().onMessage(RoomMessageText.buildPkStateMessage(type, status));
            }

            @Override
            public void onPkRefuse(int pkId, int pkType) {
                String message = RoomMessageText.buildPkRefuseMessage(pkId, pkType);
                getRoom().onMessage(message);
            }

            @Override
            public void onMemberClick(RoomMember member) {
                if (RoomTouchManager.isBeforeNewRoom) {
                    return;
                }
                showUserCard(member.getUserId());
            }

            @Override
            public void onClose() {
                touchManager.setSlipEnabled(true);
            }

            @Override
            public void onVisibilityChanged(boolean visible) {}
        };
    }

    /**
     * Closes menus and popups through onDismiss, then adds the receiver to the gift popup so the
     * next gift goes to that user; without a gift popup only the dismissing happens.
     */
    protected void sendGiftToUser(long userId, String nickname, String portraitUrl) {
        getUserMenuListener().onDismiss();
        GiftComboPanel popup = giftPopup;
        if (popup != null) {
            giftPopup.onLocalGiftAdded(userId, nickname, portraitUrl);
        }
    }

    /**
     * Shows the first-gift popup for the anchor and clears the first-recharge visibility flag.
     * Nothing happens without room info.
     */
    public void showFirstChargeDialog() {
        if (roomInfo == null) {
            return;
        }
        new FirstGiftPopup(getRoomActivity(), -1, roomInfo.getUserId()).show();
        LocalSettings.getInstance().setFirstRechargeVisible(false);
    }

    /**
     * Builds the gift panel's listener. The methods in the second group answer the
     * PkPropsController calls by forwarding to the first group, so both interfaces share one
     * behaviour.
     */
    protected PkPropsController createChatPanelListener() {
        return new GiftPanelListener() {
            @Override
            public boolean needLogin() {
                // True when the user must log in, after the login page is shown.
                return checkLogin();
            }

            @Override
            public boolean isActive() {
                return isRoomVisible();
            }

            @Override
            public void onPanelShow() {
                RoomBannerPresenter banner = bannerPresenter;
                if (banner != null) {
                    banner.pauseBanner();
                }
            }

            @Override
            public boolean isGiftMode() {
                ChatPanel panel = chatPanel;
                // Reports the chat input's horn check box as gift mode; false without a chat
                // panel.
                return panel != null ? panel.getInputBar().isHornChecked() : false;
            }

            @Override
            public void onBottomStateChanged(boolean shown) {
                // bottomBar is used without a check.
                bottomBar.setGiftPanelShown(shown);
            }

            @Override
            public void onReconnect() {
                // Reconnects only when the socket is down, so repeated calls on a live socket do
                // nothing.
                if (!SocketManager.getInstance().isConnected()) {
                    room.forceReConnectSocket();
                }
            }

            @Override
            public void onChatGiftShow() {
                NullSafe.ifPresent(chatPanel, panel -> chatPanel.hideChatView());
            }

            @Override
            public void onGiftQueued(GiftQueueItem item) {
                NullSafe.ifPresent(chatPanel, panel -> chatPanel.addGiftQueue(item));
            }

            @Override
            public void onPanelHide() {
                RoomBannerPresenter banner = bannerPresenter;
                if (banner != null) {
                    banner.resumeBanner();
                }
            }

            @Override
            public void onChatGiftHide() {
                // Leaving gift mode hides the soft keyboard and shows the chat list again.
                hideChatInput();
                NullSafe.ifPresent(chatPanel, panel -> chatPanel.showChatView());
            }

            // The gift panel's questions and news (PkPropsController).
            @Override
            public boolean isEnabled() {
                // Returns needLogin's answer, which is true for visitors after the login page is
                // shown.
                return needLogin();
            }

            @Override
            public boolean isShowing() {
                return isActive();
            }

            @Override
            public void show() {
                onPanelShow();
            }

            @Override
            public void onPanelHidden() {
                onPanelHide();
            }

            @Override
            public boolean isRunning() {
                return isGiftMode();
            }

            // The panel's input took the keyboard: the chat leaves its gift mode.
            @Override
            public void stop() {
                onChatGiftHide();
            }

            @Override
            public void start() {
                onChatGiftShow();
            }

            // A combo started over the open gift panel: the panel shows its combo button.
            @Override
            public void onInstantCombo() {
                // A combo start reaches the gift popup only when it exists.
                NullSafe.ifPresent(giftPopup, GiftComboPanel::onComboStart);
            }

            @Override
            public void onComboEnd(GiftQueueItem result) {
                onGiftQueued(result);
            }

            // No gift panel asks these of the room.
            @Override
            public void reset() {
            }

            @Override
            public void setMuted(boolean muted) {
            }

            @Override
            public void setListener(com.galmeto.meshow.room.GiftQueue.Listener listener) {
            }

            @Override
            public void release() {
            }
        };
    }

    /**
     * Shows the loading bar only when no video is playing, then resets the touch manager's state
     * for the new room; onCreateView calls it after initRoom.
     */
    protected void prepareForNewRoom() {
        Logger.debug("vert_room", "prepareForNewRoom isStream => " + getRoom().isVideoPlaying());
        if (loadingBar != null && !getRoom().isVideoPlaying()) {
            loadingBar.showLoading();
        }
        RoomTouchManager manager = touchManager;
        if (manager != null) {
            manager.resetAfterRoomChange();
        }
    }

    /**
     * Runs when the room info is ready: the info is stored and passed to VertGroupManager, the
     * pending tasks run, the current id is recorded, the loading bar is hidden on a later handler
     * turn, and the neighbours' preload is scheduled.
     */
    @Override
    public void onRoomInfoInited() {
        super.onRoomInfoInited();
        roomInfo = getRoomActivity().getRoomInfo();
        Logger.debug("vert_room", "onRoomInfoInted ==");
        VertGroupManager.getInstance().onRoomChanged(roomInfo);
        for (int i = 0; i < pendingTasks.size(); i++) {
            pendingTasks.get(i).execute();
        }
        // roomInfo is dereferenced here, so the activity must return a non-null info by this
        // point.
        currentRoomId = roomInfo.getUserId();
        handler.post(() -> {
            DateBar bar = loadingBar;
            if (bar != null) {
                bar.hideLoading();
            }
        });
        preparePreAndNextRoom();
    }

    /**
     * Builds the touch manager's listener. The second group maps its calls onto the first:
     * moveImage both hides the keyboard and acts as a tap, applyRotation and scaleImage carry the
     * slide distance, and clearImage closes the room.
     */
    protected OverlayImageView createTouchListener() {
        return new TouchListener() {
            @Override
            public void onNodeShow(RoomNode node, Bitmap bitmap) {
                if (AbstractVertRoomFragment.this != null) {
                    showNodeImage(node, bitmap);
                }
            }

            @Override
            public void onClose() {
                NullSafe.ifPresent(room, controller -> room.closeRoom());
            }

            @Override
            public void onSlideStart() {
                // Gift effects are off while a slide is in progress and on again when it ends, is
                // cancelled or a tap comes.
                NullSafe.ifPresent(giftEffectHolder, holder -> giftEffectHolder.setEffectEnabled(false));
            }

            @Override
            public void onMove(float x, float y) {
                hideKeyboard();
            }

            @Override
            public void onSlideEnd(float distance) {
                NullSafe.ifPresent(giftEffectHolder, holder -> giftEffectHolder.setEffectEnabled(true));
                // A slide no longer than SlipView.slideThreshold either way shows the top layout
                // again; a longer slide leaves it hidden. If the threshold were 100, a slide of
                // -60 would restore it and one of 150 would not.
                if (!(Math.abs(distance) > SlipView.slideThreshold)) {
                    RoomTopOverlay presenter = slidePanel;
                    if (presenter != null) {
                        presenter.showTopLayout();
                    }
                }
            }

            @Override
            public void onSlideCancel() {
                NullSafe.ifPresent(giftEffectHolder, holder -> giftEffectHolder.setEffectEnabled(true));
            }

            @Override
            public boolean onSlide(float distance) {
                // Past the threshold the current gift animation is paused; the top layout hides on
                // any slide. The method always returns false.
                if (Math.abs(distance) > SlipView.slideThreshold) {
                    NullSafe.ifPresent(giftEffectHolder, holder -> giftEffectHolder.pauseGift());
                }
                RoomTopOverlay presenter = slidePanel;
                if (presenter != null) {
                    presenter.hideTopLayout();
                }
                return false;
            }

            @Override
            public void onNodeUpdate(RoomNode node, Bitmap bitmap) {
                if (AbstractVertRoomFragment.this != null) {
                    updateNodeImage(node, bitmap);
                }
            }

            @Override
            public void onClick() {
                RoomTopOverlay presenter = slidePanel;
                if (presenter != null) {
                    presenter.resumeRunway();
                }
                NullSafe.ifPresent(menuPresenter, menu -> menuPresenter.dismissPopups());
                NullSafe.ifPresent(giftEffectHolder, holder -> giftEffectHolder.setEffectEnabled(true));
                // The stat is reported with a null context.
                StatsUtil.report(null, "300", "30022");
            }

            // The touch manager's calls: the next rooms' images, the exit button of the clear
            // mode, the clear mode begun and ended, a tap, a slide going on and let go, and the
            // room changed under the slide.
            @Override
            public void showNodeImage(RoomNode node, Bitmap bitmap) {
                onNodeShow(node, bitmap);
            }

            @Override
            public void updateNodeImage(RoomNode node, Bitmap bitmap) {
                onNodeUpdate(node, bitmap);
            }

            @Override
            public void clearImage() {
                onClose();
            }

            @Override
            public void hideImage() {
                onSlideStart();
            }

            @Override
            public void resetTransform() {
                onSlideCancel();
            }

            @Override
            public void moveImage(float dragX, float dragY) {
                onMove(dragX, dragY);
                onClick();
            }

            @Override
            public boolean applyRotation(float rotateAngle) {
                return onSlide(rotateAngle);
            }

            @Override
            public void scaleImage(float delta) {
                onSlideEnd(delta);
            }

            @Override
            public void recycle() {
            }
        };
    }

    /**
     * Passes rootView, the room id and the listener above; needs rootView and the room activity.
     */
    @NonNull
    protected RoomTouchManager createTouchManager() {
        return RoomTouchManager.create(getRoomActivity(), rootView, getRoomId(), createTouchListener());
    }

    /**
     * Restores the screen after the keyboard: hides the chat input, shows the bottom and top bars
     * and tells the gift popup and the side overlay. bottomBar and topBarPresenter are used
     * without checks.
     */
    protected void onKeyboardHidden() {
        NullSafe.ifPresent(chatPanel, panel -> chatPanel.hideInput());
        bottomBar.showBar();
        GiftComboPanel popup = giftPopup;
        if (popup != null) {
            popup.onKeyboardHide();
        }
        RoomTopOverlay presenter = slidePanel;
        if (presenter != null) {
            presenter.onKeyboardHide();
        }
        topBarPresenter.show();
    }

    protected DateBar createLoadingBar() {
        return new DateBar(rootView);
    }

    /**
     * Hides the bars for the keyboard; only when needsRefresh is set does it clear the flag,
     * report and show the chat input.
     */
    protected void onKeyboardOpened() {
        bottomBar.hideBar();
        RoomTopOverlay presenter = slidePanel;
        if (presenter != null) {
            presenter.onKeyboardShown(0);
        }
        topBarPresenter.hide();
        if (!needsRefresh) {
            return;
        }
        needsRefresh = false;
        StatsUtil.reportWithParam("300", "30012", "roomId", "" + CommonSetting.currentRoomId);
        NullSafe.ifPresent(chatPanel, panel -> chatPanel.showInput());
    }

    public boolean isGamePlaying() {
        return noticeState != 0;
    }

    /**
     * Sets the chat's bottom padding. Take a 2000 x 1080 px screen, density 3, a 60 px status bar,
     * a 150 px bar, top margin 0 and an 810 px video. Not full screen: 2000 - 0 - 810 - 150 - 60 =
     * 980. onSurfaceViewChanged set bottomSpace to 2000 - 810 - 0 - 60 = 1130, so spaceBottom is
     * 1130 - 150 = 980, equal, and 980 is used.
     */
    protected void updateChatHeight(int videoHeight) {
        int chatBottom = CommonSetting.screenHeight - AppUtil.dp2px(83.0F) - CommonSetting.screenWidth * 3 / 4
                - AppUtil.dp2px(50.0F) - CommonSetting.statusBarHeight;
        // In full screen the first formula counts a 3:4 video area: 2000 - 249 - 810 - 150 - 60 =
        // 731 px, raised to 225 dp (675 px) when smaller. bottomSpace is 0 then, so that value is
        // used as is.
        if (isFullScreen) {
            if (chatBottom < AppUtil.dp2px(225.0F)) {
                chatBottom = AppUtil.dp2px(225.0F);
            }
        } else {
            // A bar height of 0 is replaced by 50 dp here and in the spaceBottom formula below.
            chatBottom = CommonSetting.screenHeight - topSpace - videoHeight
                    - (bottomBar.getBarHeight() == 0 ? AppUtil.dip2px(getRoomActivity(), 50.0F) : bottomBar.getBarHeight())
                    - CommonSetting.statusBarHeight;
        }
        int bottomSpace = this.bottomSpace;
        // The larger of the two values becomes the padding.
        if (bottomSpace > 0) {
            int spaceBottom = bottomSpace
                    - (bottomBar.getBarHeight() == 0 ? AppUtil.dip2px(getRoomActivity(), 50.0F) : bottomBar.getBarHeight());
            if (spaceBottom >= chatBottom) {
                chatBottom = spaceBottom;
            }
            ChatPanel panel = chatPanel;
            if (panel != null) {
                panel.setBottomPadding(chatBottom);
            }
        } else {
            ChatPanel panel = chatPanel;
            if (panel != null) {
                panel.setBottomPadding(chatBottom);
            }
        }
    }

    /**
     * When the emotion panel holds the input area open, the deferred hide work of onKeyboardHide
     * runs first; then the soft keyboard is hidden.
     */
    protected void hideKeyboard() {
        ChatPanel panel = chatPanel;
        if (panel != null) {
            ChatPanel.ChatInputBar inputBar = panel.getInputBar();
            if (inputBar != null && inputBar.isEmotionShown()) {
                SimpleCallback callback = keyboardHideCallback;
                if (callback != null) {
                    callback.run();
                }
            }
        }
        hideChatInput();
    }

    /**
     * Runs at once on the main thread; otherwise it posts to handler, and work posted that way is
     * dropped if the handler's messages are cleared before it runs.
     */
    protected void runOnUiThreadSafe(Runnable runnable) {
        if (AppUtil.isMainThread()) {
            runnable.run();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                }
            });
        }
    }

    /**
     * Builds the more menu; each item dismisses the popup window and opens the same room menu page
     * for the current room. Needs popupWindow, which onDestroy sets to null.
     */
    @Override
    public void showMoreMenu() {
        MoreMenuPop menu = ModuleRegistry.getInstance().getRoomModule().createMoreMenu(getRoomActivity());
        menu.setOnMessageClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                popupWindow.dismiss();
                AppUtil.openRoomMenuPage(getRoomActivity(), getRoomId());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        menu.setOnCollectClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                popupWindow.dismiss();
                AppUtil.openRoomMenuPage(getRoomActivity(), getRoomId());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        menu.setOnShareClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                popupWindow.dismiss();
                AppUtil.openRoomMenuPage(getRoomActivity(), getRoomId());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        menu.setOnFeedbackClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                popupWindow.dismiss();
                AppUtil.openRoomMenuPage(getRoomActivity(), getRoomId());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        menu.setOnReportClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                popupWindow.dismiss();
                AppUtil.openRoomMenuPage(getRoomActivity(), getRoomId());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        menu.setOnClearClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                popupWindow.dismiss();
                AppUtil.openRoomMenuPage(getRoomActivity(), getRoomId());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        menu.setOnVipClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                popupWindow.dismiss();
                AppUtil.openRoomMenuPage(getRoomActivity(), getRoomId());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        menu.setOnShopClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                popupWindow.dismiss();
                AppUtil.openRoomMenuPage(getRoomActivity(), getRoomId());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        menu.setOnGameClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                popupWindow.dismiss();
                AppUtil.openRoomMenuPage(getRoomActivity(), getRoomId());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        menu.setOnDownloadClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                popupWindow.dismiss();
                AppUtil.openRoomMenuPage(getRoomActivity(), getRoomId());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        popupWindow.setContent(menu);
        popupWindow.show(80);
    }

    /** The room's live status as the room's state message gives it. */
    void setRoomStatus(int status) {
        if (roomInfo != null) roomInfo.liveStatus = status;
    }

    /**
     * While the keyboard is up, the first tap only closes it. The current user's own card is shown
     * from local info; others are requested by id through requestUserCard.
     */
    public void showUserCard(long userId) {
        if (closeKeyboardIfShown()) {
            return;
        }
        if (LocalSettings.getInstance().isSelf(userId)) {
            showProfileCard(LocalSettings.getInstance().getSelfInfo(), false);
            return;
        }
        requestUserCard(userId, false);
    }

    /**
     * Like showUserCard but passes doubleClick on to the requested card; the user's own card opens
     * without it.
     */
    public void openUserCard(long userId, boolean doubleClick) {
        if (closeKeyboardIfShown()) {
            return;
        }
        if (LocalSettings.getInstance().isSelf(userId)) {
            showProfileCard(LocalSettings.getInstance().getSelfInfo(), false);
            return;
        }
        requestUserCard(userId, doubleClick);
    }

    /**
     * Reports and opens the card; the room's own user and any other user get the same call. A null
     * user is ignored.
     */
    public void showUserInfoCard(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        StatsUtil.reportWithParam("300", "30011", "roomId", "" + CommonSetting.currentRoomId);
        if (userInfo.getUserId() == getRoomId()) {
            popLayoutHelper.showPopLayoutForRoom(userInfo, isOwner, -1, false);
            return;
        }
        popLayoutHelper.showPopLayoutForRoom(userInfo, isOwner, -1, false);
    }

    /**
     * Handles app messages by code: chat refreshes, balance updates for the VIP dialog, the
     * nickname and VIP purchase results, and a room close.
     */
    @Override
    public void onMessage(AppMessage message) {
        switch (message.getCode()) {
            case 10082:
            case 10083:
            case 10084:
            case 10085:
            case 10086:
            case 100871:
            case 100872:
            case 100873:
            case 100874:
                // Only a result of 0 refreshes the chat panel.
                if (message.getResult() == 0L) {
                    NullSafe.ifPresent(chatPanel, panel -> {
                        panel.refreshView();
                        panel.refreshView();
                    });
                }
                break;
            case 10091:
            case 10005017:
                if (message.getResult() == 0L) {
                    Dialog dialog = vipDialog;
                    if (dialog != null && vipDialogView != null && dialog.isShowing()) {
                        // The refresh is posted to handler, so the dialog views are touched on the
                        // handler's thread.
                        Handler handler = this.handler;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshVipDialog();
                                }
                            });
                        }
                    }
                }
                break;
            case 10005002:
                // Nickname change result, dropped when the activity is gone. The loading dialog
                // closes; result 0 replies with status 2 and reloads the room, any other result
                // replies with 3 and shows the error text for that code.
                if (!AppUtil.isActivityAlive(getActivity())) {
                    return;
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (message.getResult() == 0L) {
                    room.onMessage(RankApi.buildReplyMessage(10010318, 2, 0L, ""));
                    RoomStateController controller = room;
                    if (controller != null) {
                        controller.refreshRoom();
                    }
                    return;
                }
                room.onMessage(RankApi.buildReplyMessage(10010318, 3, 0L, ""));
                AppUtil.showErrorToast(ErrorCodes.getErrorMessage(message.getResult()));
                break;
            case 10005010:
                // VIP purchase result. It reads loadingDialog and vipInviteInfo without checks, so
                // it relies on the accept button having started the purchase. Result 0 replies
                // with status 2, shows success, resets the input bar, refreshes the emoticons and
                // reloads the room.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (message.getResult() == 0L) {
                    room.onMessage(RankApi.buildReplyMessage(10010315, 2,
                            vipInviteInfo.getInviterId(), vipInviteInfo.getOrderId()));
                    AppUtil.showContextToast(getRoomActivity(), R.string.kk_room_be_invited_vip_success);
                    chatPanel.getInputBar().resetState();
                    EmoticonLayoutHolder holder = emoticonHolder;
                    if (holder != null) {
                        holder.submitEmo();
                        emoticonHolder.refreshEmoOnMain();
                    }
                    getRoom().refreshRoom();
                    return;
                }
                room.onMessage(RankApi.buildReplyMessage(10010315, 3,
                        vipInviteInfo.getInviterId(), vipInviteInfo.getOrderId()));
                // Result 5100105 shows its own toast; other failures show the general failure
                // toast. Both have already replied with status 3.
                if (message.getResult() == 5100105L) {
                    AppUtil.showContextToast(getRoomActivity(), R.string.kk_room_be_invited_vip_failed_need_not);
                    return;
                }
                AppUtil.showContextToast(getRoomActivity(), R.string.kk_room_be_invited_vip_failed);
                break;
            case 10005030:
                // The message text carries a balance. The stored balance is only raised: with 300
                // stored, "500" makes it 500 and "200" leaves 300. Text that is not a number is
                // logged. Nothing happens unless the VIP dialog is showing.
                if (message.getResult() == 0L && !TextUtils.isEmpty(message.getMessage())) {
                    try {
                        if (vipDialog != null && vipDialogView != null && vipDialog.isShowing()) {
                            long money = Long.parseLong(message.getMessage());
                            if (LocalSettings.getInstance().getMoney() < money) {
                                LocalSettings.getInstance().setMoney(money);
                            }
                            if (this.handler != null) {
                                this.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshVipDialog();
                                    }
                                });
                            }
                        }
                    } catch (NumberFormatException e) {
                        Logger.error(TAG, e.getMessage());
                    }
                }
                break;
            case 40000025:
                // Reloads the room and hides every view group.
                getRoom().refreshRoom();
                onRoomClose();
                break;
            default:
                break;
        }
    }

    /**
     * Reports and opens the card for a user already known; userInfo must not be null.
     */
    public void showProfileCard(UserInfo userInfo, boolean doubleClick) {
        StatsUtil.reportWithParam("300", "30011", "roomId", "" + CommonSetting.currentRoomId);
        if (userInfo.getUserId() == getRoomId()) {
            popLayoutHelper.showPopLayoutForRoom(userInfo, isOwner, -1, doubleClick);
            return;
        }
        popLayoutHelper.showPopLayoutForRoom(userInfo, isOwner, -1, doubleClick);
    }

    /**
     * The card data is queued in RoomDataCache; RoomMemberCallback gets this fragment and the
     * double-click flag.
     */
    protected void requestUserCard(long userId, boolean doubleClick) {
        RoomDataCache.enqueue(new RoomDataCache.RequestKey(userId), new RoomMemberCallback(this, doubleClick));
    }

    /**
     * Shows the video view and hides the loading bar once the video is prepared.
     */
    public void onVideoPrepareEnd() {
        Logger.debug("vert_room", "onVideoPrepareEnd");
        getRoom().showVideoView();
        loadingBar.hideLoading();
    }

    protected void setMicUser(long userId) {
        MicUserPresenter presenter = this.micUserPresenter;
        if (presenter != null) {
            presenter.setUser(userId);
        }
    }

    /**
     * Type 0 opens the VIP purchase screen by class name, printing any failure. Other types open a
     * web page with the room id as fromRoom: type 2 the guard shop, any other the car shop. For
     * type 2 and room 42 the URL ends in "?fromRoom=42". Both use request code 1.
     */
    public void openShop(long roomId, int type) {
        if (type == 0) {
            try {
                Class activityClass = Class.forName("com.galmeto.meshow.main.vip.BuyVipActivity");
                startActivityForResult(new Intent(getContext(), activityClass), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        Intent intent = AppUtil.createWebIntent(getRoomActivity());
        if (intent == null) {
            return;
        }
        if (2 == type) {
            intent.putExtra("ActionWebview.url", ServerUrl.KK_SHOP_GUARD_URL.getUrl() + "?fromRoom=" + roomId);
        } else {
            intent.putExtra("ActionWebview.url", ServerUrl.KK_SHOP_CAR_URL.getUrl() + "?fromRoom=" + roomId);
        }
        intent.putExtra("ActionWebview.title", getString2(R.string.kk_kktv_shop_title));
        intent.putExtra("roomId", roomId);
        startActivityForResult(intent, 1);
    }

    @Override
    public Drawable getRoomBackground() {
        return super.getRoomBackground();
    }

    /**
     * The unfollow request is sent only when the dialog's button is tapped; onResult2 handles
     * UnfollowParser results.
     */
    public void confirmUnfollow(final Long userId) {
        AppUtil.showUnfollowDialog(getContext(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RequestDispatcher.getInstance().submit(new UnfollowTask(getRoomActivity(), userId.longValue()));
            }
        });
    }

    /**
     * The socket URL fetch is starting: the loading bar shows and the no-video screen hides.
     */
    @Override
    public void onSocketUrlStart() {
        Logger.debug("room_ui", "0608==onGetSocketUrlStart");
        loadingBar.showLoading();
        noVideoPresenter.hideNoVideo();
    }

    /**
     * Returns true after hiding the soft keyboard, telling the caller to drop the tap.
     */
    protected boolean closeKeyboardIfShown() {
        if (keyboardVisible) {
            NullSafe.ifPresent(chatPanel, panel -> chatPanel.hideSoftInput());
            return true;
        }
        return false;
    }

    public void onRoomClose() {
        VertGroupManager.getInstance().hideAll();
    }

    /**
     * Note the sense: true means the user is a visitor or has no token and must log in, and the
     * login page is shown.
     */
    public boolean checkLogin() {
        return checkLoginAndShow(true);
    }

    /**
     * A logged-in user with a token gets false and nothing shown; otherwise true, and the login
     * page only when showLogin is set.
     */
    public boolean checkLoginAndShow(boolean showLogin) {
        if (!LocalSettings.getInstance().isVisitor() && LocalSettings.getInstance().getToken() != null) {
            return false;
        }
        if (showLogin) {
            getRoom().showLogin();
        }
        return true;
    }

    /** The mic panel of a room that has one; a room sets it when it builds its panel. */
    public interface MicPanel {
        void refreshMicPanel();
    }

    /** Hides the room's private views while a PK shows and brings them back after. */
    public interface PkShield {
        void onPkHide();

        void onPkShow();
    }

    protected MicPanel micPanel;
    protected PkShield privacyShield;
    /** The room a PK prop was last aimed at. */
    protected long pendingRoomId;

    /**
     * Builds the bottom bar with rootView and bottomBarListener.
     */
    protected BottomBarManager createBottomBar() {
        return new BottomBarManager(getRoomActivity(), rootView, bottomBarListener);
    }

    /**
     * What the room's audience views ask of it: the member lists go to the room's socket under the
     * tags their answers come back with (the noble strip 10010212, the viewers 10010206, the
     * top gifters and the mic queue 10010367), cards open as a tapped name opens them.
     */
    protected AudiencePresenter createGiftSendCallback() {
        return new AudiencePresenter() {
            @Override
            public void requestMembers(int startIndex, int endIndex) {
                // Each request sends the wanted index range to the room socket.
                room.onMessage(MessageBuilder.build(10010212, "start", startIndex, "end", endIndex));
            }

            @Override
            public void requestViewers(int start, int end) {
                room.onMessage(MessageBuilder.build(10010206, "start", start, "end", end));
            }

            @Override
            public void requestTopGifters(int start, int end) {
                room.onMessage(MessageBuilder.build(10010367, "start", start, "end", end));
            }

            @Override
            public void requestOrderList() {
                // The order list uses the top-gifters tag with the range 0 to 0.
                room.onMessage(MessageBuilder.build(10010367, "start", 0, "end", 0));
            }

            @Override
            public void showUserInfo(RoomMember member) {
                if (member != null) {
                    showUserCard(member.getUserId());
                }
            }

            @Override
            public void openUserCard(long userId, int from) {
                // The from value is dropped and the card never opens as a double click.
                AbstractVertRoomFragment.this.openUserCard(userId, false);
            }

            @Override
            public void onMemberClick() {
                // Only the login check runs, with the login page shown for visitors.
                checkLoginAndShow(true);
            }

            @Override
            public void handleOrder(long userId, int state) {
                room.onMessage(MessageBuilder.buildSeatInvite(userId, state));
            }

            @Override
            public boolean isMicRequestBlocked() {
                // Blocked for visitors, who see the login page.
                return checkLogin();
            }

            @Override
            public void requestMic(boolean on) {
                // Turning on asks for a seat with 0, 0 and the user's id; turning off removes the
                // user's seat.
                room.onMessage(on ? MessageBuilder.buildSeatRequest(0, 0, CommonSetting.getInstance().getUserId())
                        : MessageBuilder.buildSeatUserRemove(CommonSetting.getInstance().getUserId()));
            }

            @Override
            public void onAudienceMicToggle(boolean started) {
                requestMic(started);
            }

            @Override
            public void onMicOpened() {
            }

            @Override
            public void onClose() {
            }
        };
    }

    /**
     * On repeated calls while visible, only a height change of more than 10 px lays the
     * placeholder out again. With density 3 a 900 px keyboard left an 894 px placeholder: another
     * 900 differs by 6 and is ignored, while 1000 differs by 106 and resizes it.
     */
    @Override
    public void onKeyboardShown(int height) {
        Logger.info("room_ui", "onKeyboardShown");
        if (keyboardVisible) {
            if (Math.abs(keyboardLayout.getLayoutParams().height - height) > 10) {
                updateKeyboardHeight(height);
                VertGroupManager.getInstance().onKeyboardShown(height);
                View root = this.rootView;
                if (root != null && root.findViewById(R.id.video_cover_layer_cleanable) != null) {
                    this.rootView.findViewById(R.id.video_cover_layer_cleanable).setVisibility(View.GONE);
                }
            }
            return;
        }
        // First show: the placeholder view is found lazily and sized, the cover layer hidden, the
        // placeholder made visible and onKeyboardOpened run.
        keyboardVisible = true;
        View layout = keyboardLayout;
        if (layout == null) {
            keyboardLayout = findView(R.id.keyboard_layout);
            updateKeyboardHeight(height);
        } else if (Math.abs(layout.getLayoutParams().height - height) > 10) {
            updateKeyboardHeight(height);
        }
        VertGroupManager.getInstance().onKeyboardShown(height);
        View root = this.rootView;
        if (root != null && root.findViewById(R.id.video_cover_layer_cleanable) != null) {
            this.rootView.findViewById(R.id.video_cover_layer_cleanable).setVisibility(View.GONE);
        }
        keyboardLayout.setVisibility(View.VISIBLE);
        onKeyboardOpened();
    }

    protected NoVideoPresenter createNoVideoPresenter() {
        return new NoVideoPresenter(getRoomActivity(), rootView, noVideoListener);
    }

    public void switchLayout() {
        VertGroupManager.getInstance().refreshView();
    }

    protected RoomGameManager createGameManager() {
        return new RoomGameManager(this, rootView, getRoomActivity(), gameViewListener);
    }

    @Override
    public void onRoomLeave() {
        super.onRoomLeave();
        // Removes every posted task, including the pending preload and delayed banner setup. Work
        // queued through runOnUiThreadSafe is dropped too.
        handler.removeCallbacksAndMessages(null);
        VertGroupManager.getInstance().onHide();
    }

    /**
     * Needs rootView to be set.
     */
    protected View findView(int id) {
        return rootView.findViewById(id);
    }

    /** The menu's more pop-up: its items and the room's games. */
    public void showMore() {
        NullSafe.ifPresent(menuPresenter, menu -> menuPresenter.showGamePopup(false));
    }

    /**
     * Subclasses may supply another menu callback; createMenuPresenter passes this one.
     */
    protected GameInfoHandler getMenuCallback() {
        return menuListener;
    }

    /** The room's own toolbar (it registers itself as a room view); the base room has none. */
    protected ToolbarPresenter createRoomPanel(View rootView) {
        // initPanels calls this and ignores the result.
        return null;
    }

    /**
     * Visitors get the login page; otherwise a follow task is sent for the user from this room.
     */
    public void follow(Long userId) {
        if (checkLogin()) {
            return;
        }
        RequestDispatcher.getInstance().submit(new FollowTask(getRoomActivity(), userId.longValue(), getRoomId()));
    }

    protected Selectable getVisibilityChecker() {
        return visibilityChecker;
    }

    @Override
    public boolean handleBackPressed(boolean fromUser) {
        return VertGroupManager.getInstance().handleBack(fromUser);
    }

    protected GiftEffectHolder createGiftEffectHolder() {
        // Uses getVisibilityChecker, so a subclass can change the visibility rule.
        return new GiftEffectHolder(getRoomActivity(), rootView, getVisibilityChecker());
    }

    /**
     * Subclass items from addMenuItems come first. The minimise item is left out in lite mode and
     * for room sources 17, 23, 24, 27, 31 and 33; the report item is always added.
     */
    protected List<RoomMenuPresenter.MenuItem> buildMenuItems() {
        RoomMenuPresenter.MenuItemBuilder builder = new RoomMenuPresenter.MenuItemBuilder();
        builder.begin();
        addMenuItems(builder);
        if (!KKCommonApplication.getInstance().isLiteMode()
                && (getRoomSource() != 17 && getRoomSource() != 23 && getRoomSource() != 24 && getRoomSource() != 31
                && getRoomSource() != 33 && getRoomSource() != 27)) {
            builder.add(new RoomMenuPresenter.MenuItem(6, ResourceUtil.getString(R.string.kk_room_menutitle_min),
                    R.drawable.kk_room_menu_min, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    menuListener.onMinimizeClick();
                    NBSActionInstrumentation.onClickEventExit();
                }
            }));
        }
        builder.add(new RoomMenuPresenter.MenuItem(7, ResourceUtil.getString(R.string.kk_room_menutitle_report),
                R.drawable.kk_room_menu_report, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                menuListener.onReportClick();
                NBSActionInstrumentation.onClickEventExit();
            }
        }));
        return builder.build();
    }

    /**
     * Builds the follow guide; initPanels discards the returned object. Picking a gift sends it to
     * the anchor for recharged users, and the visibility callback follows or asks to unfollow.
     */
    protected GiftGuidePresenter createFollowGuidePresenter() {
        return new GiftGuidePresenter(getRoomActivity(), popupWindow, new SizeListener() {
            @Override
            public void onSizeChanged(int giftId, int count) {
                PopupWindowManager popup = popupWindow;
                if (popup != null && popup.isShowing()) {
                    popupWindow.dismiss();
                }
                if (!LocalSettings.getInstance().isRecharged()) {
                    showFirstChargeDialog();
                    return;
                }
                if (giftPopup != null) {
                    Gift gift = GiftManager.getInstance().getGift(giftId);
                    GiftSelection.getInstance().currentGift = gift;
                    GiftSelection.getInstance().lastGift = gift;
                    giftPopup.sendGift(gift, new RoomMember(getRoomInfo().getUserId(), getRoomInfo().getNickname()),
                            count, true);
                }
            }

            @Override
            public void onVisibilityChanged(boolean followed) {
                if (followed) {
                    follow(getRoomId());
                    StatsUtil.reportWithParam("300", "follow_guide_follow_btn_click", "roomId",
                            String.valueOf(getRoomId()));
                } else {
                    confirmUnfollow(getRoomId());
                }
            }
        });
    }

    /**
     * Reads the room from the intent. A missing roomId falls back to userId: extras with userId 42
     * and no roomId give room id 42. A missing screen type and source default to 2 and 9.
     */
    public LiveRoomInfo parseRoomInfo(Intent intent) {
        Bundle extras = intent.getExtras();
        long roomId = extras.getLong("roomId", -1L);
        long userId = extras.getLong("userId", -1L);
        LiveRoomInfo info = new LiveRoomInfo();
        info.setRoomId(roomId == -1L ? userId : roomId);
        info.setScreenType(extras.getInt("screenType", 2));
        info.setRoomSource(extras.getInt("roomSource", 9));
        return info;
    }

    protected RoomImPopup createImPopup() {
        return new RoomImPopup(getRoomActivity(), rootView, imPopupListener);
    }

    public View getRootView() {
        return rootView;
    }

    protected BaseMicPresenter createMicPresenter(View view, RoomPanelCallback listener, Context context) {
        return new BaseMicPresenter(view, listener, context) {
            @Override
            protected BaseRoomInfoView createPresenter() {
                return new BaseRoomInfoView();
            }
        };
    }

    /**
     * Built once and cached, so later calls get the same handler.
     */
    @Override
    public MessageListener createRoomAdapter() {
        if (responseHandler == null) {
            responseHandler = new RoomServiceCallback(this);
        }
        return responseHandler;
    }

    protected RoomPopupManager createPopupManager() {
        return new RoomPopupManager(rootView, getRoomActivity(), playerListener, this);
    }

    protected SayHiPresenter createSayHiPresenter() {
        return new SayHiPresenter(getRoomActivity(), popupWindow, new LongCallback() {
            @Override
            public void onResult(long userId) {
                NullSafe.ifPresent(bottomBarListener, listener -> {
                    if (bottomBarListener.canOpenMessage()) {
                        bottomBarListener.onMessageClick();
                    }
                });
            }
        });
    }

    /**
     * Socket and HTTP results: -65495 reloads the room and hides the groups, -65483 closes an open
     * user menu, 2043 is passed to the view groups, and follow and unfollow results update the
     * follow state.
     */
    @Override
    public void onResult2(ResponseParser parser) throws Exception {
        if (parser instanceof CallMessage) {
            int type = parser.getType();
            if (type == -65495) {
                getRoom().refreshRoom();
                onRoomClose();
            } else if (type == -65483) {
                Logger.debug(TAG, "onResponse TYPE_APP_TO_BACKGROUND");
                PopupWindowManager popup = this.popupWindow;
                if (popup != null && popup.isShowing() && this.popupWindow.getContent() instanceof UserMenuPopup) {
                    Logger.debug(TAG, "onResponse TYPE_APP_TO_BACKGROUND dimiss");
                    this.popupWindow.dismiss();
                }
            } else if (type == 2043) {
                // The payload's result becomes the request code. Result 3 carries a user id parsed
                // from the message text, plus the action, name and a Boolean; any other result
                // passes the action as the result code and no data.
                AppMessage appMessage = (AppMessage) ((CallMessage) parser).getPayload("AppMessage");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (appMessage.getResult() == 3L) {
                            Intent intent = new Intent();
                            intent.putExtra("action", appMessage.getAction());
                            intent.putExtra("userid", Long.valueOf(appMessage.getMessage()));
                            intent.putExtra("name", appMessage.getName());
                            intent.putExtra("ismys", (Boolean) appMessage.getObject());
                            VertGroupManager.getInstance().onActivityResult((int) appMessage.getResult(), -1, intent);
                        } else {
                            VertGroupManager.getInstance().onActivityResult((int) appMessage.getResult(),
                                    appMessage.getAction(), null);
                        }
                    }
                });
            }
        } else if (parser instanceof FollowParser) {
            if (parser.isSuccess()) {
                VertGroupManager.getInstance().onFollowChanged(true, ((FollowParser) parser).getFollowedUserId());
                // The toast appears only while the room is visible.
                if (isRoomVisible()) {
                    AppUtil.showToastRes(R.string.kk_follow_success);
                }
                if (LocalSettings.getInstance().isLoggedIn() && LocalSettings.getInstance().isNewRegister()) {
                    return;
                }
            }
        } else if (parser instanceof UnfollowParser && parser.isSuccess()) {
            VertGroupManager.getInstance().onFollowChanged(false, ((UnfollowParser) parser).getUnfollowedUserId());
            if (isRoomVisible()) {
                AppUtil.showContextToast(getRoomActivity(), R.string.kk_cancel_follow_success);
            }
        }
    }

    /**
     * The top overlay gets the room id, source, playerListener and popupWindow.
     */
    @NonNull
    protected RoomTopOverlay createSidePanel() {
        return new RoomTopOverlay(getRoomActivity(), rootView, Long.valueOf(getRoomId()), getRoomSource(),
                playerListener, popupWindow);
    }

    /**
     * Runs onViewInit, notifyViewCreated and any pending room-inited task only for a newly built
     * view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (viewAttached) {
            return;
        }
        onViewInit();
        notifyViewCreated();
        ExecutableTask task = pendingTask;
        if (task != null) {
            task.execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        VertGroupManager.getInstance().onActivityResult(requestCode, resultCode, data);
        ScreenReportManager manager = this.reportManager;
        if (manager != null) {
            manager.onProjectionResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.galmeto.meshow.room.UI.base.BaseMeshowVertFragment", container);
        Logger.info("roomlife", "BaseMeshow onCreateView");
        // A root view kept from earlier is removed from its old parent and returned again,
        // skipping every setup step below.
        View root = this.rootView;
        if (root != null) {
            if (root.getParent() != null) {
                ((ViewGroup) root.getParent()).removeView(this.rootView);
            }
            viewAttached = true;
            View result = this.rootView;
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                    "com.galmeto.meshow.room.UI.base.BaseMeshowVertFragment");
            return result;
        }
        TimeTracker.end("frag_show_to_create");
        TimeTracker.start("mic_view_create_cost");
        this.rootView = createRootView(inflater, container, savedInstanceState);
        TimeTracker.end("mic_view_create_cost");
        // Without a room activity the view is returned with no setup.
        if (getRoomActivity() == null) {
            View result = this.rootView;
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                    "com.galmeto.meshow.room.UI.base.BaseMeshowVertFragment");
            return result;
        }
        // Order matters here. The loading dialog must exist before initRoom, because
        // createMenuPresenter inside initPanels captures loadingDialog. prepareForNewRoom must come
        // after initRoom, because it uses loadingBar and touchManager, which initPanels creates.
        callbackToken = CallbackManager.getInstance().register(this, "BaseKKMeshowVertRoom");
        eventToken = EventManager.getInstance().register(this);
        getRoomActivity().addKeyboardListener(this.rootView, this);
        // View.post queues initDelayedViews on the UI thread, so it runs after onCreateView
        // returns and the gift popup and banner come after initPanels.
        this.rootView.post(() -> initDelayedViews());
        initLoadingDialog();
        initRoom();
        prepareForNewRoom();
        View result = this.rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.galmeto.meshow.room.UI.base.BaseMeshowVertFragment");
        return result;
    }

    /**
     * Undoes onCreateView: listeners and registrations, the view group, queued handler work, open
     * dialogs, the popup window (released and set to null), the report manager, danmaku, heartbeat
     * and wheel game.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getRoomActivity() != null) {
            getRoomActivity().removeKeyboardListener(this);
        }
        EventBusHelper.unregister(this);
        VertGroupManager.uninitGroup(getRoomTypeFlag() >> 2);
        if (callbackToken != null) {
            CallbackManager.getInstance().unregister(callbackToken);
            EventManager.getInstance().unregister(eventToken);
            callbackToken = null;
        }
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        Dialog dialog = vipDialog;
        if (dialog != null && dialog.isShowing()) {
            vipDialog.dismiss();
        }
        Dialog progDialog = programDialog;
        if (progDialog != null && progDialog.isShowing()) {
            programDialog.dismiss();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        ConfirmDialog inputDialog = nicknameDialog;
        if (inputDialog != null && inputDialog.isShowing()) {
            nicknameDialog.dismiss();
        }
        Dialog userDialog = menuDialog;
        if (userDialog != null && userDialog.isShowing()) {
            menuDialog.dismiss();
        }
        PopupWindowManager popup = this.popupWindow;
        if (popup != null) {
            popup.dismiss();
            this.popupWindow.release();
            this.popupWindow = null;
        }
        ScreenReportManager manager = this.reportManager;
        if (manager != null) {
            manager.release();
        }
        DanmakuOverlay overlay = this.danmakuOverlay;
        if (overlay != null) {
            overlay.release();
        }
        RoomHeartbeatManager heartbeat = heartbeatManager;
        if (heartbeat != null) {
            heartbeat.stop();
        }
        WheelPanPresenter wheelPan = wheelPanPresenter;
        if (wheelPan != null) {
            wheelPan.destroy();
            wheelPanPresenter = null;
        }
    }

    /**
     * EventBus delivers these on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CustomEvent event) {
        switch (event.type) {
            case -65454: {
                // The payload is a list of user ids, and each gets the share message; a null
                // payload does nothing.
                List ids = (List) event.payload;
                NullSafe.ifPresent(ids, list -> {
                    for (int i = 0; i < list.size(); i++) {
                        RoomTextUtil.sendRoomShare((Long) ids.get(i),
                                new TextMessage(getString(R.string.kk_share_room_to_friends_msg)).build());
                    }
                });
                break;
            }
            case -65453: {
                BottomBarManager bar = bottomBar;
                if (bar != null) {
                    // The unread count is narrowed to int.
                    bar.setUnreadCount((int) StrangerManager.getInstance().getUnreadCount());
                }
                break;
            }
            case 10000022:
                // Shows a follow prompt; confirming follows the room and, after a successful
                // follow, submits a TaskStatusTask with 10000022.
                if (popupWindow != null && this.handler != null) {
                    runOnUiThreadSafe(() -> {
                        popupWindow.dismiss();
                        AppUtil.showDialog(getRoomActivity(), null, AppUtil.getResStringApp(R.string.kk_follow_task_msg),
                                AppUtil.getResStringApp(R.string.kk_attention), (dialog, which) -> {
                            dialog.dismiss();
                            RequestDispatcher.getInstance().submit(new FollowTask(getRoomActivity(),
                                    LoginSettings.getInstance().getUserId(), String.valueOf(getRoomId()), parser -> {
                                if (parser.isSuccess()) {
                                    AppUtil.showToastRes(R.string.kk_follow_success);
                                    VertGroupManager.getInstance().onFollowChanged(true, parser.getFollowedUserId());
                                    RequestDispatcher.getInstance()
                                            .submit(new TaskStatusTask(getRoomActivity(), 10000022L));
                                }
                            }));
                        }, AppUtil.getResStringApp(R.string.kk_Cancel_), (dialog, which) -> dialog.dismiss(), false);
                    });
                }
                break;
            case 10000024:
                if (publicChatButton != null) {
                    Handler handler = this.handler;
                    if (handler != null && popupWindow != null) {
                        handler.post(() -> popupWindow.dismiss());
                        // The chat button is clicked one second after the popup is dismissed.
                        this.handler.postDelayed(() -> publicChatButton.performClick(), 1000L);
                    }
                }
                break;
            case 10000025:
                if (this.handler != null && getRoom() != null) {
                    this.handler.post(() -> showSharePopup(0, ""));
                }
                break;
            case 10000026: {
                Handler handler = this.handler;
                if (handler != null && giftPopup != null) {
                    handler.post(() -> giftPopup.onResumeRefresh());
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        // Pause reaches the view groups after the base pause.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
        VertGroupManager.getInstance().onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.galmeto.meshow.room.UI.base.BaseMeshowVertFragment");
        super.onResume();
        VertGroupManager.getInstance().onResume();
        // The heartbeat resumes with the page; onDestroy stops it.
        RoomHeartbeatManager heartbeat = heartbeatManager;
        if (heartbeat != null) {
            heartbeat.resume();
        }
        NBSFragmentSession.fragmentSessionResumeEnd("com.galmeto.meshow.room.UI.base.BaseMeshowVertFragment");
    }

    @Override
    public void onPlayStateChanged(int state, boolean selfRoom, long roomId, int gameId) {
        // Stored before the base call, so isGamePlaying already gives the new state inside it.
        noticeState = state;
        super.onPlayStateChanged(state, selfRoom, roomId, gameId);
    }

    /**
     * Called with the surface size. With a 2000 px screen, a height of 1500 exceeds 1400 (70%) and
     * counts as full screen with bottomSpace 0; a height of 810 with a 60 px status bar gives
     * bottomSpace 2000 - 810 - 0 - 60 = 1130.
     */
    public void onSurfaceViewChanged(int width, int height) {
        if (handler == null) {
            return;
        }
        double screenHeight = CommonSetting.screenHeight;
        if (height > screenHeight * 0.7) {
            isFullScreen = true;
        } else {
            isFullScreen = false;
        }
        if (isFullScreen) {
            topSpace = getTopMargin();
            bottomSpace = 0;
        } else {
            topSpace = getTopMargin();
            bottomSpace = CommonSetting.screenHeight - height - topSpace - CommonSetting.statusBarHeight;
        }
        Logger.info("vert_room", "onSurfaceViewChanged isFull=" + isFullScreen + ",top=" + topSpace + ",bottom="
                + bottomSpace + ",h=" + height + ",w=" + width);
        // Layout updates run on the handler: the menu items are rebuilt, the video shown, and the
        // view groups, the chat padding and the video layout told the new size.
        handler.post(() -> {
            // buildMenuItems runs up to three times here, each time building new items.
            if (menuPresenter != null && buildMenuItems() != null && !buildMenuItems().isEmpty()) {
                menuPresenter.updateMenuItems(buildMenuItems());
            }
            getRoom().showVideoView();
            Logger.info("room_ui", "0124=== show Video onSurfaceViewChanged");
            VertGroupManager.getInstance().onSeatSwitched(width, height);
            updateChatHeight(height);
            videoLayout.onSizeChanged(width, height, topSpace);
        });
    }

    protected RoomTopBarPresenter createTopBarPresenter(View view) {
        return new RoomTopBarPresenter<BaseExitPanel<RoomStateListener2>>(view, topBarListener) {
            @Override
            protected BaseExitPanel<RoomStateListener2> createView() {
                return new BaseExitPanel<>();
            }
        };
    }

    @Override
    public void setRoomInited(final boolean inited) {
        super.setRoomInited(inited);
        // If the view is not created yet, the call to VertGroupManager waits in pendingTask until
        // onActivityCreated.
        if (!viewCreated) {
            pendingTask = new ExecutableTask() {
                @Override
                public void execute() {
                    VertGroupManager.getInstance().setRoomInited(inited);
                    pendingTask = null;
                }
            };
        } else {
            VertGroupManager.getInstance().setRoomInited(inited);
        }
    }

    /**
     * The touch manager resets, the view groups show and the video view is hidden;
     * onVideoPrepareEnd and onSurfaceViewChanged show it again.
     */
    @Override
    protected void onRoomReady() {
        touchManager.resetAfterRoomChange();
        VertGroupManager.getInstance().onShow();
        getRoom().hideVideoView();
    }

    protected final void initRoom() {
        // With SOFT_INPUT_ADJUST_NOTHING the window is neither resized nor panned for the
        // keyboard, so onKeyboardShown sizes a placeholder view to make room.
        getRoomActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // The shifted room type flag must match the value passed to VertGroupManager.detach in
        // onDestroy. attach has to run before initPanels and init.
        VertGroupManager.initGroup(getRoomTypeFlag() >> 2);
        initPanels();
        // After initPanels the view groups refresh once, then the fragment registers for EventBus;
        // onDestroy unregisters it.
        VertGroupManager.getInstance().refreshView();
        EventBusHelper.register(this);
    }

    protected RoomBannerPresenter createBannerPresenter() {
        // Made with the room id and bannerListener; initDelayedViews calls it 500 ms after the
        // root view runs its post.
        return new RoomBannerPresenter(getRoomActivity(), rootView, getRoomId(), bannerListener, true);
    }

    protected RoomAlertDialogs createAlertDialogs() {
        return new RoomAlertDialogs(this);
    }

    protected RoomGiftPopup createGiftPopup() {
        // Uses createChatPanelListener, the shared popupWindow and menuDialog.
        return new RoomGiftPopup(getRoomActivity(), rootView, createChatPanelListener(), popupWindow, menuDialog,
                getRoomId(), getRoomSource(), getRoom());
    }

    /**
     * On a room refresh the view groups redraw, the touch placeholder clears and an open program
     * dialog closes.
     */
    @Override
    protected void onRoomRefresh() {
        VertGroupManager.getInstance().refreshView();
        touchManager.clearPlaceholder();
        Dialog dialog = programDialog;
        if (dialog != null && dialog.isShowing()) {
            programDialog.dismiss();
        }
    }

    @NonNull
    protected RoomMenuPresenter createMenuPresenter() {
        // Reads loadingDialog and popupWindow at call time, so initLoadingDialog and the
        // popupWindow assignment must come before it, as they do in onCreateView and initPanels.
        return new RoomMenuPresenter(this, rootView, buildMenuItems(), room, popupWindow, loadingDialog,
                getMenuCallback(), false);
    }

    protected void initDelayedViews() {
        // The banner is made 500 ms later, with the room info current at that time.
        handler.postDelayed(() -> {
            RoomBannerPresenter banner = createBannerPresenter();
            bannerPresenter = banner;
            if (banner != null) {
                banner.refreshRoomInfo(getRoomInfo());
            }
        }, 500L);
        // The gift popup is made now and given the room info when there is one.
        giftPopup = createGiftPopup();
        if (giftPopup != null && getRoomInfo() != null) {
            giftPopup.onRoomChanged(getRoomInfo());
        }
    }

    @Override
    public void onRoomRedirect(long roomId, int roomSource, int screenType) {
        super.onRoomRedirect(roomId, roomSource, screenType);
        // Switches with the room id as both user id and room id.
        AppUtil.switchRoom(getRoomActivity(), roomId, roomId, roomSource, screenType);
    }

    protected ChatItem.Listener getChatListener() {
        // Built once; every chat item tap goes through it.
        if (chatListener == null) {
            chatListener = new ChatItem.Listener() {
                @Override
                public void onUserIdClick(long userId) {
                    showUserCard(userId);
                }

                @Override
                public void onItemClick(ChatItem item) {
                    // While the keyboard is up, a tap only closes it.
                    if (closeKeyboardIfShown()) {
                        return;
                    }
                    // Item types in order: follow and share guides run their action and remove the
                    // guide, emoticon items go through emoSelectListener, room links and lucky
                    // gifts can open another room, user cards open the card, and the chat guide
                    // opens the input.
                    if (item instanceof ChatItem.FollowGuideItem) {
                        StatsUtil.reportWithParam("300", "guide_follow_click", "roomId", "" + CommonSetting.currentRoomId);
                        follow(getRoomId());
                        NullSafe.ifPresent(chatPanel, panel -> panel.removeGuideItem(item));
                    } else if (item instanceof ChatItem.ShareGuideItem) {
                        StatsUtil.reportWithParam("300", "guide_share_click", "roomId", "" + CommonSetting.currentRoomId);
                        showSharePopup(0, "");
                        NullSafe.ifPresent(chatPanel, panel -> panel.removeGuideItem(item));
                    } else if (item instanceof ChatItem.EmoSelectItem) {
                        OnEmoSelectListener listener = emoSelectListener;
                        ChatItem.EmoSelectItem emoItem = (ChatItem.EmoSelectItem) item;
                        listener.onEmoSelect(emoItem.getContent(), emoItem.getType());
                    } else if (item instanceof ChatItem.RoomLinkItem) {
                        // Room links are ignored while the room is not visible; any exception
                        // inside is caught and dropped.
                        if (!isRoomVisible()) {
                            return;
                        }
                        try {
                            ChatItem.RoomEntry entry = ((ChatItem.RoomLinkItem) item).getEntry();
                            if (entry == null) {
                                return;
                            }
                            long roomId = entry.user.getUserId();
                            // The nickname checked here is the current room's, from getRoomInfo,
                            // not the linked room's.
                            String nickname = getRoomInfo().getNickname();
                            int roomSource = entry.user.getRoomSource();
                            int streamType = entry.user.getStreamType();
                            // A positive id other than the current room asks before entering; the
                            // same room shows a toast, and 0 or less says the room does not exist.
                            if (roomId > 0L) {
                                if (roomId != getRoomId()) {
                                    DialogKit.DialogBuilder builder = new DialogKit.DialogBuilder(getRoomActivity());
                                    builder.setStyle(ResourceUtil.getDefaultDialogStyle());
                                    if (!TextUtils.isEmpty(nickname)) {
                                        builder.setMessage(ResourceUtil.getString(R.string.kk_room_horn_to_room));
                                    } else {
                                        builder.setMessage(ResourceUtil.getString(R.string.kk_room_horn_to_room_noname));
                                    }
                                    builder.setPositiveButton(R.string.kk_in, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            CommonSetting.roomEnterFrom = 4;
                                            // The item is cast to HornMessage; horn type 2 is
                                            // tagged "RedHorn", any other "NoticeHorn".
                                            String source = AppUtil.buildEnterFrom(null,
                                                    ((HornMessage) item).getHornType() == 2 ? "RedHorn" : "NoticeHorn");
                                            CommonRoom room = getRoomActivity();
                                            AppUtil.enterRoom(room, roomId, roomId, roomSource, streamType, source);
                                            StatsUtil.reportWithId(getRoomActivity(), "28", "807", roomId, null, null);
                                            StatsUtil.reportWithId(getRoomActivity(), "300", "30010", roomId, null, null);
                                        }
                                    });
                                    builder.setNegativeButton(R.string.kk_Cancel_, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {}
                                    });
                                    builder.create().show();
                                } else {
                                    AppUtil.showToastRes(R.string.kk_room_current);
                                }
                            } else {
                                AppUtil.showTextToast(getString2(R.string.kk_room_not_exists));
                            }
                        } catch (Exception e) {}
                    } else if (item instanceof LuckyGiftChatMessage) {
                        LuckyGiftChatMessage note = (LuckyGiftChatMessage) item;
                        boolean goRoom = note.isGoRoom();
                        int giftId = note.getGiftId();
                        long roomId = note.getRoomId();
                        int roomSource = note.getRoomSource();
                        int screenType = note.getScreenType();
                        // With goRoom a dialog offers the jump only for a positive room other than
                        // this one; otherwise the gift id is stored under "lucky_gift_id" and the
                        // gift popup refreshed.
                        if (goRoom) {
                            if (roomId > 0L && roomId != getRoomId()) {
                                AppUtil.showDialog(getRoomActivity(), null,
                                        ResourceUtil.getString(R.string.kk_room_horn_to_room_noname),
                                        ResourceUtil.getString(R.string.kk_in), (dialog, which) -> {
                                    HashMap<String, Object> params = new HashMap<>();
                                    params.put("roomId", getRoomId());
                                    StatsUtil.reportWithMap("300", "luckGift_publicChat_2", params);
                                    AppUtil.jumpToRoom(getRoomActivity(), giftId, roomId, roomSource, screenType);
                                    KKCommonApplication.getInstance().putValue("lucky_gift_id", giftId);
                                }, ResourceUtil.getString(R.string.kk_Cancel_), null, false);
                            }
                        } else if (giftPopup != null) {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("roomId", getRoomId());
                            StatsUtil.reportWithMap("300", "luckGift_publicChat_1", params);
                            KKCommonApplication.getInstance().putValue("lucky_gift_id", giftId);
                            giftPopup.onResumeRefresh();
                        }
                    } else if (item instanceof ChatItem.UserCardItem) {
                        UserInfo user = ((ChatItem.UserCardItem) item).getUser();
                        showUserCard(user.getUserId());
                    } else if (item instanceof ChatItem.GuideChatItem) {
                        StatsUtil.reportWithParam("300", "guide_chat_click", "roomId", "" + CommonSetting.currentRoomId);
                        NullSafe.ifPresent(chatPanel, panel -> {
                            panel.showInput();
                            panel.removeGuideItem(item);
                        });
                    }
                }

                @Override
                public void onAtUser(UserInfo user) {
                    ChatPanel panel = chatPanel;
                    if (panel != null) {
                        panel.insertAt(user.getNickname(), user.getUserId());
                        // needsRefresh makes the next keyboard opening show the input.
                        needsRefresh = true;
                    }
                }

                @Override
                public void onAvatarClick(UserInfo user) {
                    if (closeKeyboardIfShown()) {
                        return;
                    }
                    onUserIdClick(user.getUserId());
                }
            };
        }
        return chatListener;
    }

    @Override
    public void onBufferingUpdate(int progress) {
        loadingBar.updateProgress(progress);
    }

    @NonNull
    protected ChatPanel createChatPanel() {
        // Needs getChatListener, which builds chatListener here.
        return new ChatPanel(getRoomActivity(), this, rootView, getChatListener());
    }

    public void onPlayerRelease() {
        // Player release pauses the view groups.
        VertGroupManager.getInstance().onPause();
    }

    @Override
    public void onKeyboardHide() {
        if (!keyboardVisible) {
            return;
        }
        keyboardVisible = false;
        Logger.info("room_ui", "onKeyboardHide");
        keyboardHideCallback = new SimpleCallback() {
            @Override
            public void run() {
                // The hide work: the placeholder goes, the bars return, the view groups hear of it
                // and the cover layer shows again.
                keyboardLayout.setVisibility(View.GONE);
                onKeyboardHidden();
                VertGroupManager.getInstance().onKeyboardHide();
                View root = rootView;
                if (root != null && root.findViewById(R.id.video_cover_layer_cleanable) != null) {
                    rootView.findViewById(R.id.video_cover_layer_cleanable).setVisibility(View.VISIBLE);
                }
                keyboardHideCallback = null;
            }
        };
        ChatPanel panel = chatPanel;
        // While the input panel stays open, hiding waits for the callback to be run later.
        if (panel != null && panel.getInputBar() != null && chatPanel.getInputBar().isEmotionShown()) {
            return;
        }
        keyboardHideCallback.run();
    }

    @Override
    public void onUserVisibilityChanged(boolean visible) {
        Logger.info("room_ui", "onSystemUiAutoVisibility " + visible);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        Logger.info("room_ui", "onSystemUiVisibility " + visible);
    }

    protected DanmakuOverlay createDanmakuOverlay() {
        ChatPanel panel = chatPanel;
        // Passes the chatListener field and the chat list height, 0 without a chat panel.
        return new DanmakuOverlay(getRoomActivity(), rootView, chatListener, panel != null ? panel.getListHeight() : 0,
                false);
    }

    /**
     * reinit runs checkRoomChanged first; in every case roomInfo is cleared and the view groups
     * get the parsed room until onRoomInfoInited.
     */
    @Override
    public void onRoomIntent(Intent intent, boolean reinit) {
        if (reinit) {
            checkRoomChanged(intent);
        }
        Logger.info("room_ui", "onNewIntent() reinit = " + reinit);
        roomInfo = null;
        VertGroupManager.getInstance().onRoomStateChanged(parseRoomInfo(intent));
    }

    /**
     * Returns true for a new room or a login change. Same room id with a token that appeared since
     * the last call refreshes the room and returns true; same room and no login change returns
     * false. It then records the room id and login state.
     */
    public boolean checkRoomChanged(Intent intent) {
        boolean loginChanged = !TextUtils.isEmpty(LocalSettings.getInstance().getToken()) != wasLoggedIn;
        if (!loginChanged && getRoomId() == lastRoomId) {
            return false;
        }
        if (loginChanged && getRoomId() == lastRoomId) {
            getRoom().refreshRoom();
        }
        lastRoomId = getRoomId();
        wasLoggedIn = !TextUtils.isEmpty(LocalSettings.getInstance().getToken());
        return true;
    }

    /**
     * The room presenter gets this fragment.
     */
    @Override
    public RoomStateController createRoom() {
        return new RoomPresenter(this);
    }

    /**
     * Builds the presenters in an order that matters: popupWindow is made before every presenter
     * that takes it, chatPanel before the danmaku overlay and quick message panel that use it, and
     * firstChargeManager before its onActivated call.
     */
    protected void initPanels() {
        pageController = createPageController();
        topBarPresenter = createTopBarPresenter(rootView);
        // A room's own toolbar binds after the top bar, so its buttons take the taps.
        createRoomPanel(rootView);
        popupWindow = new PopupWindowController(findView(R.id.room_root));
        bottomBar = createBottomBar();
        slidePanel = createSidePanel();
        publicChatButton = (RelativeLayout) findView(R.id.btn_public_chat);
        chatPanel = createChatPanel();
        chatPanel.setInputListener(chatPanelListener);
        emoticonHolder = new EmoticonLayoutHolder(getRoomActivity(), rootView, emoticonListener);
        micPresenter = createMicPresenter(rootView, roomInfoListener, getRoomActivity());
        imPopup = createImPopup();
        gameManager = createGameManager();
        menuPresenter = createMenuPresenter();
        errorHandler = new RoomErrorHandler(this, errorListener);
        alertDialogs = createAlertDialogs();
        giftEffectHolder = createGiftEffectHolder();
        loadingBar = createLoadingBar();
        popupManager = createPopupManager();
        extension = new VertRoomExtension(this);
        noVideoPresenter = createNoVideoPresenter();
        // The follow guide, guide, turn button and float presenters are built and not stored here.
        createFollowGuidePresenter();
        sayHiPresenter = createSayHiPresenter();
        videoLayout = new VideoLayout(rootView, getTopMargin(), getVideoLayoutCallback());
        new RoomGuidePresenter(getRoomActivity());
        touchManager = createTouchManager();
        popLayoutHelper = createPopLayoutHelper();
        screenRecordController = new ScreenRecordController(getRoomActivity(), rootView, screenRecordListener);
        entrancePresenter = new PopupEntrancePresenter(rootView, getRoomActivity(), entranceListener);
        reportManager = new ScreenReportManager(getRoomActivity());
        taskPopController = new TaskPopController(getRoomActivity(), popupWindow);
        // The turn button of a 9:16 seat area takes the room to its landscape screen; its types are
        // the room sources that FragmentFactory gives a landscape fragment.
        new com.galmeto.meshow.room.overlay.TurnButtonHolder(rootView, getRoomSource(), () -> ((RoomStateController) getRoom()).switchOrientation());
        // Must follow createChatPanel, which set chatListener and the list height it reads.
        danmakuOverlay = createDanmakuOverlay();
        cashBagController = new CashBagController(getRoomActivity(), cashBagListener);
        bannerTopIcons = new BannerTopIconsController(rootView);
        delayCashBagPresenter = new DelayCashBagPresenter(getRoomActivity(), rootView);
        new RoomFloatPresenter(rootView, getRoomActivity(), floatListener);
        heartbeatManager = new RoomHeartbeatManager(getRoomActivity(), LoginSettings.getInstance().getSessionToken(),
                room);
        badgePresenter = new RoomBadgePresenter(rootView);
        wheelPanPresenter = new WheelPanPresenter(getRoomActivity(), popupWindow, rootView, room,
                wheelPanListener);
        dataPreloader = new RoomDataPreloader(getRoomActivity());
        firstChargeManager = new FirstChargeManager(getRoomActivity(), firstChargeListener);
        // The bar's first-charge button and the offer it opens are shown with the room: the bar asks
        // whether the user topped up when the room comes (checkFirstCharge), the offer opens on a tap.
        bottomBar.onActivated(getRoomType());
        firstChargeManager.onActivated(getRoomType());
        stateRecorder = new RoomStateRecorder();
        new QuickMessagePanel(getRoomActivity(), rootView, chatPanel);
    }

    protected void onAnchorInfoStateChanged(int state) {}

    /** A tap on the anchor bar's mic entry, with the popup manager made. */
    protected void handleMicClick() {
        touchManager.setSlipEnabled(false);
        popupManager.showMainPopup();
    }

    /** A room's extra action; the base room has none. */
    protected void onExtraAction() {}

    /** Runs once the activity is created, for a view that was not reused; rooms add their own set-up. */
    protected void onViewInit() {}

    public void onPreviewReady() {}

    /**
     * The base view type is 1.
     */
    public int getRoomViewType() {
        return 1;
    }

    public void onShowGuide() {}

    public void onVideoRelease() {}

    public void addMenuItems(RoomMenuPresenter.MenuItemBuilder builder) {}

    public void onRoomJump(long roomId) {}

    /** Opens the room of the given id (a PK partner's or a reported room). */
    public void enterRoomById(long roomId) {
        // The id is used as both user id and room id, with source and stream type 0.
        AppUtil.enterRoom(getRoomActivity(), roomId, roomId, 0, 0);
    }

    /**
     * Returning true makes the user menu close its popup before the action runs.
     */
    protected boolean onUserMenuAction(int action, long userId, String nickname, boolean isSelf, String url) {
        return true;
    }

    @Override
    protected int getTopMargin() {
        // A top margin of 0 makes topSpace 0 in onSurfaceViewChanged.
        return 0;
    }

    protected VideoLayout.Callback getVideoLayoutCallback() {
        // VideoLayout gets null here unless a subclass gives a callback.
        return null;
    }

    @Override
    public int getRoomMode() {
        // The base room mode is 7.
        return 7;
    }

    protected void onEmoticonGame() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Performance-tracing hooks wrap the lifecycle calls: tracing starts before the base
        // onCreate and ends after it.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.galmeto.meshow.room.UI.base.BaseMeshowVertFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.galmeto.meshow.room.UI.base.BaseMeshowVertFragment");
    }

    /**
     * Called once per fragment view; the result is kept in rootView and reused by onCreateView.
     */
    protected abstract View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void onViewHidden() {}

    public void onMenuOpened() {}

    public void onAnchorChanged() {}

    protected void onViewShown() {}

    /**
     * Called first in initPanels; its result shows and hides the watermark around recording.
     */
    protected abstract T createPageController();

    protected void onEffectClick(RoomMember sender, RoomMember receiver, String content, int price) {}

    protected void showNodeImage(RoomNode node, Bitmap bitmap) {}

    protected void onPasterChanged(ArrayList<PasterInfo> list) {}

    protected void updateNodeImage(RoomNode node, Bitmap bitmap) {}

    protected void onStreamUrlChanged(String url, String domain) {}
}
