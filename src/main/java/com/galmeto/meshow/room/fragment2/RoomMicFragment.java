/*
 * Runs a vertical live room with mic seats and PK. initPanels builds the mic layout, float and
 * controller objects and the PK panels; the room event handler, the RTC push listener and the
 * callback fields then route server events, stream events and taps into them. Mic work goes
 * through MicStateCallback and the small task classes, with view changes posted to handler or run
 * through runOnUiThreadSafe. The local user's seat drives shared state: going on mic takes the
 * app-wide mic state and turns sliding off, and several seat events give it back. While a mic is
 * active, back and clear-image actions turn into an end-mic confirmation.
 */
package com.galmeto.meshow.room.fragment2;

import android.animation.Animator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.room.RoomDataCache;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.sns.message.MessageFactory;
import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.parser2.EmoticonEvent;
import com.galmeto.kkcommon.sns.parser2.MicEvent;
import com.galmeto.kkcommon.sns.message.event.NoticeEvent;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.FeedItem;
import com.galmeto.kkcommon.struct.ChatUser;
import com.galmeto.kkcommon.struct.PasterInfo;
import com.galmeto.kkcommon.struct.PkProp;
import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkcommon.struct.RoomSummary;
import com.galmeto.kkcommon.struct.ReportTarget;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.VideoMeta;
import com.galmeto.kkcommon.util.AnimListener;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ExecutableTask;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.StatsUtil;
import com.galmeto.kkcommon.util.permission.PermissionCallback;
import com.galmeto.kkcommon.util.permission.PermissionNames;
import com.galmeto.kkcommon.util.permission.PermissionRequest;
import com.galmeto.kkcommon.widget.DialogKit;
import com.galmeto.kkpush.push.PushController;
import com.galmeto.kkpush.push.PushListenerAdapter;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.message.handler.RoomEventHandler;
import com.galmeto.meshow.room.onmic.MicControlPanel;
import com.galmeto.meshow.room.onmic.MicRequestFloatController;
import com.galmeto.meshow.room.onmic.MicTemplateManager;
import com.galmeto.meshow.room.poplayout.PropsPop;
import com.galmeto.meshow.room.poplayout.UserMenuPopup;
import com.galmeto.meshow.room.overlay.AudiencePresenter;
import com.galmeto.meshow.room.ui.fragment2.overlay.AudienceWrapper;
import com.galmeto.meshow.room.overlay.BottomLinePanel;

import com.galmeto.meshow.room.overlay.DelegatingPanelListener;
import com.galmeto.meshow.room.overlay.ForwardingNodeBitmapListener;
import com.galmeto.meshow.room.overlay.OverlayImageView;
import com.galmeto.meshow.room.overlay.GiftListPanel;
import com.galmeto.meshow.room.ui.fragment2.overlay.MicController;
import com.galmeto.meshow.room.overlay.MicLayoutController;
import com.galmeto.meshow.room.overlay.NobleListManager;
import com.galmeto.meshow.room.overlay.PasterPresenter;
import com.galmeto.meshow.room.overlay.PkEntranceController;
import com.galmeto.meshow.room.overlay.PkPanel;
import com.galmeto.meshow.room.overlay.GiftUserCallback;
import com.galmeto.meshow.room.overlay.PkPropsController;
import com.galmeto.meshow.room.overlay.RoomGiftCallback;
import com.galmeto.meshow.room.overlay.RoomActionCallback2;
import com.galmeto.meshow.room.overlay.RoomGiftPopup;
import com.galmeto.meshow.room.overlay.RoomMenuPopupHolder;
import com.galmeto.meshow.room.overlay.RoomMenuPresenter;
import com.galmeto.meshow.room.overlay.RoomPopupCallback;
import com.galmeto.meshow.room.overlay.RoomTouchManager;
import com.galmeto.meshow.room.overlay.ToolbarPresenter;
import com.galmeto.meshow.room.vert.control.managers.VideoLayout;
import com.galmeto.meshow.room.overlay.VertGroupManager;
import com.galmeto.meshow.room.overlay.WeeklyStarHolder;
import com.galmeto.meshow.room.pkseason.PkSeasonPanel;
import com.galmeto.meshow.struct.RoomSayHiInfo;
import com.galmeto.meshow.struct.SayHiInfo;
import com.galmeto.meshow.struct.WeekGiftChangedInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 可上麦的直播间
 */
public class RoomMicFragment extends VertRoomFragment {
    private final static String TAG = RoomMicFragment.class.getSimpleName();

    /**
     * Set by onSeatMute to the mute flag. While it is true, onAudienceMicToggle exits the mic
     * instead of passing the toggle to the parent, and muting hides the banner.
     */
    boolean pkActive = false;

    /**
     * Created in initPanels and null before that, so isInPkMode and the PK callbacks check it
     * first.
     */
    private PkPanel pkManager;
    private PkSeasonPanel pkStarPresenter;
    protected PasterPresenter pasterManager;
    private WeeklyStarHolder weekStarView;
    /**
     * Built inside the initViews override of pkManager, so it stays null until that runs; each
     * gift callback checks it before use.
     */
    private PropsPop pkPopupLayout;
    private PkEntranceController bannerManager;
    /**
     * Assigned in createLiveBottomPanel, which initPanels calls last; the same object becomes
     * liveBottomPanel.
     */
    private MicControlPanel micSeatManager;
    /**
     * Assigned in createRoomAdapter and read in onViewInit, so the adapter must be created before
     * the view is initialised.
     */
    private RoomEventHandler roomEventHandler;

    /**
     * Zero means onPageChanged applies no chat panel mode.
     */
    private int pendingSeatIndex = 0;
    /**
     * Deferred PK-start dispatch. onShowCard sets it when the PK layout is not square, and onGiftPanelClosed
     * runs it once and then clears it.
     */
    ExecutableTask pendingPkStart;

    /**
     * Created in initPanels. A mic state of 0 is treated everywhere here as no active mic: back,
     * clear image, call messages and onMicRefreshPanel all test for a nonzero state.
     */
    MicController micController;

    /**
     * roomEventHandler is created in createRoomAdapter, so that call must have happened before
     * this one.
     */
    @Override
    protected void onViewInit() {
        super.onViewInit();
        roomEventHandler.setRoomType(getRoomType());
    }

    @Override
    public Drawable getRoomBackground() {
        // In PK mode there is no background drawable, so the parent's background is not used.
        if (isInPkMode()) {
            return null;
        } else {
            return super.getRoomBackground();
        }
    }

