/*
 * Shows a paged list of users for one user id, choosing between two list requests by an integer
 * tag taken from the launching intent, and opens a user page, a room or a web page when a row is
 * tapped. Requests go out through HttpManager and are tracked in a static PageDataHolder. Results
 * come back later through EventManager into onMessage, which feeds pages into FansAdapter and
 * posts numbered messages to ActivityHandler to switch between the loading, error, empty and list
 * states. The tag and user id are static, so the adapter's follow-up page requests read them
 * directly, and a new intent replaces them for the whole class. The adapter adds one footer row
 * while more pages remain, and drawing that row is what requests the next page.
 */
package com.galmeto.meshow.main.myfollow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.activity.FromWhereListActivity;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.listener.RefreshListener;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.ServerTask;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.config.RoomConfig;
import com.galmeto.meshow.room.http.HttpManager;
import com.galmeto.meshow.room.http.PageDataHolder;
import com.galmeto.meshow.room.http.UrlConfig;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@NBSInstrumented
public class FansOrFollows extends FromWhereListActivity implements EventManager.Listener {
    private final static String TAG = "FansOrFollows";
    /**
     * Static, so every instance and the static adapter share it; the request tasks added here are
     * cleared in onDestroy.
     */
    private static PageDataHolder pageDataHolder = new PageDataHolder();
    /**
     * Selects the list: 10003004 requests getFansList and 10003003 requests getFansWithFlag, while
     * -1 means the intent lacked the extra. It is static so FansAdapter.requestNextPage can read
     * it without a reference to the activity.
     */
    private static int functionTag;
    /**
     * Id of the user whose list is shown, or -1 when the intent lacked the extra; it is passed to
     * every page request.
     */
    private static long userId;
    private ListView listView;
    private ActivityHandler handler;
    private ProgressBar loadingBar;
    private ImageView errorImage;
    private TextView errorInfoText;
    private FansAdapter adapter;
    private String messageToken;
    private TextView titleText;
    /**
     * Set in onPause and cleared in onResume and onNewIntent; while it is true, onMessage drops
     * list results.
     */
    private boolean paused = false;
    /**
     * True when the shown user id equals the signed-in user's id; it only picks the title in
     * onCreate.
     */
    private boolean isMine = false;

    static {
        Color.parseColor("#ff6c00");
    }

