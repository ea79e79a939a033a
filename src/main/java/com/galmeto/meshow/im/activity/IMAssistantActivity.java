/*
 * Shows a paged list of assistant messages for one message type, which arrives as the int extra
 * "type". onCreate reads that type, builds the views in initView, then requests the first page.
 * loadMessages fetches pages of 10 through KkApiClient and drives pull-to-refresh, retry and
 * load-more from the callback results. Taps on an item's child views open a screen or dialog
 * chosen by the item's numeric type. Each successful first-page load also merges the page's first
 * message into a JSON message-history list kept in CommonSetting, and the lifecycle overrides wrap
 * their super calls in NBS instrumentation.
 */
package com.galmeto.meshow.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.galmeto.fillmoney.PayRecordActivity;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.apply.agreement.SignAgreementActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.IMAssistantBean;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.meshow.WebPageDialog;
import com.galmeto.meshow.honorwall.HonorWallActivity;
import com.galmeto.meshow.im.adapter.ImAssistantAdapter;
import com.galmeto.meshow.main.PostersListActivity;
import com.galmeto.meshow.main.PropsListActivity;
import com.galmeto.meshow.main.LivePushLauncher;
import com.galmeto.meshow.main.badgewall.BadgeWallActivity;
import com.galmeto.meshow.main.vip.BuyVipActivity;
import com.galmeto.meshow.room.struct.UserMessageListBean;
import com.galmeto.meshow.room.upgrade.UpgradeLevelPhotoActivity;
import com.galmeto.meshow.treasure.view.TreasureActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 小助手消息列表
 */
@NBSInstrumented
public class IMAssistantActivity extends BaseActivity {

    /**
     * Set from the "type" extra before initView runs. A value of 11 selects the talent-assistant
     * title and any other value the play-assistant title. A value of 0 means no type was passed,
     * and loadMessages then shows retry without sending a request.
     */
    private int messageType;
    /**
     * Scratch list used only by saveMessageToHistory to rebuild the stored history; it never feeds
     * the adapter, whose items are a different bean type.
     */
    private List<UserMessageListBean.MessageListBean> messageList;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ImAssistantAdapter messageAdapter;
    private AnimProgressBar progressBar;
    /**
     * One-based page number. Refresh resets it to 1, and load-more raises it before the request
     * and lowers it again on error. So a failed request for page 3 leaves it at 2, and the next
     * load-more asks for page 3 again.
     */
    private int pageIndex = 1;

    /**
     * Created on the first tap of a type-1007 item and reused for later taps.
     */
    private LivePushLauncher popupWindow;


    /**
     * Must run after setContentView, because it looks up views by id, and after messageType is
     * set, because the title and the adapter's assistant type depend on it.
     */
    private void initView() {
        initTitleBar(messageType == 11 ? R.string.kk_Talent_Assistant : R.string.kk_SK_Play_Assistant);
        messageList = new ArrayList<>();

        progressBar = new AnimProgressBar(this);

        refreshLayout = findViewById(R.id.kk_im_assistant_refresh);
        refreshLayout.setColorSchemeColors(ResourceUtil.getColor(R.color.kk_color_theme));

        recyclerView = findViewById(R.id.kk_im_assistant_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        messageAdapter = new ImAssistantAdapter(0);
        messageAdapter.setAssistantType(messageType);
        // Load-more stays off until a first page loads successfully, so an empty list cannot
        // trigger a page-2 request.
        messageAdapter.setEnableLoadMore(false);
        messageAdapter.setLoadMoreView(new LoadMoreView2());
        // With the progress bar as the empty view, its loading, retry and no-data states show
        // whenever the adapter has no items.
        messageAdapter.setEmptyView(progressBar);
        recyclerView.setAdapter(messageAdapter);

        //下拉刷新
        refreshLayout.setOnRefreshListener(() -> loadMessages(false));
        //点击重新加载
        progressBar.setRetryClickListener(v -> {
            // Retry restarts from page 1 and shows both the loading state and the refresh spinner
            // until the callback clears them.
            progressBar.showLoading();
            refreshLayout.setRefreshing(true);
            loadMessages(false);
        });
        //上拉加载
        messageAdapter.setOnLoadMoreListener(() -> loadMessages(true), recyclerView);

        // Dispatches on the tapped item's type code. Types not listed here do nothing, and a null
        // item is ignored.
        messageAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            IMAssistantBean.MessageListBean messageListBean = messageAdapter.getItem(position);
               if(messageListBean == null){
                   return;
               }

            switch(messageListBean.type){
                case 22: // 获取金币记录
                    startActivity(new Intent(this, PayRecordActivity.class));
                    break;
                case 1000: // 探宝
                    startActivity(new Intent(this, TreasureActivity.class));
                    break;
                case 1014: // Vip
                    Intent intent = new Intent(this, BuyVipActivity.class);
                    intent.putExtra("BuyVipFromPage", "146");
                    startActivity(intent);
                    break;
                case 1003: // 徽章
                    startActivity(new Intent(this, BadgeWallActivity.class));
                    break;
                case 21: // 我的背包
                    Intent propsIntent = new Intent(this, PropsListActivity.class);
                    propsIntent.putExtra("userid", CommonSetting.getInstance().getUserId());
                    startActivity(propsIntent);
                    break;
                case 1004: // 晋升美照
                    Intent photoIntent = new Intent(this, UpgradeLevelPhotoActivity.class);
                    photoIntent.putExtra("url" , messageListBean.url);
                    startActivity(photoIntent);
                    break;
                // Starts a live session through the launcher, anchored to the root view, then
                // leaves this screen.
                case 1007:
                    if (popupWindow == null) {
                        popupWindow = new LivePushLauncher(this, findViewById(R.id.kk_im_assistant_view));
                    }
                    popupWindow.startLive();
                    onBackPressed();
                    break;
                case 4: // 开通vip
                    WebPageDialog webPageDialog = new WebPageDialog().with(this);
                    webPageDialog.setTitle(getString(com.galmeto.bangim.R.string.kk_Store));
                    webPageDialog.setUrl(ServerUrl.KK_SHOP_VIP_URL.getUrl());
                    webPageDialog.show();
                    break;
                case 1006: //海报管理
                    startActivity(new Intent(this, PostersListActivity.class));
                    break;
                case 1001:
                    startActivity(new Intent(this, SignAgreementActivity.class));
                    break;
                // Opens the dialog only when the item carries a non-empty url; otherwise the tap
                // does nothing.
                case 20:
                    if (!TextUtils.isEmpty(messageListBean.url)) {
                        WebPageDialog treasureDialog = new WebPageDialog().with(this);
                        treasureDialog.setUrl(messageListBean.url);
                        treasureDialog.show();
                    }
                    break;
                case 1011:
                    Intent honorWallIntent = new Intent(this, HonorWallActivity.class);
                    honorWallIntent.putExtra("is_for_game",true);
                    startActivity(honorWallIntent);
                    break;
                default:
                    break;
            }
        });
    }


