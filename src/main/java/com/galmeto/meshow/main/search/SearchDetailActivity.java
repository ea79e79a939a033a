/*
 * Lists users matching the keyword passed in the "key" extra, loading them page by page through
 * SearchInterestPresenter into SearchResultAdapter. onCreate requests page 1; each onSearchResult
 * appends rows, recomputes pageCount from the total and drops the load-more footer once the last
 * page is in. onScroll marks when the last row is visible, and onScrollStateChanged asks for the
 * next page when scrolling stops there. Tapping a user opens their live room if they are live,
 * else their profile.
 */
package com.galmeto.meshow.main.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.bangim.R;
import com.galmeto.bangim.common.util.LogUtil;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.FromWhereActivity;
import com.galmeto.kkcommon.activity.delegate.ActivityDelegate;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.main.search.adapter.SearchResultAdapter;
import com.galmeto.meshow.main.search.presenter.SearchInterestPresenter;
import com.galmeto.meshow.room.http.UrlConfig;
import com.galmeto.meshow.room.sns.httpparser.SearchInterestBean;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;

/**
 * 搜索结果详情界面
 */
@NBSInstrumented
public class SearchDetailActivity extends FromWhereActivity implements SearchResultView, View.OnClickListener, AbsListView.OnScrollListener {
    private ListView resultList;
    private SearchResultAdapter adapter;
    private SearchInterestPresenter presenter;
    private String key;

    private AnimProgressBar loadingProgress;

    private View footerView;
    private ProgressBar loadMoreProgress;


    /**
     * Set by onScroll when the last list row, footer included, is on screen; read when scrolling
     * stops.
     */
    private boolean isBottom = false;
    /**
     * Last page requested; loadNextPage pre-increments it, so the first request is page 1.
     */
    private int page = 0;
    /**
     * Page total from the latest result; it is 0 until the first result arrives, which keeps
     * scroll loading off before then.
     */
    private int pageCount = 0;

    private static final String TAG = SearchDetailActivity.class.getName();


