/*
 * Shows the streamer's end-of-stream summary: a profile header, experience progress, a grid of
 * stream statistics and a ranking of gift senders. onCreate inflates the layout, then initView
 * binds the views and adapters, and only after that does loadFinishData request the stats, so its
 * callbacks find every view ready. A successful response goes through showFinishData, which fills
 * each section and stores the live ID that later IM-click events report. A failure leaves the
 * loading view showing a retry button, which shows the spinner and requests again. The lifecycle
 * and key overrides only wrap the base calls in tracing hooks.
 */
package com.galmeto.meshow.push.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.bangim.core.im.BadgeDrawables;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.LiveStatBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.SpanUtils;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.im.ImChatPopup;
import com.galmeto.meshow.im.MeshowIMDetailActivity;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.adapter.FinishDataAdapter;
import com.galmeto.meshow.push.adapter.GiftRankAdapter;
import com.galmeto.meshow.push.struct.FinishDataBean;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.tencent.imsdk.TIMConversationType;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class PushFinishActivity extends BaseActivity implements View.OnClickListener {
    private TextView rankTipView;
    private AnimProgressBar loadingView;
    private TextView nameView;
    private TextView xpView;
    private CircleImageView avatarView;
    private TextView progressTextView;
    private ProgressBar progressBar;
    private FinishDataAdapter dataAdapter;
    private RecyclerView dataRecyclerView;
    private RecyclerView rankRecyclerView;
    private GiftRankAdapter rankAdapter;
    private ImageView levelView;
    private View rankView;
    private ImageView closeView;
    /**
     * Backing list for the stats grid; it is created in initView and reused on every load.
     */
    private List<FinishDataBean> dataList;
    /**
     * Set from the response in showFinishData and null until a load succeeds; in that case
     * IM-click events report an empty string.
     */
    private String liveId;

    /**
     * Fills every section from one response; a null response leaves the screen as it was.
     */
    private void showFinishData(LiveStatBean statBean) {
        if (statBean == null) {
            return;
        }

        AvatarImageLoader.loadSizedAvatar(this, AppUtil.dpToPx(72), CommonSetting.getInstance().getAvatarUrl(), avatarView);
        nameView.setText(CommonSetting.getInstance().getNickName());
        levelView.setImageResource(AppUtil.getResColor(statBean.level));
        // The text shows the experience still needed, e.g. upgradeNeedExp 500 and currExp 320 give
        // 180; the bar below uses the same two values as max and progress.
        xpView.setText(getString(R.string.kk_push_finish_xp, String.valueOf(statBean.upgradeNeedExp - statBean.currExp)));
        progressBar.setMax((int) statBean.upgradeNeedExp);
        progressBar.setProgress((int) statBean.currExp);
        progressTextView.setText(getString(R.string.kk_push_finish_progress, String.valueOf(statBean.expIncrement)));

        // Cleared first so that a repeated success replaces the cells instead of appending a
        // second set.
        dataList.clear();
        // The third argument is the cell type: 0 for duration, 1 for the count cells and 2 for the
        // trailing placeholder.
        dataList.add(new FinishDataBean(getString(R.string.kk_Stream_Duration), statBean.liveDuration, 0));
        dataList.add(new FinishDataBean(getString(R.string.kk_Total_Viewers), statBean.totalPopularity, 1));
        dataList.add(new FinishDataBean(getString(R.string.kk_Gems_Revenue), statBean.income, 1));
        dataList.add(new FinishDataBean(getString(R.string.kk_Fans_Added), statBean.fansIncrement, 1));
        dataList.add(new FinishDataBean(getString(R.string.kk_of_Shares), statBean.shareCount, 1));
        //补齐
        dataList.add(new FinishDataBean(null, 0, 2));

        // The five stat cells plus the empty type-2 cell make six items, which fill two full rows
        // of the three-column grid.
        dataAdapter.setNewData(dataList);

        List<LiveStatBean.GiftRank> giftRankList = statBean.giftRank;
        // A null or empty ranking hides both the header and the list. Otherwise both are shown,
        // and the adapter gets the avatar URL prefix before the entries.
        if (giftRankList == null || giftRankList.isEmpty()) {
            rankView.setVisibility(View.GONE);
            rankRecyclerView.setVisibility(View.GONE);
        } else {
            rankView.setVisibility(View.VISIBLE);
            rankRecyclerView.setVisibility(View.VISIBLE);
            rankAdapter.setAvatarBaseUrl(statBean.portraitPrefix);
            rankAdapter.setNewData(giftRankList);
        }

        // Builds the rank tip as two dimmed text parts separated by two 3dp spaces.
        SpanUtils.with(rankTipView)
                .append(getString(R.string.kk_first_send_gift_a))
                .setForegroundColor(ResourceUtil.getColor(R.color.kk_white_60))
                .appendSpace(AppUtil.dpToPx(3))
                .appendSpace(AppUtil.dpToPx(3))
                .append(getString(R.string.kk_first_send_gift_b))
                .setForegroundColor(ResourceUtil.getColor(R.color.kk_white_60))
                .create();

        // The assignment inside the arguments stores the live ID for later IM-click events. A null
        // or empty ID is sent as an empty string, and the reported room ID is the current user's
        // own ID.
        EventReporter.reportEventWithParams("push_finish_page", "push_finish_show",
                "live_id", TextUtils.isEmpty(liveId = statBean.liveId) ? "" : statBean.liveId,
                "roomId", String.valueOf(CommonSetting.getInstance().getUserId()));
    }

    /**
     * Success hides the loader and renders the data; failure keeps the loader visible with the
     * server message on its retry view.
     */
    private void loadFinishData() {
        KkApiClient.getInstance().getLiveStat(new ResponseCallback<LiveStatBean>() {
            @Override
            public void onSuccess(LiveStatBean statBean) {
                loadingView.setVisibility(View.GONE);
                loadingView.hideAll();
                showFinishData(statBean);
            }

            @Override
            public void onError(long code, String msg) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setRetryView(msg);
            }
        });
    }

    /**
     * Must run after setContentView, because every lookup here targets the inflated layout, and
     * before loadFinishData, whose callbacks use these fields.
     */
    public void initView() {
        dataList = new ArrayList<>();

        loadingView = findViewById(R.id.kk_push_finish_loading);

        closeView = findViewById(R.id.kk_push_finish_close);
        closeView.setOnClickListener(this);

        avatarView = findViewById(R.id.kk_push_finish_avatar);
        nameView = findViewById(R.id.kk_push_finish_name);
        levelView = findViewById(R.id.kk_push_finish_rlv);
        xpView = findViewById(R.id.kk_push_finish_xp);
        progressBar = findViewById(R.id.kk_push_finish_progress);
        progressTextView = findViewById(R.id.kk_push_finish_progress_text);
        rankTipView = findViewById(R.id.kk_push_finish_rank_tip);

        // Retry shows the spinner again and repeats the whole request.
        loadingView.setRetryClickListener(v -> {
            loadingView.showLoading();
            loadFinishData();
        });

        rankView = findViewById(R.id.kk_push_finish_rank_view);

        dataRecyclerView = findViewById(R.id.kk_push_finish_data_rv);
        dataRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        dataAdapter = new FinishDataAdapter();
        dataRecyclerView.setAdapter(dataAdapter);

        rankRecyclerView = findViewById(R.id.kk_push_finish_rank_rv);
        rankRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        rankAdapter = new GiftRankAdapter();
        rankRecyclerView.setAdapter(rankAdapter);

        // The two click targets of a rank row are checked independently. The IM button opens a C2C
        // chat only for someone other than the current user, while the avatar opens any user's
        // profile, including the user's own.
        rankAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            LiveStatBean.GiftRank rank = rankAdapter.getItem(position);
            // getItem can yield null, and the click is dropped in that case.
            if (rank == null) return;
            int id = view.getId();
            if (id == R.id.kk_finish_rank_im && rank.userId != CommonSetting.getInstance().getUserId()) {
                MeshowIMDetailActivity.startWithType(this, BadgeDrawables.toIdentifier(rank.userId),
                        TIMConversationType.C2C, ImChatPopup.PageType.NAMECARD, false);
                // The event carries the stored live ID plus the clicked entry's score and
                // first-send flag.
                EventReporter.reportEventWithParams(
                        "push_finish_page", "push_finish_im_click",
                        "live_id", TextUtils.isEmpty(liveId) ? "" : liveId,
                        "userId", String.valueOf(rank.userId),
                        "score", String.valueOf(rank.score),
                        "is_first_send", String.valueOf(rank.isFirstSend)
                );
            }
            if (id == R.id.kk_finish_rank_avatar) {
                AppUtil.openUserProfile(this, rank.userId);
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The close button behaves like the back key.
        if (v.getId() == R.id.kk_push_finish_close) {
            onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PushFinishActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_push_finish);
        initView();
        loadFinishData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public int getStatusBarColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, PushFinishActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PushFinishActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PushFinishActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PushFinishActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PushFinishActivity.class.getName());
        super.onStop();
    }
}
