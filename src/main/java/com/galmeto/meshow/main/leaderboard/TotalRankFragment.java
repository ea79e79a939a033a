/*
 * An activity, not a fragment, that shows the four leaderboard categories as pages of a ViewPager
 * under a MagicIndicator tab bar. onCreate sets the layout, then runs initViewPager followed by
 * initIndicator. That order matters because the navigator reads the fragment list and pager
 * adapter that initViewPager builds. The pages are RankTabFragment instances for types 2, 3, 0 and
 * 1, labeled from a string array, and an analytics event is sent when the screen opens and on each
 * page selection. Each lifecycle override wraps its super call with NBS tracing calls.
 */
package com.galmeto.meshow.main.leaderboard;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.ColoredTitleView;
import com.galmeto.meshow.main.leaderboard.adapter.LeaderboardPagerAdapter;
import com.galmeto.meshow.util.ThemeUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

@NBSInstrumented
public class TotalRankFragment extends BaseActivity {

    /**
     * Tab labels from kk_new_rank_list_string. Their order must match the order in which pages are
     * added in initViewPager.
     */
    private String[] pageTitles;
    private ViewPager viewPager;
    private CommonNavigator navigator;
    private MagicIndicator indicator;
    private ArrayList<Fragment> fragments;
    private LeaderboardPagerAdapter pagerAdapter;
    private View statusBar;

    /**
     * Builds the tab bar: a 14dp by 3dp line with a 1.5dp radius, so its ends are fully rounded,
     * plus titles that switch between a normal and a selected color.
     */
    private void initIndicator() {
        navigator = new CommonNavigator(this);
        navigator.setSkimOver(true);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // fragments must be set here, which holds from initViewPager until onDestroy.
                return fragments.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
//                指示器的宽度（线条形
                indicator.setLineWidth(AppUtil.dpToPx(14f));
//                指示器的高度（线条形
                indicator.setLineHeight(AppUtil.dpToPx(3f));
//               指示器的圆角（高度的一半
                indicator.setRoundRadius(AppUtil.dpToPx(1.5f));
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
//                指示器的颜色
                indicator.setColors(ResourceUtil.getColor(R.color.kk_333333));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ColoredTitleView titleView = new ColoredTitleView(context);
                titleView.setText(String.valueOf(pagerAdapter.getPageTitle(index)));
                titleView.setTextSize(18f);
                titleView.setNormalColor(ResourceUtil.getColor(R.color.kk_black_40));
                titleView.setSelectedColor(ResourceUtil.getColor(R.color.kk_333333));
                // Tapping a title jumps to its page.
                titleView.setOnClickListener(view -> viewPager.setCurrentItem(index));
                return titleView;
            }
        });

        indicator.setNavigator(navigator);
        ViewPagerHelper.bind(indicator, viewPager);

    }

    private void initViewPager() {
        // Sends the open event first, then sets up the status bar view, the titles, the four pages
        // and the adapter.
        EventReporter.reportEvent("rank_page", "99");
        fragments = new ArrayList<>();
        statusBar = findViewById(com.galmeto.future.R.id.kk_total_rank_status_bar);
        ThemeUtils.setStatusBarLayout(statusBar, statusBar);
        pageTitles = getResources().getStringArray(R.array.kk_new_rank_list_string);
        indicator = (MagicIndicator) findViewById(com.galmeto.future.R.id.kk_leader_board_indicator);
        viewPager = (ViewPager) findViewById(com.galmeto.future.R.id.kk_leader_board_viewpager);

        // Page order: position 0 is type 2, 1 is type 3, 2 is type 0 and 3 is type 1. The event
        // names in onPageSelected depend on this order.
        fragments.add(RankTabFragment.newInstance(2));
        fragments.add(RankTabFragment.newInstance(3));
        fragments.add(RankTabFragment.newInstance(0));
        fragments.add(RankTabFragment.newInstance(1));

        pagerAdapter = new LeaderboardPagerAdapter(getSupportFragmentManager(), fragments, pageTitles);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                // Example: selecting position 1, the type 3 page, reports top_user_click.
                switch (position) {
                    case 0:
                        EventReporter.reportEvent("rank_page", "talents_click");
                        break;
                    case 1:
                        EventReporter.reportEvent("rank_page", "top_user_click");
                        break;
                    case 2:
                        EventReporter.reportEvent("rank_page", "weekly_click");
                        break;
                    case 3:
                        EventReporter.reportEvent("rank_page", "new_star_click");
                        break;
                }
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    protected void initViews() {
        initViewPager();
        initIndicator();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the page list and the adapter reference after super.onDestroy.
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
    }

    protected int getLayoutId() {
        return com.galmeto.future.R.layout.kk_frag_total_rank;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and the create-end call follows initViews, so the
        // traced span covers layout inflation and page setup.
        NBSTraceEngine.startTracing(TotalRankFragment.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onResume() {
        // Resume and start are bracketed the same way around their super calls. onStop reports the
        // stop before super.onStop.
        NBSAppInstrumentation.activityResumeBeginIns(TotalRankFragment.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(TotalRankFragment.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(TotalRankFragment.class.getName());
        super.onStop();
    }

}