    /**
     * True only when pkManager exists and reports a regular or a happy PK; the manager is logged
     * on each call. Layout margins, rank events and the PK start message all branch on this.
     */
    public boolean isInPkMode() {
        Logger.logDebug(TAG, "isJoinPKMode *** mRoomPKManager = " + this.pkManager);
        PkPanel manager = this.pkManager;
        return manager != null && (manager.isInPk() || this.pkManager.isInHappyPk());
    }

    @Override
    protected int getTopMargin() {
        // PK mode reserves a fixed 83 dp top margin. initPanels passes this value to
        // MicLayoutController, so the mode at that moment sets the mic layout offset.
        if (isInPkMode()) {
            return AppUtil.dpToPx(83.0F);
        } else {
            return super.getTopMargin();
        }
    }

    @Override
    protected BottomLinePanel createPageController() {
        return new BottomLinePanel(getRoomActivity(), getRootView());
    }

    @Override
    protected View createRootView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // Inflated without attaching to group, because the caller places the returned root view
        // itself.
        return inflater.inflate(R.layout.kk_meshow_vert_for_mic, group, false);
    }

    @Override
    public void addMenuItems(RoomMenuPresenter.MenuItemBuilder builder) {
        // Adds two menu entries with ids 2 and 4; each click runs its menuActions call between the
        // NBS instrumentation enter and exit calls.
        builder.add(new RoomMenuPresenter.MenuItem(
                2,
                ResourceUtil.getString(R.string.kk_room_menutitle_weekstar),
                R.drawable.kk_room_menu_weekstar,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        menuActions.onWeekStarClick();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                }
        ));
        builder.add(new RoomMenuPresenter.MenuItem(
                4,
                ResourceUtil.getString(R.string.kk_room_menutitle_redpackage),
                R.drawable.kk_room_menu_redpackage,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        menuActions.onRedPackageClick();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                }
        ));
    }

    @Override
    protected void onAnchorInfoStateChanged(int leftTime) {
        super.onAnchorInfoStateChanged(leftTime);

        // weekStarView comes from initPanels and is used without a check, so this callback must
        // come after initPanels; bannerManager goes through NullSafe and is skipped while null.
        weekStarView.setTopMargin(leftTime);
        NullSafe.ifPresent(bannerManager, m -> m.onRankBarShown(leftTime));
    }

    @Override
    protected void onPasterChanged(ArrayList<PasterInfo> pasterInfos){
        // The selected pasters are passed on only when pasterManager exists.
        NullSafe.ifPresent(pasterManager, m -> m.onPasterSelected(pasterInfos));
    }

    @Override
    protected void initPanels() {
        // The parent's panels are built first, then the mic and PK objects below.
        super.initPanels();

        // The timer covers only the construction of the mic layout, float, controller and PK
        // panel; the banner, season, week star and paster setup falls outside it.
        StatsUtil.startTimer("manager_init_cost");
        // micUserCallback, micOperationCallback, micStateCallback and agoraEventHandler are field
        // initializers, so they already exist when they are passed in here.
        micLayoutManager = new MicLayoutController(rootView, room, getTopMargin(), micUserCallback);
        micHelper = new MicRequestFloatController(rootView, getRoomActivity(), micOperationCallback);
        // The controller reports stream events through agoraEventHandler and mic events through
        // micStateCallback.
        micController = new MicController(getRoomActivity(), rootView, getRoomId(), getRoomType(), room,
                agoraEventHandler, micStateCallback, popupWindow);
        // Anonymous PkPanel subclass whose initViews also builds pkPopupLayout around
        // giftSendCallback.
        pkManager = new PkPanel(getRoomActivity(), rootView, getRoomId(), pkCallback, getRoom()) {
            @Override
            public void initViews() {
                super.initViews();
                pkPopupLayout = new PropsPop(getRoomActivity(), popupWindow, rootView, giftSendCallback);
            }
        };
        StatsUtil.stopTimer("manager_init_cost");
        bannerManager = new PkEntranceController(rootView);

        pkStarPresenter = new PkSeasonPanel(getRoomActivity(), rootView, popupWindow);
        // The season panel reports to pkManager's season rank listener, so pkManager must be built
        // before this line.
        pkStarPresenter.addListener(pkManager.getSeasonRankListener());

        weekStarView = new WeeklyStarHolder(getRoomActivity(), rootView);
        pasterManager = new PasterPresenter(getRoomActivity(), rootView);
        // createLiveBottomPanel also stores the same MicControlPanel in micSeatManager.
        liveBottomPanel = createLiveBottomPanel();

    }

    /**
     * Tells bannerTopIcons where the mic region is, on the UI thread. Nothing happens while the mic
     * list is empty or missing.
     */
    final void updateMicRegions(boolean useSelfPos) {
        runOnUiThreadSafe(() -> {
            if ((micLayoutManager != null) && (micLayoutManager.getMicUserIds() != null) && micLayoutManager.getMicUserIds().size() > 0) {
                // The count is the number of mic users, plus one when useSelfPos reserves the
                // local user's own slot.
                int wordCount = micLayoutManager.getMicUserIds().size();
                if (useSelfPos) wordCount++;
                // Only a count of exactly 2 asks for a region. For example, one mic user with
                // useSelfPos gives 2 and a region request, while three users give 3 and a null
                // region.
                if (wordCount == 2) {
                    try {
                        // Copied because the lambda can only capture an effectively final local.
                        final int finalWordCount = wordCount;
                        // The region comes back through the callback; a null region is passed on
                        // as null.
                        micLayoutManager.requestRegionAt(wordCount, region -> {
                            if (region != null) {
                                if (bannerTopIcons != null)
                                    bannerTopIcons.onMicPosChange(finalWordCount, region);
                            } else {
                                if (bannerTopIcons != null) {
                                    bannerTopIcons.onMicPosChange(finalWordCount, null);
                                }
                            }
                        });
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        // If requesting the region fails with an index out of range, the banner
                        // icons still get the count with a null region.
                        if (bannerTopIcons != null) {
                            bannerTopIcons.onMicPosChange(wordCount, null);
                        }
                    }
                } else if (bannerTopIcons != null) {
                    bannerTopIcons.onMicPosChange(wordCount, null);
                }
            }
        });

    }

    /**
     * Last dialog built by EndMicDialogTask; each new confirmation replaces it, and the cancel
     * listener dismisses the current one.
     */
    Dialog endMicDialog;

    /**
     * Shows the end-mic confirmation through handler rather than in the caller. When exitRoom is
     * true, confirming also ends the room via closeRoom.
     */
    final void showEndMicConfirm(boolean exitRoom) {
        handler.post(new EndMicDialogTask(this, exitRoom));
    }

    /**
     * Called from onShowProfile and onTalentClicked; its body is empty, so those calls change
     * nothing here.
     */
    private void onPkStatusChanged(VideoMeta status) {
    }

    /**
     * Clears the PK positions before redrawing the PK view, and clears the bottom panel, all as
     * one task posted to handler.
     */
    private void refreshPkLayoutLater(VideoMeta status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // PK positions are cleared before the PK view is redrawn, all on one handler turn.
                if (pkManager != null) {
                    pkManager.clearPkPos();
                    pkManager.refreshPkView();
                }
                // The entrance is hidden even when pkManager is null.
                if (weekStarEntrance != null) {
                    weekStarEntrance.hideAll();
                }
            }
        });
    }

    /**
     * Wraps the parent touch listener. It asks to end an active mic before clearing, and it turns
     * taps into mic-region and PK-avatar clicks.
     */
    @Override
    protected OverlayImageView createTouchListener() {
        return new ForwardingNodeBitmapListener(super.createTouchListener()) {
            @Override
            public void clearImage() {
                // Any nonzero mic state counts as active; the confirmation is shown with exitRoom
                // true, so confirming stops the mic and closes the room.
                if (micController != null && micController.getMicState() != 0) {
                    showEndMicConfirm(true);
                } else {
                    super.clearImage();
                }
            }

            @Override
            public void moveImage(float x, float y) {
                // Region clicks reach the mic layout even while the keyboard is shown; only the PK
                // avatar lookup below is skipped then.
                micLayoutManager.onRegionClick(x, y);
                if (keyboardVisible) return;
                // 头像的点击
                final long pkId;
                // Only a positive PK id at the tap point leads to a member lookup; once
                // RoomDataCache returns a member, the gift flow opens with its nickname and
                // avatar.
                if (isInPkMode() && pkManager != null) {
                    pkId = pkManager.getPkIdAt(x, y);
                    if (pkId > 0)
                        RoomDataCache.request(new RoomDataCache.RequestKey(pkId), roomMember -> {
                            if (roomMember != null)
                                sendGiftToUser(pkId, roomMember.getNickName(), roomMember.getAvatar());
                        });
                }
            }
        };
    }

    public void onMicRefreshPanel() {
        // Stops the mic only when a controller exists and its state is nonzero.
        if (micController != null) {
            if (micController.getMicState() != 0) {
                micController.stopMic();
            }
        }
    }

    private void showVipTips() {
        // The message is HTML from resources; the positive button opens the shop for this room
        // with a second argument of 0, and the negative one only dismisses.
        DialogKit.DialogBuilder b = new DialogKit.DialogBuilder(getRoomActivity());
        b.setMessage(Html.fromHtml(getRoomActivity().getString(R.string.onlive_not_vip_tips)));
        b.setButtonColor(R.color.kk_standard_pink);
        b.setPositiveButton(R.string.onlive_buy_vip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openShop(getRoomId(), 0);
            }
        });
        b.setNegativeColor(R.color.kk_room_text_gray);
        b.setNegativeButton(R.string.kk_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        b.setCancelable(true);
        b.setTag(Boolean.TRUE);
        b.create().show();
    }

    /**
     * A negative resource id is ignored. The toast is posted through handler so push callbacks
     * can call this directly.
     */
    private void showAgoraError(final int errorRes) {
        if (errorRes < 0) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppUtil.showToastByResId(getRoomActivity(), errorRes);
            }
        });
    }

    @Override
    protected UserMenuPopup.OnMenuActionListener getUserMenuListener() {
        // Every menu action is passed to the parent listener unchanged; only onDismiss adds work,
        // closing the PK popup and refreshing the mic panel.
        UserMenuPopup.OnMenuActionListener base = super.getUserMenuListener();
        return new UserMenuPopup.OnMenuActionListener() {
            @Override
            public void onUserCardClick(FeedItem feedItem) {
                base.onUserCardClick(feedItem);
            }

            @Override
            public void onAction(int resId, long aimedUserId, String content, boolean isAdmin, String nickName, boolean dirty) {
                base.onAction(resId, aimedUserId, content, isAdmin, nickName, dirty);
            }

            @Override
            public void onReport(ReportTarget target) {
                base.onReport(target);
            }

            @Override
            public void onSelfCardClick(FeedItem feedItem) {
                base.onSelfCardClick(feedItem);
            }

            @Override
            public void onDismiss() {
                base.onDismiss();
                if (pkManager != null) {
                    pkManager.dismissPopup();
                }
                if (micPanel != null) {
                    micPanel.refreshMicPanel();
                }
            }
        };
    }

    /**
     * Created at construction, before initPanels hands it to MicController; the animation
     * listeners here and in the task classes post onMicFull through this field.
     */
    MicController.MicCallback micStateCallback = new MicStateCallback(this);

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Gives back the app-wide mic state that onMicUserChanged takes, after the parent's
        // teardown.
        KKCommonApplication.getInstance().releaseMicState();
    }

    @Override
    public void onResult2(ResponseParser resp) throws Exception {
        super.onResult2(resp);

        // Two call message types stop an active mic; other types and responses that are not call
        // messages get only the parent's handling.
        if (resp instanceof CallMessage) {
            int msgType = resp.getType();
            switch (msgType) {
                case -65516:
                case -65497:
                    if (micController != null && micController.getMicState() != 0) {
                        micController.stopMic();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPlayStateChanged(final int row, boolean isRoomOwner, long userId, int status) {
        super.onPlayStateChanged(row, isRoomOwner, userId, status);

        // micHelper is told the row value on every call.
        if (micHelper != null) {
            micHelper.onCountChanged(row);
        }

        // A row of 0 drops the app-wide mic state and re-enables the room's touch handler.
        if (row == 0) {
            KKCommonApplication.getInstance().releaseMicState();
            touchManager.setSlipEnabledState(true);
        }
    }


    @Override
    public void onPageChanged(int oldSeatIndex, int newSeatIndex) {
        super.onPageChanged(oldSeatIndex, newSeatIndex);
        // The panel mode is applied on a later handler turn, after the parent's page change work;
        // with pendingSeatIndex 0 nothing happens.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pendingSeatIndex != 0) {
                    if (chatPanel != null) {
                        chatPanel.setPanelMode(pendingSeatIndex);
                    }
                }
            }
        });
    }

    @Override
    public MessageListener createRoomAdapter() {
        // Wraps the parent listener. The result is also kept in roomEventHandler for onViewInit.
        // Each seat callback first forwards to the VertGroupManager singleton.
        roomEventHandler = new RoomEventHandler(super.createRoomAdapter(), getRoomType()) {
            @Override
            public void onSeatClear() {
                // Clearing the seats gives back the mic state, rebuilds the menu and turns the
                // touch handler back on.
                VertGroupManager.getInstance().onSeatClear();
                KKCommonApplication.getInstance().releaseMicState();
                menuPresenter.updateMenuItems(buildMenuItems());
                touchManager.setSlipEnabledState(true);
            }

            @Override
            public void onSeatOrder(long seat, ArrayList<Long> users, ArrayList<Long> scores) {
                VertGroupManager.getInstance().onSeatOrder(seat, users, scores);
                // Only while the mic is not ready and auto mic is on are the cached mic views
                // cleared, on a later handler turn.
                if (micController != null && !micController.isMicReady() && micController.isAutoOn()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            micLayoutManager.clearViewCache();
                        }
                    });
                }
            }

            @Override
            public void onSeatUpdate(long row, int column) {
                VertGroupManager.getInstance().onSeatUpdate(row, column);
            }

            @Override
            public void onSeatState(long row, int seat) {
                VertGroupManager.getInstance().onSeatState(row, seat);
                // The row's entry leaves the gift panel's info list; when row equals the local
                // user id, the mic state is also given back and the touch handler restored.
                if (giftPopup instanceof GiftListPanel) {
                    ((GiftListPanel) giftPopup).removeFromInfoList(row);
                }
                if (row == LocalSettings.getInstance().getUserId()) {
                    KKCommonApplication.getInstance().releaseMicState();
                    touchManager.setSlipEnabledState(true);
                }
            }

            @Override
            public void onSeatMute(boolean mute) {
                VertGroupManager.getInstance().onSeatMute(mute);
                // The flag is set before the menu is rebuilt, so buildMenuItems sees the new
                // value. Muting resets the banner, and unmuting releases the mic state.
                pkActive = mute;
                menuPresenter.updateMenuItems(buildMenuItems());
                if (pkActive) {
                    if (bannerPresenter != null) {
                        bannerPresenter.hideAll();
                    }
                } else {
                    KKCommonApplication.getInstance().releaseMicState();
                }
            }

            @Override
            public void onSeatKick(int pos) {
                VertGroupManager.getInstance().onSeatKick(pos);
            }

            @Override
            public void onSeatLock(int pos) {
                VertGroupManager.getInstance().onSeatLock(pos);
            }

            @Override
            protected void onLoginRequired() {
                checkLoginAndShow(true);
            }

            @Override
            public void onSeatEmpty() {
                VertGroupManager.getInstance().onSeatEmpty();
                // The VIP prompt is shown through handler rather than on the callback's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showVipTips();
                    }
                });
            }

            @Override
            public void onSeatName(String name) {
                VertGroupManager.getInstance().onSeatName(name);

            }

            @Override
            public void onSeatTitle(String title) {
                VertGroupManager.getInstance().onSeatTitle(title);
            }

            @Override
            public void onAnnounce(MicEvent announce) {
                super.onAnnounce(announce);
                runOnUiThreadSafe(new Runnable() {
                    @Override
                    public void run() {
                        // The announce counts only when its user id equals the room id; the value
                        // passed is count times price, e.g. 3 gifts priced 10 give 30.
                        if (announce.getUser().getUserId() == getRoomId()) {
                            weekStarView.updateStar(announce.getGiftId(), announce.getCount() * announce.getPrice());
                        }
                    }
                });
            }

            @Override
            public void onNotice(NoticeEvent event) {
                super.onNotice(event);
            }

            @Override
            public void onRank(EmoticonEvent rankEvent) {
                // In PK mode rank events are dropped and never reach the parent.
                if (isInPkMode()) {
                    return;
                }
                super.onRank(rankEvent);
            }

            @Override
            public void onSayHi(RoomSayHiInfo info) {
                // The parent's onSayHi is not called; the say-hi is shown on the UI thread.
                runOnUiThreadSafe(new Runnable() {
                    @Override
                    public void run() {
                        sayHiPresenter.showSayHi(info);
                    }
                });
            }

            @Override
            public void onWeekGiftChanged(WeekGiftChangedInfo info) {
                // Only changes for this room's actor are shown, with the rank passed as text.
                if (info.getActorId() == getRoomId()) {
                    runOnUiThreadSafe(new Runnable() {
                        @Override
                        public void run() {
                            weekStarView.showStarGift(info.getGiftId(), String.valueOf(info.getRank()), info.getGiftTotal());
                        }
                    });
                }
            }

            @Override
            public void onMicUserChanged(RoomMember microphoneState) {
                // micSeatManager is set in createLiveBottomPanel and is not null-checked here.
                micSeatManager.notifyItem(microphoneState);
                if (giftPopup instanceof GiftListPanel) {
                    ((GiftListPanel) giftPopup).onMemberUpdate(microphoneState);
                }

                // When the local user goes on mic, the app-wide mic state is taken and the room's touch handler is
                // disabled. The release paths are onSeatClear, onSeatState, onSeatMute(false),
                // onPlayStateChanged state 0 and onDestroy.
                if (microphoneState.getUserId() == LocalSettings.getInstance().getUserId()) {

                    KKCommonApplication.getInstance().acquireMicState();
                    touchManager.setSlipEnabledState(false);

                    menuPresenter.updateMenuItems(buildMenuItems());

                }

                // A session time of -1 leaves the cover as it is; any other value is passed
                // together with the user id.
                if (micLayoutManager != null && microphoneState.getSessionTime() != -1) {

                    micLayoutManager.updateMicCover(microphoneState.getSessionTime(), microphoneState.getUserId());
                }
            }

            @Override
            protected void onMicCoverUpdate(long type, long context) {
                // Besides updating the cover, the type argument becomes
                // micController.currentUserId.
                if (micLayoutManager != null) {
                    micLayoutManager.updateMicCover(type, context);
                }
                if (micController != null) {
                    micController.currentUserId = type;
                }
            }

            @Override
            public void onSayHiInfo(SayHiInfo info) {
            }

            @Override
            public void onMicStatusChanged(long microphoneId, int status) {
                // Status changes are forwarded only once the layout controller exists.
                if (micLayoutManager != null) {
                    micLayoutManager.setMicStatus(microphoneId, status);
                }
            }
        };
        return roomEventHandler;
    }

    @Override
    protected VideoLayout.Callback getVideoLayoutCallback() {
        // Returns layoutListener, which passes layout changes to pkManager and the danmaku
        // overlay.
        return layoutListener;
    }

    @Override
    protected RoomGiftPopup createGiftPopup() {
        // Gift panel variant for mic rooms. The instanceof GiftListPanel checks elsewhere only act
        // when giftPopup is this type.
        return new GiftListPanel(getRoomActivity(), rootView, createChatPanelListener(), popupWindow,
                menuDialog, getRoomId(), getRoomType(), getRoom());
    }

    /**
     * As a side effect stores the panel in micSeatManager, which onMicUserChanged and
     * onAudienceMicToggle then use; calling it again replaces the field.
     */
    protected NobleListManager createLiveBottomPanel() {
        micSeatManager = new MicControlPanel(getRoomActivity(), rootView, room, createGiftSendCallback());
        return micSeatManager;
    }

    @Override
    protected PkPropsController createChatPanelListener() {
        // Only onRoomIdChanged is overridden here, and it does not call the wrapped listener for
        // it.
        return new DelegatingPanelListener(super.createChatPanelListener()) {
            @Override
            public void onRoomIdChanged(long roomId) {
                // The member for the new room id is fetched and, when the gift popup is a
                // GiftListPanel, added to its info list.
                RoomDataCache.request(new RoomDataCache.RequestKey(roomId), mem -> {
                    if (giftPopup instanceof GiftListPanel) {
                        ((GiftListPanel) giftPopup).addToInfoList(mem);
                    }
                });
            }
        };
    }

    @Override
    protected AudiencePresenter createGiftSendCallback() {
        // Wraps the parent gift-send callback and changes only onAudienceMicToggle.
        return new AudienceWrapper(super.createGiftSendCallback()) {
            @Override
            public void onAudienceMicToggle(boolean started) {
                // With pkActive set the toggle never reaches the parent: the seat popup closes and
                // the mic is exited, and when the mic state is 0 all mic views and the view cache
                // are cleared before exitMic.
                if (pkActive) {
                    micSeatManager.dismissPopup();

                    if (micController != null) {
                        if (micLayoutManager != null && micController.getMicState() == 0) {
                            micLayoutManager.removeAllMicViews();
                            micLayoutManager.clearViewCache();
                        }

                        micController.exitMic();
                    }
                } else {
                    super.onAudienceMicToggle(started);
                }
            }
        };
    }

    @Override
    protected void onEffectClick(RoomMember sender, RoomMember receiver, String fullName, int uid) {
        super.onEffectClick(sender, receiver, fullName, uid);
        // Only when the receiver is the local user, as CommonSetting reports it, and a controller
        // exists.
        if (receiver != null && receiver.getUserId() == CommonSetting.getInstance().getUserId() && micController != null) {
            // 自己被送礼，自动停麦
            micController.stopMic();
        }
    }

    /**
     * Used by pkPopupLayout, which is built in pkManager's initViews. The current and target users
     * are pkManager's left and self team info, and null without a PK panel.
     */
    GiftUserCallback giftSendCallback = new GiftUserCallback() {
        @Override
        public RoomSummary getCurrentUser() {
            if (pkManager != null) {
                return pkManager.getLeftTeamInfo();
            }
            return null;
        }

        @Override
        public void showUserInfo(long userId, String nickName, ChatUser props, boolean firstFlag, boolean secondFlag, boolean thirdFlag) {
            // Null props are ignored, so chatPanel gets gift messages only with props.
            if (props == null) {
                return;
            }
            chatPanel.addGiftMessage(userId, nickName, props, firstFlag, secondFlag, thirdFlag);
        }

        @Override
        public RoomSummary getTargetUser() {
            if (pkManager != null) {
                return pkManager.getSelfTeamInfo();
            }
            return null;
        }

        @Override
        public void onAvatarClick(ChatUser props, View anchor) {
            if (props == null) {
                return;
            }
            // The props are cast to PkProp without a check, so callers must pass PkProp values.
            if (pkPopupLayout != null) {
                pkPopupLayout.setAnchorView(anchor);
            }
            if (pkPopupLayout != null) {
                pkPopupLayout.onPropChanged((PkProp) props);
            }
        }

        @Override
        public void onNameClick(ChatUser props, View anchor) {
            if (props == null) {
                return;
            }
            if (pkPopupLayout != null) {
                pkPopupLayout.setAnchorView(anchor);
            }
            // A prop type of 0 opens the prop popup. Any other type sends a date request for the
            // prop id, unless mystery mode is on, which shows a toast instead.
            if (((PkProp) props).type == 0) {
                if (pkPopupLayout != null) {
                    pkPopupLayout.onPropChanged((PkProp) props);
                }
            } else if (CommonSetting.getInstance().isMysteryMode()) {
                AppUtil.showToast(getString(R.string.kk_mystery_cant_date));
            } else {
                room.onMessage(MessageFactory.dateRequestMessage(((PkProp) props).id));
            }
        }
    };

    /**
     * Pushes layout changes to the PK panel and the chat view. chatPanel is used without a
     * null check whenever danmakuOverlay exists.
     */
    private VideoLayout.Callback layoutListener = new VideoLayout.Callback() {
        @Override
        public void onLayoutChanged(RelativeLayout.LayoutParams params) {
            if (pkManager != null) {
                pkManager.updateLayoutParams(params);
            }
            if (danmakuOverlay != null) {
                // The danmaku margin uses the chat list height and whether PK mode is on.
                danmakuOverlay.setBottomMargin(chatPanel.getListHeight(), isInPkMode());
            }
        }
    };

    /**
     * Passed to MicLayoutController in initPanels; it turns the controller's user events into user
     * cards, follows and moves of the mic view.
     */
    RoomActionCallback2 micUserCallback = new RoomActionCallback2() {
        @Override
        public void onRoomEntered(long userId) {
            openUserCard(userId, false);
        }

        @Override
        public void onMicUserClick(Long userId) {
            openUserCard(userId, false);
        }

        @Override
        public void onFollowChanged(long userId) {
            follow(userId);
        }

        @Override
        public void onRoomExited(long userId) {
            // For another user the request flag is cleared and the float refreshed with the
            // current state.
            if (userId != LocalSettings.getInstance().getUserId()) {
                if (micHelper != null) {
                    micHelper.setRequestPending(false);
                }
                // Without a controller or mic view, the method returns here, which also skips the
                // waiting check below.
                if (micController == null || micController.micView == null) {
                    return;
                }
                if (micHelper != null) {
                    micHelper.refreshMic(false, micController.getMicState());
                }
            }

            // In both branches a waiting mic is animated out, and its end runs the same three
            // steps as MicStopAnimListener.
            if (micController.isWaiting()) {
                micLayoutManager.animateOutMic(LocalSettings.getInstance().getUserId(), micController.getMicView(), new AnimListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        micController.setMicState(false);
                        micController.refreshMicState();
                        micStateCallback.onMicFull(false);
                    }
                });

            }
        }

        @Override
        public void onTimeUpdate(Long oldSeasonId) {
        }

        @Override
        public void onLiveStarted(long userId) {
            // For another user the request flag is set and the mic view, if any, returns to the
            // default region under micAnimListener; for the local user the mic view is animated
            // out with the stop steps.
            if (userId != LocalSettings.getInstance().getUserId()) {
                if (micHelper != null) {
                    micHelper.setRequestPending(true);
                }
                if (micController != null && micController.getMicView() != null) {
                    micLayoutManager.layoutToDefaultRegion(micController.getMicView(), micAnimListener);
                }
            } else {
                micLayoutManager.animateOutMic(userId, micController.getMicView(), new AnimListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        micController.setMicState(false);
                        micController.refreshMicState();
                        micStateCallback.onMicFull(false);
                    }
                });
            }
        }

        @Override
        public void onDataRefresh() {
            if (micController == null || micController.getMicView() == null) {
                return;
            }
            // Moves the local mic view to its region; the animating flag is set on start and the
            // panel is shown on end, the same two steps MicResumeTask takes without an animation.
            micLayoutManager.animateMicToRegion(LocalSettings.getInstance().getUserId(), micController.getMicView(), new AnimListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    micController.setMicAnimating(true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    micController.showMicPanel();
                }
            });
        }

        @Override
        public boolean isLiveStarted() {
            // Returns true only when the input bar exists and either
            // RoomTouchManager.isBeforeNewRoom is set or the emotion panel is shown, closing the
            // keyboard first; otherwise it returns false with no side effect.
            if (chatPanel != null && chatPanel.getInputBar() != null) {
                if (!RoomTouchManager.isBeforeNewRoom && !chatPanel.getInputBar().isEmotionShown()) {
                    return false;
                }
                closeKeyboardIfShown();
                return true;
            }
            return false;
        }

        @Override
        public void onLiveStopped() {
            if (micController == null) {
                return;
            }
            // Only a ready mic is animated out, with no end listener, so the mic state is not
            // changed here.
            if (!micController.isMicReady()) {
                return;
            }

            micLayoutManager.animateOutMic(LocalSettings.getInstance().getUserId(), micController.getMicView(), null);
        }
    };

    /**
     * Float controller created in initPanels.
     */
    MicRequestFloatController micHelper;

    /**
     * 自己的麦动画完成后，刷新麦位控制基本功能
     */
    AnimListener micAnimListener = new AnimListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // The animating flag is cleared when the move starts, not when it ends.
            micController.setMicAnimating(false);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Logger.logDebug("TEST", "onAnimationEnd **** ");
            // On end the float is refreshed with animation on and the current mic state.
            if (micHelper != null) {
                micHelper.refreshMic(true, micController.getMicState());
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            Logger.logDebug("TEST", "onAnimationCancel **** ");
        }
    };
    /**
     * Created in initPanels with the top margin of that moment.
     */
    MicLayoutController micLayoutManager;

    /**
     * Passed to MicRequestFloatController in initPanels.
     */
    RoomPopupCallback micOperationCallback = new RoomPopupCallback() {
        @Override
        public boolean isActive() {
            return checkLoginAndShow(true);
        }

        @Override
        public void onMicTemplate(MicTemplateManager.RegionCallback callback) {
            try {
                // The scaled region is asked for the last id in the mic user list; of [5, 9] it is
                // the one for 9.
                ArrayList<Long> users = micLayoutManager.getMicUserIds();
                Long last = users.get(users.size() - 1);
                micLayoutManager.requestScaledRegion(last, callback);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean canShow() {
            return micController != null && micController.isMicShowing();
        }

        @Override
        public void onLayoutChange(int left, int top, int right, int bottom) {
            if (micLayoutManager == null) {
                return;
            }
            // The view region is always recorded. The mic view itself is moved only when it
            // exists, is not pending, is ready and the mic state is 1 or 2; the banner region
            // update then follows in every case.
            micLayoutManager.setViewRegion(left, top, right, bottom);

            if (micController != null
                    && micController.getMicView() != null
                    && !micController.isMicPending()
                    && micController.isMicReady()
                    && (micController.getMicState() == 1 ||
                    micController.getMicState() == 2)) {
                micLayoutManager.setLayoutParamsDelayed(micController.getMicView(),
                        left,
                        top,
                        right,
                        bottom);
            }

            updateMicRegions(false);
        }

        @Override
        public void onShow() {
            if (micController == null) {
                return;
            }

            // Showing the float refreshes the mic layouts; with the mic in state 1 or 2 it also
            // asks to end the mic without leaving the room.
            micLayoutManager.refreshLayoutForMics();

            if (micController.getMicState() == 1
                    || micController.getMicState() == 2) {
                showEndMicConfirm(false);
            }
        }

        @Override
        public void onHide() {
            if (micController == null || micController.getMicView() == null) {
                return;
            }
            // Cached views are cleared before the mic view returns to the default region; on end
            // the panel is shown and onMicFull(true) is posted, as in MicRefreshAnimListener.
            micLayoutManager.clearViewCache();
            micLayoutManager.animateToDefaultRegion(micController.getMicView(), new AnimListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    micController.showMicPanel();
                    micStateCallback.onMicFull(true);
                }
            });
        }

        @Override
        public void onRelease() {
            // Asks for camera and microphone; a grant does nothing here.
            PermissionRequest request = PermissionRequest.with(getActivity());
            request.setOptions(true, false);
            request.addPermission(PermissionNames.Permission.CAMERA);
            request.addPermission(PermissionNames.Permission.MICROPHONE);
            request.setCallback(new PermissionCallback() {
                @Override
                public void onPermissionGranted(List<String> permission) {
                }

                @Override
                public void onPermissionDenied(List<String> permission, boolean checkedDontAsk) {
                    // A denial without the don't-ask box does nothing. With it, a missing
                    // microphone permission shows the microphone permission dialog; otherwise the
                    // mic views and cache are cleared and the mic is set on.
                    if (checkedDontAsk) {
                        if (!AppUtil.hasMicPermission()) {
                            AppUtil.showPermissionDialogFor(PermissionNames.Permission.MICROPHONE, false);
                            return;
                        }

                        if (micController != null) {
                            micLayoutManager.removeAllMicViews();
                            micLayoutManager.clearViewCache();
                            micController.setMicOn(true);
                        }
                    }
                }
            });
        }
    };

    /**
     * 声网事件回调
     */
    PushController agoraEventHandler = new PushListenerAdapter() {
        @Override
        public void onFirstFrame() {
        }

        @Override
        public void onLeaveChannel() {
        }

        @Override
        public void onRejoin() {
        }

        @Override
        public void onPushStarted() {
        }

        @Override
        public void onPushStopped() {
        }

        // The failure callbacks from here through onPublishFailed each show a message and then
        // reset the mic state when a controller exists.
        @Override
        public void onDeviceError() {
            Logger.logDebug(TAG, "onAgoraCameraError ****  ");
            showAgoraError(R.string.kk_meshow_agora_engine_err_open_camera_failed);
            if (micController != null) {
                micController.resetMicState();
            }
        }

        @Override
        public void onLoadMediaEngineFailed() {
            Logger.logDebug(TAG, "onLoadMediaEngineFailed ****  ");
            showAgoraError(R.string.kk_meshow_agora_engine_err_load_media_engine_failed);
            if (micController != null) {
                micController.resetMicState();
            }
        }

        @Override
        public void onOpenCameraFailed() {
            Logger.logDebug(TAG, "onOpenCameraFailed ****  ");
            // The alert needs an attached context; the reset below runs either way.
            if (getContext() != null)
                AppUtil.showAlertById(getContext(), R.string.kk_permission_camera);
            if (micController != null) {
                micController.resetMicState();
            }
        }

        @Override
        public void onCameraError() {
            Logger.logDebug(TAG, "onStartCallFailed ****  ");
            showAgoraError(R.string.kk_meshow_agora_engine_err_start_call_failed);
            if (micController != null) {
                micController.resetMicState();
            }
        }

        @Override
        public void onNetworkStateChanged(boolean available) {
            // Runs for either value of available, so the toast and reset also happen when the
            // network comes back.
            showAgoraError(R.string.kk_meshow_agora_engine_err_other);
            if (micController != null) {
                micController.resetMicState();
            }
        }

        @Override
        public void onConnectionBad() {
            Logger.logDebug(TAG, "onInValidChannelName ****  ");
            showAgoraError(R.string.kk_meshow_agora_engine_err_invalid_channel_name);
            if (micController != null) {
                micController.resetMicState();
            }
        }

        @Override
        public void onStreamReconnecting() {
            Logger.logDebug(TAG, "onOpenChannelRejected ****  ");
            showAgoraError(R.string.kk_meshow_agora_engine_err_open_channel_rejected);
            if (micController != null) {
                micController.resetMicState();
            }
        }

        @Override
        public void onPublishFailed() {
            Logger.logDebug(TAG, "onLookUpChannelRejected ****  ");
            showAgoraError(R.string.kk_meshow_agora_engine_err_lookup_channel_rejected);
            if (micController != null) {
                micController.resetMicState();
            }
        }

        @Override
        public void onBitrateChanged(int bitrate) {
        }

        @Override
        public void onMicOn() {
        }

        @Override
        public void onMicOff() {
        }

        @Override
        public void onSpeakerChanged(boolean on) {
        }

        @Override
        public Region getRegion(long flag) {
            // No region is given for any flag.
            return null;
        }

        @Override
        public void onUserJoined(int uid) {
            Logger.logDebug(TAG, "onUserJoined ****** uid = " + uid);
        }

        @Override
        public void onUserOffline(long uid, int reason) {
            Logger.logDebug(TAG, "onUserOffline ****** uid = " + uid);
            // A remote user going offline removes that user's mic view.
            if (micLayoutManager != null) {
                micLayoutManager.removeMicViewById(uid);
            }
        }

        @Override
        public void onRenderViewCreated(long uid, SurfaceView video) {
            Logger.logDebug(TAG, "onCreateRenderView **** userId = " + uid + " ** surfaceV = " + video);
            // The local user's view becomes the controller's local video; any other uid gets a mic
            // view in the layout and a play state refresh in the seat panel.
            if (uid == LocalSettings.getInstance().getUserId()) {
                if (micController != null) {
                    micController.setLocalVideo(video);
                }
            } else {
                if (micLayoutManager != null) {
                    micLayoutManager.addMicView(uid, video);
                }
                if (micSeatManager != null) {
                    micSeatManager.refreshPlayState(uid);
                }
            }
        }

        @Override
        public void onRemoteRender(long uid, SurfaceView video) {

        }

        @Override
        public void onVideoFrameReady() {

        }

        @Override
        public void onAudioMixingPlaying() {

        }

        @Override
        public void onAudioMixingPaused() {

        }

        @Override
        public void onAudioMixingFinished() {

        }

        @Override
        public void onAudioMixingError(int errCode, int progress) {

        }

        @Override
        public void onJoinSuccess(String channel, int uid) {
            Logger.logDebug(TAG, "onJoinChannelSuccess **** channel = " + channel + " ** uid = " + uid);
            // Joining the channel is reported to the controller as the mic joining.
            if (micController != null) {
                micController.onMicJoined();
            }
        }

        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] infos, int totalVolume) {
            Logger.logDebug(TAG, "onAudioVolumeIndication ******  ");
        }

        @Override
        public void onError(int errCode) {
            Logger.logDebug(TAG, "onError errorCode = " + errCode);
        }

        @Override
        public void onPushWarning() {
            // A push warning clears all mic views.
            if (micLayoutManager != null) {
                micLayoutManager.clearAllViews();
            }
        }

        @Override
        public void onConnectionLost() {

        }

        @Override
        public void onConnectionInterrupted() {

        }
    };

    /**
     * Passed to PkPanel in initPanels; it turns PK events into room messages, gift panel changes,
     * season panel loads and sliding changes.
     */
    RoomGiftCallback pkCallback = new RoomGiftCallback() {

        @Override
        public boolean isShowing() {
            return checkLogin();
        }

        @Override
        public void onShowProfile(VideoMeta event) {
            onPkStatusChanged(event);
        }

        // Turns sliding back on; onRefresh below turns it off.
        @Override
        public void onResume() {
            if (touchManager != null) {
                touchManager.setSlipEnabled(true);
            }
        }

        @Override
        public View getGiftView() {
            return getRoomContainer();
        }

        @Override
        public void hideGiftPanel() {
            Logger.logDebug(TAG, "endPK");
        }

        @Override
        public void onKickOut(long userId) {
            enterRoomById(userId);
        }

        @Override
        public void onShowUser(long userId) {
            showUserCard(userId);
        }

        @Override
        public void onUnmute(long userId) {
        }

        @Override
        public void onSendGift(Gift gift, RoomMember roomMember, final int groupCount) {
            if (giftPopup != null) {
                // Sends through the gift panel, when one exists, with false as the last argument.
                giftPopup.sendGift(gift, roomMember, groupCount, false);
            }
        }

        @Override
        public void onSwitchTab(final int tabIndex) {
            runOnUiThreadSafe(() -> {
                // Tab 8 hides the week-star entrance and tab 0 dismisses its popup; other indices
                // do nothing.
                if (tabIndex == 8) {
                    if (weekStarEntrance != null) {
                        weekStarEntrance.hideAll();
                    }
                } else if (tabIndex == 0) {
                    if (weekStarEntrance != null) {
                        weekStarEntrance.onDismissPopup();
                    }
                }
            });
        }

        @Override
        public void onReport(long reportRoomId) {
            enterRoomById(reportRoomId);
        }

        @Override
        public void onUserClicked(VideoMeta vm) {
            Logger.logDebug(TAG, "onHappyPKEnd");
            // The PK layout is refreshed on handler, then on the UI thread the week star resumes,
            // the season entrance hides after a delay and the season panel shows; onTalentClicked
            // pauses the week star and hides the panel again.
            refreshPkLayoutLater(vm);
            runOnUiThreadSafe(() -> {
                weekStarView.onResume();
                NullSafe.ifPresent(pkManager, m -> m.hideSeasonEntranceDelayed());
                NullSafe.ifPresent(pkStarPresenter, m -> m.showPanel());
            });
        }

        @Override
        public void onTalentClicked(VideoMeta vm) {
            onPkStatusChanged(vm);
            Logger.logDebug(TAG, "onHappyPKStart");

            runOnUiThreadSafe(() -> {
                weekStarView.onPause();
                NullSafe.ifPresent(pkStarPresenter, m -> m.hidePanel());
            });
        }

        @Override
        public void onFollow(long userId) {
            // This callback loads the user's season rank; onUnfollow is the one that calls follow.
            if (pkStarPresenter != null)
                pkStarPresenter.loadSeasonRank(userId);
        }

        @Override
        public void onUnfollow(long userId) {
            follow(userId);
        }

        @Override
        public void onBlock(long userId) {
            if (pkStarPresenter != null) {
                pkStarPresenter.setSelectedUser(userId);
            }
        }

        @Override
        public void onMute(long roomId) {
            // Ids of 0 or below are ignored; the id is stored in pendingRoomId before the props
            // popup refreshes.
            if (roomId <= 0) {
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    pendingRoomId = roomId;
                    if (pkPopupLayout != null) {
                        pkPopupLayout.refreshProps();
                    }
                }
            });
        }

        @Override
        public void onRefreshGift() {
            Logger.logDebug(TAG, "onPKHide");
            // Tells the privacy shield and the gift panel that PK has ended.
            if (privacyShield != null) {
                privacyShield.onPkHide();
            }
            if (giftPopup != null) {
                giftPopup.endPk();
            }
        }

        @Override
        public void onRefresh() {
            if (touchManager != null) {
                touchManager.setSlipEnabled(false);
            }
        }

        @Override
        public void onManagerClicked(VideoMeta meta) {
            refreshPkLayoutLater(meta);
        }

        @Override
        public void setMicEnabled(boolean enable) {
            if (chatPanel != null) {
                // Toggles chat input through chatPanel.
                chatPanel.setChatEnabled(enable);
            }
        }

        @Override
        public void onShowCard(VideoMeta pkMeta) {
            Logger.logDebug(TAG, "startPK");

            // The gift panel switches into PK first, whatever the layout.
            if (giftPopup != null) {
                giftPopup.startPk(pkMeta);
            }

            if (pkManager != null) {
                // A square layout dispatches the PK start immediately. Any other layout waits for
                // onGiftPanelClosed, because the PK view must be visible first.
                if (pkManager.isSquareLayout()) {
                    // Even a square layout sends the start message only when isInPkMode holds at
                    // this moment.
                    if (isInPkMode()) {
                        room.onMessage(MessageFactory.pkStartMessage());
                    }
                } else {
                    // 等 PK 界面显示后再发送
                    pendingPkStart = new ExecutableTask() {
                        @Override
                        public void execute() {
                            // Checked again when the task runs, so a PK that ended before the gift
                            // panel closed sends nothing.
                            if (isInPkMode()) {
                                room.onMessage(MessageFactory.pkStartMessage());
                            }
                        }
                    };
                }

                // Both actor ranks load only when both team infos and the season panel exist.
                if (pkManager.getLeftTeamInfo() != null && pkManager.getRightTeamInfo() != null && pkStarPresenter != null) {
                    pkStarPresenter.loadActorRank(pkManager.getLeftTeamInfo().roomId);
                    pkStarPresenter.loadActorRank(pkManager.getRightTeamInfo().roomId);
                }
            }
        }

        @Override
        public void onGiftPanelClosed() {
            // Closing the gift panel tells the privacy shield that PK is showing, the counterpart
            // of onRefreshGift.
            Logger.logDebug(TAG, "onPKShow");
            if (privacyShield != null) {
                privacyShield.onPkShow();
            }
            ExecutableTask task = pendingPkStart;
            if (task != null) {
                task.execute();
                pendingPkStart = null;
            }
        }
    };

    @Override
    protected ToolbarPresenter createRoomPanel(View rootView) {
        // Toolbar actions: follow uses this room's id, the list opens after sliding is turned off,
        // and back is intercepted while a mic is active.
        RoomToolbarActions actions = new RoomToolbarActions(topBarListener) {
            @Override
            public void onFollowClick() {
                follow(getRoomId());
            }

            @Override
            public void onListClick() {
                // Sliding pauses before the list popup opens.
                touchManager.setSlipEnabled(false);
                roomPopupController.showListPopup(getRoomId());
                EventReporter.reportEvent(getRoomActivity(), "300", "30005");
            }

            @Override
            public void onBackClick() {
                // Any nonzero mic state turns back into the end-mic confirmation with exitRoom
                // true, so confirming stops the mic and closes the room.
                if (micController != null && micController.getMicState() != 0) {
                    showEndMicConfirm(true);
                } else {
                    super.onBackClick();
                }
            }
        };
        // RoomMenuPopupHolder takes the actions and serves as the toolbar presenter.
        return new RoomMenuPopupHolder(getRoom(), getActivity(), rootView, actions);
    }
}