    /**
     * Runs for each event posted through EventManager after onCreate registers this screen.
     * Invalid-session return codes are handled first, even while paused. After that, only event
     * 202 and the list type matching functionTag get through, so a result for the other list is
     * ignored.
     */
    @Override
    public void onMessage(AppMessage msg) {
        Logger.logInfo(TAG, "onMsg->" + msg.getMessageType());
        if (msg.getReturnCode() == 30001005L || msg.getReturnCode() == 30001007L) {//登录token失效
            if (isFinishing()) {
                return;
            }
            AppUtil.showAlertDialog(this, getString(com.lxj.xpopup.R.string.app_name), getString(R.string.kk_error_http_invalid_token), false);
            return;
        }
        // Results that arrive while the screen is paused are dropped, not queued, so the views
        // keep whatever state they had.
        if (paused)
            return;
        switch (msg.getMessageType()) {
            // Event 202 with return code 0 only redraws the existing rows; it never changes the
            // loaded pages.
            case 202:
                if (adapter != null && msg.getReturnCode() == 0) {
                    adapter.notifyDataSetChanged();
                }
                return;
            // Each list type is accepted only when this screen shows that list.
            case 10003004:
                if (functionTag != 10003004)
                    return;
                break;
            case 10003003:
                if (functionTag != 10003003)
                    return;
                break;
            default:
                return;
        }
        // A result that carries a string parameter is ignored here.
        if (msg.getStrHParam() != null) {
            return;
        }
        long ret = msg.getReturnCode();
        if (ret == 0) {
            @SuppressWarnings("unchecked")
            ArrayList<RoomNode> fansList = (ArrayList<RoomNode>) msg
                    .getData();
            Logger.logDebug(TAG, "get fans size=" + (fansList == null ? 0 : fansList.size()));
            // An empty page is still appended while a load-more is in flight, because appendPage
            // turns an empty page into reachedEnd, which the footer row then shows as a failed
            // load. Only an empty first load falls through to the empty state.
            if ((fansList != null && fansList.size() != 0) || adapter.isLoading()) {
                // maxPage comes from the event's int parameter and must be set before appendPage,
                // which compares pageIndex against it to decide whether to add the footer row.
                adapter.setMaxPage(msg.getIntLParam());
                adapter.appendPage(fansList);

                if (handler != null) {
                    handler.sendEmptyMessage(4);
                }
                // appendPage has already copied these references into items with addAll, so
                // clearing the event's list leaves the adapter's rows intact.
                if (fansList != null) {
                    fansList.clear();
                }
            } else {
                // Empty first load: for tag 10003004, arg1 carries a string resource to show; for
                // tag 10003003 it is -1, which case 3 of the handler turns into the error image
                // instead of text.
                Message initDataMsg = handler.obtainMessage(3);
                initDataMsg.what = 3;
                if (functionTag == 10003004) {
                    initDataMsg.arg1 = com.galmeto.future.R.string.kk_meshow_no_fans;
                } else if (functionTag == 10003003) {
                    initDataMsg.arg1 = -1;
                }

                if (handler != null) {
                    handler.sendMessage(initDataMsg);
                }
            }
        } else {
            Logger.logWarning(TAG, "get fans failed->" + ret);

            String error = ErrorCodes.getErrorMessage(ret);
            // A failed load-more stays inside the list: setting reachedEnd makes the footer show
            // the failure, and stopLoading clears the in-flight flag so a later draw or tap can
            // retry. A failed first load instead replaces the list with the retry text of handler
            // case 2.
            if (adapter.isLoading()) {
                adapter.reachedEnd = true;
                adapter.stopLoading();
                AppUtil.showToast(this, error);
            } else {
                Message msgFailed = handler
                        .obtainMessage(2);
                msgFailed.what = 2;
                msgFailed.obj = error;
                if (handler != null) {
                    handler.sendMessage(msgFailed);
                }
            }
        }
    }

