package com.galmeto.meshow.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.msgdb.AbstractMessageDao;
import com.galmeto.kkcommon.msgdb.dao.DynamicMessageDao;
import com.galmeto.kkcommon.msgdb.dao.SecretaryMessageDao;
import com.galmeto.kkcommon.msgdb.SystemMessageDao;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.ServerTask;
import com.galmeto.kkcommon.struct.BaseBean;
import com.galmeto.kkcommon.struct.NoticeEntry;
import com.galmeto.kkcommon.struct.RankEntry;
import com.galmeto.kkcommon.struct.TimedBean;
import com.galmeto.kkcommon.struct.UrlEntry;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.main.liveroom.PullToRefresh;
import com.galmeto.meshow.room.http.HttpManager;
import com.galmeto.meshow.room.http.PageDataHolder;
import com.galmeto.meshow.widget.CopyTextPopup;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Shows one message box, chosen by the "type" intent extra: 2 secretary, 3 dynamic, 5 notice, 6
 * bulletin, 10 system messages. Types 2, 3 and 10 are read from a local DAO first and merged with
 * server pages. Types 5 and 6 are paged straight from the server and never stored.
 */
@NBSInstrumented
public class NewsNotification extends BaseActivity implements EventManager.Listener, AbstractMessageDao.QueryCallback,
        AbstractMessageDao.PageCallback, DynamicMessageDao.Listener {

    private final String logTag = NewsNotification.class.getSimpleName();
    private TextView titleText;
    private String title;
    /**
     * 下拉刷新
     */
    private PullToRefresh pullToRefresh;
    private ImageView emptyView;
    private ListView listView;
    /**
     * 列表底部加载更多时发送的消息：12 从服务器加载，13 从本地加载，0 无更多
     */
    private int footerState;
    private PageDataHolder dataHolder = new PageDataHolder();
    private int newsType = -1;
    /**
     * From the "newcount" extra. Above 0 on a local type, it makes the first local display trigger
     * one server fetch.
     */
    private int initialNewCount = -1;
    /**
     * Server messages still to fetch. It is lowered by 20 per stored page, so 45 becomes 25, then
     * 5, then 0.
     */
    private int remainCount;
    /**
     * Rows shown so far across pages, reset when page 1 is reloaded.
     */
    private int loadedCount;
    private int totalCount;
    private AnimProgressBar progressBar;
    private NewsAdapter simpleAdapter;
    private NewsNotifyAdapter notifyAdapter;
    private View readFlagView;
    /**
     * 加载类别，下拉刷新或加载更多
     */
    private int loadMode;
    /**
     * loadMode is only compared with these two values and drops to 0 after each local query.
     */
    private int modeRefresh = 37, modeLoadMore = 38;
    private PopupLayer bottomPopup;
    private CopyTextPopup menuDialog;
    private int pageIndex = 1;

    /**
     * Seq of the oldest shown row. The next local page and non-first server requests continue from
     * it.
     */
    private long lastSeq;

    /**
     * Set when a local query returns an itemType 0 row, and cleared once the server page it caused
     * is stored.
     */
    private boolean isSentinelSeen;

    private boolean firstLoad = true;
    /**
     * lastSeq as it was before the latest local load. It is restored after an itemType 0 row
     * overwrote lastSeq.
     */
    private long savedSeq;

    /**
     * isSentinelSeen == true 时，除去20条之外的数量
     */
    private int extraCount;
    private SystemMessageDao sysMsgManager;
    private DynamicMessageDao dynamicManager;
    private SecretaryMessageDao secretaryManager;

    private String registrationKey;

    /**
     * 8 or 7 picks which status event a successful delete posts.
     */
    private int pendingDeleteType;
    private BaseBean pendingDeleteItem;
    /**
     * Nothing resets this, so status 9 goes out only once per activity.
     */
    private boolean endMarkSent;

    /**
     * Full dynamic id kept for the local delete, since the detail request receives it cast to int.
     */
    private Long selectedId;
    private LoadingDialog loadingDialog;

    private long oldestTime;
    /**
     * Server paging cursor, read from a response while 0 and reset when paging switches to local
     * rows.
     */
    private long pageCursor;

    private boolean paused;

    private Handler uiHandler;
    /**
     * The row bean sits in the view tag, and rows without one are ignored. Every return path must
     * call the exit hook so enter and exit stay paired.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            Object obj = v.getTag(com.galmeto.bangim.R.string.kk_news_idx_tag);
            if (obj == null) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            BaseBean send = (BaseBean) v.getTag(com.galmeto.bangim.R.string.kk_news_idx_tag);
            if (send == null) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            // Kept so message 8 can hide this row's unread marker a second later.
            readFlagView = v.findViewById(com.galmeto.future.R.id.news_readflag);

            switch (newsType) {
                case 2:// 小秘书
                    long userId = ((TimedBean) send).topicId;
                    AppUtil.openUserProfileSimple(NewsNotification.this, userId, false, false, "", false);
                    send.readFlag = 1;

                    // 不显示未读条数的标识
                    ArrayList<BaseBean> readUps = new ArrayList<BaseBean>();
                    readUps.add(send);
                    // Persists the read state. The null callback means onPageLoaded is not called
                    // for this write.
                    secretaryManager.refreshMessages(null, readUps);
                    break;
                case 3:// 动态
                    RankEntry rank = (RankEntry) send;
                    // score carries the dynamic id, and the request gets it truncated to int.
                    long rid = rank.score;
                    ServerTask task = HttpManager.getInstance().getUserDynamicById(LocalSettings.getInstance().getUserId(), (int) rid,
                            LocalSettings.getInstance().getToken(), String.valueOf(AppUtil.getVersionCode()));
                    if (task != null) {
                        dataHolder.addTask(task);
                    }

                    loadingDialog = new LoadingDialog(NewsNotification.this);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.setMessage(getString(com.galmeto.future.R.string.kk_loading));
                    loadingDialog.show();

                    selectedId = rank.score;
                    break;
                case 5:// 通知
                    String notice = ((NoticeEntry) send).notice;
                    Intent intentSys = new Intent(NewsNotification.this, ActionWebview.class);
                    intentSys.putExtra("ActionWebview.url", notice);
                    intentSys.putExtra("ActionWebview.title", getString(com.galmeto.future.R.string.activity_notify));
                    startActivity(intentSys);
                    send.readFlag = 1;
                    break;
                case 6:// 公告栏
                    String url = ((UrlEntry) send).url;
                    // Rows with an empty url do nothing and stay unread.
                    if (!TextUtils.isEmpty(url)) {
                        Intent i = new Intent(NewsNotification.this, ActionWebview.class);
                        i.putExtra("ActionWebview.url", url);
                        i.putExtra("ActionWebview.title", getString(com.galmeto.future.R.string.activity_notify));
                        startActivity(i);
                        send.readFlag = 1;
                    }
                    break;
            }

            // Runs for every type and hides the marker captured above after one second.
            Message message = uiHandler.obtainMessage(8);
            uiHandler.sendMessageDelayed(message, 1000L);
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            NBSActionInstrumentation.onLongClickEventEnter(v, this);
            if (v.getTag(com.galmeto.bangim.R.string.kk_news_idx_tag) == null
                    || v.getTag(com.galmeto.future.R.string.kk_news_position_tag) == null) {
                NBSActionInstrumentation.onLongClickEventExit();
                return false;
            }

            BaseBean sender = (BaseBean) v.getTag(com.galmeto.bangim.R.string.kk_news_idx_tag);
            Integer.parseInt(v.getTag(com.galmeto.future.R.string.kk_news_position_tag).toString());

            NBSActionInstrumentation.onLongClickEventExit();
            return false;
        }
    };

    /**
     * Broadcasts the box state under one event id per type: 2 → 2004, 3 → 2006, 5 → 2005, 6 →
     * 2123, 10 → 2003. Status 7 and 9 carry nothing, while 8 carries the first bean of a list.
     * Status 9 is sent at most once. Any other type or status sends nothing.
     */
    private void postStatusEvent(int src, int status, BaseBean first) {
        AppMessage msg = null;
        switch (src) {
            case 2:
                switch (status) {
                    case 7:
                        msg = new AppMessage(2004, 0L, status, null, null, null);
                        break;
                    case 8:
                        msg = new AppMessage(2004, 0L, status, null, null, first);
                        break;
                    case 9:
                        if (!endMarkSent) {
                            msg = new AppMessage(2004, 0L, status, null, null, null);
                        }
                        break;
                }
                break;
            case 3:
                switch (status) {
                    case 7:
                        msg = new AppMessage(2006, 0L, status, null, null, null);
                        break;
                    case 8:
                        msg = new AppMessage(2006, 0L, status, null, null, first);
                        break;
                    case 9:
                        if (!endMarkSent) {
                            msg = new AppMessage(2006, 0L, status, null, null, null);
                        }
                        break;
                }
                break;
            case 5:
                switch (status) {
                    case 7:
                        msg = new AppMessage(2005, 0L, status, null, null, null);
                        break;
                    case 8:
                        msg = new AppMessage(2005, 0L, status, null, null, first);
                        break;
                    case 9:
                        if (!endMarkSent) {
                            msg = new AppMessage(2005, 0L, status, null, null, null);
                        }
                        break;
                }
                break;
            case 6:
                switch (status) {
                    case 7:
                        msg = new AppMessage(2123, 0L, status, null, null, null);
                        break;
                    case 8:
                        msg = new AppMessage(2123, 0L, status, null, null, first);
                        break;
                    case 9:
                        if (!endMarkSent) {
                            msg = new AppMessage(2123, 0L, status, null, null, null);
                        }
                        break;
                }
                break;
            case 10:
                switch (status) {
                    case 7:
                        msg = new AppMessage(2003, 0L, status, null, null, null);
                        break;
                    case 8:
                        msg = new AppMessage(2003, 0L, status, null, null, first);
                        break;
                    case 9:
                        if (!endMarkSent) {
                            msg = new AppMessage(2003, 0L, status, null, null, null);
                        }
                        break;
                }
                break;
        }

        if (msg == null) {
            return;
        }

        EventManager.getInstance().dispatch(msg);

        if (status == 9) {
            endMarkSent = true;
        }
    }

    /**
     * @param seq 起始seq
     */
    private void loadPage(long seq) {
        // Starts a local query of up to 20 rows from seq for types 2, 3 and 10. Types 5 and 6 have
        // no local store, so this does nothing for them. lastSeq is saved first so onQueried can
        // restore it.
        savedSeq = lastSeq;

        switch (newsType) {
            case 2:// 小秘书
                secretaryManager.loadMessages(this, LocalSettings.getInstance().getUserId(), seq, 20);
                break;
            case 3:// 动态
                dynamicManager.loadMessages(this, LocalSettings.getInstance().getUserId(), seq, 20);
                break;
            case 10:// 系统消息
                sysMsgManager.loadMessages(this, LocalSettings.getInstance().getUserId(), seq, 20);
                break;
        }
    }

    /**
     * Requests up to size server messages. The spinner shows only while the active adapter is
     * empty, so load-more keeps the list visible.
     */
    private void fetchList(int size) {
        if (notifyAdapter != null && notifyAdapter.getCount() == 0) {
            progressBar.showLoading();
            emptyView.setVisibility(View.INVISIBLE);
        } else if (simpleAdapter != null && simpleAdapter.getCount() == 0) {
            progressBar.showLoading();
            emptyView.setVisibility(View.INVISIBLE);
        }

        ServerTask task;
        // Notices page by pageIndex with seq 0. Other types always ask for page 1 and advance by
        // seq, using seq 0 until the first load is done.
        if (newsType == 5) {
            task = HttpManager.getInstance().getUserMessageBoxDetailed(newsType, pageIndex, size, LocalSettings
                    .getInstance().getUserId(), 0L, pageCursor);
        } else {
            task = HttpManager.getInstance().getUserMessageBoxDetailed(newsType, 1, size, LocalSettings.getInstance
                    ().getUserId(), firstLoad ? 0L : lastSeq, pageCursor);
        }

        if (task != null) {
            dataHolder.addTask(task);
        }
    }

    @SuppressLint("NewApi")
    private void initViews() {
        titleText = (TextView) findViewById(com.galmeto.future.R.id.kk_title_text);

        ImageView backBtn = (ImageView) findViewById(com.galmeto.bangim.R.id.left_bt);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        emptyView = (ImageView) findViewById(com.galmeto.future.R.id.none);
        listView = (ListView) findViewById(android.R.id.list);

        progressBar = (AnimProgressBar) findViewById(com.galmeto.bangim.R.id.progressBar);

        // Keeps a second finger's touch from being split off to another row. The call exists only
        // from Honeycomb on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            listView.setMotionEventSplittingEnabled(false);
        }

        bottomPopup = new PopupLayer(findViewById(com.galmeto.future.R.id.view_root));

        switch (newsType) {
            case 2:// 小秘书
                title = getString(com.galmeto.future.R.string.kk_news_secretary);
                simpleAdapter = new NewsAdapter(this, 20, listView, this.uiHandler);
                simpleAdapter.setItemClickListener(itemClickListener);
                simpleAdapter.setItemLongClickListener(itemLongClickListener);
                listView.setAdapter(simpleAdapter);
                break;
            case 3:// 动态
                title = getString(com.galmeto.future.R.string.kk_news_dynamic);
                simpleAdapter = new NewsAdapter(this, 30, listView, this.uiHandler);
                simpleAdapter.setItemClickListener(itemClickListener);
                simpleAdapter.setItemLongClickListener(itemLongClickListener);
                listView.setAdapter(simpleAdapter);
                break;
            case 5:// 通知
                emptyView.setVisibility(View.VISIBLE);

                listView.setDivider(null);

                title = getString(com.galmeto.future.R.string.kk_news_notice);
                notifyAdapter = new NewsNotifyAdapter(this, 40, listView, this
                        .uiHandler);
                notifyAdapter.setItemClickListener(itemClickListener);
                notifyAdapter.setItemLongClickListener(itemLongClickListener);
                listView.setAdapter(notifyAdapter);
                break;
            case 6:// 公告栏
                emptyView.setVisibility(View.VISIBLE);

                listView.setDivider(null);
                title = getString(com.galmeto.future.R.string.kk_news_bulletin);
                notifyAdapter = new NewsNotifyAdapter(this, 60, listView, this
                        .uiHandler);
                notifyAdapter.setItemClickListener(itemClickListener);
                notifyAdapter.setItemLongClickListener(itemLongClickListener);
                listView.setAdapter(notifyAdapter);
                break;
            case 10:// 系统消息
                listView.setDivider(null);
                title = getString(com.galmeto.future.R.string.kk_news_sysmsg);
                notifyAdapter = new NewsNotifyAdapter(this, 50, listView, this.uiHandler);
                notifyAdapter.setItemClickListener(itemClickListener);
                notifyAdapter.setItemLongClickListener(itemLongClickListener);
                listView.setAdapter(notifyAdapter);
                break;
        }

        // Long-pressing message text offers to copy the view's String tag. Only a TextView
        // consumes the press.
        if ((newsType == 5 || newsType == 6 || newsType == 10)
                && notifyAdapter != null) {
            notifyAdapter.setTextLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    NBSActionInstrumentation.onLongClickEventEnter(v, this);
                    if (menuDialog == null) {
                        menuDialog = new CopyTextPopup(NewsNotification.this);
                    }
                    if (v instanceof TextView) {
                        menuDialog.setCopyText((String) v.getTag());
                        menuDialog.setExtraClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                NBSActionInstrumentation.onClickEventEnter(view, this);
                                bottomPopup.hide();
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                        bottomPopup.showContent(menuDialog);
                        bottomPopup.showAtGravity(Gravity.BOTTOM);
                        NBSActionInstrumentation.onLongClickEventExit();
                        return true;
                    }

                    NBSActionInstrumentation.onLongClickEventExit();
                    return false;
                }
            });
        }

        titleText.setText(title);

        // 下拉刷新
        pullToRefresh = (PullToRefresh) findViewById(com.galmeto.future.R.id.pullToRefresh);
        pullToRefresh.setUpdateHandle(new PullToRefresh.UpdateHandle() {

            @Override
            public void onStart() {
            }

            @Override
            public void onRefresh() {
                Logger.logInfo(logTag, "onUpdate");
                // Refresh starts over from page 1 and seq 0, re-reading the remaining count from
                // the response.
                lastSeq = 0L;
                remainCount = 0;
                loadMode = modeRefresh;
                pageIndex = 1;
                loadedCount = 0;
                fetchList(20);
            }

            @Override
            public void onEnd() {
            }
        });
    }

    /**
     * Main-thread handler with these what codes: 1 loading title, 2 restore title, 3 toast of
     * msg.obj as a String, 5 show a page, 6 delete result, 7 schedule 8, 8 hide read marker. Codes
     * 12 and 13 load more from the server or locally and reach the adapters through footerState.
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:// 加载中
                        titleText.setText(com.galmeto.future.R.string.kk_news_loading);
                        break;
                    case 2:
                        titleText.setText(title);
                        break;
                    case 3:// 网络错误
                        titleText.setText(title);
                        AppUtil.showToastText(NewsNotification.this, (String) msg.obj);
                        break;
                    case 5:// 更新列表数据
                        ArrayList<BaseBean> users = (ArrayList<BaseBean>) msg.obj;
                        // msg.obj must be an ArrayList of BaseBean. It is cleared at the end of
                        // this case, so senders pass a list they no longer need.
                        loadedCount += users.size();
                        switch (newsType) {
                            case 2:// 小秘书
                                // Must run before updateNews, because it sets footerState for the
                                // adapter. footerState is reset to 0 afterwards.
                                boolean isSAHasNext = canLoadMore();
                                // Page 1 replaces the list, and later pages append.
                                if (pageIndex == 1) {
                                    simpleAdapter.clearNews();
                                }

                                emptyView.setVisibility(View.INVISIBLE);
                                // The empty view follows all rows loaded so far, not just this
                                // page.
                                if (loadedCount == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                simpleAdapter.updateNews(users, footerState, isSAHasNext);
                                break;
                            case 5:// 通知
                            case 6:// 公告栏
                                boolean isNAHasNext = canLoadNew();
                                if (pageIndex == 1) {
                                    notifyAdapter.clearNews();
                                }

                                emptyView.setVisibility(View.INVISIBLE);
                                if (loadedCount == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    // An empty notice or bulletin box is also reported as status
                                    // 7.
                                    postStatusEvent(newsType, 7, null);
                                }
                                notifyAdapter.updateNews(users, footerState, isNAHasNext);
                                break;
                            case 10:// 系统消息
                                boolean isSysHasNext = canLoadMore();
                                if (pageIndex == 1) {
                                    notifyAdapter.clearNews();
                                }

                                emptyView.setVisibility(View.INVISIBLE);
                                if (loadedCount == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                notifyAdapter.updateNews(users, footerState, isSysHasNext);
                                break;
                            case 3:// 动态
                                boolean isDyHasNext = canLoadMore();
                                if (pageIndex == 1) {
                                    simpleAdapter.clearNews();
                                }

                                emptyView.setVisibility(View.INVISIBLE);
                                if (loadedCount == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                simpleAdapter.updateNews(users, footerState, isDyHasNext);
                                break;
                        }
                        footerState = 0;

                        titleText.setText(title);

                        // After the first local display, newer server messages are fetched once,
                        // and firstLoad blocks repeats. Types 5 and 6 start with firstLoad already
                        // false.
                        if (firstLoad && initialNewCount > 0
                                && newsType != 5) {
                            fetchList(20);
                            firstLoad = false;
                        }

                        users.clear();
                        break;
                    case 6:// 删除结果
                        if (msg.obj != null) {
                            if ((Boolean) msg.obj) {
                                AppUtil.showToastResId(com.galmeto.future.R.string.kk_news_delete_success);

                                // Only a successful delete posts events and clears the pending
                                // item. On failure both are kept.
                                if (pendingDeleteType == 8) {
                                    postStatusEvent(newsType, 8, pendingDeleteItem);
                                } else if (pendingDeleteType == 7) {
                                    postStatusEvent(newsType, 7, null);
                                }

                                switch (newsType) {
                                    case 2:// 小秘书
                                    case 3:// 动态
                                        if (simpleAdapter.getNewsCount() <= 0) {
                                            emptyView.setVisibility(View.VISIBLE);
                                        }
                                        break;
                                    case 10:// 系统消息
                                        if (notifyAdapter.getNewsCount() <= 0) {
                                            emptyView.setVisibility(View.VISIBLE);
                                        }
                                        break;
                                }

                                pendingDeleteItem = null;
                                pendingDeleteType = 0;
                            } else {
                                AppUtil.showToastResId(com.galmeto.future.R.string.kk_news_deltet_fail);
                            }
                        }
                        break;
                    case 8:// 清除已读标识
                        if (readFlagView != null) {
                            readFlagView.setVisibility(View.INVISIBLE);
                            readFlagView = null;
                        }
                        break;
                    // msg.obj is not read here. Only the delayed read-marker hide is scheduled.
                    case 7:
                        Message message = uiHandler.obtainMessage(8);
                        uiHandler.sendMessageDelayed(message, 1000L);
                        break;
                    case 12:// 从服务器加载更多
                        titleText.setText(com.galmeto.future.R.string.kk_news_loading);
                        loadMode = modeLoadMore;
                        pageIndex++;
                        // Asks only for what remains, e.g. remainCount 7 requests 7 rows.
                        if (remainCount < 20) {
                            fetchList(remainCount);
                        } else {
                            fetchList(20);
                        }
                        break;
                    case 13:// 从本地加载更多
                        titleText.setText(com.galmeto.future.R.string.kk_news_loading);
                        // Continues the local query from the oldest shown row.
                        pageIndex++;
                        loadPage(lastSeq);
                        break;
                }
            }
        };
    }

    private void createManagers() {
        sysMsgManager = new SystemMessageDao(this);
        dynamicManager = new DynamicMessageDao(this);
        secretaryManager = new SecretaryMessageDao(this);
    }

    /**
     * Picks the footer action: the server remainder first (12), then local rows beyond loadedCount
     * (13). Switching to local resets pageCursor, so a later server run reads a new one.
     */
    private boolean canLoadMore() {
        boolean hasMore = false;
        footerState = 0;
        if (remainCount > 0) {
            footerState = 12;
            hasMore = true;
        } else if (loadedCount < totalCount) {
            footerState = 13;
            pageCursor = 0L;
            hasMore = true;
        }

        return hasMore;
    }

    /**
     * Server-only variant for notices and bulletins, which have no local rows.
     */
    private boolean canLoadNew() {
        boolean hasMore = false;
        footerState = 0;
        if (remainCount > 0) {
            footerState = 12;
            hasMore = true;
        }
        return hasMore;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onMessage(AppMessage msg) {
        Logger.logInfo(logTag, "onMsg->" + msg.getMessageType());
        switch (msg.getMessageType()) {
            case 10006012:// 动态详情
                // 取消对话框
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                // Responses arriving while paused are dropped.
                if (paused) {
                    return;
                }
                long returnCode = msg.getReturnCode();

                if (returnCode == 0L) {

                    // On success the row counts as read, and the dynamic is removed from the local
                    // store by its full id.
                    Message clitMsg = uiHandler.obtainMessage(7);
                    clitMsg.obj = msg.getData();
                    uiHandler.sendMessage(clitMsg);

                    dynamicManager.deleteMessage(this, LocalSettings.getInstance().getUserId(), selectedId);
                }
                break;
            case 10006104:// 消息列表
                progressBar.hideAll();
                long rc = msg.getReturnCode();

                Logger.logDebug(logTag, "rc = " + rc);

                if (rc != 0L) {
                    // Code 91 is logged as a timeout. It shows the error and update time but
                    // leaves the load-more footer untouched.
                    if (rc == 91) {
                        Logger.logDebug("out", "timeout ->" + rc);
                        Message message = this.uiHandler.obtainMessage(3);
                        message.what = 3;
                        message.obj = ErrorCodes.fromCode(rc);
                        this.uiHandler.sendMessage(message);
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                        String currentTime = format.format(Long.valueOf(System.currentTimeMillis()));
                        pullToRefresh.setLastUpdatedText(getString(com.galmeto.bangim.R.string.last_update, currentTime));
                        return;
                    }

                    Logger.logWarning(logTag, "load news list error->" + rc);

                    Message netError = uiHandler.obtainMessage(3);
                    netError.what = 3;
                    netError.obj = ErrorCodes.fromCode(rc);
                    uiHandler.sendMessage(netError);

                    // Other errors also mark the adapter's pending load-more as failed.
                    if (notifyAdapter != null && notifyAdapter.isLoadingMore()) {
                        notifyAdapter.setLoadMoreFailed();
                    } else if (simpleAdapter != null && simpleAdapter.isLoadingMore()) {
                        simpleAdapter.setLoadMoreFailed();
                    }

                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                    String currentTime = format.format(Long.valueOf(System.currentTimeMillis()));
                    pullToRefresh.setLastUpdatedText(getString(com.galmeto.bangim.R.string.last_update, currentTime));

                    return;
                }

                // A refresh cancels this type's local DAO load before the server rows are handled.
                if (loadMode == modeRefresh) {
                    switch (newsType) {
                        case 2:// 小秘书
                            secretaryManager.cancel();
                            break;
                        case 3:// 动态
                            dynamicManager.cancel();
                            break;
                        case 10:// 系统消息
                            sysMsgManager.cancel();
                            break;
                    }
                }

                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                String currentTime = format.format(Long.valueOf(System.currentTimeMillis()));
                pullToRefresh.setLastUpdatedText(getString(com.galmeto.bangim.R.string.last_update, currentTime));

                ArrayList<BaseBean> users = (ArrayList<BaseBean>) msg.getData();

                // The first response of a run fixes the remaining count, and later pages lower it
                // locally.
                if (remainCount == 0) {
                    remainCount = msg.getIntLParam();
                }

                // When nothing on the server is unread and no itemType 0 fetch is pending, nothing
                // is stored. Local rows are reloaded with the same start seq as onCreate.
                if (remainCount == 0 && !isSentinelSeen && newsType != 5
                        && newsType != 6) {
                    loadPage(922337203685477580L);
                    return;
                }

                // On refresh or first load, the first server row is broadcast as status 8.
                if (remainCount > 0 && newsType != 5 && newsType != 6) {
                    if (loadMode == modeRefresh || firstLoad) {
                        if (users.size() > 0 && users.get(0) != null) {
                            postStatusEvent(newsType, 8, users.get(0));
                        }
                    }
                }

                ArrayList<BaseBean> alteredUsers = new ArrayList<BaseBean>();

                // All rows fetched because of an itemType 0 row are kept. For types 2, 3 and 10,
                // when fewer than 20 remain, only the first remainCount rows are kept, e.g. 5 of
                // 20.
                if (isSentinelSeen) {
                    if (users.size() > 0) {
                        oldestTime = users.get(users.size() - 1).cursor;
                        alteredUsers.addAll(users);
                    }
                } else if (newsType == 5 || newsType == 6) {
                    // 通知和公告栏不存未读
                } else {
                    if (remainCount < 20) {

                        try {
                            if (users.size() > 0) {
                                // If the page holds fewer rows than remainCount, all of its rows
                                // are kept.
                                alteredUsers.addAll(users.subList(0, Math.min(remainCount, users.size())));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Only the first full page of a run sets the cursor. A non-numeric value
                        // leaves it at 0.
                        if (pageCursor == 0L) {
                            try {
                                pageCursor = Long.valueOf(msg.getStrLParam());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        alteredUsers.addAll(users);
                    }

                    if (alteredUsers.size() > 0) {
                        oldestTime = alteredUsers.get(alteredUsers.size() - 1).cursor;
                    }
                }

                // This shadows the field. It holds the type the response belongs to, read from
                // strHParam, or 0 if unparsable. Responses for another box are dropped.
                int newsType;
                try {
                    newsType = Integer.valueOf(msg.getStrHParam());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    newsType = 0;
                }

                if (newsType == this.newsType) {

                    switch (this.newsType) {
                        case 10:// 系统消息
                            // The DAO gets a copy because both lists are cleared at the end of
                            // this method. Its onPageLoaded callback continues the flow.
                            sysMsgManager.refreshMessages(this, new ArrayList<BaseBean>(alteredUsers));
                            break;
                        case 2:// 小秘书
                            secretaryManager.refreshMessages(this, new ArrayList<BaseBean>(alteredUsers));
                            break;
                        case 3:// 动态
                            dynamicManager.refreshMessages(this, new ArrayList<BaseBean>(alteredUsers));
                            break;
                        case 5:// 通知
                        case 6:// 公告栏
                            // Notices and bulletins count down by 20 per page here, since they
                            // never reach onPageLoaded.
                            if (remainCount <= 20) {
                                remainCount = 0;
                            } else {
                                remainCount -= 20;
                            }
                            if (users.size() > 0 && users.get(0) != null) {
                                postStatusEvent(this.newsType, 8, users.get(0));
                                BaseBean last = users.get(users.size() - 1);
                                lastSeq = last.cursor;
                            }
                            // Sent as a copy because users is cleared at the end of this method.
                            Message message = uiHandler.obtainMessage(5);
                            message.obj = new ArrayList<BaseBean>(users);
                            uiHandler.sendMessage(message);
                            // 通知已更新完毕
                            postStatusEvent(this.newsType, 9, null);
                            break;
                    }
                }

                // Both lists are cleared even when the response was for another type.
                alteredUsers.clear();

                users.clear();
                break;
        }
    }

    /**
     * Persists the unread count and position for local types. Types 5 and 6 store nothing.
     */
    public void syncReadState(long listUserId, long seq, long lastTime, int remainCount) {
        switch (newsType) {
            case 2:// 小秘书
                secretaryManager.saveUnreadCount(LocalSettings.getInstance().getUserId(), seq, lastTime,
                        remainCount);
                break;
            case 3:// 动态
                dynamicManager.updateUnreadCount(LocalSettings.getInstance().getUserId(), seq, lastTime, remainCount);
                break;
            case 10:// 系统消息
                sysMsgManager.saveUnreadCount(LocalSettings.getInstance().getUserId(), seq, lastTime,
                        remainCount);
                break;
        }
    }

    /**
     * Callback for a local page. totalCount is re-read every time so canLoadMore can compare it
     * with loadedCount.
     */
    @Override
    public void onQueried(ArrayList<BaseBean> items) {
        switch (newsType) {
            case 2:// 小秘书
                totalCount = secretaryManager.getTotalCount(LocalSettings.getInstance().getUserId());
                break;
            case 3:// 动态
                totalCount = dynamicManager.getTotalCount(LocalSettings.getInstance().getUserId());
                break;
            case 10:// 系统消息
                totalCount = sysMsgManager.getTotalCount(LocalSettings.getInstance().getUserId());
                break;
        }

        if (items.size() != 0) {
            BaseBean oldest = items.get(items.size() - 1);
            lastSeq = oldest.cursor;
        }

        if (loadMode == modeRefresh && items.size() > 0) {
            postStatusEvent(newsType, 8, items.get(0));
        }

        // Only the first query after a refresh counts as a refresh.
        loadMode = 0;

        // The first row with itemType 0 stops the display. Its unreadCount is fetched from the
        // server, at most 20 at once, and the rest is kept in extraCount; 35 gives a fetch of 20
        // and extraCount 15. These rows are not shown here, because onPageLoaded reloads once the
        // server rows are stored.
        for (int i = 0; i < items.size(); i++) {
            BaseBean user = items.get(i);
            if (user.itemType != 0L) {
                continue;
            }

            isSentinelSeen = true;

            int unreadCount = user.unreadCount;
            lastSeq = user.cursor;

            if (unreadCount > 20) {
                fetchList(20);
                extraCount = unreadCount - 20;
            } else {
                fetchList(unreadCount);
                extraCount = 0;
            }

            // fetchList has already read lastSeq when building its request, so the position from
            // before this query is put back.
            if (savedSeq != 0L) {
                lastSeq = savedSeq;
            }
            return;
        }

        // No itemType 0 row was found, so the page is shown as is.
        Message msg = uiHandler.obtainMessage(5);
        msg.obj = items;
        uiHandler.sendMessage(msg);
    }

    /**
     * Called after refreshMessages wrote server rows. The list is not used and is cleared at once.
     */
    @Override
    public void onPageLoaded(boolean success, ArrayList<BaseBean> list) {
        if (list != null) {
            list.clear();
        }

        // A page-1 load rebuilds the list, so the running count restarts.
        if (pageIndex == 1) {
            loadedCount = 0;
        }

        if (!success) {
            return;
        }

        try {
            // Lowers remainCount by one page of 20 and stores it with the position, e.g. 25
            // becomes 5.
            if (remainCount > 0) {

                if (remainCount <= 20) {
                    remainCount = 0;
                    syncReadState(LocalSettings.getInstance().getUserId(), lastSeq, oldestTime, remainCount);
                } else {
                    remainCount -= 20;
                    syncReadState(LocalSettings.getInstance().getUserId(), lastSeq, oldestTime, remainCount);
                }
            }

            // Unread rows beyond the fetched 20 stay recorded as extraCount against the same
            // position.
            if (isSentinelSeen) {
                syncReadState(LocalSettings.getInstance().getUserId(), lastSeq, oldestTime,
                        extraCount);
                isSentinelSeen = false;
                extraCount = 0;
            }

            // 通知已更新完毕
            postStatusEvent(newsType, 9, null);

            // Refresh and the initial load reload local rows with the fixed start seq. Load-more
            // continues from lastSeq.
            if (loadMode == modeRefresh) {
                loadPage(922337203685477580L);
            } else if (loadMode == modeLoadMore) {
                loadPage(lastSeq);
            } else {
                loadPage(922337203685477580L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCountReady(int i) {
        // Only the dynamic box reacts, and only when the count exceeds 1. It reloads as many rows
        // as are shown, and pageIndex 1 makes the handler replace the list.
        if (i > 1 && newsType == 3) {
            pageIndex = 1;
            dynamicManager.loadMessages(this,
                    LocalSettings.getInstance().getUserId(), 922337203685477580L, simpleAdapter.getNewsCount());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(NewsNotification.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(com.galmeto.future.R.layout.kk_news);

        Intent srcIntent = getIntent();
        newsType = srcIntent.getIntExtra("type", -1);
        initialNewCount = srcIntent.getIntExtra("newcount", -1);
        Logger.logDebug(logTag, "newcount" + initialNewCount);

        if (newsType == -1) {
            finish();
        }

        // The handler must exist before initViews, which passes it to the adapters.
        initHandler();
        initViews();

        // Registered before the first request so no response is missed.
        registrationKey = EventManager.getInstance().register(this);

        createManagers();

        // Notices and bulletins go to the server directly. Other types start from the local store,
        // whose query may lead to a server fetch.
        if (newsType == 5 || newsType == 6) {
            firstLoad = false;
            fetchList(20);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            loadPage(922337203685477580L);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        dataHolder.clearTasks();

        switch (newsType) {
            case 2:// 小秘书
                secretaryManager.cancel();
                break;
            case 3:// 动态
                dynamicManager.cancel();
                break;
            case 10:// 系统消息
                sysMsgManager.cancel();
                break;
        }

        if (registrationKey != null) {
            EventManager.getInstance().unregister(registrationKey);
        }

        if (simpleAdapter != null) {
            simpleAdapter.onActivityDestroy();
        }

        if (notifyAdapter != null) {
            notifyAdapter.onActivityDestroy();
        }

        // Drops pending messages, such as the delayed read-marker hide, so none touch views after
        // destroy.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        paused = true;

        if (simpleAdapter != null) {
            simpleAdapter.onPause();
        }

        if (notifyAdapter != null) {
            notifyAdapter.onPause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NewsNotification.class.getName());
        paused = false;

        if (simpleAdapter != null) {
            simpleAdapter.onActivityResume();
        }

        if (notifyAdapter != null) {
            notifyAdapter.onActivityResume();
        }

        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, NewsNotification.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(NewsNotification.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(NewsNotification.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(NewsNotification.class.getName());
        super.onStop();
    }
}
