/*
 * Shows one category of inbox messages, chosen by the integer "msgType" intent extra (3, 9, 10 or
 * 6), in a list with pull-to-refresh, a retry view and paging. onCreate picks the adapter for the
 * type, builds the views, then calls reload(), which finds a last-read time (cached in
 * CommonSetting or fetched with LastReadTimeReq) and passes it as startId to loadMessages(). The
 * first page fills the adapter, sets the paging cursor, broadcasts its first item as an AppMessage
 * and merges a summary of it into a JSON list kept in CommonSetting. Later pages come from
 * loadPage() through the adapter's load-more listener, and results delivered through
 * CallbackManager remove items from the list.
 */
package com.galmeto.meshow.news;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.galmeto.bangim.R;
import com.galmeto.fillmoney.PayRecordActivity;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.delegate.ActivityDelegate;
import com.galmeto.kkcommon.apply.agreement.SignAgreementActivity;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.BaseBean;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.struct.MsgSheet;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.WebPageDialog;
import com.galmeto.meshow.dynamic.detail.LoadMoreAdapter;
import com.galmeto.meshow.honorwall.HonorWallActivity;
import com.galmeto.meshow.main.PropsListActivity;
import com.galmeto.meshow.main.badgewall.BadgeWallActivity;
import com.galmeto.meshow.main.more.NotifySettingActivity;
import com.galmeto.meshow.main.vip.BuyVipActivity;
import com.galmeto.meshow.room.http.req.LastReadTimeReq;
import com.galmeto.meshow.room.http.req.MessageBoxReq;
import com.galmeto.meshow.room.sns.httpparser.LastReadTimeParser;
import com.galmeto.meshow.room.sns.httpparser.MessageBoxParser;
import com.galmeto.meshow.room.struct.UserBrief;
import com.galmeto.meshow.room.struct.UserMessageListBean;
import com.galmeto.meshow.room.struct.RoomProfile;
import com.galmeto.meshow.room.struct.UserProfile;
import com.galmeto.meshow.room.upgrade.UpgradeLevelPhotoActivity;
import com.galmeto.meshow.treasure.view.TreasureActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

@NBSInstrumented
public class MessageNotification extends BaseActivity implements Callback2, AdapterView.OnItemClickListener {
    /**
     * Rebuilt with the "HH:mm" pattern on every first-page response.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Key returned by CallbackManager.register in onCreate; onDestroy unregisters it and sets it
     * back to null.
     */
    private String subscription;
    private ImageView emptyView;
    private ListView listView;
    private LoadMoreAdapter adapter;
    private AnimProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Stays -1 when the extra is missing. Every load method does nothing unless this is positive,
     * and only 3, 9, 10 and 6 get an adapter and views.
     */
    private int msgType = -1;
    /**
     * Reset to 0 before each first-page request, then set from the response's startTime when that
     * is positive. loadPage sends it unchanged, so later pages follow the first page's cursor.
     */
    private long cursor = 0;
    /**
     * Last-read time for this type, set by reload() and sent with every MessageBoxReq.
     */
    private long startId = 0;
    /**
     * Scratch buffer for saveMessage, cleared at the start of each call; it is created in
     * initViews before any response can arrive.
     */
    private List<UserMessageListBean.MessageListBean> messageList;
    /**
     * Set on every first-page response, whether or not it failed.
     */
    private String updateTime;

