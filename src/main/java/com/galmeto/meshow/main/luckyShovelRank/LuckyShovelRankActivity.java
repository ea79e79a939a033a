/*
 * Hosts the lucky shovel leaderboard screen: a tab strip over a ViewPager with two
 * LeaderboardFragment pages, the user board first and the talent board second. onCreate sets the
 * layout and then calls initView. initView wires the back button, builds the pages and reports
 * analytics events for entering the page and for tab changes. onBackPressed reports leaving, and
 * the other lifecycle overrides wrap their super calls with NBS tracing calls.
 */
package com.galmeto.meshow.main.luckyShovelRank;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.widget.tablayout.CommonTabLayout;
import com.galmeto.meshow.main.leaderboard.adapter.LeaderboardPagerAdapter;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;

/**
 * 幸运铲子榜单Activity。
 */
@NBSInstrumented
public class LuckyShovelRankActivity extends BaseActivity {

	/**
	 * Tab titles from a string array resource; the pager adapter pairs them with fragments by
	 * index.
	 */
	private String[] titles;
	private CommonTabLayout tabLayout;
	private ViewPager viewPager;
	private LeaderboardPagerAdapter adapter;
    private ArrayList<Fragment> fragments;

	private void initView() {
        //幸运铲子，打榜页面统计
        EventReporter.report("rank_page", "99");

        // The toolbar button calls finish directly, which skips onBackPressed, so no leave event
        // is sent for it.
        findViewById(R.id.left_bt).setOnClickListener(v-> finish());

		fragments = new ArrayList<>();

        // The title order in this array has to follow the fragment order below: index 0 for users,
        // index 1 for talents.
        titles = getResources().getStringArray(R.array.kk_lucky_shovel_rank_list_string);

        // Views are looked up through the future module's R class, while the colors and strings
        // come from the bangim module's R; all ids must exist in the layout set in onCreate.
        tabLayout = findViewById(com.galmeto.future.R.id.kk_leader_board_tablayout);
        tabLayout.setNeedSwitchAnimation(true);
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        tabLayout.setTabTextColors(AppUtil.getColor(R.color.kk_white_50), AppUtil.getColor(R.color.kk_ffffff));

        viewPager =  findViewById(com.galmeto.future.R.id.kk_leader_board_viewpager);
        // The add order fixes the page positions, with users at 0 and talents at 1, and the page
        // listener below relies on it.
        fragments.add(LeaderboardFragment.newInstance(LeaderboardFragment.USER_TYPE));
        fragments.add(LeaderboardFragment.newInstance(LeaderboardFragment.TALENT_TYPE));

        adapter = new LeaderboardPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                // Position 0 reports the users tab and position 1 the talents tab, under separate
                // event categories; any other position reports nothing.
                switch (position) {
                    case 0:
                        EventReporter.report("lucky_shovel_top_users", "lucky_top_users_tab_click");
                        break;
                    case 1:
                        EventReporter.report("lucky_shovel_top_talents", "lucky_top_talents_tab_click");
                        break;
                    default:
                        break;
                }
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The leave event is sent after super, which by default finishes the activity.
		EventReporter.report("rank_page", "98");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Tracing begins before super.onCreate and ends with activityCreateEndIns after initView,
        // so the traced span covers layout inflation and view setup.
        NBSTraceEngine.startTracing(LuckyShovelRankActivity.class.getName());
		super.onCreate(savedInstanceState);

        // The layout must be set before initView, because initView looks up the back button, tab
        // strip and pager in it.
        setContentView(com.galmeto.future.R.layout.kk_activity_lucky_shovel_rank);

        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();

        // The null checks cover a destroy before initView ran; both the page list and the adapter
        // reference are cleared.
        if (fragments != null) {
			fragments.clear();
			fragments = null;
		}

		if (adapter != null) {
			adapter = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the key press before the default handling, whose result is returned unchanged.
        NBSActionInstrumentation.onKeyDownAction(keyCode,LuckyShovelRankActivity.class.getName());
		return super.onKeyDown(keyCode, event);
	}

    @Override
    protected void onRestart() {
        // Each of the restart, resume and start overrides pairs an NBS call before super with an
        // end call after it.
        NBSAppInstrumentation.activityRestartBeginIns(LuckyShovelRankActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(LuckyShovelRankActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(LuckyShovelRankActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // Stop only notifies the application state monitor before super, with no closing call.
        NBSApplicationStateMonitor.getInstance().activityStopped(LuckyShovelRankActivity.class.getName());
        super.onStop();
    }
}
