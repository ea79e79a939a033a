/*
 * Runs the landscape live-room screen. onActivityCreated registers this fragment for socket
 * callbacks and app events, builds every room component through initPanels, and shows the loading
 * overlay, which onPlayerPrepared hides. Incoming AppMessages and parser results drive three
 * dialogs (a VIP purchase invite, a nickname-change confirmation and a program-room jump) and pass
 * follow changes, activity results and lifecycle events to the SecondaryGroupManager singleton.
 * The listener fields carry user actions from the components back into the room controller,
 * through login checks and AppUtil navigation. The static sRoomShown flag is shared by all
 * instances, and onDestroy releases what onActivityCreated and initPanels registered, using the
 * same keys.
 */
package com.galmeto.meshow.room.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.MessageCodeMapper;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.module.ModuleRegistry;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.pop.PopupView;
import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.RoomDataCache;
import com.galmeto.kkcommon.room.RoomStateController;
import com.galmeto.meshow.room.chat.ChatMessage;
import com.galmeto.kkcommon.room.presenter.RoomPresenter;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.sns.parser.FollowFansParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.http.parser.UnfollowParser;
import com.galmeto.kkcommon.sns.httpnew.reqtask.ConfirmRequest;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RoomRequest;
import com.galmeto.kkcommon.sns.message.MessageFactory;
import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.parser2.ProgRoomChangeParser;
import com.galmeto.kkcommon.struct.FeedItem;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.RoomGameInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ExecutableTask;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.DialogKit;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.GiftQueue;
import com.galmeto.meshow.room.ConfirmDialog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.view.BaseRoomInfoView;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomInfoView;
import com.galmeto.meshow.room.chat.HornItem;
import com.galmeto.meshow.room.chat.OnEmoSelectListener;
import com.galmeto.meshow.room.fragment.manager.impl.DanmakuController;
import com.galmeto.meshow.room.fragment.manager.impl.DanmakuPanel;
import com.galmeto.meshow.room.fragment.manager.impl.DefaultToolbarPresenter;
import com.galmeto.meshow.room.fragment.manager.impl.GiftBoard;
import com.galmeto.meshow.room.fragment.manager.impl.InputPanel;
import com.galmeto.meshow.room.roomui.secondary.group.SecondaryGroupManager;
import com.galmeto.meshow.room.fragment.panel.RoomPanel;
import com.galmeto.meshow.room.fragment.manager.impl.TrackPanel;
import com.galmeto.meshow.room.fragment.manager.impl.danmaku.DanmakuChatView;
import com.galmeto.meshow.room.fragment.widget.overlay.BaseToolbarPresenter;
import com.galmeto.meshow.room.overlay.BaseMicPresenter;
import com.galmeto.meshow.room.overlay.CashBagPopupManager;
import com.galmeto.meshow.room.overlay.ClickCallback;
import com.galmeto.meshow.room.overlay.DateBar;
import com.galmeto.meshow.room.overlay.EmptyRoomView;
import com.galmeto.meshow.room.overlay.GameInfoHandler;
import com.galmeto.meshow.room.overlay.GiftEffectHolder;
import com.galmeto.meshow.room.fragment.widget.overlay.InputHost;
import com.galmeto.meshow.room.fragment.widget.overlay.LiveStatusPanel;
import com.galmeto.meshow.room.overlay.NoVideoPresenter;
import com.galmeto.meshow.room.overlay.PanelCallback2;
import com.galmeto.meshow.room.overlay.PkPropsController;
import com.galmeto.meshow.room.overlay.PopLayoutHelper;
import com.galmeto.meshow.room.overlay.PopupHolder;
import com.galmeto.meshow.room.overlay.RankPopupController;
import com.galmeto.meshow.room.overlay.RoomActionCallback;
import com.galmeto.meshow.room.overlay.RoomErrorHandler;
import com.galmeto.meshow.room.overlay.RoomNodeListener;
import com.galmeto.meshow.room.overlay.RoomPanelCallback;
import com.galmeto.meshow.room.overlay.RoomPopupManager;
import com.galmeto.meshow.room.overlay.RoomStateListener;
import com.galmeto.meshow.room.overlay.Selectable;
import com.galmeto.meshow.room.overlay.TextCallback;
import com.galmeto.meshow.room.overlay.ToolbarPresenter;
import com.galmeto.meshow.room.overlay.ViewCallback;
import com.galmeto.meshow.room.overlay.WatermarkHolder;
import com.galmeto.meshow.room.http.HttpManager;
import com.galmeto.meshow.room.message.RankApi;
import com.galmeto.meshow.room.poplayout.PopupWindowController;
import com.galmeto.meshow.room.poplayout.RoomMemMenuPopup;
import com.galmeto.meshow.room.struct.RoomDetail;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * Base for the horizontal room screen. initPanels builds every room component, lifecycle and room events
 * are passed on to SecondaryGroupManager, and this class owns the VIP-invite, nickname-invite and
 * program-jump dialogs. T is the holder type a subclass returns from createPageController.
 */