    /**
     * Requests page 1 with a length of 10 (loadPage shows the argument order: length, then page).
     * It replaces the adapter's contents instead of appending to them.
     */
    private void loadMessages() {
        if (msgType > 0) {
            cursor = 0;
            // The spinner appears only while the list is hidden, so a pull-to-refresh over a
            // visible list keeps that list on screen.
            if (listView.getVisibility() != View.VISIBLE) {
                progressBar.showLoading();
                listView.setVisibility(View.GONE);
            }
            RequestDispatcher.getInstance().submit(new MessageBoxReq(this, 10, 1, msgType, cursor, startId, new Callback2<MessageBoxParser>() {
                @Override
                public void onResult2(MessageBoxParser s) {
                    // These steps run before the error check, so the refresh indicator stops even
                    // when the request fails.
                    emptyView.setVisibility(View.GONE);
                    dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    updateTime = dateFormat.format(System.currentTimeMillis());
                    refreshLayout.setRefreshing(false);
                    if (s.getErrorCode() == 0) {
                        listView.setVisibility(View.VISIBLE);
                        progressBar.hideAll();
                        // Caching the server's last-read time per type lets the next reload() skip
                        // the LastReadTimeReq round trip.
                        if (s.lastReadTime > 0)
                            CommonSetting.getInstance().saveMessageLastReadTime(s.lastReadTime, msgType);
                        if (s.startTime > 0) cursor = s.startTime;

                        ArrayList array;

                        switch (msgType) {
                            case 9:
                            case 3:
                                // Only element 0 is broadcast and saved, but every element becomes
                                // a MessageItem. A null first element skips the broadcast and the
                                // save, and the list is still shown.
                                if (s.personalMessages != null && s.personalMessages.size() > 0) {
                                    if (s.personalMessages.get(0) != null) {
                                        RoomProfile roomProfile = s.personalMessages.get(0);
                                        MsgSheet msgSheet = new MsgSheet();
                                        msgSheet.msgId = roomProfile.id;
                                        msgSheet.msgTime = roomProfile.msgTime;
                                        msgSheet.msgType = msgType;
                                        msgSheet.userId = CommonSetting.getInstance().getUserId();
                                        msgSheet.target = roomProfile.target;
                                        // The comment text is appended directly, with no separator.
                                        msgSheet.content = roomProfile.message + roomProfile.commentContent;
                                        msgSheet.unread = roomProfile.isNew;
                                        msgSheet.sender = roomProfile.nickname;
                                        // comments and likes are dispatched under different event types
                                        EventManager.getInstance().dispatch(
                                                new AppMessage(msgType == 3 ? 2006 : 12006,
                                                        0L, 16, null, null, msgSheet));

                                        UserMessageListBean.MessageListBean listBean = new UserMessageListBean.MessageListBean();
                                        listBean.msgType = msgSheet.msgType;
                                        // The summary uses the title when it is non-empty and
                                        // falls back to the content otherwise.
                                        listBean.message = TextUtils.isEmpty(msgSheet.title) ? msgSheet.content : msgSheet.title;
                                        listBean.msgtime = msgSheet.msgTime;
                                        saveMessage(listBean);
                                    }

                                    array = new ArrayList();
                                    for (RoomProfile bean : s.personalMessages) {
                                        array.add(new MessageItem(bean, 0));
                                    }
                                    // NO_LIMIT is passed with the full first page, and it replaces
                                    // whatever the adapter held before.
                                    adapter.setData(array, LoadMoreAdapter.NO_LIMIT);
                                } else {
                                    // An empty or missing list shows the empty image in place of
                                    // the list. The same fallback appears for types 10 and 6.
                                    listView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                break;
                            case 10:
                                if (s.systemMessages != null && s.systemMessages.size() > 0) {
                                    if (s.systemMessages.get(0) != null) {
                                        UserBrief userBrief = s.systemMessages.get(0);
                                        // Declared as BaseBean, but every field used here is
                                        // assigned through that reference, so MsgSheet is only
                                        // needed for construction.
                                        BaseBean msgSheet = new MsgSheet();
                                        msgSheet.msgId = userBrief.id;
                                        msgSheet.msgTime = userBrief.msgTime;
                                        msgSheet.msgType = msgType;
                                        msgSheet.userId = CommonSetting.getInstance().getUserId();
                                        msgSheet.title = userBrief.title;
                                        msgSheet.content = userBrief.describe;
                                        msgSheet.unread = userBrief.isNew;
                                        EventManager.getInstance().dispatch(
                                                new AppMessage(2003,
                                                        0L, 16, null, null, msgSheet));

                                        UserMessageListBean.MessageListBean listBean = new UserMessageListBean.MessageListBean();
                                        listBean.msgType = msgSheet.msgType;
                                        listBean.message = TextUtils.isEmpty(msgSheet.title) ? msgSheet.content : msgSheet.title;
                                        listBean.msgtime = msgSheet.msgTime;
                                        saveMessage(listBean);
                                    }

                                    array = new ArrayList();
                                    for (UserBrief bean : s.systemMessages) {
                                        array.add(new MessageItem(bean, 0));
                                    }
                                    adapter.setData(array, LoadMoreAdapter.NO_LIMIT);
                                } else {
                                    listView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                break;
                            case 6:
                                if (s.noticeMessages != null && s.noticeMessages.size() > 0) {
                                    if (s.noticeMessages.get(0) != null) {
                                        UserProfile bean = s.noticeMessages.get(0);
                                        BaseBean msgSheet = new MsgSheet();
                                        msgSheet.msgId = bean.id;
                                        msgSheet.msgTime = bean.msgTime;
                                        // Written as the literal 6, which equals msgType inside
                                        // this case.
                                        msgSheet.msgType = 6;
                                        msgSheet.userId = CommonSetting.getInstance().getUserId();
                                        msgSheet.title = bean.title;
                                        msgSheet.content = bean.message;
                                        msgSheet.unread = bean.isNew;
                                        EventManager.getInstance().dispatch(
                                                new AppMessage(2123,
                                                        0L, 16, null, null, msgSheet));

                                        UserMessageListBean.MessageListBean listBean = new UserMessageListBean.MessageListBean();
                                        listBean.msgType = msgSheet.msgType;
                                        listBean.message = TextUtils.isEmpty(msgSheet.title) ? msgSheet.content : msgSheet.title;
                                        listBean.msgtime = msgSheet.msgTime;
                                        saveMessage(listBean);
                                    }

                                    array = new ArrayList();
                                    for (UserProfile bean : s.noticeMessages) {
                                        array.add(new MessageItem(bean, 0));
                                    }
                                    adapter.setData(array, LoadMoreAdapter.NO_LIMIT);
                                } else {
                                    listView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                break;
                        }
                    } else {
                        // The retry view is wired to reload() in initViews, so tapping it starts
                        // the whole last-read lookup again.
                        listView.setVisibility(View.GONE);
                        progressBar.setRetryView(R.string.kk_load_failed);
                    }
                }
            }));
        }
    }

    /**
     * page and length come from the adapter's load-more callback, and cursor and startId come from
     * the last first-page load. A nonzero error code changes nothing except hiding the empty
     * image, and nothing is broadcast or saved from these pages.
     */
    private void loadPage(final int page, final int length) {
        if (msgType > 0) {
            RequestDispatcher.getInstance().submit(new MessageBoxReq(this, length, page, msgType, cursor, startId, new Callback2<MessageBoxParser>() {
                @SuppressWarnings("unchecked")
                @Override
                public void onResult2(MessageBoxParser s) {
                    emptyView.setVisibility(View.GONE);
                    if (s.getErrorCode() == 0) {
                        listView.setVisibility(View.VISIBLE);
                        progressBar.hideAll();
                        ArrayList array;
                        switch (msgType) {
                            case 9:
                            case 3:
                                if (s.personalMessages != null && s.personalMessages.size() > 0) {
                                    array = new ArrayList();
                                    for (RoomProfile bean : s.personalMessages) {
                                        array.add(new MessageItem(bean, 0));
                                    }
                                    adapter.appendData(array);
                                } else {
                                    // A page with no items is handed to the adapter as null, not
                                    // as an empty list.
                                    adapter.appendData(null);
                                }
                                break;
                            case 10:
                                if (s.systemMessages != null && s.systemMessages.size() > 0) {
                                    array = new ArrayList();
                                    for (UserBrief bean : s.systemMessages) {
                                        array.add(new MessageItem(bean, 0));
                                    }
                                    adapter.appendData(array);
                                } else {
                                    adapter.appendData(null);
                                }
                                break;
                            case 6:
                                if (s.noticeMessages != null && s.noticeMessages.size() > 0) {
                                    array = new ArrayList();
                                    for (UserProfile bean : s.noticeMessages) {
                                        array.add(new MessageItem(bean, 0));
                                    }
                                    adapter.appendData(array);
                                } else {
                                    adapter.appendData(null);
                                }
                                break;
                        }
                    }
                }
            }));
        }
    }

    /**
     * Entry point for onCreate, swipe-to-refresh and the retry view. A positive cached value goes
     * straight to loadMessages(). Otherwise the server is asked first, and its answer is saved
     * only when positive but is used as startId either way, so a server value of 0 still loads
     * with startId 0.
     */
    private void reload() {
        startId = CommonSetting.getInstance().getMessageLastReadTime(msgType);
        if (startId > 0) {
            loadMessages();
        } else
            RequestDispatcher.getInstance().submit(new LastReadTimeReq(this, msgType, new Callback2<LastReadTimeParser>() {
                @Override
                public void onResult2(LastReadTimeParser s) {
                    if (s.getErrorCode() == 0) {
                        startId = s.lastReadTime;
                        if (startId > 0)
                            CommonSetting.getInstance().saveMessageLastReadTime(s.lastReadTime, msgType);
                        loadMessages();
                    } else {
                        // Stopped here because loadMessages() does not run on this path and cannot
                        // clear the indicator itself.
                        refreshLayout.setRefreshing(false);
                        listView.setVisibility(View.GONE);
                        progressBar.setRetryView(R.string.kk_load_failed);
                    }
                }
            }));
    }

    private void openSettings() {
        Intent notificationSettings = new Intent(this, NotifySettingActivity.class);
        startActivity(notificationSettings);
    }

    /**
     * Depends on msgType being set first; initViews calls it before anything else.
     */
    private void initTitleBar() {
        findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityDelegate)callback).backPressed.set(true);
                onBackPressed();
                finish();
            }
        });


        TextView titleView = (TextView) findViewById(com.galmeto.future.R.id.kk_title_text);
        ImageView rightButton = (ImageView) findViewById(com.galmeto.future.R.id.right_bt);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightButton.getLayoutParams();
        // The 15dp right margin is converted to pixels for the current display.
        layoutParams.rightMargin = AppUtil.dpToPxWithContext(this, 15.0F);
        rightButton.setLayoutParams(layoutParams);

        // Types 6 and 10 only set a title. The right button gets no image or listener here.
        switch (msgType) {
            case 9:
                titleView.setText(com.galmeto.future.R.string.kk_likes);
                rightButton.setImageResource(R.drawable.app_set_icon);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        openSettings();
                        // The codes reported for type 9 start with "142", the same value onResume
                        // sets as the page name for this type.
                        EventReporter.onClickEvent(MessageNotification.this,"142","14203");
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                break;
            case 6:
                titleView.setText(com.galmeto.future.R.string.kk_new_notices);
                break;
            case 3:
                titleView.setText(com.galmeto.future.R.string.kk_message_dynamic_comment);
                rightButton.setImageResource(R.drawable.app_set_icon);
                // The listener for type 3 is a plain lambda without the click instrumentation
                // enter and exit calls that type 9 uses. It reports "80"/"14103", while onResume
                // sets the page name "141" for this type.
                rightButton.setOnClickListener(v -> {
                    openSettings();
                    EventReporter.onClickEvent(MessageNotification.this,"80","14103");
                });
                break;
            case 10:
                titleView.setText(com.galmeto.future.R.string.kk_msg_notices);
                break;
        }
    }

    /**
     * Keeps one stored JSON list of per-type summaries. An entry equal to listBean (by
     * MessageListBean.equals) is replaced at the same index, and anything else is appended. For a
     * stored [A, B], a listBean equal to B gives [A, listBean], and an unmatched one gives [A, B,
     * listBean]. An empty stored string gives [listBean].
     */
    private void saveMessage(UserMessageListBean.MessageListBean listBean) {
        messageList.clear();
        String imMsgJson = CommonSetting.getInstance().getImMsg();
        if (TextUtils.isEmpty(imMsgJson)) {
            messageList.add(listBean);
        } else {
            // If the stored JSON parses to an empty list, the check below is false, so listBean is
            // not added and an empty list is written back.
            messageList.addAll((Collection) GsonUtils.fromJsonWithType(imMsgJson, new TypeToken<List<UserMessageListBean.MessageListBean>>(){}.getType()));
            if (messageList != null && !messageList.isEmpty()) {
                int pos = messageList.indexOf(listBean);
                if (pos >= 0) {
                    // 存在新消息，把原先的消息去掉
                    UserMessageListBean.MessageListBean messageListBean = messageList.get(pos);
                    // remove(Object) drops the first equal element, which is the one at pos, so
                    // the insert at pos keeps the list's order.
                    if (messageListBean != null && messageList.remove(messageListBean)) {
                        messageList.add(pos, listBean);
                    }
                } else {
                    // 不存在新消息
                    messageList.add(listBean);
                }
            }
        }
        // Written back on every call, even when nothing changed.
        CommonSetting.getInstance().saveImMsg(GsonUtils.toJson(messageList));
    }

    /**
     * The adapter must already be assigned, which onCreate does before calling this, because the
     * adapter is attached to the list and given a load-more listener here.
     */
    private void initViews() {
        initTitleBar();

        messageList = new ArrayList<>();

        refreshLayout = (SwipeRefreshLayout) findViewById(com.galmeto.future.R.id.pullToRefresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(com.galmeto.future.R.color.kk_color_theme));
        // The indicator starts on and is stopped by the first response or by a failed last-read
        // lookup.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(this::reload);

        listView = (ListView) findViewById(R.id.list);
        listView.setVisibility(View.GONE);
        progressBar = (AnimProgressBar) findViewById(R.id.progressBar);
        progressBar.setRetryClickListener(v -> reload());


        emptyView = (ImageView) findViewById(com.galmeto.future.R.id.none);

        listView.setAdapter(adapter);
        // Turns the adapter's (p, l) into a page number. With p = 10 and l = 10 this requests page
        // 2 with length 10.
        adapter.setOnLoadMoreListener((p, l) -> loadPage(p/l + 1, l));
        // Only the type-10 adapter gets item clicks, and onItemClick relies on its item layout.
        if (adapter instanceof NotifyAdapter) {
            listView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onResult2(ResponseParser parser) {
        if (parser.getMessageType() == 20006003) {
            if (parser.getErrorCode() == 0) {
                final long newsId = (Long) parser.getExtra("newsId");
                if ((msgType == 3 || msgType == 9) && adapter != null) {
                    if (adapter instanceof MessageAdapter)
                        ((MessageAdapter) adapter).removeByNewsId(newsId);
                }
            }
        } else if (parser.getMessageType() == 20006006) {
            // The instanceof test guards the cast below and is also false when the extra is null.
            if (parser.getErrorCode() == 0 && parser.getExtra("NewsComment") instanceof ChatItem) {
                final ChatItem chatComment = (ChatItem) parser.getExtra("NewsComment");
                if ((msgType == 3 || msgType == 9) && adapter != null) {
                    if (adapter instanceof MessageAdapter)
                        ((MessageAdapter) adapter).removeByUserId(chatComment.userId);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        NBSTraceEngine.startTracing(MessageNotification.class.getName());

        super.onCreate(savedInstanceState);

        setContentView(com.galmeto.future.R.layout.kk_messages);

        // Registered before any request is sent, so results routed through CallbackManager can
        // reach onResult2.
        subscription = CallbackManager.getInstance().register(this);

        msgType = getIntent().getIntExtra("msgType", -1);

        if ( msgType > 0) {
            switch (msgType) {
                case 9:
                case 3:
                    adapter = new MessageAdapter(this, msgType);
                    break;
                case 10:
                    adapter = new NotifyAdapter(this);
                    break;
                case 6:
                    adapter = new BulletinAdapter(this);
                    break;
                default:
                    // A positive but unknown type returns here with no views or loading. The
                    // instrumentation end call is repeated so this path also closes it.
                    NBSAppInstrumentation.activityCreateEndIns();
                    return;
            }

            initViews();

            reload();
        }

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            CallbackManager.getInstance().unregister(subscription);
            subscription = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        if (adapter instanceof NotifyAdapter) {
            UserBrief brief = (UserBrief) ((MessageItem) ((NotifyAdapter) adapter).getItems().get(position)).data;
            if (null == brief) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }

            // The type chooses the destination. A value not listed here opens nothing, but the
            // item is still marked read below.
            switch (brief.type) {
                case 20:
                    // Type 20 opens the item's own url, while type 4 further down always opens the
                    // fixed store URL with a store title.
                    WebPageDialog wp = new WebPageDialog();
                    wp.setContext(this);
                    wp.setUrl(brief.url);
                    wp.show();
                    break;
                case 21:
                    Intent propsIntent = new Intent(this, PropsListActivity.class);
                    propsIntent.putExtra("userid", CommonSetting.getInstance().getUserId());
                    startActivity(propsIntent);
                    break;
                case 22:
                    Intent intent = new Intent(this, PayRecordActivity.class);
                    startActivity(intent);
                    break;
                case 1001:
                    EventReporter.onEvent("146", "guide_sign_click");
                    startActivity(new Intent(this, SignAgreementActivity.class));
                    break;
                case 1000:
                    startActivity(new Intent(this, TreasureActivity.class));
                    break;
                case 1003:
                    startActivity(new Intent(this, BadgeWallActivity.class));
                    break;
                case 4:
                    final WebPageDialog webPageDialog = new WebPageDialog();
                    webPageDialog.setContext(this);
                    webPageDialog.setTitle(getString(R.string.kk_Store));
                    webPageDialog.setUrl(ServerUrl.KK_SHOP_VIP_URL.getUrl());
                    webPageDialog.show();
                    break;
                case 1004:

                    EventReporter.onEvent("146", "up_lv_msg_click");

                    Intent levelPhotoIntent = new Intent(this, UpgradeLevelPhotoActivity.class);
                    // The upgrade photo screen receives the item's url under "url".
                    levelPhotoIntent.putExtra("url",brief.url);
                    startActivity(levelPhotoIntent);
                    break;
                case 1011:
                    final Intent honorWallIntent = new Intent(this, HonorWallActivity.class);
                    honorWallIntent.putExtra("is_for_game", true);
                    startActivity(honorWallIntent);
                    break;
                case 1014:
                    final Intent buyVipIntent = new Intent(this, BuyVipActivity.class);
                    buyVipIntent.putExtra("BuyVipFromPage", "146");
                    startActivity(buyVipIntent);
                    break;
            }

            // The read flag is cleared only in memory and the list is redrawn. No request is sent
            // from here.
            if (brief.isNew == 1) {
                brief.isNew = 0;
                adapter.notifyDataSetChanged();
            }
        }
        NBSActionInstrumentation.onItemClickExit();
    }

        @Override
    protected void onResume() {

        NBSAppInstrumentation.activityResumeBeginIns(MessageNotification.class.getName());

        super.onResume();
        if (msgType > 0) {
            switch (msgType) {
                case 9:
                    ActivityDelegate.pageName = "142";
                    break;
                case 6:
                    ActivityDelegate.pageName = "143";
                    break;
                case 3:
                    ActivityDelegate.pageName = "141";
                    break;
                case 10:
                    ActivityDelegate.pageName = "146";
                    break;
            }
        }
        NBSAppInstrumentation.activityResumeEndIns();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key to the instrumentation, then defers entirely to the default handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode,MessageNotification.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MessageNotification.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        // The state monitor is told about the start before super.onStart, and about the stop
        // before super.onStop.
        NBSApplicationStateMonitor.getInstance().activityStarted(MessageNotification.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MessageNotification.class.getName());
        super.onStop();
    }
}