/**************************    消息请求与处理    **************************/

    private void loadMessages(boolean loadMore) {
        // Without a message type there is nothing to request, so the retry state is shown and the
        // spinner is stopped.
        if (messageType == 0) {
            progressBar.showRetry();
            refreshLayout.setRefreshing(false);
            return;
        }
        // The page is chosen before the request, so the callbacks see the page number that was
        // actually asked for.
        if (loadMore) {
            ++pageIndex;
        } else {
            pageIndex = 1;
        }

        KkApiClient.getInstance().getIMAssistant(10, pageIndex, messageType, new ResponseCallback<IMAssistantBean>() {
            @Override
            public void onError(long code, String m) {
                refreshLayout.setRefreshing(false);
                if (loadMore) {
                    --pageIndex;
                    messageAdapter.loadMoreFail();
                } else {
                    progressBar.showRetry();
                }
            }

            @Override
            public void onSuccess(IMAssistantBean imAssistantBean) {
                refreshLayout.setRefreshing(false);
                // A null or empty page ends paging during load-more. On a refresh it clears the
                // list so the no-data image appears.
                if (imAssistantBean.messageList == null || imAssistantBean.messageList.isEmpty()) {
                    if (loadMore) {
                        messageAdapter.loadMoreEnd();
                    } else {
                        messageAdapter.setNewData(new ArrayList<>());
                        progressBar.showNoDataImage();
                    }
                    return;
                }
                if (loadMore) {
                    messageAdapter.addData(imAssistantBean.messageList);
                    messageAdapter.loadMoreComplete();
                } else {
                    // Replacing the data and then enabling load-more lets scrolling fetch page 2.
                    // The page's first item is then summarised for the history list, using its
                    // title or, when the title is empty, its describe text.
                    messageAdapter.setNewData(imAssistantBean.messageList);
                    messageAdapter.setEnableLoadMore(true);
                    IMAssistantBean.MessageListBean messageBean = imAssistantBean.messageList.get(0);
                    if (messageBean == null) return;
                    UserMessageListBean.MessageListBean messageListBean = new UserMessageListBean.MessageListBean();
                    messageListBean.msgType = messageType;
                    messageListBean.msgtime = messageBean.msgtime;
                    messageListBean.message = TextUtils.isEmpty(messageBean.title) ? messageBean.describe : messageBean.title;
                    saveMessageToHistory(messageListBean);
                }
            }
        });
    }

    //将头条消息保存消息页面
    private void saveMessageToHistory(UserMessageListBean.MessageListBean messageBean) {
        if (messageList == null) return;
        messageList.clear();
        String historyMessageList = CommonSetting.getInstance().getMessageListJson();
        if (TextUtils.isEmpty(historyMessageList)) {
            messageList.add(messageBean);
        } else {
            Type type = new TypeToken<List<UserMessageListBean.MessageListBean>>() {}.getType();
            messageList.addAll((Collection) GsonUtils.fromJsonWithType(historyMessageList, type));

            if (messageList != null) {
                // Example: stored [A, B, C] with an incoming B2 equal to B gives index 1, so B is
                // removed and B2 inserted, giving [A, B2, C]. With no match the result is [A, B,
                // C, B2].
                int position = messageList.indexOf(messageBean);
                if (position >= 0) {
                    UserMessageListBean.MessageListBean oldMessageBean = messageList.get(position);
                    if (oldMessageBean != null && messageList.remove(oldMessageBean)) {
                        messageList.add(position, messageBean);
                    }
                } else {
                    messageList.add(messageBean);
                }
            }
        }

        // The whole list is written back, so the stored history grows by at most one entry per
        // call.
        CommonSetting.getInstance().setMessageListJson(GsonUtils.toJson(messageList));
    }





    /**
     * The NBS tracing start and end calls bracket the whole creation. The type must be read before
     * initView, which uses it, and initView must finish before the first load, which uses the
     * views it creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(IMAssistantActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_im_assistant);

        messageType = getIntent().getIntExtra("type", 0);

        initView();
        loadMessages(false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Reports the key press to NBS, then keeps the default key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, IMAssistantActivity.class.getName());
        return super.onKeyDown(keyCode,event);
    }

    /**
     * Each lifecycle override below only adds NBS begin/end or state calls around the unchanged
     * super call.
     */
    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(IMAssistantActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(IMAssistantActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(IMAssistantActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(IMAssistantActivity.class.getName());
        super.onStop();
    }
}