@NBSInstrumented
public abstract class BaseMeshowHoriFragment<T extends WatermarkHolder> extends BaseRoomFragment<RoomStateController, BaseKKRoom>
        implements BaseActivity.KeyboardListener, Callback2, EventManager.Listener {

    static final String TAG = BaseMeshowHoriFragment.class.getSimpleName();
    /**
     * Static, so every instance and every isRoomShown caller see one value. onRoomReady sets it
     * only while the room is visible, and onRoomRefresh, onDestroy and resetRoomShown clear it.
     */
    private static boolean sRoomShown = false;

    protected LiveRoomInfo mRoomInfo;
    /**
     * Assigned only in checkRoomChanged, so it stays 0 until the first changed intent arrives.
     * sendRoomRequest reads it as the room the request targets.
     */
    protected long mCurrentRoomId;
    /**
     * Passed to showPopLayoutForRoom for every user card. This class only reads it, so it stays
     * false unless a subclass sets it.
     */
    protected boolean mLiveFlag = false;

    protected BaseMicPresenter mBottomPanel;
    /**
     * showModifyNicknameDialog replaces this with a new ConfirmDialog each time and dismisses the
     * previous one first. onDestroy dismisses it if it is still showing.
     */
    protected ConfirmDialog mNickDialog;
    private DanmakuPanel mDanmakuPanel;
    /**
     * Created on the first showProgramDialog and reused afterwards. onRoomRefresh dismisses it
     * when the room starts to switch.
     */
    private Dialog mProgramDialog;
    /**
     * Inflated once and kept, so later program dialogs rebind texts and click listeners on the
     * same views.
     */
    private View mProgramView;
    protected GiftEffectHolder mSideBar;
    protected RoomErrorHandler mOnlineUi;
    protected RoomPanel mRoomPanel;
    protected PopLayoutHelper mChatPanel;
    /**
     * Built by initPanels. showVideoLoading shows it, and the delayed runnable from
     * onPlayerPrepared hides it.
     */
    private DateBar mLoadingView;
    CashBagPopupManager mLiveMenu;
    protected RoomPopupManager mActionPanel;
    /**
     * Default true. Only mFeedListener.setShowing changes it, to match the danmaku and gift-effect
     * visibility it applies.
     */
    protected boolean mDanmakuEnabled = true;
    protected DanmakuController mDanmakuView;
    protected GiftBoard mGiftBoard;
    protected InputPanel mInputPanel;
    /**
     * Set by onKeyboardShown and cleared by onKeyboardHidden. While it is true, showUserCard and
     * the chat click handlers ignore taps.
     */
    private boolean mKeyboardShown = false;
    private boolean mNavigatedAway;

    /**
     * Created lazily by createRoomAdapter, so repeated calls return the same listener.
     */
    protected MessageListener mSessionHelper;
    /**
     * Read once at construction from the visitor flag. checkRoomChanged later recomputes it from whether the
     * login token is empty, and compares against it to detect a login change.
     */
    protected boolean mIsLoggedIn = !LocalSettings.getInstance().isVisitor();
    /**
     * Built by initLoadingDialog during onActivityCreated. The VIP purchase and nickname flows
     * show it, and onMessage dismisses it when result 10005010 or 10005002 arrives.
     */
    protected LoadingDialog mLoadingDialog;

    /**
     * Key returned by CallbackManager.register. onDestroy unregisters both keys only while this is
     * non-null and then clears it, so a second onDestroy skips unregistering.
     */
    private String mSnsKey;
    private String mListenerKey;
    /**
     * Room id seen at the last checkRoomChanged call; starts at 0. Comparing against it lets
     * checkRoomChanged tell a new room from a login change in the same room.
     */
    private long mLastRoomId;

    /**
     * onRoomInfoInited runs these in list order each time the activity reports ready.
     */
    List<ExecutableTask> mPendingTasks = new ArrayList<>();

    /**
     * The no-argument constructor binds the Handler to the looper of the thread that builds the
     * fragment, so posted dialog refreshes and user cards run there. onDestroy clears its queue
     * and nulls it, and the null-checked posts then do nothing.
     */
    protected Handler mHandler = new Handler();

    NoVideoPresenter mEffectView;
    LiveStatusPanel mTopBar;

    protected View mRootView;
    /**
     * Maintained by setUserVisibleHint; see there for how it flips.
     */
    protected boolean mVisibleHint;
    /**
     * True between onPause and the next onResume.
     */
    protected boolean mPaused;

    /**
     * Menu options 2 and 3 dismiss it before sending their message, and onDestroy dismisses it if
     * it is showing. createRoomPanel receives whatever value it holds when initPanels runs.
     */
    protected Dialog mCurrentDialog;

    /**
     * Set when onCreateView returns the kept mRootView. onActivityCreated then returns early, so
     * callback registration and initPanels run only for the first view.
     */
    private boolean mViewRecreated;
    // vip
    RoomDetail mVipInvite;
    /**
     * Created on the first invite and reused. It is made non-cancelable, so only the refuse and
     * accept buttons close it.
     */
    private Dialog mVipDialog;
    private View mVipDialogView;

    /**
     * Field initializers run before the constructor body, so mInteractionListener already exists
     * here. The returned value is discarded.
     */
    public BaseMeshowHoriFragment() {
        getInteractionListener();
    }

    /**
     * Shows the loading overlay and tells the top bar. Uses mLoadingView and mTopBar, which exist
     * only after initPanels has run.
     */
    protected void showVideoLoading() {
        Logger.logVerbose("hsw", "Video loading start");
        mLoadingView.showLoading();
        mTopBar.onLoadingStart();
    }

    /**
     * Rewrites only the parts that depend on the balance: the balance line, the not-enough hint
     * and the accept label. Inviter name, icon, days and price keep what showVipInviteDialog set.
     * Example: balance 500 and price 800 show the hint and the recharge label. Balance 800 and
     * price 800 pass the >= test and show the accept label. Nothing changes unless the dialog is
     * currently showing.
     */
    private void refreshVipDialog() {
        if (mVipDialogView != null && mVipDialog != null && mVipDialog.isShowing()) {
            TextView overMoney = (TextView) mVipDialogView.findViewById(R.id.over_money);
            TextView accept = (TextView) mVipDialogView.findViewById(R.id.accept);
            TextView notEnough = (TextView) mVipDialogView.findViewById(R.id.not_enough_money);
            // Hidden first so that it stays hidden when mVipInvite is null.
            notEnough.setVisibility(View.GONE);
            if (mVipInvite != null) {
                overMoney.setText(getRoomActivity().getString(R.string.kk_room_be_invited_vip_over, AppUtil.formatMoney(LocalSettings.getInstance().getMoney())));
                if (LocalSettings.getInstance().getMoney() >= mVipInvite.getPrice()) {
                    notEnough.setVisibility(View.GONE);
                    accept.setText(getRoomActivity().getString(R.string.kk_room_be_invited_vip_accept));
                } else {
                    notEnough.setVisibility(View.VISIBLE);
                    accept.setText(getRoomActivity().getString(R.string.kk_room_be_invited_vip_recharge));
                }
            }
        }
    }

    final void showVipInviteDialog() {
        // With no invite or a finishing activity, no dialog is created or shown.
        if (mVipInvite == null || getRoomActivity().isFinishing()) {
            return;
        }
        if (mVipDialog == null) {
            mVipDialog = new Dialog(getRoomActivity(), R.style.Theme_KKDialog);
        }
        // Outside touches and back do not close the dialog, so the invite ends only through
        // refuse, a purchase or onDestroy.
        mVipDialog.setCanceledOnTouchOutside(false);
        mVipDialog.setCancelable(false);
        if (mVipDialogView == null) {
            // Inflated once with the activity's base context and no parent, then reused. The
            // listeners set below replace those from any earlier call.
            mVipDialogView = LayoutInflater.from(getRoomActivity().getBaseContext()).inflate(R.layout.kk_room_be_invited_vip_dialog, null);
        }
        TextView name = (TextView) mVipDialogView.findViewById(R.id.name);
        ImageView vipImg = (ImageView) mVipDialogView.findViewById(R.id.vip_img);
        TextView vipTime = (TextView) mVipDialogView.findViewById(R.id.vip_time);
        TextView vipMoney = (TextView) mVipDialogView.findViewById(R.id.vip_money);
        TextView overMoney = (TextView) mVipDialogView.findViewById(R.id.over_money);
        TextView notEnough = (TextView) mVipDialogView.findViewById(R.id.not_enough_money);
        TextView refuse = (TextView) mVipDialogView.findViewById(R.id.refuse);
        TextView accept = (TextView) mVipDialogView.findViewById(R.id.accept);
        notEnough.setVisibility(View.GONE);
        if (mVipInvite != null) {
            // Html.fromHtml lets markup in the formatted string resource render in the name and
            // price lines.
            name.setText(Html.fromHtml(getRoomActivity().getString(R.string.kk_room_be_invited_vip_name, mVipInvite.getInviterName())));
            ImageLoader.with(getContext().getApplicationContext()).load(mVipInvite.getVipIcon()).into(vipImg);
            vipTime.setText(getRoomActivity().getString(R.string.kk_room_be_invited_vip_name_time, String.valueOf(mVipInvite.getVipDays())));
            vipMoney.setText(Html.fromHtml(getRoomActivity().getString(R.string.kk_room_be_invited_vip_money, AppUtil.formatMoney(mVipInvite.getPrice()))));
            overMoney.setText(getRoomActivity().getString(R.string.kk_room_be_invited_vip_over, AppUtil.formatMoney(LocalSettings.getInstance().getMoney())));
            // A balance exactly equal to the price counts as enough, for example 800 against 800.
            if (LocalSettings.getInstance().getMoney() >= mVipInvite.getPrice()) {
                notEnough.setVisibility(View.GONE);
                accept.setText(getRoomActivity().getString(R.string.kk_room_be_invited_vip_accept));
            } else {
                notEnough.setVisibility(View.VISIBLE);
                accept.setText(getRoomActivity().getString(R.string.kk_room_be_invited_vip_recharge));
            }
        }
        // Refuse sends result 1 for this inviter and order through the room, then dismisses.
        // onMessage sends 2 after a successful purchase and 3 after a failed one.
        refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVipInvite == null) {
                    return;
                }
                room.onMessage(RankApi.buildResultMessage(10010315, 1, mVipInvite.getInviterId(), mVipInvite.getOrderId()));
                mVipDialog.dismiss();
            }
        });
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVipInvite == null) {
                    return;
                }
                // The balance is checked again at click time because onMessage may have raised it
                // since the dialog was built.
                if (LocalSettings.getInstance().getMoney() >= mVipInvite.getPrice()) {
                    // The dialog closes and the loading dialog stays up until onMessage receives
                    // the 10005010 purchase result.
                    HttpManager.getInstance().buyVip(mVipInvite.getVipId(), mVipInvite.getVipDays(), getRoomId(), mVipInvite.getPrice());
                    mVipDialog.dismiss();
                    mLoadingDialog.setMessage(getString2(R.string.kk_room_invited_buy_ing));
                    mLoadingDialog.show();
                } else {
                    // The recharge path needs a login. A visitor gets the login prompt and the
                    // invite dialog stays open, so a later balance update can refresh it.
                    if (checkLoginRequired()) {
                        return;
                    }
                    AppUtil.startRecharge(getRoomActivity(), getRoomId());
                }
            }
        });
        mVipDialog.setContentView(mVipDialogView);
        mVipDialog.show();
    }

    @Override
    public void onKeyboardHidden() {
        // A hide without an earlier show is ignored and not logged.
        if (!mKeyboardShown) {
            return;
        }
        mKeyboardShown = false;
        Logger.logVerbose("hsw", "onKeyboardHide");
    }

    @Override
    public void onKeyboardShown(int height) {
        mKeyboardShown = true;
        Logger.logVerbose("hsw", "onKeyboardShown");
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        Logger.logVerbose("hsw", "onSystemUiAutoVisibility " + visible);
    }

    @Override
    public void onUserVisibilityChanged(boolean autoVisible) {
        Logger.logVerbose("hsw", "onSystemUiVisibility " + autoVisible);
    }

    public static boolean isRoomShown() {
        return sRoomShown;
    }

    public static void resetRoomShown() {
        sRoomShown = false;
    }

    @Override
    public void onMessage(final AppMessage msgCenter) {
        // Each branch that updates the VIP dialog posts refreshVipDialog to mHandler instead of
        // calling it inline, so view updates run on the handler's thread. The null check skips the
        // post after onDestroy has cleared the handler.
        switch (msgCenter.getMessageType()) {
            // These types are consumed with no action, like the default branch.
            case 10082:
            case 10083:
            case 10084:
            case 10085:
            case 10086:
                break;
            case 10091:
            case 10005017:
                // Only a zero return code refreshes, and only while the VIP dialog is on screen.
                if (msgCenter.getReturnCode() == 0L) {
                    if (mVipDialog != null && mVipDialogView != null && mVipDialog.isShowing()) {
                        if (mHandler != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshVipDialog();
                                }
                            });
                        }
                    }
                }
                break;
            // apply-for-VIP result carries the current balance
            case 10005030:
                // The balance only grows. Example: local 300 and parameter "500" store 500, while
                // parameter "200" leaves 300. A non-numeric parameter is logged, and the dialog
                // and balance stay unchanged.
                if (msgCenter.getReturnCode() == 0L && !TextUtils.isEmpty(msgCenter.getStrHParam())) {
                    try {
                        if (mVipDialog != null && mVipDialogView != null && mVipDialog.isShowing()) {
                            long mon = Long.parseLong(msgCenter.getStrHParam());
                            if (LocalSettings.getInstance().getMoney() < mon) {
                                LocalSettings.getInstance().setMoney(mon);
                            }
                            if (mHandler != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshVipDialog();
                                    }
                                });
                            }
                        }
                    } catch (NumberFormatException e) {
                        Logger.logWarning(TAG, e.getMessage());
                    }
                }
                break;
            // buying the invited VIP
            case 10005010:
                // The loading dialog closes before the result is examined, whatever the outcome.
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // Success reports 2 and failure reports 3 for the same inviter and order ids.
                // Among failures, return code 5100105 selects a different toast string from the
                // other codes.
                if (msgCenter.getReturnCode() == 0L) {
                    room.onMessage(RankApi.buildResultMessage(10010315, 2, mVipInvite.getInviterId(), mVipInvite.getOrderId()));
                    AppUtil.showToastByResId(getRoomActivity(), R.string.kk_room_be_invited_vip_success);
                } else {
                    room.onMessage(RankApi.buildResultMessage(10010315, 3, mVipInvite.getInviterId(), mVipInvite.getOrderId()));
                    if (msgCenter.getReturnCode() == 5100105L) {
                        AppUtil.showToastByResId(getRoomActivity(), R.string.kk_room_be_invited_vip_failed_need_not);
                    } else {
                        AppUtil.showToastByResId(getRoomActivity(), R.string.kk_room_be_invited_vip_failed);
                    }
                }
                break;
            // Same handling as parser type -65495 in onResult2: reconnect the socket, then refresh
            // the secondary views.
            case 40000025:
                getRoom().forceReConnectSocket();
                onLoginStateChanged();
                break;
            // nickname change result
            case 10005002:
                // The whole message is dropped if the activity is gone, so no dialog or toast
                // touches a finished activity.
                if (!AppUtil.isActivityAlive(getActivity())) {
                    return;
                }
                ProgressDialog loadingDialog = mLoadingDialog;
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // Success reports 2 for the nickname invite and reconnects the socket. Failure
                // reports 3 and toasts the error text for the return code. The dialog's cancel
                // button reports 1.
                if (msgCenter.getReturnCode() == 0L) {
                    room.onMessage(RankApi.buildResultMessage(10010318, 2, 0L, ""));
                    RoomStateController controller = room;
                    if (controller != null) {
                        controller.forceReConnectSocket();
                    }
                } else {
                    room.onMessage(RankApi.buildResultMessage(10010318, 3, 0L, ""));
                    AppUtil.showToastMessage(ErrorCodes.getErrorMessage(msgCenter.getReturnCode()));
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onResult2(ResponseParser parser) throws Exception {
        if (parser instanceof CallMessage) {
            switch (parser.getMessageType()) {
                case -65495:
                    getRoom().forceReConnectSocket();
                    onLoginStateChanged();
                    break;
                // Forwards a result to SecondaryGroupManager on the handler thread. Return code 3
                // sends the extras action, userid, name and ismys with result code -1, which is
                // Activity.RESULT_OK. Any other code is passed as the request code, with the
                // message's int parameter as the result code and no data.
                case 2043:
                    // Final so the posted runnable can read it. The AppMessage is stored in the
                    // CallMessage under the key "AppMessage".
                    final AppMessage appMessage = (AppMessage) ((CallMessage) parser).get("AppMessage");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (appMessage.getReturnCode() == 3L) {
                                Intent data = new Intent();
                                data.putExtra("action", appMessage.getIntLParam());
                                // Long.valueOf parses the string parameter when the runnable runs,
                                // so a non-numeric value throws NumberFormatException there.
                                data.putExtra("userid", Long.valueOf(appMessage.getStrHParam()));
                                data.putExtra("name", appMessage.getStrLParam());
                                data.putExtra("ismys", (Boolean) appMessage.getObject());
                                SecondaryGroupManager.getInstance().onActivityResult((int) appMessage.getReturnCode(), -1, data);
                            } else {
                                SecondaryGroupManager.getInstance().onActivityResult((int) appMessage.getReturnCode(), appMessage.getIntLParam(), null);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        } else if (parser instanceof FollowFansParser) {
            // Unsuccessful follow and unfollow results are ignored.
            if (parser.isSuccess()) {
                SecondaryGroupManager.getInstance().onSwitch(true, ((FollowFansParser) parser).getUserId());
            }
        } else if (parser instanceof UnfollowParser) {
            if (parser.isSuccess()) {
                SecondaryGroupManager.getInstance().onSwitch(false, ((UnfollowParser) parser).getUserId());
            }
        }
    }

    /**
     * Sends the text typed in the danmaku input
     */
    private TextCallback mDanmakuSender = new TextCallback() {
        @Override
        public void onText(String text) {
            // A visitor gets the login prompt and the typed text is dropped.
            if (checkLoginRequired()) {
                return;
            }
            // The chat message is built with fixed values for everything but the text and goes
            // through the room. The popup closed afterwards is the one hosting the DanmakuChatView
            // that showDanmakuChatView opened.
            String request = MessageFactory.buildChatMessage(0, -1L, text, 0, 0);
            getRoom().onMessage(request);
            PopupLayer popupLayer = popupWindow;
            if (popupLayer != null) {
                popupLayer.dismiss();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A reused root view was already wired up, so registering again would deliver every
        // callback twice.
        if (mViewRecreated) {
            return;
        }
        // Both returned keys are stored so that onDestroy can unregister exactly these
        // registrations.
        mSnsKey = CallbackManager.getInstance().register(this, "BaseKKMeshowVertRoom");
        mListenerKey = EventManager.getInstance().register(this);
        // Without a root view no keyboard listener or panel is set up, although both callbacks are
        // already registered.
        if (mRootView == null) {
            return;
        }
        getRoomActivity().addKeyboardListener(mRootView, this);
        // Order matters. initLoadingDialog builds mLoadingDialog, initPanels builds mLoadingView and mTopBar, and showVideoLoading uses
        // those two, so showVideoLoading must follow initPanels.
        initLoadingDialog();
        initPanels();
        showVideoLoading();
        notifyViewCreated();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.galmeto.meshow.room.UI.base.BaseMeshowHoriFragment", container);
        Logger.logVerbose("roomlife", "BaseMeshow onCreateView");
        // Android refuses to add a view that still has a parent, so the kept view is detached from
        // its old container before being returned.
        if (mRootView != null) {
            // reuse the existing content view
            if (mRootView.getParent() != null) {
                ((ViewGroup) mRootView.getParent()).removeView(mRootView);
            }
            mViewRecreated = true;
            View rootView = mRootView;
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                    "com.galmeto.meshow.room.UI.base.BaseMeshowHoriFragment");
            return rootView;
        }
        // createRootView therefore runs once per fragment instance, and later calls reuse its
        // view.
        View view = mRootView = createRootView(inflater, container, savedInstanceState);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.galmeto.meshow.room.UI.base.BaseMeshowHoriFragment");
        return view;
    }

    @Override
    public void onRoomInfoInited() {
        super.onRoomInfoInited();
        // mRoomInfo is only set from here on; setRoomType and showProgramDialog read it.
        mRoomInfo = getRoomActivity().getRoomInfo();
        SecondaryGroupManager.getInstance().onRoomChanged(mRoomInfo);
        // The list is never cleared here, so every task runs again on each call. Example: two
        // tasks and two calls give four executions. size() is read on every pass, so tasks
        // appended while the loop runs also execute.
        for (int i = 0; i < mPendingTasks.size(); i++) {
            mPendingTasks.get(i).execute();
        }
    }

    public LiveRoomInfo buildRoomInfo(Intent intent) {
        // The intent must carry extras, because getExtras returns null when there are none.
        Bundle extra = intent.getExtras();
        long roomId = extra.getLong("roomId", -1L);
        long userId = extra.getLong("userId", -1L);
        LiveRoomInfo roomInfo = new LiveRoomInfo();
        // A missing room id falls back to the user id. Example: only userId 123 gives room 123,
        // while roomId 456 gives 456 whatever the user id. Screen type defaults to 2 and room
        // source to 9.
        roomInfo.setRoomId(roomId == -1L ? userId : roomId);
        roomInfo.setScreenType(extra.getInt("screenType", 2));
        roomInfo.setRoomSource(extra.getInt("roomSource", 9));
        return roomInfo;
    }

    @Override
    public void onNewIntent(Intent intent, boolean changed) {
        // checkRoomChanged runs only when the caller reports a changed intent; the new room info is passed on
        // either way.
        if (changed) {
            checkRoomChanged(intent);
        }
        Logger.logVerbose("hsw", "onNewIntent()");
        // The room info is built from the new intent, not taken from mRoomInfo.
        SecondaryGroupManager.getInstance().onRoomStateChanged(buildRoomInfo(intent));
    }

    @Override
    public boolean handleBackPressed(boolean hasInvitation) {
        InputHost inputHost = mRoomPanel;
        if (inputHost != null) {
            inputHost.hideSoftInput();
        }

        if (MessageCodeMapper.hasFlagTwo(getRoomMode())) {
            getRoom().switchOrientation();
            return true;
        }

        return SecondaryGroupManager.getInstance().handleBack(hasInvitation);
    }

    /**
     * data must hold "oldNickname" and "newNickname". Any dialog already showing is dismissed and
     * a fresh one is built. The dialog is not cancelable, so the user must pick confirm or cancel.
     */
    final void showModifyNicknameDialog(final Bundle data) {
        if (data == null || getRoomActivity().isFinishing()) {
            return;
        }
        if (mNickDialog != null && mNickDialog.isShowing()) {
            mNickDialog.dismiss();
        }
        mNickDialog = new ConfirmDialog(getRoomActivity());
        mNickDialog.setTitle(R.string.kk_room_invited_modify_nick_title);
        mNickDialog.setMessage(buildNicknameMessage(data));
        mNickDialog.setPositiveButton(R.string.kk_room_invited_modify_nick_sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The profile update carries the new nickname with the stored user id and token.
                // Its result arrives as message 10005002 in onMessage, which closes the loading
                // dialog shown here.
                UserInfo userInfo = new UserInfo();
                userInfo.setNickName(data.getString("newNickname"));
                userInfo.setUserId(LocalSettings.getInstance().getUserId());
                userInfo.setToken(LocalSettings.getInstance().getToken());
                HttpManager.getInstance().updateMyProfile(userInfo);
                mLoadingDialog.setMessage(getString2(R.string.kk_modifying_nickname));
                mLoadingDialog.show();
                dialog.dismiss();
            }
        });
        mNickDialog.setNegativeButton(R.string.kk_room_invited_buy_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                room.onMessage(RankApi.buildResultMessage(10010318, 1, 0L, ""));
            }
        });
        mNickDialog.setCancelable(false);
        mNickDialog.create().show();
    }

    /**
     * The new nickname is colored from the end of the prefix to the end of the text. Example: old
     * "Ann" and new "Bob" give old-label + "Ann\n" + new-label + "Bob", with only "Bob" colored. A
     * missing new nickname concatenates as "null", and those four characters get the color.
     * EXCLUSIVE_INCLUSIVE also colors text later appended at the end. If the color lookup throws,
     * the text is returned uncolored.
     */
    private CharSequence buildNicknameMessage(Bundle data) {
        if (data == null) {
            return "";
        }
        String prefix = getString2(R.string.kk_room_invited_modify_nick_old) + data.getString("oldNickname") + "\n" + getString2(R.string.kk_room_invited_modify_nick_new);
        String newNickname = data.getString("newNickname");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(prefix + newNickname);
        try {
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.kk_ff8400)), prefix.length(), (prefix + newNickname).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableStringBuilder;
    }

    /**
     * Outside touches do not cancel it. A cancel (the back key) finishes the whole room activity,
     * so a user stuck on a slow request leaves the room.
     */
    private void initLoadingDialog() {
        mLoadingDialog = new LoadingDialog(getRoomActivity());
        mLoadingDialog.setMessage(getString2(R.string.kk_loading));
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                getRoomActivity().finish();
            }
        });
    }

    /**
     * Called only when no root view is kept yet; onCreateView reuses the result for every later
     * view creation.
     */
    protected abstract View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Must run after onRoomInfoInited, because mRoomInfo is null before then.
     */
    final void setRoomType(int roomType) {
        mRoomInfo.roomType = roomType;
    }

    /**
     * Builds every room component. The registry key is getRoomMode() shifted right by two (mode 13
     * gives 3), and onDestroy unregisters the same key, so the two must stay in step. popupWindow
     * is created before createRoomPanel, CashBagPopupManager and PopLayoutHelper, which all take it.
     * onViewsCreated comes last, after every component exists.
     */
    protected void initPanels() {
        // The window neither resizes nor pans for the keyboard. The danmaku popup sets its own
        // soft input mode in showDanmakuChatView.
        getRoomActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        SecondaryGroupManager.attach(getRoomMode() >> 2);
        // The returned holder is not stored here.
        createPageController();
        createToolbarPresenter(mRootView);
        // Each component built here returns 2 from getRoomType, so it registers with
        // SecondaryGroupManager; buildRoomInfo uses the same value as its default screen type.
        mDanmakuPanel = new DanmakuPanel(getRoomActivity(), mRootView, mChatListener) {
            @Override
            public int getRoomType() {
                return 2;
            }
        };
        popupWindow = new PopupWindowController(findRootViewById(R.id.room_root));
        mBottomPanel = createMicPresenter(mRootView, mTaskListener, getRoomActivity());
        mRoomPanel = createRoomPanel();
        mLiveMenu = new CashBagPopupManager(getRoomActivity(), mRootView, popupWindow, createCashBagHolder()) {
            @Override
            public int getRoomType() {
                return 2;
            }
        };
        mOnlineUi = new RoomErrorHandler(this, mGameListener) {
            @Override
            public int getRoomType() {
                return 2;
            }
        };
        mSideBar = new GiftEffectHolder(getRoomActivity(), mRootView, mRedirectListener) {
            @Override
            public int getRoomType() {
                return 2;
            }
        };
        mLoadingView = new DateBar(mRootView) {
            @Override
            public int getRoomType() {
                return 2;
            }
        };
        mActionPanel = createPopupManager();
        mEffectView = createEffectView();
        mTopBar = createLiveStatusPanel();

        // Built without keeping a reference in this class, like the TrackPanel below.
        new EmptyRoomView(getRoomActivity()) {
            @Override
            public int getRoomType() {
                return 2;
            }
        };
        mChatPanel = new PopLayoutHelper(getRoomActivity(), getRootView(), null, getUserMenuListener(), mPopupListener, mRoomInfo, popupWindow) {
            @Override
            public int getRoomType() {
                return 2;
            }
        };
        mDanmakuView = new DanmakuController(getRoomActivity(), (DanmakuView) mRootView.findViewById(R.id.sv_danmaku)) {
            @Override
            public int getRoomType() {
                return 2;
            }
        };
        mInputPanel = new InputPanel(getRoomActivity(), mRootView) {
            @Override
            public int getRoomType() {
                return 2;
            }
        };
        // Unlike the components around it, GiftBoard has no getRoomType override; it receives this
        // fragment's getRoomType() as a constructor argument.
        mGiftBoard = new GiftBoard(getRoomActivity(), mRootView, getRoomId(), getRoomType(), mGiftListener);
        new TrackPanel(getRoomActivity(), mRootView, mBarClickListener) {
            @Override
            public int getRoomType() {
                return 2;
            }
        };
        // Called last, once every component above exists.
        SecondaryGroupManager.getInstance().markReady();
    }

    /**********************************************
     *
     * Listener
     *
     **********************************************/
    protected ClickCallback mBarClickListener = new ClickCallback() {

        @Override
        public void onClick() {
            InputPanel inputPanel = mInputPanel;
            if (inputPanel != null) {
                inputPanel.hide();
            }
        }
    };

    /**
     * components callbacks
     */
    protected RoomNodeListener mVideoListener = new RoomNodeListener() {
        // true goes through confirmUnfollow's confirmation dialog before its request is sent; false sends the
        // room request directly. Visitors get only the login prompt.
        @Override
        public void setInteractive(boolean enabled) {
            if (checkLoginRequired()) {
                return;
            }
            if (enabled) {
                confirmUnfollow(getRoomId());
            } else {
                sendRoomRequest(getRoomId());
            }
        }

        @Override
        public void setOpen(boolean opened) {
            Logger.logVerbose(TAG, "=======onVideoChange bShow = " + opened);
            if (opened) {
                getRoom().showVideoView();
            } else {
                getRoom().hideVideoView();
            }
        }

        @Override
        public void onNodeChanged(RoomNode target) {
            AppUtil.startRoomWithSource(getRoomActivity(), target.userId, target.roomId, target.roomSource,
                    target.streamType, AppUtil.buildEnterFrom(null, "Room.EndLive.Rec"));
        }

        @Override
        public void reset() {

        }

        @Override
        public boolean isShowing() {
            return false;
        }
    };

    /**
     * Passed to GiftBoard and RoomPopupManager. onShow opens the main rank popup and onHide
     * dismisses every popup of mActionPanel. The remaining callbacks have empty bodies.
     */
    protected RoomStateListener mGiftListener = new RoomStateListener() {
        @Override
        public void onStateChange(int state) {

        }

        @Override
        public void onShow() {
            showRankPopup();
        }

        @Override
        public void onHide() {
            RoomPopupManager actionPanel = mActionPanel;
            if (actionPanel != null) {
                actionPanel.dismissAll();
            }
        }

        @Override
        public void onRoomJump(long roomId) {

        }

        @Override
        public void onDismiss() {
        }

        @Override
        public void onClose() {

        }

    };

    /**
     * Passed to RoomErrorHandler. Exit and refresh go straight to the room controller.
     * onLoginCheck only prompts, because the check's result is ignored.
     */
    RoomActionCallback mGameListener = new RoomActionCallback() {
        @Override
        public void onExit() {
            getRoom().onExitRoom();
        }

        @Override
        public void onRefresh() {
            getRoom().refreshRoom();
        }

        @Override
        public void onLoginCheck() {
            checkLoginRequired();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume() {
        // The NBSFragmentSession begin and end calls bracket the whole resume so that its timing
        // includes super.onResume.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.galmeto.meshow.room.UI.base.BaseMeshowHoriFragment");
        super.onResume();
        mPaused = false;
        SecondaryGroupManager.getInstance().onResume();
        NBSFragmentSession.fragmentSessionResumeEnd("com.galmeto.meshow.room.UI.base.BaseMeshowHoriFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
        // Set after super.onPause, before SecondaryGroupManager is told.
        mPaused = true;
        SecondaryGroupManager.getInstance().onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The keyboard listener is removed only while the fragment still has its activity.
        if (getRoomActivity() != null) {
            getRoomActivity().removeKeyboardListener(this);
        }
        // Must use the same key that initPanels registered.
        SecondaryGroupManager.detach(getRoomMode() >> 2);
        if (mSnsKey != null) {
            CallbackManager.getInstance().unregister(mSnsKey);
            EventManager.getInstance().unregister(mListenerKey);
            mSnsKey = null;
        }
        // Clearing the queue drops the delayed video-ready runnable and any posted dialog refresh
        // or user card, so none of them run after destroy. Nulling the field turns later
        // null-checked posts into no-ops.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        // Showing dialogs are dismissed so none stays attached to the activity window as it is
        // destroyed.
        if (mVipDialog != null && mVipDialog.isShowing()) {
            mVipDialog.dismiss();
        }
        if (mNickDialog != null && mNickDialog.isShowing()) {
            mNickDialog.dismiss();
        }

        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
        sRoomShown = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }


    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.galmeto.meshow.room.UI.base.BaseMeshowHoriFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.galmeto.meshow.room.UI.base.BaseMeshowHoriFragment");
    }

    /**
     * Read by showUserCard and the chat click handlers to ignore taps while the keyboard is up.
     */
    protected boolean isKeyboardShown() {
        if (mKeyboardShown) {
            return true;
        }
        return false;
    }

    @Override
    public void onPlayerPrepared() {
        // After a 500 ms delay the video view is shown and the loading overlay hidden.
        // onRoomDestroy and onDestroy remove the runnable if it has not run yet.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.logVerbose("hsw", "Video loading end");
                getRoom().showVideoView();
                mLoadingView.hideLoading();
            }
        }, 500L);
    }

    @Override
    public void onRoomReload() {
        // The overlay stays up until the next onPlayerPrepared.
        showVideoLoading();
    }

    /**
     * Reached from message 40000025 and parser type -65495, each time after the socket is forced
     * to reconnect.
     */
    public void onLoginStateChanged() {
        SecondaryGroupManager.getInstance().refreshView();
    }

    @Override
    public void onRoomFinish() {
        SecondaryGroupManager.getInstance().hideAll();
    }

    @Override
    public void onRoomDestroy() {
        super.onRoomDestroy();
        mHandler.removeCallbacksAndMessages(null);
        SecondaryGroupManager.getInstance().destroy();
    }

    /**
     * Submits a RoomRequest for userId against mCurrentRoomId, which checkRoomChanged keeps equal to the room
     * id.
     */
    public void sendRoomRequest(final Long userId) {
        // userId must not be null, because longValue() unboxes it.
        RequestDispatcher.getInstance().submit(new RoomRequest(getRoomActivity(), userId.longValue(), mCurrentRoomId));
    }

    /**
     * A true result means the caller must stop, and the login prompt has already been shown.
     */
    public boolean checkLoginRequired() {
        return checkLogin(true);
    }

    /**
     * Logged in means not a visitor and a non-null login token. An empty token passes here, while
     * checkRoomChanged treats an empty token as logged out. notify false checks without showing
     * the prompt.
     */
    public boolean checkLogin(boolean notify) {
        if (!LocalSettings.getInstance().isVisitor() && LocalSettings.getInstance().getLoginToken() != null) {
            return false;
        }
        if (notify) {
            getRoom().showLogin();
        }
        return true;
    }

    /**
     * Valid only after onCreateView has produced mRootView.
     */
    protected View findRootViewById(int id) {
        return mRootView.findViewById(id);
    }

    /**
     * Uses popupWindow, which initPanels creates. Each of the nine buttons dismisses the popup and
     * then starts a login flow for the current room. The phone button uses startPhoneLogin, the
     * other-login button startOtherLogin, and the remaining seven startLogin.
     */
    public void showLoginPopup() {
        PopupView loginView = ModuleRegistry.getInstance().getLoginModule().createLoginPopup(getRoomActivity());
        loginView.setOnLoginClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                AppUtil.startLogin(getRoomActivity(), getRoomId());
            }
        });
        loginView.setOnRegisterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                AppUtil.startLogin(getRoomActivity(), getRoomId());
            }
        });
        loginView.setOnQuickLoginClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                AppUtil.startLogin(getRoomActivity(), getRoomId());
            }
        });
        loginView.setOnAccountLoginClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                AppUtil.startLogin(getRoomActivity(), getRoomId());
            }
        });
        loginView.setOnThirdLoginClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                AppUtil.startLogin(getRoomActivity(), getRoomId());
            }
        });
        loginView.setOnPhoneLoginClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                AppUtil.startPhoneLogin(getRoomActivity(), getRoomId());
            }
        });
        loginView.setOnMoreLoginClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                AppUtil.startLogin(getRoomActivity(), getRoomId());
            }
        });
        loginView.setOnGuestLoginClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                AppUtil.startLogin(getRoomActivity(), getRoomId());
            }
        });
        loginView.setOnOtherLoginClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                AppUtil.startOtherLogin(getRoomActivity(), getRoomId());
            }
        });
        loginView.setOnBannerClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                AppUtil.startLogin(getRoomActivity(), getRoomId());
            }
        });
        popupWindow.setPopView(loginView);
        popupWindow.showAtGravity(Gravity.BOTTOM);
    }

    /**
     * No-op in this class; subclasses override it to react to the anchor coming online.
     * onAnchorOffline and the hooks below follow the same pattern.
     */
    public void onAnchorOnline() {
    }

    public void onStreamReady() {

    }

    public void onOffsetChanged(int offset) {

    }

    public void onMicChanged() {
    }

    @Override
    public void onRoomIdChanged(long roomId) {

    }

    @Override
    public void onRoomRedirect(long roomId, int roomSource, int streamType) {
        super.onRoomRedirect(roomId, roomSource, streamType);
        AppUtil.openRoom(getRoomActivity(), roomId, roomId, roomSource, streamType);
    }

    /**
     * Called once from initPanels, which discards the returned holder.
     */
    protected abstract T createPageController();

    /**
     * Passed to PopLayoutHelper as its user-selection callback.
     */
    protected RoomMemMenuPopup.UserSelectListener mPopupListener = new RoomMemMenuPopup.UserSelectListener() {

        @Override
        public void onUserSelected(long userId) {
            // Followed users go through confirmUnfollow's confirmation dialog; others get the room request
            // directly.
            if (LocalSettings.getInstance().isFollowing(userId)) {
                confirmUnfollow(userId);
            } else {
                sendRoomRequest(userId);
            }
        }
    };
    /**
     * Returned by getUserMenuListener and handed to PopLayoutHelper. onMenuDismiss asks
     * mActionPanel to show again, so menu options 5, 6 and 7 restore it by calling onMenuDismiss.
     */
    protected RoomMemMenuPopup.MenuActionListener mMenuListener = new RoomMemMenuPopup.MenuActionListener() {
        @Override
        public void onMenuDismiss() {
            RoomPopupManager actionPanel = mActionPanel;
            if (actionPanel != null) {
                actionPanel.onShow();
            }
        }

        @Override
        public void onUserCardClick(FeedItem feedItem) {

        }

        @Override
        public void onSelfCardClick(FeedItem feedItem) {

        }

        @Override
        public void onMenuOption(int opt, final long userId, String nickname, boolean inMemebrList, String familyName, boolean enable) {

            // The popup is dismissed before any option runs, whether or not the option is then
            // allowed.
            PopupLayer popupLayer = popupWindow;
            if (popupLayer != null) {
                popupLayer.dismiss();
            }

            // visitors may only use these options
            if (LocalSettings.getInstance().isVisitor() && opt != -1
                    && opt != 8
                    && opt != 9
                    && opt != 5) {
                // Example: a visitor choosing option 1 gets the login prompt, and no message is
                // sent.
                checkLoginRequired();
                return;
            }

            switch (opt) {
                case -1:
                    if (!inMemebrList) {
                        AppUtil.openUserProfile(getRoomActivity(), userId, true, false, "", enable);
                    }
                    break;
                // Options 1, 19, 20, 21, 22 and 23 each send a mute message for the user, each
                // with its own fixed value.
                case 1:
                    room.onMessage(MessageFactory.buildMuteMessage(userId, 5L));
                    break;
                case 2: {
                    if (mCurrentDialog != null) {
                        mCurrentDialog.dismiss();
                    }
                    String request = MessageFactory.buildSetAdminMessage(userId);
                    room.onMessage(request);
                    break;
                }
                case 3: {
                    if (mCurrentDialog != null) {
                        mCurrentDialog.dismiss();
                    }
                    String req = MessageFactory.buildKickMessage(userId);
                    room.onMessage(req);
                    break;
                }
                case 4:
                    // This option requires a non-empty login token as well as a non-visitor
                    // account, which is stricter than checkLogin's null test.
                    if (LocalSettings.getInstance().isVisitor() || TextUtils.isEmpty(LocalSettings.getInstance().getLoginToken())) {
                        break;
                    }
                    try {
                        // The report screen is loaded by class name at runtime. If the class is
                        // absent, the stack trace is printed and nothing opens.
                        Intent intent = new Intent(getRoomActivity(), Class.forName("com.galmeto.meshow.userreport.UserReport"));
                        intent.putExtra("com.galmeto.meshow.room.UserReport.toUserId", userId);
                        intent.putExtra("com.galmeto.meshow.room.UserReport.toUserName", nickname);
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                    break;
                case 5: {
                    getUserMenuListener().onMenuDismiss();

                    // Inserts a mention of the chosen user, with nickname and family name, into
                    // the room panel's input.
                    mRoomPanel.atUser(userId, nickname, familyName);
                    break;
                }
                case 6: {
                    getUserMenuListener().onMenuDismiss();
                    break;
                }
                case 7: {
                    getUserMenuListener().onMenuDismiss();
                    mNavigatedAway = true;

                    break;
                }
                case 8:
                case 10:
                    // Dismisses and reports only when the popup currently hosts a RoomMemMenuPopup
                    // and is showing.
                    if (popupWindow != null && popupWindow.getPopView() instanceof RoomMemMenuPopup && popupWindow.isShowing()) {
                        popupWindow.dismiss();

                        EventReporter.report(getRoomActivity(), "303", "97");
                    }

                    break;
                case 9:
                    // The id passed in as userId is used as the family id here.
                    openFamilyInfo(userId);
                    break;
                case 19:
                    room.onMessage(MessageFactory.buildMuteMessage(userId, 60L));
                    break;
                case 20:
                    room.onMessage(MessageFactory.buildMuteMessage(userId, 1440L));
                    break;
                case 21:
                    room.onMessage(MessageFactory.buildMuteMessage(userId, 10080L));
                    break;
                case 22:
                    room.onMessage(MessageFactory.buildMuteMessage(userId, 43200L));
                    break;
                case 23:
                    room.onMessage(MessageFactory.buildMuteMessage(userId, 180L));
                    break;
                default:
                    break;
            }
        }
    };

    private void openFamilyInfo(final long familyId) {
        try {
            Intent anchorIntent = new Intent(getRoomActivity(),
                    Class.forName("com.galmeto.meshow.family.FamilyInfoActivity"));
            Bundle bundle = new Bundle();
            // The id is narrowed to int, and Java keeps only the low 32 bits. Example: 4294967297
            // becomes 1.
            bundle.putInt("familyId", (int) familyId);
            anchorIntent.putExtras(bundle);
            startActivity(anchorIntent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void confirmUnfollow(final Long userId) {
        // The confirm request is submitted only when the dialog's confirming button calls this
        // listener; closing the dialog otherwise sends nothing.
        AppUtil.showUnfollowConfirm(getContext(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RequestDispatcher.getInstance().submit(new ConfirmRequest(getRoomActivity(), userId.longValue()));
            }
        });
    }

    /**
     * Holder for CashBagPopupManager. isShowing returns the login-check result, so it is true for
     * a visitor and prompts the login. setPosition ignores y and hides the side bar's screen and
     * the banner. show opens the shop with type 0.
     */
    private PopupHolder createCashBagHolder() {
        return new PopupHolder() {
            @Override
            public boolean isShowing() {
                return checkLoginRequired();
            }

            @Override
            public void setPosition(int y) {
                mSideBar.setScreenShown(false);
                mLiveMenu.setBannerVisible(false);
            }

            @Override
            public void dismiss() {

            }

            @Override
            public void show() {
                openShop(getRoomId(), 0);
            }
        };
    }

    /**
     * Type 0 opens the VIP page, type 2 the guard page, and any other type the car page. Example:
     * openShop(88, 2) loads the guard URL with "?fromRoom=88". Nothing happens when AppUtil
     * returns no web view intent. The page starts with request code 1.
     */
    public void openShop(long roomId, int type) {
        Intent intent = AppUtil.getWebViewIntent(getRoomActivity());
        if (intent == null) {
            return;
        }
        if (type == 0) {
            intent.putExtra("ActionWebview.url", ServerUrl.KK_SHOP_BUY_VIP_GO.getUrl() + "?fromRoom=" + roomId);
        } else if (2 == type) {
            intent.putExtra("ActionWebview.url", ServerUrl.KK_SHOP_GUARD_URL.getUrl() + "?fromRoom=" + roomId);
        } else {
            intent.putExtra("ActionWebview.url", ServerUrl.KK_SHOP_CAR_URL.getUrl() + "?fromRoom=" + roomId);
        }
        intent.putExtra("ActionWebview.title", getString2(R.string.kk_kktv_shop_title));
        intent.putExtra("roomId", roomId);
        startActivityForResult(intent, 1);
    }

    public View getRootView() {
        return mRootView;
    }

    /**
     * Opens room roomId (as both user id and room id) with this room's source and stream type.
     */
    public void enterRoomById(long roomId) {
        // Needs mRoomInfo, so it is valid only after onRoomInfoInited. The target keeps this
        // room's source and stream type.
        AppUtil.openRoom(getRoomActivity(), roomId, roomId, mRoomInfo.getRoomSource(), mRoomInfo.getStreamType());
    }

    public void showUserInfoCard(UserInfo item) {
        // The event is reported before the card shows. The anchor and other users get the same
        // card call.
        EventReporter.reportWithParam("300", "30011", "roomId", "" + AppEnvironment.currentRoomId);
        if (item.getUserId() == getRoomId()) {
            mChatPanel.showPopLayoutForRoom(item, mLiveFlag, -1, false);
        } else {
            mChatPanel.showPopLayoutForRoom(item, mLiveFlag, -1, false);
        }
    }

    public void showUserCard(long memberId) {
        // Taps are ignored while the keyboard is up. The own user's card is built from local
        // settings with no request. Anyone else is looked up through RoomDataCache.
        if (isKeyboardShown()) {
            return;
        }
        if (LocalSettings.getInstance().isSelf(memberId)) {
            showUserInfoCard(LocalSettings.getInstance().getSelfInfo());
            return;
        }
        RoomDataCache.enqueue(new RoomDataCache.RequestKey(memberId), new RoomDataCache.ResultCallback2() {
            @Override
            public void onResult(final RoomMember member) {
                // The member arrives through a callback, so the card is posted to mHandler. The
                // post is skipped when onDestroy has already cleared the handler.
                Handler handler = mHandler;
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showUserInfoCard(member);
                    }
                });
            }
        });
    }

    /**
     * Passed to DanmakuPanel. canSendChat needs both a login and a bound phone, and each failure
     * shows its own prompt. isChatEnabled also shows the login prompt as a side effect of its
     * check.
     */
    protected ViewCallback mChatListener = new ViewCallback() {

        @Override
        public void onHide() {
        }

        @Override
        public boolean canSendChat() {
            if (checkLoginRequired()) {
                return false;
            }
            if (AppUtil.needBindPhone()) {
                AppUtil.showBindPhoneDialog(getRoomActivity(), R.string.kk_chat_check_phone_hint);
                return false;
            } else return true;
        }

        @Override
        public void onMoreClick() {
            checkLoginRequired();
        }

        @Override
        public void onReset() {
        }

        @Override
        public void onVisibilityChanged(boolean show) {
        }

        @Override
        public boolean isChatEnabled() {
            return !checkLoginRequired();
        }

        @Override
        public void onRechargeClick() {
            AppUtil.openRechargePage(getRoomActivity());
            mNavigatedAway = true;
        }

        @Override
        public void onInputClick() {
            mRoomPanel.showInput();
        }

        @Override
        public void onClose() {
            // A visitor gets the login prompt. Otherwise InputPanel is told the danmaku input is
            // opening, and the popup follows; its dismiss listener makes the matching
            // onDanmakuInputHide call.
            if (checkLoginRequired()) {
                return;
            }
            mInputPanel.onDanmakuInputShow();
            showDanmakuChatView();
        }

        @Override
        public void onGiftClick() {
            EventReporter.reportWithParam("300", "30003", "roomId", "" + AppEnvironment.currentRoomId);
            mRoomPanel.toggleGiftPanel();
        }

        @Override
        public void onShow() {
        }

        // The landscape room has no player of this listener's and no bottom line: these are never
        // asked.
        @Override public void start() {}
        @Override public void pause() {}
        @Override public void stop() {}
        @Override public void reset() {}
        @Override public boolean isRunning() { return false; }
        @Override public boolean isReady() { return false; }
        @Override public void releasePlayer() {}
        @Override public void refresh() {}
        @Override public void prepare() {}
        @Override public void setMuted(boolean muteAudio) {}
        @Override public boolean canPublicChat() { return false; }
        @Override public void showPublicChat() {}
        @Override public boolean canPrivateChat() { return false; }
        @Override public void showPrivateChat() {}
        @Override public void showGiftPanel() {}
        @Override public void showGame() {}
        @Override public void share() {}
        @Override public void onFirstChargeClick(boolean firstChargeEnabled) {}
        @Override public void showFirstChargePop() {}
        @Override public void showRechargeDialog() {}

    };

    /**
     * The popup takes its soft input mode from the view, which replaces for the popup the
     * ADJUST_NOTHING mode that initPanels set on the window. Text typed in it goes to
     * mDanmakuSender.
     */
    private void showDanmakuChatView() {
        Logger.logInfo(TAG, "showDanmakuChatView");
        DanmakuChatView view = new DanmakuChatView(getRoomActivity(), mDanmakuSender);
        view.setDismissListener(new DanmakuChatView.DismissListener() {
            @Override
            public void onDismiss() {
                mInputPanel.onDanmakuInputHide();
            }
        });

        popupWindow.setPopView(view);
        int mode = view.getSoftInputMode();
        Logger.logInfo(TAG, "softInputMode = " + mode);
        popupWindow.setSoftInputMode(view.getSoftInputMode());
        popupWindow.showAtGravity(Gravity.BOTTOM);
    }

    /**
     * Empty here; mEmoListener calls it for emoticon type 2, so subclasses override it to react.
     */
    protected void onEmoticonGame() {
    }

    /**
     * Type 1 works for visitors too; every other type needs a login. Example: a visitor picking
     * type 2 gets the login prompt and onEmoticonGame does not run. For type 1 the room exits when
     * RoomTextUtil reports that it handled the link.
     */
    OnEmoSelectListener mEmoListener = new OnEmoSelectListener() {
        @Override
        public void onEmoSelect(String text, int type) {
            if (checkLoginRequired() && 1 != type) {
                return;
            }
            if (type == 1) {
                if (RoomTextUtil.handleEmoLink(BaseMeshowHoriFragment.this, text, getRoomId())) {
                    exitRoom();
                }
            } else if (type == 2) {
                onEmoticonGame();
            } else if (type == 3) {
                EventReporter.report(getRoomActivity(), "28", "808");
            }
        }
    };

    /**
     * Does nothing while the room controller is null.
     */
    private void exitRoom() {
        RoomStateController controller = room;
        if (controller != null) {
            controller.onExitRoom();
        }
    }

    /**
     * Passed to DefaultToolbarPresenter. setShowing stores the flag and shows a toast only while
     * the room is visible. Showing turns gift effects on before the danmaku; hiding turns the
     * danmaku off first. reset switches orientation under the same mode test as handleBackPressed.
     */
    protected PanelCallback2 mFeedListener = new PanelCallback2() {
        @Override
        public void setShowing(boolean show) {
            mDanmakuEnabled = show;

            if (isRoomVisible()) {
                if (show) {
                    AppUtil.showToastByResId(getRoomActivity(), R.string.kk_danma_gidt_has_open);
                } else {
                    AppUtil.showToastByResId(getRoomActivity(), R.string.kk_danma_gift_has_close);

                }
            }

            if (show) {
                mDanmakuPanel.showGiftEffect();
                mDanmakuView.show();
            } else {
                mDanmakuView.hide();
                mDanmakuPanel.hideGiftEffect();
            }

        }

        @Override
        public void onShow() {
        }

        @Override
        public void onHide() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onGiftClick() {
            EventReporter.reportWithParam("300", "30003", "roomId", "" + AppEnvironment.currentRoomId);
            mRoomPanel.toggleGiftPanel();
        }

        @Override
        public void onExitClick() {
            EventReporter.reportWithParam("300", "30002", "roomId", "" + AppEnvironment.currentRoomId);
            getRoom().onExitRoom();
        }

        @Override
        public void onMoreClick() {
            EventReporter.report(getRoomActivity(), "300", "30004");
        }

        @Override
        public void reset() {
            if (MessageCodeMapper.hasFlagTwo(getRoomMode())) {
                getRoom().switchOrientation();
            }
        }
    };
    /**
     * Passed to the mic presenter. A follow click needs a login, then sends the room request for
     * this room's own id and reports the event.
     */
    RoomPanelCallback mTaskListener = new RoomPanelCallback() {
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
        public void onTitleClick() {

        }

        @Override
        public void onAvatarClick() {

        }

        @Override
        public void onFollowClick() {
            if (checkLoginRequired()) {
                return;
            }
            sendRoomRequest(getRoomId());
            EventReporter.reportWithParam("300", "30006", "roomId", "" + AppEnvironment.currentRoomId);
        }
    };

    @Override
    protected int getTopMargin() {
        return 0;
    }

    @Override
    protected void onRoomRefresh() {
        SecondaryGroupManager.getInstance().onSwitchStart();
        if (mProgramDialog != null && mProgramDialog.isShowing()) {
            mProgramDialog.dismiss();
        }
        sRoomShown = false;
    }

    @Override
    protected void onRoomReady() {
        // The video view is hidden until the player is prepared, and onPlayerPrepared shows it
        // again. The room counts as shown only if it is visible at this moment.
        SecondaryGroupManager.getInstance().onSwitchFinish();
        getRoom().hideVideoView();
        if (isRoomVisible()) {
            sRoomShown = true;
        }
    }

    @Override
    public RoomStateController createRoom() {
        return new RoomPresenter(this);
    }

    protected RoomMemMenuPopup.MenuActionListener getUserMenuListener() {
        return mMenuListener;
    }

    @Override
    public MessageListener createRoomAdapter() {
        // Lazily created, so the room gets the same adapter on every call.
        if (mSessionHelper == null) {
            mSessionHelper = new RoomEventListener(this);
        }
        return mSessionHelper;
    }

    @Override
    public int getVideoLevel() {
        return 7;
    }

    protected void onBecomeVisible() {
    }

    protected void onBecomeInvisible() {
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (!mVisibleHint && visible) {
            mVisibleHint = true;
        } else {
            mVisibleHint = false;
        }
        if (visible) {
            SecondaryGroupManager.getInstance().onShow();
        } else {
            SecondaryGroupManager.getInstance().onHide();
        }
    }

    @Override
    public void onRoomStateChanged(int resultCode, boolean isFail, long cost, int animResId) {
        super.onRoomStateChanged(resultCode, isFail, cost, animResId);
    }

    private void e3() {

    }

    /**
     * Example: a logged-out user logs in while in the same room. The login state changes, the
     * socket reconnects, the ids and login flag are updated, the danmaku clears, and it returns
     * true. A new room with the same login does the same except the reconnect. The same room with
     * the same login returns false and changes nothing.
     */
    public boolean checkRoomChanged(Intent intent) {
        boolean loginChanged = !TextUtils.isEmpty(LocalSettings.getInstance().getLoginToken()) != mIsLoggedIn;
        if (!loginChanged && getRoomId() == mLastRoomId) {
            return false;
        }
        if (loginChanged && getRoomId() == mLastRoomId) {
            getRoom().forceReConnectSocket();
        }
        mLastRoomId = getRoomId();
        mCurrentRoomId = getRoomId();
        mIsLoggedIn = !TextUtils.isEmpty(LocalSettings.getInstance().getLoginToken());
        DanmakuController danmakuView = mDanmakuView;
        if (danmakuView != null) {
            danmakuView.clear();
        }
        return true;
    }

    public void onAnchorOffline() {
    }

    public void onGiftListUpdated() {
    }

    protected void onRoomTotalChanged(long total) {

    }

    @Override
    public int getVideoDecodeLevel() {
        return 1;
    }

    /**
     * mRoomInfo must be set here, because its user id is compared before the later null check. No
     * dialog opens when the target room is this anchor's own. The dialog cannot be cancelled, so
     * the user must leave or go.
     */
    final void showProgramDialog(final ProgRoomChangeParser parser) {
        if (parser == null || getRoomActivity().isFinishing()) {
            return;
        }

        if (parser.roomId == mRoomInfo.getUserId()) {
            return;
        }

        if (mProgramDialog == null) {
            mProgramDialog = new Dialog(getRoomActivity(), R.style.Theme_KKDialog);
        }
        mProgramDialog.setCanceledOnTouchOutside(false);
        mProgramDialog.setCancelable(false);

        if (mProgramView == null) {
            mProgramView = LayoutInflater.from(getRoomActivity().getBaseContext()).inflate(R.layout.kk_room_goto_program_dialog, null);
        }
        CircleImageView anchorHead = (CircleImageView) mProgramView.findViewById(R.id.anchor_head);
        TextView anchorName = (TextView) mProgramView.findViewById(R.id.anchor_name);
        TextView programRoom = (TextView) mProgramView.findViewById(R.id.program_room);
        TextView leaveBtn = (TextView) mProgramView.findViewById(R.id.leave_btn);
        TextView goToBtn = (TextView) mProgramView.findViewById(R.id.goto_btn);

        // When the parser has no room name, the reused view keeps the text from the previous
        // dialog.
        String roomName = parser.roomName;
        if (roomName != null)
            programRoom.setText(Html.fromHtml(getString(R.string.kk_room_goto_program_room, roomName)));
        if (mRoomInfo != null) {
            AvatarImageLoader.loadAvatar(getContext(), mRoomInfo.getPortraitUrl(), anchorHead);
            anchorName.setText(mRoomInfo.getNickName());
        }
        leaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRoom().onExitRoom();
                mProgramDialog.dismiss();
                EventReporter.report(getRoomActivity(), "314", "31402");
            }
        });

        goToBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target room id is used as both user id and room id.
                AppUtil.startRoom(getRoomActivity(), parser.roomId, parser.roomId, parser.roomSource, parser.streamType);
                mProgramDialog.dismiss();
                EventReporter.report(getRoomActivity(), "314", "31401");
            }
        });

        mProgramDialog.setContentView(mProgramView);
        mProgramDialog.show();
    }

    /**
     * Requires mActionPanel from initPanels. The event is reported before the popup opens.
     */
    protected void showRankPopup() {
        EventReporter.reportWithParam("300", "30019", "roomId", "" + AppEnvironment.currentRoomId);
        mActionPanel.showMainPopup();
    }

    /**
     * Factory that subclasses may override. Like the other factories below, the default returns 2
     * from getRoomType.
     */
    protected NoVideoPresenter createEffectView() {
        return new NoVideoPresenter(getRoomActivity(), mRootView, mVideoListener) {
            @Override
            public int getRoomType() {
                return 2;
            }
        };
    }

    protected GameInfoHandler getInteractionListener() {
        return mInteractionListener;
    }

    /**
     * mCurrentDialog is passed as it stands when initPanels runs, which may be null.
     */
    protected RoomPanel createRoomPanel() {
        return new RoomPanel(getRoomActivity(), mRootView, mRoomListener, popupWindow, mCurrentDialog, getRoomId(), getRoomType(), getRoom()) {

            @Override
            public int getRoomType() {
                return 2;
            }
        };
    }

    protected LiveStatusPanel createLiveStatusPanel() {
        return new LiveStatusPanel(getRoomActivity(), mRootView, mVideoListener) {
            @Override
            public int getRoomType() {
                return 2;
            }
        };
    }

    /**
     * initPanels does not store the returned presenter.
     */
    protected BaseToolbarPresenter createToolbarPresenter(View v) {

        return new DefaultToolbarPresenter(v, mFeedListener);
    }

    protected BaseMicPresenter createMicPresenter(View view, RoomPanelCallback callback, Context context) {
        return new BaseMicPresenter<BaseRoomInfoView>(view, callback, context) {
            @Override
            protected BaseRoomInfoView createPresenter() {
                return new BaseRoomInfoView();
            }

            @Override
            public int getRoomType() {
                return 2;
            }
        };
    }

    /**
     * Returned by getInteractionListener. onShareClick reports the click before the login check,
     * so visitors' clicks are counted too. In room type 30 the actor held by the rank popup
     * controller is shared if its id is non-zero; otherwise this room's anchor is shared.
     */
    protected GameInfoHandler mInteractionListener = new GameInfoHandler() {

        @Override
        public void onShareClick() {
            EventReporter.report(getRoomActivity(), "310", "31006");

            if (checkLoginRequired()) {
                return;
            }

            if (getRoomType() == 30) {
                UserInfo user;
                RoomPopupManager actionPanel = mActionPanel;
                if (actionPanel != null) {
                    // In room type 30, mActionPanel must be a RankPopupController for this cast to
                    // succeed.
                    user = ((RankPopupController) actionPanel).getActor();
                } else {
                    user = null;
                }

                if (user != null && user.getUserId() != 0L) {
                    RoomTextUtil.showSharePanel(getRoomActivity(), user.getUserId(), user.getNickName());
                } else {
                    RoomTextUtil.showSharePanel(getRoomActivity(), getRoomId(), getRoomInfo().getNickName());
                }
            } else {
                RoomTextUtil.showSharePanel(getRoomActivity(), getRoomId(), getRoomInfo().getNickName());
            }
        }

        @Override
        public void onGameClick(RoomGameInfo roomGameInfo) {

        }

        @Override
        public void onMoreClick() {
            EventReporter.report(getRoomActivity(), "310", "31005");
            getRoom().showMore();
        }

        @Override
        public boolean isGameShowing() {
            return false;
        }

        // The landscape room keeps no game info view: nothing to reset or hide, and a game of a
        // list is a game picked.
        @Override
        public void reset() {
        }

        @Override
        public void onGameInfo(RoomGameInfo roomGameInfo) {
            onGameClick(roomGameInfo);
        }

        @Override
        public boolean isShowing() {
            return isGameShowing();
        }

        @Override
        public void dismissPopups() {
        }
    };

    protected RoomPopupManager createPopupManager() {
        return new RoomPopupManager(mRootView, getRoomActivity(), mGiftListener, this) {
            @Override
            public int getRoomType() {
                return 2;
            }
        };
    }

    /**
     * Chat callbacks. A name click looks the member up asynchronously through showUserCard. A user
     * click shows the card directly, and message clicks branch on the message class.
     */
    protected ChatMessage.ChatListener mMessageListener = new ChatMessage.ChatListener() {
        @Override
        public void onUserLongClick(UserInfo actor) {

        }

        @Override
        public void onNameClick(long enterId) {
            showUserCard(enterId);
        }

        @Override
        public void onUserClick(UserInfo user) {
            if (isKeyboardShown()) {
                return;
            }
            showUserInfoCard(user);
        }

        @Override
        public void onMessageClick(final ChatMessage chatMsg) {
            if (isKeyboardShown()) {
                return;
            }
            if (chatMsg instanceof ChatMessage.EmoMessage) {
                ChatMessage.EmoMessage emo = (ChatMessage.EmoMessage) chatMsg;
                mEmoListener.onEmoSelect(emo.getContent(), emo.getType());
            } else if (chatMsg instanceof ChatMessage.HornMessage) {
                if (!isRoomVisible()) {
                    return;
                }
                try {
                    final ChatMessage.HornDetail horn = ((ChatMessage.HornMessage) chatMsg).getHorn();
                    if (horn == null) {
                        return;
                    }
                    final long hornRoomId = horn.user.getUserId();
                    String name = getRoomInfo().getNickName();
                    final int sourceType = horn.user.getRoomSource();
                    final int screenType = horn.user.getStreamType();
                    if (hornRoomId > 0L) {
                        if (hornRoomId != getRoomId()) {
                            DialogKit.DialogBuilder builder = new DialogKit.DialogBuilder(getRoomActivity());
                            builder.setTitle(ResourceUtil.getDialogTitle());
                            // The current room's nickname only selects which string resource is
                            // shown; it is not inserted into the message.
                            if (!TextUtils.isEmpty(name))
                                builder.setMessage(ResourceUtil.getString(R.string.kk_room_horn_to_room));
                            else
                                builder.setMessage(ResourceUtil.getString(R.string.kk_room_horn_to_room_noname));
                            builder.setPositiveButton(R.string.kk_in, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Horn type 2 tags the entry "RedHorn" and any other type
                                    // "NoticeHorn". Two events are reported after the room starts.
                                    AppEnvironment.enterFrom = 4;
                                    String trackInfo = AppUtil.buildEnterFrom(null,
                                            ((com.galmeto.meshow.room.chat.HornMessage) chatMsg).getHornType() == 2 ? "RedHorn" : "NoticeHorn");
                                    AppUtil.startRoomWithSource(getRoomActivity(), hornRoomId, hornRoomId, sourceType, screenType,
                                            trackInfo);

                                    EventReporter.reportWithId(getRoomActivity(), "28", "807",
                                            hornRoomId, null, null);


                                    EventReporter.reportWithId(getRoomActivity(), "300", "30010",
                                            hornRoomId, null, null);
                                }

                            });
                            builder.setNegativeButton(R.string.kk_Cancel_, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.create().show();
                        } else {
                            AppUtil.showToastByResId(getRoomActivity(), R.string.kk_room_current);
                        }
                    } else {
                        AppUtil.showToastText(getRoomActivity(), getString2(R.string.kk_room_not_exists));
                    }
                } catch (Exception e) {
                }
            } else if (chatMsg instanceof ChatMessage.UserMessage) {
                UserInfo me = ((ChatMessage.UserMessage) chatMsg).getUser();

                // Your own messages show the card built from local settings instead of the
                // message's user.
                if (LocalSettings.getInstance().isSelf(me.getUserId())) {
                    showUserInfoCard(LocalSettings.getInstance().getSelfInfo());
                    return;
                }
                showUserInfoCard(me);
            }
        }
    };

    /**
     * Passed to createRoomPanel. isEnabled returns the login-check result, so it is true for
     * visitors and shows the prompt. reset resumes video that is not playing. setMuted passes its
     * flag unchanged to setGiftEffectEnabled.
     */
    protected PkPropsController mRoomListener = new PkPropsController() {

        @Override
        public boolean isRunning() {
            return false;
        }

        @Override
        public void setListener(GiftQueue.Listener listener) {

        }

        @Override
        public void show() {

        }

        @Override
        public void start() {
            // e3 has an empty body, so start has no effect here.
            e3();
        }

        @Override
        public void stop() {
        }

        @Override
        public void onPanelHidden() {

        }

        // Only the room panel's gift toggle (toggleGiftPanel: true) opens its gift panel on the
        // room; its false calls (a tab's gifts read, landscape without gifts, a switch finished)
        // open none, so an open panel keeps its tab.
        @Override
        public void showGiftPanel(boolean fullScreen) {
            if (fullScreen) mRoomPanel.onResumeRefresh();
        }

        // A combo started over the open gift panel: the panel shows its combo button.
        @Override
        public void onInstantCombo() {
            mRoomPanel.onComboStart();
        }

        @Override
        public void setMuted(boolean v) {
            mDanmakuPanel.setGiftEffectEnabled(v);
        }

        @Override
        public boolean isShowing() {
            return isRoomVisible();
        }

        @Override
        public boolean isEnabled() {
            return checkLoginRequired();
        }

        @Override
        public void reset() {
            if (!room.isVideoPlaying()) {
                room.setVideoPaused(false);
            }
        }

        @Override
        public void release() {
        }
    };

    /**
     * Passed to GiftEffectHolder, which counts as ready only while the room is visible.
     */
    Selectable mRedirectListener = new Selectable() {
        @Override
        public boolean isReady() {
            return isRoomVisible();
        }
    };
}