    /**
     * Switches the screen between its four states by message code: 1 is loading and requests page
     * 1, 2 is error text with a tappable retry, 3 is the empty result, and 4 shows the list. It
     * holds the activity weakly and drops messages once the activity is gone. Because it overrides
     * dispatchMessage, any callback set on a Message is not run.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<FansOrFollows> activityRef;

        public ActivityHandler(FansOrFollows activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            final FansOrFollows activity = activityRef.get();
            if (activity == null)
                return;
            switch (msg.what) {
                // Hides the list, shows the spinner and always asks for page 1, so an adapter
                // emptied by onNewIntent restarts from the first page.
                case 1: {
                    activity.listView.setVisibility(View.GONE);
                    activity.loadingBar.setVisibility(View.VISIBLE);
                    activity.errorImage.setVisibility(View.GONE);
                    activity.errorInfoText.setVisibility(View.VISIBLE);
                    activity.errorInfoText.setText(com.galmeto.future.R.string.kk_loading);

                    if (functionTag == 10003004) {
                        ServerTask task = HttpManager.getInstance().getFansList(userId, 1);
                        if (null != task) {
                            pageDataHolder.addTask(task);
                        }
                    } else if (functionTag == 10003003) {
                        ServerTask task = HttpManager.getInstance().getFansWithFlag(userId, 1, false);
                        if (null != task) {
                            pageDataHolder.addTask(task);
                        }
                    }
                }
                break;
                case 2: {
                    activity.listView.setVisibility(View.GONE);
                    activity.loadingBar.setVisibility(View.GONE);
                    activity.errorImage.setVisibility(View.GONE);
                    activity.errorInfoText.setVisibility(View.VISIBLE);

                    // The message object is the error text from ErrorCodes; the retry prompt is
                    // appended so the span can cover just that tail.
                    final String other = activity.getString(R.string.kk_please_retry);
                    Object txt = msg.obj;
                    SpannableString ss = new SpannableString(txt + other);
                    ClickableSpan c = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            NBSActionInstrumentation.onClickEventEnter(widget, this);
                            // process the retry click event
                            Logger.logDebug(TAG, "txt onClick and retry");
                            activity.listView.setVisibility(View.GONE);
                            activity.errorImage.setVisibility(View.GONE);
                            activity.loadingBar.setVisibility(View.VISIBLE);
                            activity.errorInfoText.setVisibility(View.VISIBLE);
                            activity.errorInfoText.setText(com.galmeto.future.R.string.kk_loading);
                            // Retries the page after the last one appended; with nothing loaded
                            // yet, getCurrentPage is 0, so page 1 is requested.
                            if (functionTag == 10003004) {
                                ServerTask task = HttpManager.getInstance().getFansList(userId, activity.adapter.getCurrentPage() + 1);
                                if (null != task) {
                                    pageDataHolder.addTask(task);
                                }
                            } else if (functionTag == 10003003) {
                                ServerTask task = HttpManager.getInstance().getFansWithFlag(userId, activity.adapter.getCurrentPage() + 1, false);
                                if (null != task) {
                                    pageDataHolder.addTask(task);
                                }
                            }
                            NBSActionInstrumentation.onClickEventExit();
                        }

                    };

                    // RoomTextUtil decides where the clickable part starts; the span runs to the
                    // end of the text, which covers the appended retry prompt.
                    int start = RoomTextUtil.getRetrySpanStart(activity, ss.length());
                    int end = ss.length();
                    ss.setSpan(c, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    activity.errorInfoText.setText(ss);
                    // Without LinkMovementMethod the ClickableSpan would not receive taps.
                    activity.errorInfoText.setMovementMethod(LinkMovementMethod.getInstance());

                }
                break;
                case 3: {
                    activity.listView.setVisibility(View.GONE);
                    activity.loadingBar.setVisibility(View.GONE);
                    // A negative arg1 means there is no text resource, so the image is shown
                    // alone.
                    if (msg.arg1 < 0) {
                        activity.errorImage.setVisibility(View.VISIBLE);
                        activity.errorInfoText.setVisibility(View.GONE);
                    } else {
                        activity.errorImage.setVisibility(View.GONE);
                        activity.errorInfoText.setVisibility(View.VISIBLE);
                        activity.errorInfoText.setText(msg.arg1);
                    }
                }
                break;
                case 4: {
                    activity.listView.setVisibility(View.VISIBLE);
                    activity.loadingBar.setVisibility(View.GONE);
                    activity.errorImage.setVisibility(View.GONE);
                    activity.errorInfoText.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    /**
     * Must run before the handler is used, since every handler case and onMessage touch the views
     * and the adapter set here. The right title-bar button is made invisible but keeps its place
     * in the layout.
     */
    private void initViews() {
        titleText = findViewById(com.galmeto.future.R.id.kk_title_text);
        ImageView backBt = findViewById(R.id.left_bt);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                FansOrFollows.this.onBackPressed();
                // A tap on the back button reports its own event, and through onBackPressed the
                // back event as well.
                EventReporter.reportEvent(FansOrFollows.this,
                        functionTag == 10003004 ? "120" : "119", "98");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        View rightBt = findViewById(com.galmeto.future.R.id.right_bt);
        rightBt.setVisibility(View.INVISIBLE);

        listView = getListView();

        adapter = new FansAdapter(this);
        listView.setAdapter(adapter);

        loadingBar = findViewById(R.id.progress);
        errorImage = findViewById(com.galmeto.future.R.id.error_info_img);
        errorInfoText = findViewById(R.id.error_info);
    }

