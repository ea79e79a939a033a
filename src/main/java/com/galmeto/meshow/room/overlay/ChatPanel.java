/*
 * Builds and drives the chat area of a live room: a lazily inflated message list with
 * pull-to-refresh history, an entrance strip and an input bar. Socket and HTTP parsers reach it
 * through the add* methods. Each wraps its event in a ChatMessage row and passes it to addMessage,
 * which posts to mainHandler, inflates if needed and hands the row to ChatListAdapter; the adapter
 * posts again to messageHandler before changing its list. The same messageHandler carries the
 * delayed recharge check, the history timeout and the welcome, follow and share tips that
 * onRoomChanged schedules after recording roomId and isAnchorRoom, and clearMessages drops them
 * all. ChatInputBar holds the typing, emoji, horn and edit-mode state and sends text through the
 * ChatInputListener that setInputListener supplies, before or after inflation.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.DebugSwitch;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.ScreenInfo;
import com.galmeto.kkcommon.cfg.BuildEnv;
import com.galmeto.kkcommon.payment.PayMethod;
import com.galmeto.kkcommon.room.RoomCallback;
import com.galmeto.kkcommon.room.chat.ChatItemView;
import com.galmeto.meshow.room.chat.ChatMessage;
import com.galmeto.kkcommon.room.chat.ChatViewHolder;
import com.galmeto.kkcommon.room.chat.EmojiParser;
import com.galmeto.kkcommon.sns.http.HttpTaskManager;
import com.galmeto.kkcommon.sns.http.NegAsyncHttpRespHandler;
import com.galmeto.kkcommon.sns.response.base.DataValueParser;
import com.galmeto.kkcommon.sns.socket.SocketMessageFormer;
import com.galmeto.kkcommon.sns.socket.SpendMsgParser;
import com.galmeto.kkcommon.sns.socket.parser.BroadcastParser;
import com.galmeto.kkcommon.sns.socket.parser.FansParser;
import com.galmeto.kkcommon.sns.socket.parser.NoticeParser;
import com.galmeto.kkcommon.sns.socket.parser.RoomChatParser;
import com.galmeto.kkcommon.sns.socket.parser.RoomEventParser;
import com.galmeto.kkcommon.sns.socket.parser.SimpleChatParser;
import com.galmeto.kkcommon.sns.socket.parser.TextNoticeParser;
import com.galmeto.kkcommon.sns.socket.parser.UserInParser;
import com.galmeto.kkcommon.struct.CashBagDetailBean;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.SendGift;
import com.galmeto.kkcommon.struct.VipEmoticon;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.FollowNotifier;
import com.galmeto.kkcommon.util.MemoryCache;
import com.galmeto.kkcommon.util.NullUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.StatUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.FadingListView;
import com.galmeto.kkcommon.widget.KKChatEditText;
import com.galmeto.kkcommon.widget.PullToRefreshForList;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.RoomNotice;
import com.galmeto.meshow.room.chat.ActivityChat;
import com.galmeto.meshow.room.chat.ActivityTipChat;
import com.galmeto.meshow.room.chat.BroadcastChat;
import com.galmeto.meshow.room.chat.CashBagChatMessage;
import com.galmeto.meshow.room.chat.ChatMessageItem;
import com.galmeto.meshow.room.chat.FansChat;
import com.galmeto.meshow.room.chat.FollowTipChat;
import com.galmeto.meshow.room.chat.GiftChat;
import com.galmeto.meshow.room.chat.KickMessageItem;
import com.galmeto.meshow.room.chat.LuckyGiftChat;
import com.galmeto.meshow.room.chat.NoticeChat;
import com.galmeto.meshow.room.chat.RankChat;
import com.galmeto.meshow.room.chat.RechargeTipChat;
import com.galmeto.meshow.room.chat.RewardChat;
import com.galmeto.kkcommon.room.chat.RoomChatMessage;
import com.galmeto.meshow.room.chat.RoomNoticeChat;
import com.galmeto.meshow.room.chat.RoomUserChat;
import com.galmeto.meshow.room.chat.ShareTipChat;
import com.galmeto.meshow.room.chat.SiteItem;
import com.galmeto.meshow.room.chat.SiteListChat;
import com.galmeto.meshow.room.chat.SpendChat;
import com.galmeto.meshow.room.chat.StarChat;
import com.galmeto.meshow.room.chat.SubscribeChat;
import com.galmeto.meshow.room.chat.TextChat;
import com.galmeto.meshow.room.chat.UserInChat;
import com.galmeto.meshow.room.chat.UserInItem;
import com.galmeto.meshow.room.chat.WelcomeChat;
import com.galmeto.meshow.room.http.parser.RoomActivityParser;
import com.galmeto.meshow.room.parser.RoomUserParser;
import com.galmeto.meshow.room.http.req.GetDanmuCostReq;
import com.galmeto.meshow.room.http.req.GetHornConfigReq;
import com.galmeto.meshow.room.http.req.SendBarrageReq;
import com.galmeto.meshow.room.sns.httpparser.DanmuCostParser;
import com.galmeto.meshow.room.sns.httpparser.HornConfigParser;
import com.galmeto.meshow.room.struct.LuckyGiftReportBean;
import com.galmeto.meshow.room.struct.SendBarrage;
import com.galmeto.meshow.room.widget.UserInLayout;
import com.galmeto.meshow.room.widget.UserInPresenter;
import com.galmeto.meshow.struct.ActivityInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registers itself with FollowNotifier in the constructor and unregisters in destroy, so destroy
 * has to run for the registration to end; the RoomEventView switch callback is routed into the
 * same follow handling.
 */
public class ChatPanel extends BaseRoomView implements RoomEventView.SwitchListener, RoomEventView.VisibilityListener, FollowNotifier.Listener {
    private static final String TAG = "ba";
    /**
     * Static, so it is computed once, when the class loads, from the screen metrics at that time:
     * screen height less 83dp, a 4:3 band of the screen width, 50dp and the status bar. With a
     * 1920x1080 screen, 3 px per dp and a 72 px status bar: 1920 − 249 − 810 − 150 − 72 = 639 px.
     * inflateChat applies the same formula to listHeight.
     */
    public static final int CHAT_LIST_HEIGHT = ScreenInfo.screenHeight - AppUtil.dp2px(83) - ScreenInfo.screenWidth * 3 / 4 - AppUtil.dp2px(50) - ScreenInfo.statusBarHeight;
    /**
     * Points at the newest follow-tip row so onFollowChanged can refresh it; the weak reference
     * lets the row be collected once the adapter trims or clears it, after which get() gives null
     * and the refresh is skipped.
     */
    protected WeakReference<FollowTipChat> chatRef;
    public Context context;
    private ChatListAdapter chatAdapter;
    private FadingListView chatList;
    private ChatInputBar chatInput;
    private ChatInputListener inputListener;
    /**
     * The container whose visibility showChatList and hideChatList switch, and whose bottom margin
     * ChatInputBar.show and hide set to 5dp or 0.
     */
    View chatListLayout;
    private UserInLayout userIn;
    private UserInPresenter userInPresenter;
    /**
     * Non-null only after inflateChat has run; isInflated tests it, and the height methods resize
     * this view rather than the list itself.
     */
    private View realChatView;
    protected LiveRoomInfo roomInfo;
    private long roomId;
    /**
     * Kept by the scroll listener: true while the last row is visible. When true, new rows scroll
     * the list to the end and addUserIn scrolls smoothly.
     */
    public boolean atBottom;
    private PullToRefreshForList refreshLayout;
    /**
     * This handler is created during field initialisation, before the constructor body runs, so
     * obtainHandler() in the constructor finds it non-null and returns this same instance. Code 0
     * runs the recharge check that onRoomChanged posts 240 s after entering a room. Code 1 stops the
     * pull-to-refresh spinner if no history reply arrives within the 5 s that refreshHistory
     * allows.
     */
    protected Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    checkRechargeTip();
                    break;