    private void initView() {
        ImageView leftButton = (ImageView) findViewById(R.id.left_bt);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        View rightBtton = findViewById(com.galmeto.future.R.id.right_bt);
        rightBtton.setVisibility(View.INVISIBLE);
        TextView titleView = (TextView) findViewById(com.galmeto.future.R.id.kk_title_text);
        titleView.setText(com.galmeto.future.R.string.relevant_user_text);
        resultList = (ListView) findViewById(com.galmeto.future.R.id.search_result_list);
        adapter = new SearchResultAdapter(this);
        // The footer is added before setAdapter, which ListView requires on older platform
        // versions.
        addLoadMoreFooter(resultList);
        resultList.setAdapter(adapter);

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                NBSActionInstrumentation.onItemClickEnter(view, i, this);
                // getItemAtPosition goes through the list's footer wrapper, so the footer row
                // gives null instead of reaching past the adapter's data.
                SearchInterestBean bean = (SearchInterestBean) adapterView.getItemAtPosition(i);
                // 点击加载更多的底部视图时没有数据
                if (bean == null) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                // Entries with liveType above 0 open their room; others open the simple profile
                // with portrait_path_48 and the actor flag.
                if (bean.liveType > 0) {
                    openLiveRoom(bean);
                } else {
                    openUserProfile(bean.userId, bean.portrait_path_48, bean.isActor());
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        loadingProgress = (AnimProgressBar) findViewById(com.galmeto.future.R.id.loading_progress);
        // The list stays hidden behind the loading animation until the first result arrives.
        resultList.setVisibility(View.GONE);
    }

    private void addLoadMoreFooter(ListView list) {
        // The footer shows a spinner and text while more pages may follow; this activity also
        // becomes the scroll listener so it can detect the bottom.
        footerView = LayoutInflater.from(this).inflate(R.layout.kk_room_list_loadmore, null, false);
        loadMoreProgress = (ProgressBar) footerView.findViewById(R.id.loading_more_progress);
        loadMoreProgress.setVisibility(View.VISIBLE);
        TextView textView = (TextView) footerView.findViewById(R.id.loading_more_info);
        textView.setVisibility(View.VISIBLE);
        list.addFooterView(footerView);
        list.setOnScrollListener(this);
    }

    private void openLiveRoom(SearchInterestBean bean) {

        if (bean == null)
            return;

        // The viewer's own entry, when CommonSetting reports an actor type of 0 or below, opens a
        // web page at the live-room request URL instead of a room.
        if (bean.userId == LocalSettings.getInstance().getUserId()
                && CommonSetting.getInstance().getActorType() <= 0) {
            Intent intent = new Intent(this, ActionWebview.class);
            intent.putExtra("ActionWebview.url", UrlConfig.getLiveRoomRequestUrl());
            intent.putExtra("ActionWebview.title", getString(R.string.my_liveroom_request));
            startActivity(intent);
        } else {
            AppUtil.enterRoomWithFrom(
                    this, bean.getRoomId(), bean.getRoomId(), bean.roomSource, bean.screenType,
                    AppUtil.getChannelAction(null, "Search.More"));
        }
    }

    private void loadNextPage(String key) {
        // Pre-increment: page 0 becomes 1 on the first call, then 2, 3 and so on with each scroll
        // load.
        presenter.searchInterest(key, ++page);
    }

    private void openUserProfile(long userId, String imageUrl, boolean isActor) {
        AppUtil.openUserProfileSimple(this, userId, false, false, imageUrl, isActor);
    }

    @Override
    public void onSearchResult(ArrayList<SearchInterestBean> results, int count) {
        // The loading animation is hidden by the first result that finds it showing.
        if (loadingProgress.isShown()) {
            loadingProgress.hideAll();
        }

        // Pages hold 20 results, and the float divisor avoids integer division. For example, count
        // 45 gives ceil(2.25) = 3. The footer is removed once page reaches or passes pageCount.
        pageCount = (int) Math.ceil(count / 20.0f);
        if (page >= pageCount) {
            resultList.removeFooterView(footerView);
        }

        // Null or empty results still reveal the list but add no rows.
        resultList.setVisibility(View.VISIBLE);

        if (results != null && results.size() > 0) {
            adapter.addData(results);
        }

    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        int id = view.getId();
        {
            // Only the search_back id is handled; any other view id does nothing.
            if (id == com.galmeto.future.R.id.search_back) {
                onBackPressed();
                finish();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SearchDetailActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(com.galmeto.future.R.layout.kk_activity_search_detail);
        initView();
        // getStringExtra gives null when the extra is absent, and that value is passed on as is.
        key = getIntent().getStringExtra("key");
        presenter = new SearchInterestPresenter(this);
        presenter.attachView(this);
        // adapter exists only after initView, so the presenter can be handed to it only at this
        // point.
        adapter.setPresenter(presenter);
        loadNextPage(key);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detach();
        adapter = null;
        presenter = null;
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SearchDetailActivity.class.getName());
        ActivityDelegate.pageName = "47";
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onScroll(AbsListView absListView, int scrollStatus, int preLastIndex, int itemsLastIndex) {
        // The fourth argument is the list's total item count, footer included: with 20 rows plus
        // the footer it is 21, so a last visible position of 20 sets isBottom.
        if (resultList.getLastVisiblePosition() + 1 == itemsLastIndex) {
            isBottom = true;
        } else {
            isBottom = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int state) {
        LogUtil.log(TAG, "onScrollStateChange state = " + state + "isBottom = " + isBottom + "page<count = " + (page < pageCount));
        // Loads only when scrolling comes to rest at the bottom with pages left: a count of 45
        // gives pageCount 3, so after page 1 two more loads follow and the footer goes once page 3
        // arrives.
        if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && isBottom
                && page < pageCount) {
            loadNextPage(key);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This and the following lifecycle overrides only add NBS monitoring calls around the
        // default behaviour.
        NBSActionInstrumentation.onKeyDownAction(keyCode, SearchDetailActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SearchDetailActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SearchDetailActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SearchDetailActivity.class.getName());
        super.onStop();
    }
}