    /**
     * Reports the back event for the shown list; tag 10003004 maps to one event group and every
     * other tag to the other.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EventReporter.reportEvent(FansOrFollows.this,
                functionTag == 10003004 ? "120" : "119", "97");
    }

    /**
     * Order matters: views and adapter first, then registration for events, then the handler, then
     * the intent extras, because the first page request is posted only after the tag and user id
     * are known.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(FansOrFollows.class.getName());
        Logger.logDebug(TAG, "fansorfollows oncreate...");
        super.onCreate(savedInstanceState);
        setContentView(com.galmeto.future.R.layout.kk_meshow_my_fans);

        initViews();

        messageToken = EventManager.getInstance().register(this);

        handler = new ActivityHandler(this);

        functionTag = getIntent().getIntExtra("functionTag", -1);
        userId = getIntent().getLongExtra("userid", -1);

        Logger.logDebug(TAG, "mUserId=" + userId + " , functionTag->" + functionTag);
        // With missing extras no request is made; the dialog is the only feedback, and the state
        // views keep their layout defaults.
        if (userId == -1 || functionTag == -1) {
            AppUtil.showMessageDialog(FansOrFollows.this, R.string.kk_no_this_user);
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        Logger.logDebug(TAG, "functionTag->" + functionTag);

        // Ownership is derived here from the signed-in id, while onNewIntent reads a "mine" extra
        // instead.
        isMine = (userId == LocalSettings.getInstance().getUserId());
        if (functionTag == 10003004) {
            if (isMine) {
                titleText.setText(com.galmeto.future.R.string.kk_my_fans_title);
            } else {
                titleText.setText(com.galmeto.future.R.string.kk_friend_fans);
            }
        } else if (functionTag == 10003003) {
            if (isMine) {
                titleText.setText(com.galmeto.future.R.string.kk_my_follows_title);
            } else {
                titleText.setText(com.galmeto.future.R.string.kk_friend_follows);
            }
        }


        // With no network the first request is skipped and the message stays; nothing in this
        // method retries. Otherwise handler case 1 starts loading.
        int errorInfo = -1;
        if (AppUtil.getNetworkType(this) == 0) {
            errorInfo = com.galmeto.future.R.string.kk_error_no_network;
        }
        if (errorInfo != -1) {
            listView.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            errorImage.setVisibility(View.GONE);
            errorInfoText.setVisibility(View.VISIBLE);
            errorInfoText.setText(errorInfo);
        } else {
            handler.sendEmptyMessage(1);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }


    /**
     * Unregisters so no further results reach onMessage once the views are released. After
     * onActivityDestroy the adapter has no rows or context, so it is detached from the list at
     * once. The task holder is static and shared by all instances of this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unregister(messageToken);
        messageToken = null;
        if (adapter != null) {
            adapter.onActivityDestroy();
        }
        adapter = null;

        if (null != listView) {
            listView.setAdapter(null);
        }
        listView = null;

        loadingBar = null;
        errorImage = null;
        errorInfoText = null;

        handler = null;

        pageDataHolder.clearTasks();
    }

    /**
     * The footer row has no RoomNode behind it, so taps on it are ignored here, and its own click
     * listener handles load-more. A tap on a user row also needs a network connection.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        if (adapter.isLoadMorePosition(position)) {
            return;
        }

        if (AppUtil.getNetworkType(this) == 0) {
            AppUtil.showToastByResId(this, com.galmeto.future.R.string.kk_error_no_network);
            return;
        }

        openRoom(((RoomNode) adapter.getItem(position)), position);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.logDebug(TAG, "fansorfollows onNewIntent...");
        paused = false;
        functionTag = 0;
        if (adapter != null) {
            adapter.reset();
        }
        functionTag = intent.getIntExtra("functionTag", -1);
        userId = intent.getLongExtra("userid", -1);

        Logger.logDebug(TAG, "mUserId=" + userId + " , functionTag->" + functionTag);
        // Unlike onCreate, this return happens after the adapter has been emptied, and it leaves
        // the previous title and state views in place.
        if (userId == -1 || functionTag == -1) {
            AppUtil.showMessageDialog(FansOrFollows.this, R.string.kk_no_this_user);
            return;
        }

        Logger.logDebug(TAG, "functionTag->" + functionTag);

        boolean isMine = intent.getBooleanExtra("mine", false);
        if (functionTag == 10003004) {
            if (isMine) {
                titleText.setText(com.galmeto.future.R.string.kk_my_fans_title);
            } else {
                titleText.setText(com.galmeto.future.R.string.kk_friend_fans);
            }
        } else if (functionTag == 10003003) {
            if (isMine) {
                titleText.setText(com.galmeto.future.R.string.kk_my_follows_title);
            } else {
                titleText.setText(com.galmeto.future.R.string.kk_friend_follows);
            }
        }

        int errorInfo = -1;
        if (AppUtil.getNetworkType(this) == 0) {
            errorInfo = com.galmeto.future.R.string.kk_error_no_network;
        }
        if (errorInfo != -1) {
            listView.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            errorImage.setVisibility(View.GONE);
            errorInfoText.setVisibility(View.VISIBLE);
            errorInfoText.setText(errorInfo);
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(FansOrFollows.class.getName());
        super.onResume();
        paused = false;
        if (adapter != null) {
            adapter.resumeRefresh();
        }
        EventReporter.reportEvent(FansOrFollows.this,
                functionTag == 10003004 ? "120" : "119", "99");
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(FansOrFollows.class.getName());
        super.onStop();
        if (adapter != null) {
            adapter.pauseRefresh();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, FansOrFollows.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(FansOrFollows.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(FansOrFollows.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    /**
     * 点击项，进入相应的房间
     *
     * @param me       被点击的房间
     * @param position 位置
     */
    private void openRoom(RoomNode me, int position) {
        // Tapping one's own row while the local actor tag is 0 or less opens the live-application
        // web page instead of a room, passing the row's room source along, and closes this list.
        if (me.userId == LocalSettings.getInstance().getUserId()
                && LocalSettings.getInstance().getActorTag() <= 0) {
            Intent mylive = new Intent(FansOrFollows.this, ActionWebview.class);
            mylive.putExtra("ActionWebview.url", UrlConfig.getApplyLiveUrl());
            mylive.putExtra("ActionWebview.title", getString(R.string.my_liveroom_request));
            mylive.putExtra("roomSource", me.roomSource);
            startActivity(mylive);
            finish();
            return;
        }

        // A user whose play state is 0 or less gets a user page instead of a room; the report
        // event depends on the tag, and this screen finishes.
        if (me.playState <= 0) {
            long id = me.userId;
            AppUtil.openUserPage(FansOrFollows.this, id, false, false, me.avatar, me.isActor());
            if (functionTag == 10003004) {
                EventReporter.reportUserEvent(this, "120", "12002", id);
            } else {
                EventReporter.reportUserEvent(this, "119", "11902", id);
            }
            FansOrFollows.this.finish();
            return;
        }

        Intent intent;
        try {
            // The global entry source is 6 for tag 10003004 and 7 otherwise, and the node's
            // enterFrom label records which list the room came from.
            com.galmeto.kkcommon.AppEnvironment.enterFrom = functionTag == 10003004 ? 6 : 7;
            if (functionTag == 10003004) {
                me.enterFrom = AppUtil.buildEnterFrom(null, "File.Fans");
            } else if (functionTag == 10003003) {
                me.enterFrom = AppUtil.buildEnterFrom(null, "File.Follow");
            }
            intent = AppUtil.getRoomIntent(this, me.userId, me.roomId, me.roomSource, me.streamType, me.enterFrom);
            // When a previous room id is recorded, it is replaced by this user's id; when 0 is
            // recorded, it stays 0.
            if (com.galmeto.kkcommon.AppEnvironment.lastRoomId != 0l) {
                if (com.galmeto.kkcommon.AppEnvironment.lastRoomId == me.userId) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    com.galmeto.kkcommon.AppEnvironment.lastRoomId = me.userId;
                } else if (com.galmeto.kkcommon.AppEnvironment.lastRoomId != me.userId) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    com.galmeto.kkcommon.AppEnvironment.lastRoomId = me.userId;
                }
            }