                case 1:
                    refreshLayout.setUpdateTime(null);
                    refreshLayout.finishRefresh();
                    break;
            }
        }
    };
    /**
     * Gate for type-3 chat messages in addChatMessage: the first one in a room clears it, and
     * later ones are dropped until onRoomChanged sets it again.
     */
    private boolean systemMsgAllowed = true;
    /**
     * The user id whose chat rows were last removed; addHistory removes that user's rows again
     * after each loaded history batch. Zero means no filter.
     */
    private long pendingTopId;
    /**
     * When true, addFansMessage and addPkFansMessage drop their rows.
     */
    private boolean fansHidden = false;
    private boolean listScrolledToTop = false;
    /**
     * Set by refreshHistory and cleared by addHistory, removeUserMessages and onRoomChanged;
     * addHistory ignores any history reply that arrives while it is false, so a reply that comes
     * after a room change is dropped.
     */
    private AtomicBoolean isRefreshing = new AtomicBoolean(false); // 消息是否在刷新
    /**
     * Set to the current time in onRoomChanged and sent with each history request, so history is
     * fetched relative to the moment the room was entered.
     */
    private long roomEnterTime = 0;
    /**
     * Starts at 225dp; inflateChat treats that exact value as not yet set and replaces it with the
     * screen-based height, whereas a different value given earlier through setListHeight is kept.
     */
    private int listHeight = AppUtil.dp2px(225);
    private boolean isPortrait = true;
    /**
     * True when the room's user id equals the local user's id; the three tip schedulers skip their
     * tasks then.
     */
    private boolean isAnchorRoom;
    /**
     * The same Runnable instances are kept, so removeCallbacks in onRoomChanged and cancelShareTip can
     * find them.
     */
    Runnable welcomeTask = createWelcomeTask();
    Runnable roomTipTask = createFollowTipTask();
    Runnable shareTipTask = createShareTipTask();
    private View rootView;
    private RoomCallback roomCallback;
    ChatMessage.OnChatClickListener clickListener;
    /** Plays the float-screen effect of a chat message that holds one of its keywords. */
    private final FlutterPopController flutterPop;

    /**
     * Order matters here: the handler is fetched before any inflation, so ChatInputBar gets a
     * non-null handler, and rootView is stored before FlutterPopController and inflateChat use it.
     * In a push room the views are inflated now; otherwise the first added row or onRoomChanged
     * inflates them.
     */
    public ChatPanel(Context context, RoomCallback roomCallback, View rootView, ChatMessage.OnChatClickListener clickListener) {
        this.clickListener = clickListener;
        this.context = context;
        this.roomCallback = roomCallback;
        messageHandler = obtainHandler();
        FollowNotifier.register(this);
        this.rootView = rootView;
        flutterPop = new FlutterPopController(rootView, context);
        if (KKCommonApplication.getInstance().isPushRoom()) {
            inflateChat();
        }
    }

    /**
     * Posts welcomeTask 60 000 ms later for logged-in viewers of someone else's room. It reads
     * isAnchorRoom, so it has to run after onRoomChanged has set that flag, which onRoomChanged
     * does.
     */
    private void scheduleWelcome() {
        if (!CommonSetting.getInstance().isGuest() && !isAnchorRoom)
            NullUtil.ifNotNull(messageHandler, handler -> handler.postDelayed(welcomeTask, 60 * 1000));
    }

    /**
     * Posts roomTipTask 120 000 ms later; skipped for guests, for the user's own room and when the
     * user already follows roomId.
     */
    protected void scheduleFollowTip() {
        if (!CommonSetting.getInstance().isGuest() && !CommonSetting.getInstance().isFollowing(roomId) && !isAnchorRoom)
            NullUtil.ifNotNull(messageHandler, handler -> handler.postDelayed(roomTipTask, 2 * 60 * 1000));
    }

    /**
     * Posts shareTipTask 180 000 ms later for logged-in viewers of another room; cancelShareTip
     * removes it again.
     */
    protected void scheduleShareTip() {
        if (!CommonSetting.getInstance().isGuest() && !isAnchorRoom)
            NullUtil.ifNotNull(messageHandler, handler -> handler.postDelayed(shareTipTask, 3 * 60 * 1000));
    }

    /**
     * Idempotent: the realChatView check returns at once on later calls. Outside callers that
     * touch chatAdapter, refreshLayout or userIn call this first or check isInflated.
     */
    private void inflateChat() {
        if (isInflated())
            return;
        // Once the stub has been replaced by its layout, findViewById no longer finds it, so the
        // null check lets the views be looked up without inflating twice.
        ViewStub stub = rootView.findViewById(R.id.stub_chat);
        if (stub != null)
            stub.inflate();
        realChatView = rootView.findViewById(R.id.real_chat_view);
        userIn = rootView.findViewById(R.id.user_in);
        userIn.setReachBottomListener(new UserInLayout.ReachBottomListener() {
        });
        userInPresenter = new UserInPresenter(userIn);
        chatInput = new ChatInputBar(this, rootView, messageHandler);
        // setInputListener may run before inflation, when chatInput does not exist yet; the stored
        // listener is handed over here so sends still reach it.
        if (inputListener != null) {
            chatInput.setChatListener(inputListener);
        }
        chatListLayout = rootView.findViewById(R.id.chat_list_layout);
        chatList = rootView.findViewById(R.id.chat_list);

        // The adapter sets the list's transcript mode in its constructor.
        chatAdapter = new ChatListAdapter(context, chatList);
        chatList.setAdapter(chatAdapter);

        chatList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        if (listScrolledToTop) {
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The list counts as at the top only when item 0 is the first visible row and its
                // top edge sits exactly at 0; a partly scrolled first row leaves the flag
                // unchanged.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = chatList.getChildAt(0);
                    if (firstVisibleItemView != null &&
                            firstVisibleItemView.getTop() == 0) {
                        // 滚动到顶部
                        listScrolledToTop = true;
                    }
                } else {
                    listScrolledToTop = false;
                }

                // Not at the bottom while rows lie below the visible ones: first 10, visible 8,
                // total 20 gives 18 < 20, so atBottom becomes false and the entrance strip is
                // hidden; first 12, visible 8, total 20 gives true.
                if (firstVisibleItem + visibleItemCount < totalItemCount) {
                    hideUserIn();
                    atBottom = false;
                } else {
                    atBottom = true;
                }
            }
        });
        refreshLayout = rootView.findViewById(R.id.refresh_root);

        refreshLayout.setUpdateHandle(new PullToRefreshForList.UpdateHandle() {
            @Override
            public void onStart() {
                Logger.debug(TAG, "llll refreshView onStart()");
            }

            @Override
            public void onRefresh() {
                refreshHistory();
            }

            @Override
            public void onEnd() {
                Logger.debug(TAG, "llll refreshView onEnd()");
            }
        });

        // Only the 225dp default is replaced, so a height set through an earlier setListHeight
        // survives inflation.
        if (listHeight == AppUtil.dp2px(225))
            listHeight = ScreenInfo.screenHeight - AppUtil.dp2px(83) - ScreenInfo.screenWidth * 3 / 4 - AppUtil.dp2px(50) - ScreenInfo.statusBarHeight;
        updateListHeight();
    }

    /**
     * Resizes realChatView to listHeight on the main thread; before inflation it does nothing, and
     * the value is applied later when inflateChat calls it.
     */
    public void updateListHeight() {
        if (!isInflated())
            return;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = realChatView.getLayoutParams();
                lp.height = listHeight;
                realChatView.setLayoutParams(lp);
            }
        });
    }

    // 请求消息刷新
    private void refreshHistory() {
        if (!isInflated())
            return;
        Logger.debug(TAG, "llll refreshList() isRefreshing = " + isRefreshing.get());
        // Marks a refresh as in flight so addHistory accepts the reply; compareAndSet leaves an
        // already true flag unchanged.
        isRefreshing.compareAndSet(false, true);
        // With more than 40 rows already shown the spinner stops and no request is sent. Otherwise
        // the request asks for enough rows to reach 50: with 12 rows shown it asks for 38.
        if (chatAdapter.getCount() > 40) {
            refreshLayout.setUpdateTime(null);
            refreshLayout.finishRefresh();
        } else {
            // Message 1 after 5000 ms stops the spinner if no reply came; addHistory also stops it
            // when a reply arrives.
            if (messageHandler != null)
                messageHandler.sendEmptyMessageDelayed(1, 5000);
            StatUtil.onEvent(null, "300", "30027");
            roomCallback.sendMessage(SocketMessageFormer.buildHistoryRequest(roomEnterTime, 50 - chatAdapter.getCount()));
        }
    }

    /**
     * Unlike updateListHeight, it reads the layout params at once and posts only the
     * setLayoutParams call to the view's queue, so the change waits for the view's next turn on
     * the UI thread.
     */
    private void applyListHeight() {
        if (realChatView == null)
            return;
        final ViewGroup.LayoutParams lp = realChatView.getLayoutParams();
        lp.height = listHeight;
        realChatView.post(new Runnable() {
            @Override
            public void run() {
                realChatView.setLayoutParams(lp);
            }
        });
    }

    /**
     * Reads userIn without a null check, so inflateChat must have run; its callers inflate first
     * or run from the list's own scroll listener.
     */
    private void hideUserIn() {
        if (userIn.isShown()) {
            userIn.setVisibility(View.GONE);
        }
    }

    /** The panel mode (the seat page) that the list is shown for. */
    public void setPanelMode(int panelMode) {
        this.panelMode = panelMode;
    }

    private int panelMode;

    public int getListHeight() {
        return listHeight;
    }

    private boolean isInflated() {
        return realChatView != null;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onFollowChanged(boolean free, long freeRoomId) {
        if (chatRef != null && chatRef.get() != null && free && freeRoomId == roomId) {
            chatRef.get().refresh();
        }
    }

    /**
     * The room's follow switch: handled as a follow change of that room.
     */
    @Override
    public void onSwitch(boolean on, long roomId) {
        onFollowChanged(on, roomId);
    }

    public void addActivityMessage(RoomActivityParser msg) {
        addMessage(new ActivityChat(context, msg));
    }

    public void addBroadcastMessage(BroadcastParser msg) {
        addMessage(new BroadcastChat(context, msg.getSenderId(), msg.getSenderName(), msg.getContent(), msg.getRoomId(), msg.getType(), msg.getActorId(), msg.getActorName(), msg.getLink()));
    }

    public void addSpendMessage(SpendMsgParser spend, boolean self) {
        RoomMember spender = new RoomMember(spend.getUserId(), spend.getNickName());
        // Only spends by the local user become rows; a spend whose user id differs from the
        // LocalSettings user id returns here.
        if (spender.getUserId() != LocalSettings.getInstance().getUserId())
            return;
        spender.setActorLevel(spend.actorLevel);
        spender.setRichLevel(spend.getRichLevel());
        spender.setMystery(spend.isMystery());
        addMessage(new SpendChat(context, spender, spend.getSpendType(), spend.getSpendText(), spend.getSpendCount(), spend.spendAmount, spend.spendTime, spend.spendRoomId, self));
    }

    public void addRoomNotice(RoomNotice.Data message) {
        addMessage(new RoomNoticeChat(context, message));
    }

    public void addActivityTip(ActivityInfo msg) {
        // Activity type 2 maps to mode 1 of the tip; every other type maps to 0.
        addMessage(new ActivityTipChat(context, null, msg.getType() == 2 ? 1 : 0));
    }

    public void addRankMessage(RoomEventParser msg) {
        addMessage(new RankChat(context, msg.userId, msg.nickName, msg.title, msg.detail, msg.roomId));
    }

    /**
     * A zero padding and an uninflated chat view are ignored. The height becomes listHeight plus
     * the padding, or 0 when listHeight has gone negative: 639 with a padding of 40 gives 679.
     */
    public void setBottomPadding(final int bottomPadding) {
        if (bottomPadding == 0)
            return;
        if (realChatView == null)
            return;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = realChatView.getLayoutParams();
                if (listHeight < 0)
                    lp.height = 0;
                else
                    lp.height = listHeight + bottomPadding;
                realChatView.setLayoutParams(lp);
            }
        });

    }

    public void addFollowTip() {
        // The row keeps the local user id and roomId, and chatRef is pointed at this newest row,
        // so onFollowChanged refreshes only the latest follow tip.
        FollowTipChat chatMessage = new FollowTipChat(context, LocalSettings.getInstance().getUserId(), roomId, clickListener);
        chatRef = new WeakReference<>(chatMessage);
        addMessage(chatMessage);
    }

    public void addFansMessage(FansParser fans, boolean joined) {
        if (fansHidden)
            return;
        addMessage(new FansChat(context, fans.getFansInfo(), joined));
    }

    /**
     * Needs a non-empty adapter; the id is stored in pendingTopId first, so history loaded later
     * for the room is filtered by addHistory as well.
     */
    public void removeUserMessages(long targetUserId) {
        if (chatAdapter != null && chatAdapter.getCount() > 0) {
            pendingTopId = targetUserId;
            chatAdapter.removeUserMessages(pendingTopId);
        }
    }

    public void addLimitedMessage(RoomMember sender, RoomMember target, String node, int animationId, int planType) {
        if (null == sender || null == target) {
            Logger.error(TAG, "addLimitedMessage msg send from who?");
            return;
        }
        addMessage(new KickMessageItem(context, sender, target, node, animationId, planType));
    }

    /**
     * The removal runs on the main thread because the adapter's list is changed there; a missing
     * or empty adapter returns before anything is posted.
     */
    public void removeMessage(final ChatMessage item) {
        if (NullUtil.isNull(chatAdapter) || chatAdapter.isEmpty()) return;
        runOnMainThread(() -> {
            chatAdapter.messages.remove(item);
            chatAdapter.notifyDataSetChanged();
        });
    }

    /** A system message of the room, in the user's language. */
    public void insertSystemMessage(com.galmeto.kkcommon.sns.parser2.LanguageContentParser parser) {
        if (parser == null || parser.getLocalizedContent() == null) return;
        addTextMessage(parser.getLocalizedContent());
    }

    /** The posts of a group of the room, each as a line of the chat. */
    public void addGroupMessages(int groupId, ArrayList<com.galmeto.meshow.room.chat.RoomPost> posts, boolean history) {
        if (posts == null) return;
        for (com.galmeto.meshow.room.chat.RoomPost post : posts) {
            if (post != null && post.getContent() != null) {
                addTextMessage(post.getContent());
            }
        }
    }

    /** A batch of gifts sent in the room: the sender, the gift and the count. */
    public void addGiftMessage(com.galmeto.meshow.room.socket.parser.RoomGiftParser parser) {
        if (parser == null || parser.getSender() == null) return;
        addTextMessage(parser.getSender().getNickname() + " " + parser.getGiftName() + " x" + parser.getCount());
    }

    /** A gift combo the user sent ends: the chat shows the sender, the gift and the count. */
    public void addGiftQueue(com.galmeto.meshow.room.gift.GiftQueueItem item) {
        com.galmeto.kkcommon.room.gift.Gift gift = com.galmeto.kkcommon.room.gift.GiftManager.getInstance().getGift(item.getGiftId());
        if (gift == null) return;
        addTextMessage(item.getSenderName() + " " + gift.getName() + " x" + item.getCount());
    }

    /** Removes a guide row (follow, share, chat) of the list once it was tapped. */
    public void removeGuideItem(com.galmeto.kkcommon.room.chat.ChatItem item) {
        if (NullUtil.isNull(chatAdapter) || chatAdapter.isEmpty()) return;
        runOnMainThread(() -> {
            chatAdapter.messages.remove(item);
            chatAdapter.notifyDataSetChanged();
        });
    }

    public void addLuckyGiftMessage(LuckyGiftReportBean luckyBean) {
        // A lucky-gift report of type 1 from the room being watched is skipped; any other type, or
        // type 1 from another room, is shown.
        if (luckyBean.getMsgType() == 1) {
            if (luckyBean.getLuckRoomId() == roomId) {
                return;
            }
        }
        addMessage(new LuckyGiftChat(context, luckyBean));
    }

    /** A new fan of the pk: the fans row of the user the message names. */
    public void addPkFansMessage(com.galmeto.kkcommon.sns.parser2.PkFansParser msg) {
        if (fansHidden || msg == null || msg.newFansInfo == null) return;
        RoomMember fan = new RoomMember(msg.newFansInfo.userId, msg.newFansInfo.nickname);
        fan.setRichLevel(msg.newFansInfo.richLevel);
        addMessage(new FansChat(context, fan, true));
    }

    /** A signal of a member of the room: the row of the member's name. */
    public void addSignalMessage(com.galmeto.kkcommon.sns.parser2.ActivityEvent msg) {
        if (msg == null || msg.getMember() == null) return;
        addMessage(new UserInChat(context, msg.getMember(), null));
    }

    /**
     * A pushed chat line of the room: the row that ChatListParser makes of an earlier line (the
     * sender's badges, name and content), which adds itself here once built.
     */
    public void addMessageFromPush(com.galmeto.kkcommon.sns.parser2.EmoticonEvent msg) {
        // The member is preferred over the sender; with neither, or with empty content, nothing is
        // built.
        RoomMember from = msg.getMember() != null ? msg.getMember() : msg.getSender();
        if (from == null || TextUtils.isEmpty(msg.getContent())) return;
        new ChatMessageItem(context, from, msg.getReceiver(), EmojiParser.getInstance(context).parseText(msg.getContent(), Color.BLACK),
                msg.isShowImage(), msg.getImageId(), this).setListener(clickListener);
        String content = msg.getContent();
        // The raw text, not the emoji-parsed one, goes to the float-screen controller; it is run
        // on the main thread because the controller works on views.
        runOnMainThread(() -> flutterPop.showFlutterView(content));
    }

    /** A member comes into the room: the entrance row, a tap on the name goes to the listener. */
    public void addLiveMessage(com.galmeto.kkcommon.sns.parser2.SeatEvent msg, ChatMessage.OnChatClickListener listener) {
        if (msg.getMember() == null) return;
        // The entrance text here is a fixed string resource, not text taken from the event.
        UserInChat chat = new UserInChat(context, msg.getMember(), context.getString(R.string.kk_room_user_in_msg_payment));
        chat.setClickListener(listener);
        addMessage(chat);
    }

    /** The room's state messages (enter, notify, announcement): a room that is not live says so. */
    public void addRoomEnterMessage(com.galmeto.kkcommon.sns.parser2.RoomStateEvent msg) {
        // Only status 0 produces a row; any other status adds nothing. addNotifyMessage and
        // addAnnouncement reuse this same rule.
        if (msg.status == 0) addTextMessage(context.getString(R.string.kk_not_yet_live));
    }

    public void addNotifyMessage(com.galmeto.kkcommon.sns.parser2.RoomStateEvent msg) {
        addRoomEnterMessage(msg);
    }

    public void addAnnouncement(com.galmeto.kkcommon.sns.parser2.RoomStateEvent msg) {
        addRoomEnterMessage(msg);
    }

    /** A follow status change: handled as a follow change of the user's room. */
    public void addGuardMessage(com.galmeto.kkcommon.sns.message.parser.FriendStatusParser msg) {
        // State 1 is passed as a follow and any other state as an unfollow, with the user id in
        // the place of the room id.
        onFollowChanged(msg.state == 1, msg.userId);
    }

    /** A gift win of a user of the room: the amount won as a text row. */
    public void addGiftWinMessage(com.galmeto.kkcommon.sns.socket.GiftWinEvent win, boolean chatOnly) {
        addTextMessage(context.getString(R.string.kk_chat_reward, String.valueOf(win.getWinAmount())));
    }

    /** The room's details: its notice as a text row. */
    public void addVipMessage(com.galmeto.meshow.struct.RoomDetailInfo info) {
        if (info == null || TextUtils.isEmpty(info.getNotice())) return;
        addTextMessage(info.getNotice());
    }

    /**
     * Sends the greeting string as a plain chat command through the input bar's listener; it reads
     * getInputBar(), so the views must already be inflated.
     */
    public void sendHello() {
        NullUtil.ifNotNull(getInputBar().chatListener, listener -> {
            String cmd = SocketMessageFormer.formatChat(0, -1, AppUtil.getString(R.string.kk_Hi_), 0, 0);
            getInputBar().chatListener.sendMessage(cmd);
        });
    }

    /**
     * Each call subtracts the navigation bar height once and onLandscape adds it back, so the two
     * must alternate for listHeight to return to its value: 900 with a 126 px bar becomes 774 here
     * and 900 again in landscape.
     */
    public void onPortrait() {
        isPortrait = true;
        if (ScreenInfo.hasNavBar())
            listHeight -= ScreenInfo.navBarHeight;
        updateListHeight();
    }

    public void onLandscape() {
        isPortrait = false;
        if (ScreenInfo.hasNavBar())
            listHeight += ScreenInfo.navBarHeight;
        updateListHeight();
    }

    /**
     * Holds the rows and owns their lifetime: rows removed by trimming or clear are destroyed.
     * append, add and addHistory change the list on messageHandler's thread under lock, while
     * removeMessage and removeUserMessages change it through runOnMainThread.
     */
    public class ChatListAdapter extends BaseAdapter {
        private ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();

        private Context context;

        /**
         * Guards messages in append, add and addHistory.
         */
        private Object lock = new Object();

        ChatListAdapter(Context context, ListView parent) {
            parent.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled with a ChatViewHolder kept in the view tag; the holder's fields
            // are looked up once at inflation, and each ChatMessage binds itself into them through
            // bindHolder.
            ChatViewHolder h;
            View view;
            if (convertView == null) {
                h = new ChatViewHolder();
                view = (View) LayoutInflater.from(context).inflate(R.layout.kk_room_chat_list_item, parent, false);
                // the row itself: a history line (ChatMessageItem.bind) takes its taps there
                h.itemLayout = view;
                h.contentView = view.findViewById(R.id.content_view);
                h.head = (CircleImageView) view.findViewById(R.id.head);
                h.content = (ChatItemView) view.findViewById(R.id.content);
                h.messageText = h.content;
                h.vipEmo = (ImageView) view.findViewById(R.id.vip_emo);
                h.king = view.findViewById(R.id.king);
                h.coin = view.findViewById(R.id.coin);
                h.secondButton = (TextView) view.findViewById(R.id.second_btn);
                h.head.setDrawBackground(false);
                view.setTag(h);
            } else {
                view = convertView;
                h = (ChatViewHolder) view.getTag();
                // A recycled row may still carry the previous message's tap handlers; clearing
                // them stops a tap reaching the wrong message when the new one sets none.
                h.content.setOnClickListener(null);
                h.contentView.setOnClickListener(null);
            }
            h.setItemBackground(R.drawable.kk_chat_room_item_bg);
            RelativeLayout.LayoutParams lpParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Item 0 gets a 5dp top margin and the others 3dp, applied to the row's first child;
            // the 5dp right and 2dp bottom margins are shared.
            if (position == 0) {
                lpParams.setMargins(0, AppUtil.dip2px(context, 5), AppUtil.dip2px(context, 5), AppUtil.dip2px(context, 2));
                ((RelativeLayout) view).getChildAt(0).setLayoutParams(lpParams);
            } else {
                lpParams.setMargins(0, AppUtil.dip2px(context, 3), AppUtil.dip2px(context, 5), AppUtil.dip2px(context, 2));
                ((RelativeLayout) view).getChildAt(0).setLayoutParams(lpParams);
            }
            // Positions past the list size leave the row with only its background and margins.
            if (position < messages.size()) {
                final ChatMessage item = messages.get(position);
                h.content.setChatMessage(item);
                h.head.setVisibility(View.GONE);
                item.bindHolder(h);
                // Button rows: the three named button kinds route taps on the second button to the
                // click listener, and any other button row makes the content area tappable
                // instead. The text is then made non-clickable with no movement method, so it does
                // not take the tap first.
                if (item instanceof ChatMessage.ButtonItem) {
                    //设置按钮监听
                    if (item instanceof ChatMessage.ActionButtonItem) {
                        h.secondButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v, this);
                                clickListener.onChatClick(item);
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                    } else if (item instanceof ChatMessage.ConfirmButtonItem) {
                        h.secondButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v, this);
                                clickListener.onChatClick(item);
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                    } else if (item instanceof ChatMessage.DetailButtonItem) {
                        h.secondButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v, this);
                                clickListener.onChatClick(item);
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                    } else {
                        h.content.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v, this);
                                if (clickListener != null) {
                                    clickListener.onChatClick(item);
                                }
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                        h.contentView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v, this);
                                if (clickListener != null) {
                                    clickListener.onChatClick(item);
                                }
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                    }
                    h.content.setClickable(false);
                    h.content.setMovementMethod(null);
                } else if (item instanceof ChatMessage.LinkItem) {
                    ((ChatMessage.LinkClickable) item).setLinkListener(ChatPanel.this.clickListener);
                    // Link rows get the panel's listener for their spans, and LinkMovementMethod
                    // lets touches on those spans reach it.
                    h.content.setClickable(false);
                    h.content.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }

            return view;

        }

        /**
         * Posts to messageHandler, so with a null handler the row is dropped; add runs the same
         * steps.
         */
        void append(final ChatMessage message) {
            if (messageHandler != null) {
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        synchronized (lock) {
                            if (message == null || !(message instanceof ChatMessage))
                                return;
                            // At 60 rows the oldest 30 are removed and destroyed before the new
                            // row goes in, so the list holds 31 after that append and never more
                            // than 60.
                            if (getCount() >= 60) {
                                for (int i = 0; i < 30; i++) {
                                    messages.remove(0).destroy();
                                }
                            }
                            messages.add(message);
                            notifyDataSetChanged();
                            // After 100 ms, so the list has laid out the new row, the view jumps
                            // to the end when the row is a chat line from the local user or the
                            // user was already at the bottom; otherwise the reading position is
                            // kept.
                            if (((message instanceof RoomChatMessage && ((RoomChatMessage) message).fromUser.getUserId() == LocalSettings.getInstance().getUserId()) || atBottom) && messageHandler != null) {
                                messageHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        chatList.setSelection(chatList.getCount());
                                    }
                                }, 100);
                            }
                        }
                    }
                });
            }
        }

        void add(final ChatMessage message) {
            if (messageHandler != null) {
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        synchronized (lock) {
                            if (message == null || !(message instanceof ChatMessage))
                                return;
                            if (getCount() >= 60) {
                                for (int i = 0; i < 30; i++) {
                                    messages.remove(0).destroy();
                                }
                            }
                            messages.add(message);
                            notifyDataSetChanged();
                            if (((message instanceof RoomChatMessage && ((RoomChatMessage) message).fromUser.getUserId() == LocalSettings.getInstance().getUserId()) || atBottom) && messageHandler != null) {
                                messageHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        chatList.setSelection(chatList.getCount());
                                    }
                                }, 100);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public Object getItem(int pos) {
            // getView reads rows from messages by position, so this lookup is not used for
            // display.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        /**
         * Accepts a reply only while a refresh is in flight and for the room currently shown;
         * otherwise the list stays untouched. The spinner is stopped even for an empty reply.
         */
        void addHistory(final ArrayList<ChatMessage> messageList, long roomId) {
            if (isRefreshing.get() && roomId == ChatPanel.this.roomId) {
                isRefreshing.set(false);
                refreshLayout.setUpdateTime(null);
                refreshLayout.finishRefresh();
                if (messageList == null || messageList.size() == 0)
                    return;
                if (messageHandler != null) {
                    if (messageHandler != null) {
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (lock) {
                                    // Inserts the batch at the top in reverse: for [a, b, c] it
                                    // puts c at 0, b at 1 and a at 2, giving c, b, a followed by
                                    // the rows already shown.
                                    for (int i = 0; i < messageList.size(); i++) {
                                        messages.add(i, messageList.get(messageList.size() - i - 1));
                                    }
                                    notifyDataSetChanged();
                                    // Puts the last inserted row at the top of the view with the
                                    // previous first row right below it, so the reading place does
                                    // not jump.
                                    chatList.setSelection(messageList.size() - 1);
                                }
                            }
                        });
                    }
                    // Reapplies the last user removal so a removed user's lines do not come back
                    // with the history.
                    if (pendingTopId != 0)
                        removeUserMessages(pendingTopId);
                }
            }
        }

        /**
         * Destroys each row before dropping it; callers then call notifyDataSetChanged, as
         * clearMessages does.
         */
        public void clear() {
            for (ChatMessage m : messages) {
                m.destroy();
            }
            messages.clear();
        }

        void release() {
            clear();
        }

        /**
         * Also ends any refresh in flight and stops the spinner. The scan runs on the main thread
         * and removes only chat lines whose sender has the given id; other row kinds stay.
         */
        void removeUserMessages(final long userId) {
            if (messages == null || messages.size() <= 0) {
                return;
            }
            if (isRefreshing == null || refreshLayout == null) return;
            isRefreshing.set(false);
            refreshLayout.setUpdateTime(null);
            refreshLayout.finishRefresh();
            runOnMainThread(() -> {
                Iterator<ChatMessage> iterator = messages.iterator();
                while (iterator.hasNext()) {
                    ChatMessage message = iterator.next();
                    if (message instanceof RoomChatMessage) {
                        if (((RoomChatMessage) message).fromUser.getUserId() == userId) {
                            iterator.remove();
                        }
                    }
                }
                notifyDataSetChanged();
            });
        }

    }

    /**
     * Like addMessage, but through the adapter's append. Both inflate first, because chatAdapter
     * and refreshLayout exist only after inflation, and both hide the entrance strip.
     */
    public void appendMessage(final ChatMessage message) {
        mainHandler.post(() -> {
                    inflateChat();
                    hideUserIn();
                    Logger.debug("dev", "0105 addMessage()");
                    // Above 40 rows a pull-to-refresh would not request history anyway (see
                    // refreshHistory), so any spinner still showing is stopped.
                    if (chatAdapter.getCount() > 40) {
                        refreshLayout.setUpdateTime(null);
                        refreshLayout.finishRefresh();
                    }
                    chatAdapter.append(message);
                }
        );
    }

    /**
     * Stored for a later inflation and handed to chatInput at once if it already exists.
     */
    public void setInputListener(ChatInputListener listener) {
        this.inputListener = listener;
        if (chatInput != null) {
            chatInput.setChatListener(listener);
        }
    }

    /**
     * The common way in for rows: posted to mainHandler, then posted again by the adapter to
     * messageHandler, so callers on any thread can use it.
     */
    public void addMessage(ChatMessage message) {
        mainHandler.post(() -> {
            inflateChat();
            hideUserIn();
            Logger.debug("dev", "0105 addMessage()");
            if (chatAdapter.getCount() > 40) {
                refreshLayout.setUpdateTime(null);
                refreshLayout.finishRefresh();
            }
            chatAdapter.add(message);
        });
    }

    /**
     * Zero is ignored. In portrait with a navigation bar the bar's height is taken off: 900 with a
     * 126 px bar stores 774. The result is applied at once if the views are inflated.
     */
    public void setListHeight(int listHeight) {
        if (listHeight == 0)
            return;
        this.listHeight = listHeight;
        if (ScreenInfo.hasNavBar() && isPortrait)
            this.listHeight -= ScreenInfo.navBarHeight;
        updateListHeight();
    }

    public void addSubscribeMessage(boolean subOpened) {
        addMessage(new SubscribeChat(context, subOpened));
    }

    /** The chat input takes text (true) or not, as the room's mic switch sets it. */
    public void setChatEnabled(boolean enabled) {
        // Toggles only the edit text; before inflation there is no input bar and the call does
        // nothing.
        if (chatInput != null && chatInput.editText != null) {
            chatInput.editText.setEnabled(enabled);
        }
    }

    /** The row that invites the viewers to send a red packet in this show. */
    public void addRedPacketMessage() {
        addTextMessage(context.getString(R.string.kk_room_red_packet_tip));
    }

    /** The row that tells that the host's microphone went on or off. */
    public void addSilenceMessage(boolean micEnabled) {
        addTextMessage(ResourceUtil.getString(micEnabled ? R.string.kk_push_mic_on : R.string.kk_push_mic_off));
    }

    public void addCashBagMessage(CashBagDetailBean rainBag, CashBagListener cashBagListener) {
        addMessage(new CashBagChatMessage(context, rainBag, cashBagListener));
    }

    /** History rows of the room as the socket parser gives them; the rows that are chat messages are added. */
    public void addHistoryItems(ArrayList<com.galmeto.kkcommon.room.chat.ChatItem> items, long roomID) {
        // Keeps only the items that are ChatMessage rows, in their original order.
        ArrayList<ChatMessage> list = new ArrayList<>();
        for (com.galmeto.kkcommon.room.chat.ChatItem item : items) {
            if (item instanceof ChatMessage) {
                list.add((ChatMessage) item);
            }
        }
        addHistoryMessages(list, roomID);
    }

    public void addHistoryMessages(ArrayList<ChatMessage> list, long roomID) {
        inflateChat();
        // Trims the batch from its front so shown plus loaded rows stay at 60: with 20 shown and
        // 50 loaded it removes 10, leaving 40. The caller's list is changed in place. It inflates
        // first because the adapter may not exist yet.
        int count = list.size() + chatAdapter.getCount() - 60;
        if (count > 0)
            for (int i = 0; i < count; i++) {
                list.remove(0);
            }
        chatAdapter.addHistory(list, roomID);
    }

    public void showChatList() {
        if (chatListLayout != null)
            chatListLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sends through inputListener directly, so it works before inflation too; without a listener
     * nothing is sent.
     */
    public void sendText(String contentWord) {
        String cmd = SocketMessageFormer.formatChat(0, -1, contentWord, 0, 0);
        if (inputListener != null) {
            inputListener.sendMessage(cmd);
        }
    }

    /**
     * An empty or null site list adds nothing.
     */
    public void addSiteMessage(int type, ArrayList<SiteItem> siteList, boolean New) {
        if (siteList == null || siteList.size() == 0)
            return;
        addMessage(new SiteListChat(context, siteList, type, null, New));
    }

    public void sendShareTip() {
        String contentWord = context.getString(R.string.room_chat_share_tip);
        String cmd = SocketMessageFormer.formatChat(0, -1, contentWord, 0, 0);
        if (inputListener != null) {
            inputListener.sendMessage(cmd);
        }
    }

    public void showInput() {
        if (chatInput != null)
            chatInput.show();
    }

    public void addNoticeMessage(NoticeParser msg) {
        addMessage(new NoticeChat(context, (int) msg.type, msg.title, msg.link, msg.content, msg.extra));
    }

    /**
     * Every entrance goes to the strip presenter; a chat row is added only when the entrance text
     * is non-empty. It inflates first because userInPresenter and chatList exist only after that.
     */
    public void addUserIn(UserInParser msg, ChatMessage.OnChatClickListener listener) {
        inflateChat();
        UserInItem item = new UserInItem(context, msg.getUser(), msg.getEntrance(), msg.getEffect(), msg.getExtra());
        item.setClickListener(listener);
        userInPresenter.addItem(item);
        if (!TextUtils.isEmpty(msg.getEntrance())) {
            UserInChat chat = new UserInChat(context, msg.getUser(), msg.getEntrance());
            chat.setClickListener(listener);
            addMessage(chat);
        }
        if (atBottom) {
            chatList.smoothScrollToPosition(chatList.getCount());
        }
    }

    /**
     * Goes through appendMessage rather than addMessage; both paths trim and scroll the same way.
     */
    public void addTextNotice(TextNoticeParser msg) {
        appendMessage(new TextChat(context, msg.getContent()));
    }

    @Override
    public void onRoomStateChanged(LiveRoomInfo roomInfo) {
        super.onRoomStateChanged(roomInfo);
        Logger.debug("dev", "0105 beforeNewRoom()");
        clearMessages();
    }

    public void addTextMessage(String msg) {
        addMessage(new TextChat(context, msg));
    }

    public void addGiftMessage(long mysteryId, String guardName, SendGift gift, boolean animation, boolean mysteryHit, boolean isDanmu) {
        addMessage(new GiftChat(context, mysteryId, guardName, gift, animation, mysteryHit, isDanmu));
    }

    /**
     * Order matters: views are inflated before refreshLayout is used, roomId and isAnchorRoom are
     * set before the tip schedulers read them, and old tip tasks are removed before new ones are
     * posted, so switching rooms does not stack them.
     */
    @Override
    public void onRoomChanged(final LiveRoomInfo roomInfo) {
        Logger.debug("dev", "0105 onNewRoom()");
        this.roomInfo = roomInfo;
        systemMsgAllowed = true;
        inflateChat();
        isRefreshing.set(false);
        refreshLayout.setUpdateTime(null);
        refreshLayout.finishRefresh();
        refreshLayout.reset();
        // The new entry time makes later history requests start from this room's entry.
        roomEnterTime = System.currentTimeMillis();
        getInputBar().clearInput();
        getInputBar().loadDanmuCost();
        getInputBar().loadHornConfig();
        if (this.roomInfo != null) {
            // The room id is the room owner's user id; with a null roomInfo the previous roomId
            // and isAnchorRoom stay.
            this.roomId = this.roomInfo.getUserId();
            this.isAnchorRoom = this.roomId == CommonSetting.getInstance().getUserId();
        }
        if (messageHandler != null) {
            // Message 0 runs checkRechargeTip 240 000 ms (4 minutes) after entering.
            messageHandler.sendMessageDelayed(messageHandler.obtainMessage(0), 240000);
            messageHandler.removeCallbacks(welcomeTask);
            messageHandler.removeCallbacks(roomTipTask);
            messageHandler.removeCallbacks(shareTipTask);
        }
        scheduleWelcome();
        scheduleFollowTip();
        scheduleShareTip();
        // Horn mode starts off in a new room; unchecking runs hornCheckListener, which calls
        // setHornMode(false) for non-guests.
        if (chatInput != null && chatInput.hornCheck != null) {
            chatInput.hornCheck.setChecked(false);
        }
    }

    /**
     * A listener that asks for login (needLogin(false) true) suppresses the tip; without a
     * listener the tip is added.
     */
    public void addRechargeTip() {
        if (getInputBar().chatListener != null && getInputBar().chatListener.needLogin(false))
            return;
        addMessage(new RechargeTipChat(context));
    }

    public void addStarMessage(RoomEventParser msg) {
        addMessage(new StarChat(context, msg.userId, msg.nickName, msg.giftCount, msg.roomId));
    }

    /**
     * Builds a chat line from the room's host to the local user with the given greeting, or the
     * default greeting when it is empty. It does nothing when the activity is gone or roomInfo is
     * null.
     */
    public void addGuardWelcome(String guardianWelcome) {
        if (!AppUtil.isActivityAlive(context))
            return;
        final String content;
        if (TextUtils.isEmpty(guardianWelcome)) {
            content = ResourceUtil.getString(R.string.kk_room_welcome_msg_def);
        } else {
            content = guardianWelcome;
        }
        final RoomMember guardian = new RoomMember(CommonSetting.getInstance().getUserId(), CommonSetting.getInstance().getNickName());
        final RoomMember anchor = new RoomMember();
        anchor.setMystery(false);
        anchor.roleType = 3;
        NullUtil.ifNotNull(roomInfo, info -> {
            anchor.identityType = roomInfo.identityType;
            anchor.setNickName(roomInfo.getNickName());
            anchor.setPortraitPath(roomInfo.getPortrait());
            anchor.setSex(roomInfo.getSex());
            anchor.setUserId(roomInfo.getUserId());
            addMessage(new RoomChatMessage(context, anchor, guardian, content, false, 0, this));
        });
    }

    /**
     * The keyboard is shown in a post to the edit text, so it comes after the inserted text and
     * the focus change are handled.
     */
    public void insertAt(String contentWord, long at) {
        if (chatInput != null) {
            chatInput.insertAt(contentWord, at);
            chatInput.getEditText().post(new Runnable() {
                @Override
                public void run() {
                    AppUtil.showSoftInput(context);
                }
            });
        }
    }

    /**
     * INVISIBLE keeps the view's space in the layout, unlike GONE.
     */
    public void hideChatView() {
        if (realChatView == null || realChatView.getVisibility() == View.INVISIBLE)
            return;
        realChatView.setVisibility(View.INVISIBLE);
    }

    public void showChatView() {
        if (realChatView == null || realChatView.getVisibility() == View.VISIBLE)
            return;
        realChatView.setVisibility(View.VISIBLE);
    }

    @Override
    public void destroy() {
        super.destroy();
        FollowNotifier.unregister(this);
        if (chatAdapter != null) {
            chatAdapter.release();
            MemoryCache.clear();
        }
        if (userIn != null) {
            userIn.clearHandlerMessages();
            userInPresenter.release();
        }
        NullUtil.ifNotNull(chatInput, ChatInputBar::release);
        if (messageHandler != null) messageHandler.removeCallbacksAndMessages(null);
        if (chatInput != null) chatInput.release();
    }

    /**
     * Sizes the chat view to the space above the keyboard: real screen height less the keyboard
     * offset, 83dp and the status bar. With 2000 px, an 800 px offset, 3 px per dp and a 72 px
     * bar: 2000 − 800 − 249 − 72 = 879. onKeyboardHide restores listHeight.
     */
    @Override
    public void onKeyboardShown(int offset) {
        super.onKeyboardShown(offset);
        if (!isInflated())
            return;
        // The emotion state is reset and the panel hidden before the chat view is resized for the
        // keyboard.
        getInputBar().emotionShown = false;
        getInputBar().updateEmotion(getInputBar().emotionShown);
        ViewGroup.LayoutParams lpParams = realChatView.getLayoutParams();
        lpParams.height = ScreenInfo.getRealScreenHeight() - offset - AppUtil.dp2px(83) - ScreenInfo.statusBarHeight;
        realChatView.setLayoutParams(lpParams);
    }

    @Override
    public void hideAll() {
        super.hideAll();
        clearMessages();
    }

    /**
     * Removes every pending message and callback of messageHandler, including tip tasks, the
     * recharge check and queued adapter adds, then destroys the rows and clears the strip.
     */
    protected void clearMessages() {
        NullUtil.ifNotNull(messageHandler, handler -> handler.removeCallbacksAndMessages(null));
        NullUtil.ifNotNull(chatAdapter, adapter -> {
            chatAdapter.clear();
            chatAdapter.notifyDataSetChanged();
        });
        NullUtil.ifNotNull(userInPresenter, presenter -> userInPresenter.clear());
    }

    public void cancelShareTip() {
        if (messageHandler != null)
            messageHandler.removeCallbacks(shareTipTask);
    }

    @Override
    public boolean handleBack(boolean b) {
        if (getInputBar().emotionShown && (getInputBar().chatListener != null)) {
            getInputBar().chatListener.dismissPanel();
            return true;
        }
        return false;
    }

    public void onRoomLeave() {

    }

    /**
     * Creates a handler only when the field is null; in the constructor the field is already set,
     * so the existing one is returned. This variant checks refreshLayout before stopping the
     * spinner.
     */
    public Handler obtainHandler() {
        if (messageHandler == null) {
            messageHandler = new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 0:
                            checkRechargeTip();
                            break;

                        case 1:
                            if (refreshLayout != null) {
                                refreshLayout.setUpdateTime(null);
                                refreshLayout.finishRefresh();
                            }
                            break;
                    }
                }
            };
        }

        return messageHandler;
    }

    public ChatInputBar getInputBar() {
        return chatInput;
    }

    public void hideChatList() {
        if (chatListLayout != null)
            chatListLayout.setVisibility(View.GONE);
    }

    public void hideInput() {
        if (chatInput != null)
            chatInput.hide();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void refreshView() {

    }

    /**
     * Does nothing before inflation.
     */
    public void hideSoftInput() {
        if (chatInput != null) {
            AppUtil.hideSoftInput(context, chatInput.getEditText());
        }
    }

    @Override
    public void setLandscape(boolean visible) {
        super.setLandscape(visible);
        if (visible) {
            onLandscape();
        } else {
            onPortrait();
        }
    }

    @Override
    public void onKeyboardHide() {
        super.onKeyboardHide();
        if (!isInflated())
            return;
        updateListHeight();
        applyListHeight();
        if (!getInputBar().emotionShown && (getInputBar().chatListener != null))
            getInputBar().chatListener.dismissPanel();
    }

    public void addRewardMessage(RoomEventParser msg) {
        addMessage(new RewardChat(context, msg.userId, msg.nickName, msg.giftName, msg.roomId));
    }

    /**
     * A type 3 message is accepted once per room; systemMsgAllowed is reset in onRoomChanged. Type 3
     * also forces the local user as target and uses the self colour.
     */
    public void addChatMessage(RoomChatParser msg) {
        if (msg.getChatType() == 3) {
            if (!systemMsgAllowed)
                return;
            systemMsgAllowed = false;
        }
        RoomMember user = msg.getFromUser();
        RoomMember targetUser = null;
        if (msg.getToUser() != null)
            targetUser = msg.getToUser();
        long id = LocalSettings.getInstance().getUserId();
        int color;
        int isMe = 0;
        // isMe is set when the local user is the sender or the target; type 3 forces it below.
        if (user != null && user.getUserId() == id)
            isMe = 1;
        if (targetUser != null && targetUser.getUserId() == id)
            isMe = 1;
        if (msg.getChatType() == 3) {
            targetUser = new RoomMember();
            targetUser.setUserId(CommonSetting.getInstance().getUserId());
            targetUser.setNickName(CommonSetting.getInstance().getNickName());
            isMe = 1;
        }

        // Lines that involve the local user get the self colour, except type 2, which stays black;
        // type 2 is also not added to the list below.
        if (isMe != 0 && 2 != msg.getChatType())
            color = RoomChatMessage.selfColor;
        else
            color = Color.BLACK;

        // CR and LF become spaces in the parser's own content before emoji parsing, so a message
        // with line breaks shows as one run of text.
        if (!TextUtils.isEmpty(msg.getContent())) {
            msg.setContent(msg.getContent().replace("\n", " "));
            msg.setContent(msg.getContent().replace("\r", " "));
        }
        CharSequence text = EmojiParser.getInstance(context).parseText(msg.getContent(), color);
        boolean isFromGreatAnchor = msg.isFromGreatAnchor();
        long roomId = 0;
        // A room id travels with the row only for messages from a great anchor; all others carry
        // 0.
        if (isFromGreatAnchor) {
            roomId = msg.getRoomId();
        }
        int type = msg.getChatType();
        // Only types 0, 1 and 3 become rows; type 2 and any other type are parsed for colour and
        // emoji and then dropped.
        switch (type) {
            case 0:
            case 1:
            case 3:
                RoomChatMessage message = new RoomChatMessage(context, user, targetUser, text,
                        isFromGreatAnchor, roomId, msg.getMsgTag(), this);
                addMessage(message);
                break;
        }
    }

    /**
     * Like addChatMessage without the type rules: every message becomes a row, in grey #474747
     * unless the local user is the sender or the target.
     */
    public void addSimpleChat(SimpleChatParser msg) {
        RoomMember fromUser = msg.getFromUser();
        RoomMember targetUser = null;

        if (msg.getToUser() != null)
            targetUser = msg.getToUser();

        long id = LocalSettings.getInstance().getUserId();
        int color = Color.parseColor("#474747");
        int isSelf = 0;
        if (fromUser != null && fromUser.getUserId() == id)
            isSelf = 1;
        if (targetUser != null && targetUser.getUserId() == id)
            isSelf = 1;

        if (isSelf != 0)
            color = RoomChatMessage.selfColor;

        if (!TextUtils.isEmpty(msg.getContent())) {
            msg.setContent(msg.getContent().replace("\n", " "));
            msg.setContent(msg.getContent().replace("\r", " "));
        }
        CharSequence text = EmojiParser.getInstance(context).parseText(msg.getContent(), color);
        addMessage(new RoomChatMessage(context, fromUser, targetUser, text, false, 0));
    }

    /**
     * Shown only for an action that is on, by a user who is not hidden, in the room being shown;
     * roomInfo must have been set by onRoomChanged before this is called.
     */
    public void addRoomUserMessage(RoomUserParser parser) {
        if (!parser.actionOn || parser.getUser().isHidden())
            return;
        if (parser.roomId != roomInfo.getUserId())
            return;
        addMessage(new RoomUserChat(parser, clickListener));
    }

    /**
     * Input row state: the edit text, horn checkbox, emotion button and send button, plus the
     * emotion, horn and edit modes that decide what a send does. Outgoing text goes through
     * chatListener, which the panel sets.
     */
    public static class ChatInputBar {
        private final View inputLayout;
        private final KKChatEditText editText;
        private final CheckBox hornCheck;
        private final View emotionButton;
        private final TextView sendButton;
        private ChatPanel outer;
        /**
         * Whether the emotion panel is shown; the panel reads it in handleBack and in the keyboard
         * callbacks.
         */
        private boolean emotionShown = false;
        private boolean hornMode = false;
        private boolean editingMode = false;
        private int editingPosition = 0;
        /**
         * True while hintText holds the horn count from setHornNum; it stops updateHornHint from
         * replacing that hint with the price text.
         */
        private boolean hintSetByNum = false;
        private Spanned hintText;
        private int hornNum = 0;
        /**
         * Static, so all input bars share it; loadHornConfig sets it from the server config.
         */
        protected static long hornIntervalMs = 10000;
        /**
         * When true, the next clearInput keeps the text once and then resets the flag.
         */
        private boolean skipClear;
        /**
         * The panel's messageHandler, used by clearInput to post its work.
         */
        private Handler handler;
        LinearLayout quickChatLine;

        ChatInputListener chatListener;

        /**
         * Leaves edit mode: shows the horn checkbox, restores the send label and hint, empties the
         * text, then reapplies emotion and horn state; setHornMode makes the emotion button
         * visible again unless horn mode is on.
         */
        private void exitEditMode() {
            if (!editingMode)
                return;
            editingMode = false;
            editingPosition = 0;
            NullUtil.ifNotNull(hornCheck, box -> box.setVisibility(View.VISIBLE));
            NullUtil.ifNotNull(sendButton, view -> view.setText(AppUtil.getString(R.string.kk_send)));
            NullUtil.ifNotNull(editText, text -> {
                text.setHint(R.string.kk_room_edit_hint_together);
                text.setText("");
            });
            updateEmotion(emotionShown);
            setHornMode(hornMode);
        }

        /**
         * Checks run in order: login, network, edit mode, horn, then plain chat; a failed check
         * ends the send without clearing the text.
         */
        private void send() {
            if (chatListener != null && chatListener.needLogin(true))
                return;

            if (!AppUtil.checkNetwork())
                return;

            String contentWord = editText.getText().toString();

            // In edit mode the text goes to onEditDone with the edited position and is not sent as
            // chat; empty text does nothing.
            if (editingMode) {
                if (contentWord != null && !contentWord.equals("")) {
                    NullUtil.ifNotNull(chatListener, listener -> listener.onEditDone(editingPosition, contentWord));
                }
                return;
            }
            // Horn sending needs text and a known room. A balance under 200 opens a dialog
            // offering recharge, and more than 30 characters shows a toast; both stop the send.
            if (hornMode && !TextUtils.isEmpty(contentWord) && outer.roomId > 0) {
                if (LocalSettings.getInstance().getMoney() < 200) {
                    AppUtil.showDialog(outer.context, null, outer.context.getString(R.string.kk_send_horn_funds_not),
                            outer.context.getString(R.string.kk_room_guard_fill_money),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    AppUtil.openRecharge(outer.context);
                                }
                            },
                            outer.context.getString(R.string.kk_Cancel_),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false);
                    return;
                }
                if (contentWord.length() > 30) {
                    AppUtil.showToast(outer.context.getString(R.string.kk_horn_max_danmu_len));
                    return;
                }
                StatUtil.onEvent(outer.context, "308", "30804");
                // After the barrage request the method carries on, so the same text is also sent
                // as a chat line: horn mode with the text "hello" and a balance of 500 sends both.
                sendBarrage(outer.roomId, contentWord);
            }
            editText.setEnabled(true);

            if (contentWord != null && !contentWord.equals("")) {

                // A fixed debug phrase, only in debug builds, turns DebugSwitch on instead of
                // being sent.
                if ("whosyourdaddy".equals(contentWord) && BuildEnv.debug) {
                    DebugSwitch.enabled = true;
                    return;
                }

                // A plain chat command with the text; the bar does not clear itself here,
                // clearInput does that when called.
                String cmd = SocketMessageFormer.formatChat(0, -1, contentWord, 0, 0);
                if (chatListener != null) {
                    StatUtil.onEvent(outer.context, "308", "30804");
                    chatListener.sendMessage(cmd);
                }
            }
        }

        /**
         * Hides the horn checkbox and emotion button and shows the OK label; the text and hint are
         * replaced only for non-empty original content, so with empty content whatever was typed
         * stays.
         */
        private void enterEditMode(final int editingPosition, String originContent) {
            editingMode = true;
            this.editingPosition = editingPosition;
            NullUtil.ifNotNull(hornCheck, box -> box.setVisibility(View.GONE));
            NullUtil.ifNotNull(emotionButton, view -> view.setVisibility(View.GONE));
            NullUtil.ifNotNull(sendButton, view -> view.setText(AppUtil.getString(R.string.kk_ok)));
            if (!TextUtils.isEmpty(originContent)) {
                NullUtil.ifNotNull(editText, text -> {
                    text.setHint(R.string.kk_room_edit_paster_input_hint);
                    text.setText(originContent);
                    text.setSelection(originContent.length());
                });
            }
        }

        /**
         * Right padding is 34dp while the emotion button is visible, leaving room for it beside
         * the text, and 10dp otherwise; left is 10dp, top and bottom 3dp.
         */
        private void updatePadding() {
            if (editText == null || outer.context == null)
                return;
            int padding_left = AppUtil.dip2px(outer.context, 10f);
            int padding_top = AppUtil.dip2px(outer.context, 3f);
            int padding_right = AppUtil.dip2px(outer.context, 10);
            int paddingExtra = AppUtil.dip2px(outer.context, 34);
            int padding_bottom = AppUtil.dip2px(outer.context, 3);
            if (emotionButton.isShown()) {
                padding_right = paddingExtra;
            }
            editText.setPadding(padding_left, padding_top, padding_right, padding_bottom);
        }

        /**
         * Sends the horn text over HTTP; on success the stored balance is replaced by the one in
         * the reply, otherwise nothing changes.
         */
        private void sendBarrage(long roomId, String danmuContent) {
            HttpTaskManager.getInstance().addTask(new SendBarrageReq(outer.context, new NegAsyncHttpRespHandler<DataValueParser<SendBarrage>>() {

                @Override
                public void onResponse(DataValueParser<SendBarrage> result) throws Exception {

                    if (result.isSuccess()) {
                        LocalSettings.getInstance().setMoney(result.getValue().money);
                        StatUtil.onEvent(outer.context, "308", "30806");
                    }
                }
            }, roomId, danmuContent));
        }

        /**
         * Switches the send button's colour: the colour state list for non-empty text, flat grey
         * for empty text.
         */
        private TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (sendButton != null) {
                    if (s != null && s.length() > 0)
                        sendButton.setTextColor(outer.context.getResources().getColorStateList(R.color.kk_new_room_sendbtn_txt_color));
                    else {
                        sendButton.setTextColor(outer.context.getResources().getColor(R.color.kk_666666));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        };

        /**
         * Guests cannot change horn mode here, even though the box itself may show as checked.
         */
        private CompoundButton.OnCheckedChangeListener hornCheckListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (!CommonSetting.getInstance().isGuest()) {
                    if (isChecked)
                        StatUtil.onEvent(outer.context, "308", "30807");
                    setHornMode(isChecked);
                }
            }
        };

        public ChatInputBar(final ChatPanel chatPanel, final View rootLayout, Handler messageHandler) {
            this.outer = chatPanel;
            inputLayout = rootLayout.findViewById(R.id.input_layout);
            editText = (KKChatEditText) rootLayout.findViewById(R.id.chat_edit);
            editText.addTextChangedListener(textWatcher);
            hornCheck = rootLayout.findViewById(R.id.horn_check);
            // A tap that needs login resets the box, so the checked-change listener ends with horn
            // mode off.
            hornCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (chatListener != null && chatListener.needLogin(true))
                        hornCheck.setChecked(false);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            hornCheck.setOnCheckedChangeListener(hornCheckListener);

            emotionButton = rootLayout.findViewById(R.id.emotion_btn);
            // Toggles emotionShown, updates the icon and panel, then tells the listener; without a
            // listener the tap does nothing.
            emotionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (chatListener != null) {
                        if (emotionShown)
                            emotionShown = false;
                        else {
                            emotionShown = true;
                            StatUtil.onEvent(chatPanel.context, "308", "30802");
                        }
                        updateEmotion(emotionShown);

                        chatListener.onEmotionClick(emotionShown);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            sendButton = (TextView) rootLayout.findViewById(R.id.send_btn);
            sendButton.setOnClickListener(v -> send());
            // edit处理事件发送
            editText.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    send();
                    return true;
                }
                return false;
            });

            // Sets the initial icon and non-horn state; chatListener is still null here, so no
            // panel calls happen, and setHornMode(false) empties the text.
            updateEmotion(emotionShown);
            setHornMode(hornMode);
            quickChatLine = (LinearLayout) rootLayout.findViewById(R.id.quick_chat_line);
            this.handler = messageHandler;

        }

        /**
         * Builds the price hint unless a count hint from setHornNum is active, and shows it only
         * in horn mode, posted to the edit text.
         */
        protected void updateHornHint() {
            if (hintSetByNum)
                return;
            hintText = Html.fromHtml(outer.context.getResources().getString(R.string.kk_horn_tip, "200"));
            if (hornMode) {
                if (editText != null) {
                    editText.post(new Runnable() {
                        @Override
                        public void run() {
                            if (hintText != null) {
                                editText.setHint(hintText);
                            } else {
                                editText.setHint(R.string.kk_horn_hint);
                            }
                            updatePadding();
                        }
                    });
                }
            }
        }

        /**
         * The numbers are not used here; it only refreshes the hint.
         */
        protected void onHornConfig(long todayGet, long todaySend, long hornPrice, long hornInterval) {
            updateHornHint();
        }

        /**
         * Requested only when the platform value is 100004. On success hornIntervalMs takes
         * hornInterval when todayGet is below todaySend (2 and 5 choose it), else hornPrice; on
         * failure fixed values go to onHornConfig and hornIntervalMs is unchanged.
         */
        public void loadHornConfig() {
            if (CommonSetting.getInstance().getPlatform() == 100004) {
                HttpTaskManager.getInstance().addTask(
                        new GetHornConfigReq(new NegAsyncHttpRespHandler<HornConfigParser>() {

                            @Override
                            public void onResponse(HornConfigParser hornConfig) {
                                if (hornConfig.getResultCode() == 0) {

                                    if (hornConfig.todayGet < hornConfig.todaySend) {
                                        hornIntervalMs = hornConfig.hornInterval;
                                    } else {
                                        hornIntervalMs = hornConfig.hornPrice;
                                    }
                                    onHornConfig(hornConfig.todayGet, hornConfig.todaySend,
                                            hornConfig.hornPrice, hornConfig.hornInterval);
                                } else {
                                    onHornConfig(4, 0, 10000, 0);
                                }

                            }
                        }));

            }
        }

        /**
         * Passes the text and id straight to the edit text's insertAt.
         */
        public void insertAt(String contentWord, long at) {
            final String cmd;
            cmd = contentWord;
            editText.insertAt(cmd, at);
        }

        /**
         * Posted on the panel's handler; with no handler nothing is cleared. It also re-enables
         * the send button.
         */
        public void clearInput() {
            if (handler != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (!skipClear)
                            editText.setText("");
                        skipClear = false;
                        if (sendButton != null)
                            sendButton.setEnabled(true);
                    }
                });
            }
        }

        /**
         * Detaches the text watcher and the editor action listener from the edit text; the click
         * listeners stay.
         */
        public void release() {
            NullUtil.ifNotNull(editText, text -> {
                text.removeTextChangedListener(textWatcher);
                text.setOnEditorActionListener(null);
            });
        }

        /**
         * Tells the listener to show or hide the panel and switches the button icon; without a
         * listener only the icon changes.
         */
        public void updateEmotion(boolean emoShow) {
            if (emoShow) {
                if (chatListener != null) {
                    chatListener.showEmotionPanel();
                }
                ((ImageView) emotionButton).setImageResource(R.drawable.kk_emo_pressed);
            } else {
                if (chatListener != null) {
                    chatListener.hideEmotionPanel();
                }
                ((ImageView) emotionButton).setImageResource(R.drawable.kk_emo_btn);
            }
        }

        public boolean isHornChecked() {
            if (hornCheck != null) {
                return hornCheck.isChecked();
            }

            return false;
        }

        /**
         * Skipped for guests. The request is tagged with the room type name; on success the count
         * of prop 100001 in propList becomes hornNum, the last match winning, and setHornNum shows
         * it. With no match hornNum keeps its earlier value.
         */
        public void loadDanmuCost() {
            if (!CommonSetting.getInstance().isGuest()) {
                String roomType;
                if (KKCommonApplication.getInstance().isPushRoom())
                    roomType = "BaseKKPushRoom";
                else {
                    roomType = "BaseKKRoom";
                }
                HttpTaskManager.getInstance().addTaskWithTag(
                        new GetDanmuCostReq(outer.context, "100001", new NegAsyncHttpRespHandler<DanmuCostParser>() {

                            @Override
                            public void onResponse(DanmuCostParser httpGetDanmuCostCmd)
                                    throws Exception {
                                if (httpGetDanmuCostCmd.isSuccess()) {

                                    if (httpGetDanmuCostCmd.propList != null && httpGetDanmuCostCmd.propList.size() > 0) {
                                        for (int i = 0; i < httpGetDanmuCostCmd.propList.size(); i++) {
                                            if (httpGetDanmuCostCmd.propList.get(i) != null && "100001".equals(httpGetDanmuCostCmd.propList.get(i).propId + "")) {
                                                hornNum = httpGetDanmuCostCmd.propList.get(i).count;
                                            }
                                        }
                                    }
                                    setHornNum(hornNum);

                                    return;
                                }
                            }
                        }), roomType);
            }
        }

        public KKChatEditText getEditText() {
            return editText;
        }

        /**
         * Collapses the input row to 0 height after leaving edit mode, drops focus and resets the
         * emotion and horn box state; the chat list's bottom margin goes to 0.
         */
        public void hide() {
            exitEditMode();
            inputLayout.getLayoutParams().height = AppUtil.dip2px(AppUtil.getAppContext(), 0);
            inputLayout.requestLayout();
            editText.clearFocus();
            resetState();

            ((RelativeLayout.LayoutParams) outer.chatListLayout.getLayoutParams()).setMargins(0, 0, 0, 0);
        }

        public boolean isEmotionShown() {
            return emotionShown;
        }

        /**
         * Horn mode hides and disables the emotion button, sets the horn hint and closes the
         * emotion panel, showing the keyboard if the panel was open. Leaving horn mode shows the
         * button, restores the normal hint and empties the text.
         */
        protected void setHornMode(boolean horn) {
            hornMode = horn;
            if (hornMode) {
                emotionButton.setVisibility(View.GONE);
                if (editText != null) {
                    if (hintText != null)
                        editText.setHint(hintText);
                    else
                        editText.setHint(R.string.kk_horn_hint);
                    updatePadding();
                }
                emotionButton.setEnabled(false);
                if (chatListener != null) {
                    if (emotionShown)
                        AppUtil.showSoftInput(outer.context);
                    chatListener.hideEmotionPanel();
                }

            } else {
                emotionButton.setVisibility(View.VISIBLE);
                if (editText != null) {
                    editText.setText("");
                    editText.setHint(R.string.kk_room_edit_hint_together);
                    updatePadding();
                }
                emotionButton.setEnabled(true);
            }
        }

        /**
         * Setting the box to hornMode fires hornCheckListener when the box state differs.
         */
        public void resetState() {
            emotionShown = false;
            updateEmotion(false);
            hornCheck.setChecked(hornMode);
        }

        /**
         * Zero falls back to the price hint. Any other count replaces hintText with the count text
         * (3 fills kk_horn_num with "3"), shown at once only in horn mode.
         */
        public void setHornNum(int num) {
            if (0 == num) {
                hintSetByNum = false;
                updateHornHint();
                return;
            }
            hintSetByNum = true;
            hintText = Html.fromHtml(outer.context.getResources().getString(R.string.kk_horn_num, String.valueOf(num)));
            if (hornMode) {
                if (editText != null) {
                    editText.post(new Runnable() {
                        @Override
                        public void run() {
                            if (hintText != null) {
                                editText.setHint(hintText);
                            } else {
                                editText.setHint(R.string.kk_horn_hint);
                            }
                            updatePadding();
                        }
                    });
                }
            }
        }

        /**
         * A type above 0 is a VIP emoticon, sent at once as a chat with empty text, flag 1 and the
         * emoticon id, and only when the platform value is 100004. Otherwise the path is an emoji
         * to insert or the delete key. Exceptions are printed and swallowed.
         */
        public void onEmotionSelected(int type, String path, VipEmoticon giftRune) {
            try {
                if (type > 0) {
                    if (CommonSetting.getInstance().getPlatform() != 100004)
                        return;
                    if (giftRune != null) {
                        String cmd = SocketMessageFormer.formatChat(0, -1, "", 1, giftRune.getId());
                        if (null != chatListener) {
                            chatListener.sendMessage(cmd);
                        }
                    }
                } else {
                    // The delete entry is sent to the edit text as a DEL key-down, as a real
                    // delete key would be.
                    if ("emo_delete".equals(path)) {
                        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        editText.onKeyDown(KeyEvent.KEYCODE_DEL, down);
                        return;
                    }
                    // The emoji text goes in at the cursor: with "ab|cd" and emoji text X the
                    // result is "abXcd".
                    String appendChar = editText.getText().toString();
                    int start = editText.getSelectionStart();
                    String before = appendChar.substring(0, start);
                    String after = appendChar.substring(start, appendChar
                            .length());
                    EmojiParser emojiCharsParser = EmojiParser
                            .obtain(outer.context);
                    CharSequence p = emojiCharsParser.getEmojiText(path);

                    // Counts the characters of the plain texts; an insert that would go past 256
                    // is ignored.
                    if (p.toString().length() + appendChar.length() > 256)
                        return;

                    // The whole text is re-parsed into emoji images sized to the edit text's
                    // height, and the cursor moves to the end rather than to just after the
                    // insert.
                    editText.setText(emojiCharsParser.parseEmoji(editText.getHeight(), before + p + after));
                    editText.setSelection(editText.getText().toString().length());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Opens the input row at 55dp, focuses it and gives the chat list a 5dp bottom margin.
         */
        public void show() {
            inputLayout.getLayoutParams().height = AppUtil.dip2px(AppUtil.getAppContext(), 55);
            inputLayout.requestLayout();
            editText.requestFocus();

            ((RelativeLayout.LayoutParams) outer.chatListLayout.getLayoutParams()).setMargins(0, 0, 0, AppUtil.dip2px(outer.context, 5));
        }

        public void setChatListener(ChatInputListener listener) {
            this.chatListener = listener;
        }

        /**
         * Enters edit mode for the row at editingPosition and then opens the keyboard.
         */
        public void startEdit(int editingPosition, String originContent) {
            enterEditMode(editingPosition, originContent);
            requestInputFocus();
        }

        /**
         * Focus and keyboard are posted to the edit text so they take effect after pending layout.
         */
        public void requestInputFocus() {
            if (editText != null) {
                editText.post(() -> {
                    editText.requestFocus();
                    AppUtil.showSoftInput(KKCommonApplication.getInstance());
                });
            }
        }
    }

    // 有支付方式的状态为 0 时插入充值提示
    private void checkRechargeTip() {
        // Only signed-in, non-visitor users with an account are checked; the loop stops at the
        // first method with status 0.
        if (!LocalSettings.getInstance().isVisitor() && LocalSettings.getInstance().getAccount() != null) {
            ArrayList<PayMethod> paymentList = CommonSetting.getInstance().getPayMethods();
            boolean available = false;
            for (Iterator<PayMethod> i = paymentList.iterator(); i.hasNext(); ) {
                PayMethod payment = i.next();
                if (payment.status == 0) {
                    available = true;
                    break;
                }

            }
            if (available)
                addRechargeTip();
        }
    }

    private void addShareTip() {
        addMessage(new ShareTipChat(context));
    }

    private void addWelcomeMessage() {
        addMessage(new WelcomeChat(context));
    }

    /**
     * Each tip task adds its row and then removes any further posting of itself from
     * messageHandler, so a task posted twice shows its row once.
     */
    @NonNull
    protected Runnable createWelcomeTask() {
        return new Runnable() {
            @Override
            public void run() {
                addWelcomeMessage();
                if (messageHandler != null)
                    messageHandler.removeCallbacks(this);
            }
        };
    }

    @NonNull
    protected Runnable createFollowTipTask() {
        return new Runnable() {
            @Override
            public void run() {
                addFollowTip();
                if (messageHandler != null)
                    messageHandler.removeCallbacks(this);
            }
        };
    }

    @NonNull
    protected Runnable createShareTipTask() {
        return new Runnable() {
            @Override
            public void run() {
                addShareTip();
                if (messageHandler != null)
                    messageHandler.removeCallbacks(this);
            }
        };
    }
}
