/*
 * Badge wall screen: a horizontal strip of the medals being worn above a two-tab pager, with
 * earned medals on the first tab and event medals on the second. The activity does all network
 * loading and passes results into the fragments with showMedals and showError, while the fragments
 * call back through setCallback when they need a retry, a refresh or another page. The achievement
 * and event responses both replace the worn strip, so the strip shows whichever response arrived
 * last. A red-point request decides which tab shows a dot, and a dot is hidden when that tab's
 * data loads while it is the current page.
 */
package com.galmeto.meshow.main.badgewall;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.y.BaseFragment;
import com.galmeto.kkcommon.okhttp.bean.AchievementMedals;
import com.galmeto.kkcommon.okhttp.bean.BadgeRedPoint;
import com.galmeto.kkcommon.okhttp.bean.CustomMedalList;
import com.galmeto.kkcommon.okhttp.bean.CustomWearMedalList;
import com.galmeto.kkcommon.okhttp.bean.EventMedal;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.tablayout.CommonTabLayout;
import com.galmeto.meshow.main.badgewall.medal.MedalPagerAdapter;
import com.galmeto.meshow.main.badgewall.medal.WearMedalAdapter;
import com.galmeto.meshow.room.z.BadgeDetailPopup;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 勋章墙界面
 */
@NBSInstrumented
public class BadgeWallActivity extends BaseActivity implements View.OnClickListener {
    // 主界面
    private View rootView;
    // tab title
    private String[] titles;
    // Tab
    private CommonTabLayout tabLayout;
    /**
     * One red-dot view per tab, added in tab order by initView; index 0 belongs to the achievement
     * tab and index 1 to the event tab.
     */
    private List<View> tabFlags;
    // Viewpager
    private ViewPager viewPager;
    // recyclerView
    private RecyclerView recyclerView;
    // 适配器
    private WearMedalAdapter medalAdapter;
    // fragment
    private List<BaseFragment> fragments;
    private MedalPagerAdapter pagerAdapter;
    private AchievementBadgeFragment achievementFragment;
    private EventBadgeFragment eventFragment;
    // 勋章详情弹窗
    private BadgeDetailPopup medalDialog;
    // 上拉分页
    private int pageIndex = 0;
    // 空态图
    private ImageView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(BadgeWallActivity.class.getName());
        super.onCreate(savedInstanceState);
        // The inflated root is kept so the detail popup has a view to anchor to.
        rootView = LayoutInflater.from(this).inflate(R.layout.kk_activity_badge_wall, null);
        setContentView(rootView);
        initView();
        // Both requests are sent after initView, so their callbacks find the adapter, fragments
        // and tab flags already set up.
        loadRedPoints();
        loadAchievementMedals();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BadgeWallActivity.class.getName());
        super.onResume();
        trackPage("99");
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        fragments = new ArrayList<>();
        tabFlags = new ArrayList<>();
        findViewById(R.id.kk_bw_toolbar_title).setOnClickListener(this);
        titles = getResources().getStringArray(R.array.kk_bw_frag_title);
        tabLayout = findViewById(R.id.kk_bw_tabLayout);
        tabLayout.setSelectedTabIndicatorWidth(AppUtil.dp2px(18));
        tabLayout.setSelectedTabIndicatorHeight(AppUtil.dp2px(3));
        viewPager = findViewById(R.id.kk_bw_viewpager);

        achievementFragment = new AchievementBadgeFragment();
        eventFragment = new EventBadgeFragment();
        // After a recreate the fragment manager already holds the restored fragments, so those
        // replace the new instances and the results go to the fragments actually on screen.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof AchievementBadgeFragment) {
                achievementFragment = (AchievementBadgeFragment) f;
            } else if (f instanceof EventBadgeFragment) {
                eventFragment = (EventBadgeFragment) f;
            }
        }
        // List order is tab order: the red-dot indices and the page tracking in onPageSelected
        // assume achievement first and event second.
        fragments.add(achievementFragment);
        fragments.add(eventFragment);
        pagerAdapter = new MedalPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        recyclerView = findViewById(R.id.kk_bw_rv);
        // With reverseLayout set to true, the worn medals are laid out starting from the right end
        // of the strip.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, true));
        medalAdapter = new WearMedalAdapter(0);
        recyclerView.setAdapter(medalAdapter);
        emptyView = new ImageView(this);
        emptyView.setImageResource(R.drawable.kk_badge_wall_empty_icon);
        medalAdapter.setEmptyView(emptyView);

        // The event fragment's callback receives a Boolean that says whether the next page or the
        // first page is wanted.
        achievementFragment.setCallback(this::loadAchievementMedals);
        eventFragment.setCallback(o -> loadEventMedals((Boolean) o));

        // A worn medal is copied into a CustomMedalList with the two extra fields set to 1 so the
        // same popup used by the fragments can show it.
        medalAdapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            trackPage("badge_detail");
            NullSafe.ifNull(medalDialog, () -> medalDialog = new BadgeDetailPopup(this));
            NullSafe.ifNotNull(medalDialog, it -> {
                final CustomWearMedalList medalList = (CustomWearMedalList) medalAdapter.getData().get(i);
                final CustomMedalList model = new CustomMedalList(medalList.medalId, medalList.icon,
                        medalList.name, medalList.desc, 1, 1, medalList.expire, medalList.currentValue,
                        medalList.totalValue, medalList.getTime, medalList.getRank);
                it.showBadge(model);
                it.show(rootView);
                // A change made in the popup reloads the earned medals and the first page of event
                // medals, and both of those also refresh the worn strip.
                medalDialog.setRefreshCallback(() -> {
                    loadAchievementMedals();
                    loadEventMedals(false);
                });
            });
        });

        // Each tab gets a custom view holding a title and a red dot; tab 0 starts in the dark
        // selected colour and the rest start grey.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            CommonTabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(R.layout.kk_tablayout_custom_view);
            ((TextView) tab.getCustomView().findViewById(R.id.kk_tab_title)).setText(titles[i]);
            ((TextView) tab.getCustomView().findViewById(R.id.kk_tab_title))
                    .setTextColor(ResourceUtil.getColor(i == 0 ? com.galmeto.bangim.R.color.kk_333333 : com.galmeto.bangim.R.color.kk_a8aab3));
            tabFlags.add(tab.getCustomView().findViewById(R.id.kk_tab_flag));
        }
        // Title colours are kept in step with the selection: dark for the selected tab, grey for
        // the one left.
        tabLayout.addOnTabSelectedListener(new CommonTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(CommonTabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(CommonTabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    ((TextView) tab.getCustomView().findViewById(R.id.kk_tab_title))
                            .setTextColor(ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_333333));
                }
            }

            @Override
            public void onTabUnselected(CommonTabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    ((TextView) tab.getCustomView().findViewById(R.id.kk_tab_title))
                            .setTextColor(ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_a8aab3));
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                NBSActionInstrumentation.onPageSelectedEnter(i, this);
                // Page 0 is reported as honor_badge and any other page as event_badge.
                trackPage(i == 0 ? "honor_badge" : "event_badge");
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.kk_bw_toolbar_title) {
            onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    private void trackPage(String page) {
        EventReporter.report("my_badge_page", page);
    }

    @Override
    public void onBackPressed() {
        // The result is set to OK on every back exit, including the toolbar title tap, which also
        // goes through onBackPressed.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * 已获得勋章
     */
    private void loadAchievementMedals() {
        // On success the worn strip and the achievement tab are both updated from the one
        // response; on error only the tab shows it.
        KkApiClient.getInstance().getAchievementMedals(new ResponseCallback<AchievementMedals>() {
            @Override
            public void onError(long code, String msg) {
                if (achievementFragment != null)
                    achievementFragment.showError(code, msg);
            }

            @Override
            public void onSuccess(AchievementMedals medals) {
                if (medalAdapter != null)
                    medalAdapter.setNewData(medals.wearMedalList);
                if (achievementFragment != null)
                    achievementFragment.showMedals(medals);

                // The first tab's dot is hidden only if the user is currently on that tab, so a
                // dot on a tab not yet viewed stays.
                if (tabFlags != null && !tabFlags.isEmpty() && tabFlags.get(0) != null
                        && viewPager.getCurrentItem() == 0)
                    tabFlags.get(0).setVisibility(View.GONE);

            }
        });
    }

    /**
     * 活动勋章
     */
    private void loadEventMedals(boolean isLoadMore) {
        // The page is moved before the request and captured, so the callbacks can tell whether a
        // newer request has changed it since.
        if (!isLoadMore) pageIndex = 0;
        else pageIndex++;
        final int requestedPage = pageIndex;

        // Event medals are requested 10 per page.
        KkApiClient.getInstance().getEventMedals(pageIndex, 10, new ResponseCallback<EventMedal>() {
            @Override
            public void onError(long code, String msg) {
                // Example: load-more for page 2 fails while pageIndex is still 2, so it goes back
                // to 1 and the next load-more asks for page 2 again; if a refresh set it to 0 in
                // the meantime, it is left alone.
                if (isLoadMore && pageIndex == requestedPage) pageIndex--;
                if (eventFragment != null)
                    eventFragment.showError(code, msg, isLoadMore);
            }

            @Override
            public void onSuccess(EventMedal medal) {
                // The worn strip is refreshed from the event response as well, replacing whatever
                // the achievement response put there.
                if (medalAdapter != null)
                    medalAdapter.setNewData(medal.wearMedalList);
                if (eventFragment != null)
                    eventFragment.showMedals(medal, isLoadMore);

                // As for the first tab, the event tab's dot is hidden only while that tab is on
                // screen.
                if (tabFlags != null && !tabFlags.isEmpty() && tabFlags.get(1) != null
                        && viewPager.getCurrentItem() == 1)
                    tabFlags.get(1).setVisibility(View.GONE);
            }
        });
    }

    /**
     * 请求勋章分组红点
     */
    private void loadRedPoints() {
        // A failed red-point request leaves the dots as the layout shows them.
        KkApiClient.getInstance().getBadgeRedPoint(new ResponseCallback<BadgeRedPoint>() {
            @Override
            public void onError(long code, String msg) {

            }

            @Override
            public void onSuccess(BadgeRedPoint point) {
                if (tabFlags == null || tabFlags.isEmpty()) return;
                // Values: -1 hides every dot, 0 shows every dot, 1 hides only the first tab's dot,
                // 2 shows only the second tab's dot, and any other value hides all; cases 1 and 2
                // leave the other dot unchanged.
                switch (point.medalGroupRedPoint) {
                    // -1 隐藏全部红点，0 显示全部红点
                    case -1:
                    case 0:
                        for (View flag : tabFlags)
                            flag.setVisibility(point.medalGroupRedPoint == -1 ? View.GONE : View.VISIBLE);
                        break;
                    case 1:
                        tabFlags.get(0).setVisibility(View.GONE);
                        break;
                    case 2:
                        tabFlags.get(1).setVisibility(View.VISIBLE);
                        break;
                    default:
                        for (View flag : tabFlags) flag.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup is released and dropped so it does not outlive the activity.
        NullSafe.ifNotNull(medalDialog, it -> {
            it.release();
            medalDialog = null;
        });
    }

    @Override
    public int getStatusBarColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, BadgeWallActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BadgeWallActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        // Application-state instrumentation is told before the framework's own onStart runs;
        // onStop mirrors this.
        NBSApplicationStateMonitor.getInstance().activityStarted(BadgeWallActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BadgeWallActivity.class.getName());
        super.onStop();
    }
}