            // Before entering, RoomConfig receives the id of the user whose list was open and the
            // tapped row's position.
            RoomConfig.ME.sourceUserId = userId;
            RoomConfig.enterPosition = position;
            AppUtil.enterRoom(this, me);

            // After entering, a request task of a fixed type is submitted to CallbackManager, and
            // this screen finishes.
            CallbackManager.getInstance().submitRequest(new RequestTask() {
                @Override
                public int getTaskType() {
                    return -65496;
                }
            });
            this.finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // The click is reported after the try block, so it is sent even when building the room
        // intent throws ClassNotFoundException.
        if (functionTag == 10003004) {
            EventReporter.reportEventWithExtra(FansOrFollows.this, "120", "12003", me.userId, null, "" + position);
        } else {
            EventReporter.reportEventWithExtra(FansOrFollows.this, "119", "11903", me.userId, null, "" + position);
        }
    }

    /**
     * Holds pages of RoomNode rows plus an optional footer row. items holds the loaded rows,
     * pageIndex counts the non-empty pages appended, maxPage is the page total from the server,
     * and itemCount is the number of rows shown, one more than items while pageIndex is below
     * maxPage. loadingMore marks a next-page request in flight, and reachedEnd marks an empty or
     * failed load-more.
     */
    public static class FansAdapter extends BaseAdapter implements RefreshListener {
        protected ArrayList<RoomNode> items;
        protected int itemCount;
        protected int maxPage;
        protected int pageIndex = 0;
        protected boolean loadingMore;
        protected boolean reachedEnd;
        protected Context context;

        public FansAdapter(Context context) {
            this.context = context;
            items = new ArrayList<>();
        }

        @Override
        public void pauseRefresh() {
            this.notifyDataSetChanged();
        }

        @Override
        public void resumeRefresh() {
            this.notifyDataSetChanged();
        }

        /**
         * Returns to the freshly constructed state but keeps the list object, so the adapter can
         * serve another list. It does not redraw; the next data change does that.
         */
        void reset() {
            if (items != null) {
                items.clear();
            }
            itemCount = 0;
            maxPage = 0;
            pageIndex = 0;
            loadingMore = false;
            reachedEnd = false;
        }

        @Override
        public void onActivityDestroy() {
            if (items != null) {
                items.clear();
            }
            items = null;
            itemCount = 0;
            context = null;
        }

        /**
         * Returns itemCount rather than items.size(), which is how the footer row appears; it
         * stays 0 until the first non-empty page arrives.
         */
        public int getCount() {
            return itemCount;
        }


        public Object getItem(int position) {
            return items.get(position);
        }

        /**
         * Row ids are not used; every row reports 0, and clicks are resolved by position.
         */
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Positions below items.size() show a user, and the row at items.size() is the footer.
         * Drawing the footer is what triggers loading: if no request is in flight and nothing
         * failed, it requests the next page at once, so scrolling to the end loads more without a
         * tap.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            FansItemViewHolder holder;
            if (null == v) {
                LayoutInflater inflater = LayoutInflater.from(context);
                v = inflater.inflate(com.galmeto.future.R.layout.kk_activity_me_body_item, parent, false);
                holder = new FansItemViewHolder();
                holder.contentLayout = v.findViewById(com.galmeto.future.R.id.content_layout);
                holder.head = v.findViewById(com.galmeto.future.R.id.head);
                holder.head.setDrawBackground(false);
                holder.richOrActorLevel = v
                        .findViewById(com.galmeto.future.R.id.rich_or_actor_lv);
                holder.nickName = v.findViewById(com.galmeto.future.R.id.nick_name);
                holder.itemArrow = v.findViewById(com.galmeto.future.R.id.item_arrow);
                holder.onlineCount = v.findViewById(com.galmeto.future.R.id.online_count);
                holder.fansCount = v.findViewById(com.galmeto.future.R.id.fans_count);
                holder.divideLine = v.findViewById(R.id.divide_line);
                holder.lastPlayTime = v.findViewById(com.galmeto.future.R.id.last_play_time);
                holder.loadingMoreLayout = v.findViewById(com.galmeto.future.R.id.loading_more_layout);
                holder.loadingMoreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        Logger.logDebug(TAG, "load more click");
                        // The guard keeps a second tap from sending another request for the same
                        // page while one is in flight.
                        if (loadingMore) {
                            Logger.logWarning(TAG, "has add task to load more");
                            NBSActionInstrumentation.onClickEventExit();
                            return;
                        }
                        reachedEnd = false;
                        loadingMore = true;
                        requestNextPage();
                        notifyDataSetChanged();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                holder.loadingMoreInfo = v
                        .findViewById(R.id.loading_more_info);
                holder.loadingMoreProgress = v
                        .findViewById(R.id.loading_more_progress);
                v.setTag(holder);
            } else {
                holder = (FansItemViewHolder) v.getTag();
            }

            if (position >= items.size()) {
                Logger.logVerbose(TAG, "lll  position(" + position + ") > = " + items.size() + "is true");
                holder.head.setVisibility(View.GONE);
                holder.contentLayout.setVisibility(View.GONE);
                holder.itemArrow.setVisibility(View.GONE);
                holder.loadingMoreLayout.setVisibility(View.VISIBLE);
                holder.loadingMoreInfo.setVisibility(View.VISIBLE);
                // After an empty page or a failed load-more: if the spinner is still showing,
                // switch to "load failed".
                // On a later draw with the spinner hidden, retry when online.
                if (reachedEnd) {
                    if (holder.loadingMoreProgress.getVisibility() == View.VISIBLE) {
                        holder.loadingMoreProgress.setVisibility(View.GONE);
                        holder.loadingMoreInfo.setText(R.string.kk_load_failed);
                    } else {
                        if (AppUtil.getNetworkType(context) > 0) {
                            reachedEnd = false;
                            loadingMore = true;
                            holder.loadingMoreInfo
                                    .setText(com.galmeto.future.R.string.kk_loading);
                            holder.loadingMoreProgress.setVisibility(View.VISIBLE);
                            requestNextPage();
                        } else {
                            holder.loadingMoreProgress.setVisibility(View.GONE);
                            holder.loadingMoreInfo
                                    .setText(com.galmeto.future.R.string.kk_error_no_network);
                        }
                    }
                } else if (loadingMore) {
                    holder.loadingMoreProgress.setVisibility(View.VISIBLE);
                    holder.loadingMoreInfo.setText(com.galmeto.future.R.string.kk_loading);
                } else {
                    // This is the plain scroll-to-footer case. With a connection the request
                    // starts here; offline, the footer shows the no-network text, and nothing is
                    // retried until the row is drawn again.
                    int network = AppUtil.getNetworkType(context);
                    if (network > 0) {
                        holder.loadingMoreProgress.setVisibility(View.VISIBLE);
                        holder.loadingMoreInfo.setText(com.galmeto.future.R.string.kk_loading);
                        loadingMore = true;
                        requestNextPage();
                    } else {
                        holder.loadingMoreProgress.setVisibility(View.GONE);
                        holder.loadingMoreInfo.setText(com.galmeto.future.R.string.kk_error_no_network);
                    }
                }
                return v;
            }
            holder.loadingMoreLayout.setVisibility(View.GONE);
            holder.head.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.VISIBLE);

            RoomNode data = items.get(position);
            holder.nickName.setText(data.roomName);

            AvatarImageLoader.loadAvatar(context,
                    AppUtil.dp2px(50.0F), data.avatar, holder.head);
            // Live state matters only when actorTag is 1. Play state above 0 shows viewers and the
            // animated arrow, and play state 0 shows the last-play time when it formats to
            // non-empty text. All other users hide all three views.
            if (data.actorTag == 1) {
                if (data.playState > 0) {
                    holder.lastPlayTime.setVisibility(View.GONE);
                    holder.onlineCount.setVisibility(View.VISIBLE);
                    holder.itemArrow.setVisibility(View.VISIBLE);
                    // The arrow's drawable from the item layout must be an AnimationDrawable, or
                    // this cast throws.
                    AnimationDrawable animationDrawable = (AnimationDrawable) holder.itemArrow
                            .getDrawable();
                    animationDrawable.start();
                } else if (data.playState == 0) {
                    String time = RoomTextUtil.formatLastPlayTime(context,
                            data.liveendtime);
                    if (!TextUtils.isEmpty(time)) {
                        holder.lastPlayTime.setVisibility(View.VISIBLE);
                        holder.lastPlayTime
                                .setText(String.format(context.getString(com.galmeto.future.R.string.last_play_time), time));
                    } else {
                        holder.lastPlayTime.setVisibility(View.GONE);
                    }
                    holder.onlineCount.setVisibility(View.GONE);
                    holder.itemArrow.setVisibility(View.GONE);
                }
            } else {
                holder.lastPlayTime.setVisibility(View.GONE);
                holder.onlineCount.setVisibility(View.GONE);
                holder.itemArrow.setVisibility(View.GONE);
            }

            // Users with actorTag 1 get an actor-level icon, and everyone else gets a rich-level
            // icon; the level view is shown either way.
            if (data.actorTag == 1) {
                int drawableId = AppUtil
                        .getActorLevelIcon(data.actorLevel);
                holder.richOrActorLevel.setVisibility(View.VISIBLE);
                holder.richOrActorLevel.setImageResource(drawableId);
            } else {
                int drawableId = AppUtil.getRichLevelIcon(data.richLevel);
                holder.richOrActorLevel.setVisibility(View.VISIBLE);
                holder.richOrActorLevel.setImageResource(drawableId);
            }
            holder.onlineCount.setText(String.format(context.getString(com.galmeto.future.R.string.online_count_num), "" + data.curMembers));

            // The fans count shows only for live users with a non-zero count: fansMembers 12 with
            // playState 1 shows it, while the same count with playState 0 hides it.
            if (data.fansMembers == 0) {
                holder.fansCount.setVisibility(View.GONE);
            } else {
                if (data.playState > 0) {
                    holder.fansCount.setVisibility(View.VISIBLE);
                    holder.fansCount.setText(String.format(context.getString(com.galmeto.future.R.string.fans_count_num), "" + data.fansMembers));
                } else {
                    holder.fansCount.setVisibility(View.GONE);
                }
            }

            // The last user row has no divider; the others get one inset 69 dp from the left, set
            // by changing the divider's existing LayoutParams.
            if (position == items.size() - 1) {
                holder.divideLine.setVisibility(View.GONE);
            } else {
                holder.divideLine.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.divideLine.getLayoutParams();
                lp.setMargins(AppUtil.dip2px(context, 69.0F), 0, 0, 0);
            }

            return v;
        }

        /**
         * Example: with maxPage 3, pageIndex 1 and 20 items, position 20 is the footer; once
         * pageIndex reaches 3, no position qualifies.
         */
        protected boolean isLoadMorePosition(int position) {
            // 还有数据未加载并且当前位置为加载更多项的位置
            return pageIndex < maxPage && position == items.size();
        }

        /**
         * Asks for page pageIndex + 1 of the list chosen by the outer class's static tag and user
         * id. The result arrives later through onMessage, not here, and a tag other than the two
         * known values requests nothing.
         */
        protected void requestNextPage() {
            if (functionTag == 10003004) {
                ServerTask task = HttpManager.getInstance().getFansList(userId, pageIndex + 1);
                if (null != task) {
                    pageDataHolder.addTask(task);
                }
            } else if (functionTag == 10003003) {
                ServerTask task = HttpManager.getInstance().getFansWithFlag(userId, pageIndex + 1, false);
                if (null != task) {
                    pageDataHolder.addTask(task);
                }
            }
        }

        /**
         * Example: maxPage 3 and a first page of 20 rows give pageIndex 1 and itemCount 21, which
         * adds the footer; after the third non-empty page, pageIndex is 3 and itemCount equals
         * items.size(), so the footer disappears. An empty page only sets reachedEnd and leaves
         * the counts unchanged. Either way loadingMore is cleared and the list redrawn.
         */
        protected void appendPage(ArrayList<RoomNode> data) {
            if (data == null || data.size() == 0) {
                reachedEnd = true;
            } else {
                items.addAll(data);
                ++pageIndex;
                Logger.logDebug(TAG, "pageIdx=" + pageIndex + ",maxPage=" + maxPage);
                if (pageIndex >= maxPage) {
                    itemCount = items.size();
                } else {
                    itemCount = items.size() + 1;
                }
                Logger.logDebug(TAG, "mCount=" + itemCount + ",mFans.size=" + items.size());
            }
            loadingMore = false;
            notifyDataSetChanged();
        }

        /**
         * Used after a failed load-more; unlike appendPage, it leaves pageIndex, items and
         * reachedEnd unchanged.
         */
        void stopLoading() {
            loadingMore = false;
            notifyDataSetChanged();
        }

        boolean isLoading() {
            return loadingMore;
        }

        public void setMaxPage(int maxPage) {
            this.maxPage = maxPage;
        }

        int getCurrentPage() {
            return pageIndex;
        }

        /**
         * Caches a row's views on the row through setTag, so recycled rows skip findViewById. One
         * layout serves both user rows and the footer, and visibility switches between them.
         */
        class FansItemViewHolder {
            View loadingMoreLayout;
            ProgressBar loadingMoreProgress;
            TextView loadingMoreInfo;
            LinearLayout contentLayout;
            CircleImageView head;
            ImageView richOrActorLevel;
            TextView nickName;
            TextView onlineCount;
            TextView fansCount;
            TextView lastPlayTime;
            ImageView itemArrow;
            ImageView divideLine;
        }

    }

}
