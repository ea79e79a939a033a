/*
 * Shows the user's earnings as a paged list with pull-to-refresh and load-more, plus links to the
 * cash-out screen and to per-date detail screens. Each onResume reloads page one through
 * loadFirstPage, and reaching the list end calls loadNextPage, which requests the next page and
 * appends it. The total count returned by the server decides whether load-more stays on.
 * refreshState marks a pending pull-to-refresh so a five-second timer can stop the spinner and
 * show a no-network toast when no response has cleared it.
 */
package com.galmeto.meshow.kbi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.FromWhereActivity;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.KKRefreshHeaderView;
import com.galmeto.meshow.kbi.details.EarningsDetailsActivity;
import com.galmeto.meshow.room.http.request.EarningsRequest;
import com.galmeto.meshow.room.sns.httpparser.ProfitListParser;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class KbiActivity extends FromWhereActivity {
    private AnimProgressBar progressBar;
    private IRecyclerView recyclerView;
    private EarningsAdapter adapter;
    private TextView descText;
    private SpannableString durationDesc;
    /**
     * 1-based page index; loadNextPage increments it before sending, and loadFirstPage resets it
     * to 1.
     */
    private int page = 1;
    private int pageSize = 10;

    /**
     * Set to refreshing by a pull and set back to none by any response or by the timeout.
     */
    RefreshState refreshState = RefreshState.none;
    /**
     * Extra names carrying the start and end times derived from the tapped date item.
     */
    public static String startTimeKey = "StartTime";
    public static String endTimeKey = "EndTime";

    private void initView() {
        ((TextView) findViewById(R.id.kk_title_text)).setText(R.string.kk_me_earn_title);
        findViewById(com.galmeto.bangim.R.id.left_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                KbiActivity.this.onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        descText = findViewById(R.id.kbi_des_tv);
        durationDesc = new SpannableString(getString(R.string.duration_des));
        // Colours the characters from index 115 up to 122; setSpan throws
        // IndexOutOfBoundsException if the string is shorter than 122 characters.
        durationDesc.setSpan(new ForegroundColorSpan(getResources().getColor(com.galmeto.bangim.R.color.kk_000000)), 115, 122, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        descText.setText(durationDesc);

        progressBar = (AnimProgressBar) findViewById(com.galmeto.future.R.id.loading_progress);
        // Retry hides the list, shows the loading state and asks for page one again.
        progressBar.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                recyclerView.setVisibility(View.GONE);
                progressBar.showLoading();
                loadFirstPage();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setVisibility(View.GONE);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPage();

                refreshState = RefreshState.refreshing;
                // The Handler uses the main looper, as this runs on the UI thread. If a response
                // arrives after 2 seconds, refreshState is already none and the timer does
                // nothing; with no response by 5000 ms it ends the spinner and shows the toast.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshState == RefreshState.refreshing) {
                            refreshState = RefreshState.none;
                            recyclerView.setRefreshing(false);
                            AppUtil.showToastByResId(KbiActivity.this, com.galmeto.bangim.R.string.kk_home_error_no_network);
                        }
                    }
                }, 5000);

            }

        });
        // The refresh header is given a fixed height of 80dp.
        KKRefreshHeaderView refreshHeaderView = new KKRefreshHeaderView(this);
        refreshHeaderView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dpToPx(80)));
        recyclerView.setRefreshHeaderView(refreshHeaderView);
        recyclerView.setRefreshEnabled(true);
        // Load-more starts enabled; each page response then turns it on or off from the server's
        // count.
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setLoadMoreFooterView(com.galmeto.bangim.R.layout.kk_room_mem_item_loadmore);
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EarningsAdapter(this);
        recyclerView.setIAdapter(adapter);
        adapter.setOnCashOutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                Intent intent = new Intent(KbiActivity.this, CashOutActivity.class);
                KbiActivity.this.startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        adapter.setOnDetailClickListener(new EarningsAdapter.OnDetailClickListener() {
            @Override
            public void onDetailClick(String dateItem) {
                Intent intent = new Intent(KbiActivity.this, EarningsDetailsActivity.class);
                // RoomTextUtil derives both times from the tapped date item string.
                intent.putExtra(startTimeKey, RoomTextUtil.getStartTime(dateItem));
                intent.putExtra(endTimeKey, RoomTextUtil.getEndTime(dateItem));
                KbiActivity.this.startActivity(intent);
            }
        });


    }

    /**
     * Hides the loading view and shows the list and its description; it also ends a pending
     * refresh.
     */
    private void showContent() {
        progressBar.hideAll();
        recyclerView.setVisibility(View.VISIBLE);
        descText.setVisibility(View.VISIBLE);

        if (refreshState == RefreshState.refreshing) {
            refreshState = RefreshState.none;
            recyclerView.setRefreshing(false);
        }
    }

    /**
     * Turns the progress view into a retry view with a no-data message and hides the list and
     * description.
     */
    private void showEmpty() {
        if (refreshState == RefreshState.refreshing) {
            refreshState = RefreshState.none;
            recyclerView.setRefreshing(false);
        }

        progressBar.setRetryView(getString(com.galmeto.bangim.R.string.kk_no_data));
        recyclerView.setVisibility(View.GONE);
        descText.setVisibility(View.GONE);
    }

    /**
     * page is incremented before the request, so the callback's page * pageSize test covers every
     * row up to the page just asked for.
     */
    private void loadNextPage() {
        page++;
        RequestDispatcher.getInstance().submit(new EarningsRequest(page, pageSize, new Callback2<ProfitListParser>() {
            @Override
            public void onResult2(ProfitListParser parser) throws Exception {
                refreshState = RefreshState.none;
                recyclerView.setRefreshing(false);

                if (parser.isSuccess()) {
                    // e.g. count 25 with pageSize 10: after page 2, 25 > 20 keeps load-more on;
                    // after page 3, 25 <= 30 turns it off. A count of 0 always turns it off.
                    if ((parser.count == 0) || (parser.count <= (page * pageSize))) {
                        recyclerView.getLoadMoreFooterView().setVisibility(View.GONE);
                        recyclerView.setLoadMoreEnabled(false);
                    } else {
                        recyclerView.getLoadMoreFooterView().setVisibility(View.VISIBLE);
                        recyclerView.setLoadMoreEnabled(true);
                    }
                    adapter.appendData(parser.profitList);
                } else {
                    // A failed later page takes the same path as a failed first page and hides the
                    // whole list.
                    showEmpty();
                }
            }
        }));
    }


    /**
     * Resets paging and replaces the list contents rather than appending; it runs on every resume,
     * after retry and on pull-to-refresh.
     */
    private void loadFirstPage() {
        page = 1;
        pageSize = 10;
        RequestDispatcher.getInstance().submit(new EarningsRequest(page, pageSize, new Callback2<ProfitListParser>() {
            @Override
            public void onResult2(ProfitListParser parser) throws Exception {
                refreshState = RefreshState.none;
                recyclerView.setRefreshing(false);
                // Content is shown before the success check; on failure showEmpty runs next and
                // hides it again.
                showContent();
                if (parser.isSuccess()) {
                    // With page 1 and pageSize 10, any count of 10 or less turns load-more off.
                    if ((parser.count == 0) || (parser.count <= (page * pageSize))) {
                        recyclerView.getLoadMoreFooterView().setVisibility(View.GONE);
                        recyclerView.setLoadMoreEnabled(false);
                    } else {
                        recyclerView.getLoadMoreFooterView().setVisibility(View.VISIBLE);
                        recyclerView.setLoadMoreEnabled(true);
                    }
                    adapter.setData(parser.profitList);
                } else {
                    showEmpty();
                }
            }
        }));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(KbiActivity.class.getName());
        super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_activity_kbi);
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(KbiActivity.class.getName());
        super.onResume();
        // Reloading here means returning from the cash-out or detail screens always shows page one
        // again.
        loadFirstPage();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		NBSActionInstrumentation.onKeyDownAction(keyCode, KbiActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(KbiActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(KbiActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(KbiActivity.class.getName());
        super.onStop();
    }

    /**
     * Tracks only whether a pull-to-refresh is still waiting for a response.
     */
    enum RefreshState {
        none, refreshing
    }
}
